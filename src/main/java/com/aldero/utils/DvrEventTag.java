/*
 * Key codes and action flags for back, volume and touch input events.
 */
package com.aldero.utils;

public class DvrEventTag {
	/**
	 * Back 4 and volume 24 and 25 equal Android's KeyEvent codes; every key shares down 1 and up
	 * 2, and touch adds move 4.
	 */
	public static final int BACK_KEY = 0x04;
	public static final int BACK_KEY_DOWN = 0x01;
	public static final int BACK_KEY_UP= 0x02;
    
	public static final int VOLUME_UP_KEY = 24;
	public static final int VOLUME_UP_KEY_DOWN = 0x01;
	public static final int VOLUME_UP_KEY_UP = 0x02;

	public static final int VOLUME_DOWN_KEY = 25;
	public static final int VOLUME_DOWN_KEY_DOWN = 0x01;
	public static final int VOLUME_DOWN_KEY_UP = 0x02;

	public static final int TOUCH_KEY_DOWN = 0x01;
	public static final int TOUCH_KEY_UP = 0x02;
	public static final int TOUCH_KEY_MOVE = 0x04;
}
