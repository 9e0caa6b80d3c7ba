/*
 * Tracks the latest display frame time through Choreographer, starting and stopping on the UI
 * thread through helper tasks.
 */
package com.aldero.utils;

import android.app.Activity;
import android.view.Choreographer;

public class DloVsync implements Choreographer.FrameCallback{

	static Choreographer choreographer;
	static DloVsync frameCallback = new DloVsync();
	
	private static long vsyncTime = 0;
    //获取最近一次垂直同步的时间（毫秒）
    public static long GetVsyncTime() {
        return vsyncTime/1000000;
    }

	public static void startVsync(Activity activity){
		activity.runOnUiThread(new VsyncStartThread());
    }
    
    public static void stopVsync(Activity activity){
		activity.runOnUiThread(new VsyncStopThread());
	}

	@Override
	public void doFrame(long frameTimeNanos) {
		vsyncTime = frameTimeNanos;
      	// A posted frame callback fires only once, so posting it again keeps the time updating
      	// each frame until stopVsync removes it.
      	choreographer.postFrameCallback(this);
	}
}
