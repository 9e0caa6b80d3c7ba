/*
 * Reacts to a package-installed broadcast by dropping the matching entry from the shared download
 * list. It then asks the download manager to send the dependency update.
 */
package com.jalvevan.mloader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.download.DownloadManager;
import com.jalvevan.mloader.download.DownloadService;
import com.jalvevan.mloader.ui.MainActivity;
import com.jalvevan.mloader.utils.LogUtil;

import java.util.List;

public class AppInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(null!=intent&&intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			
			LogUtil.logDebug("AppInstallReceiver.java action="+intent.getAction());
			String data = intent.getDataString();
			LogUtil.logDebug("data="+data.toString());
			// A length above 8 leaves at least one character after the prefix, e.g.
			// "package:com.example.app" becomes "com.example.app".
			if(null!=data&&data.length()>8){
				
				// strip the "package:" prefix
				data = data.substring(8);
				
				DownloadService downloadService = DloApplication.getmInstance().getDownloadService();
				DownloadManager downloadManager = downloadService.getDownloadManager();
				List<DownloadInfo> downloadList = downloadManager.getDownloadInfoList();
				
				
				for(int i=0;i<downloadList.size();i++){
					
					LogUtil.logDebug("AppInstallReceiver.java downloadlist:"+i+", title="+downloadList.get(i).getAppinfo().getTitle()
							+", packageName="+downloadList.get(i).getAppinfo().getPackageName());
					// Matches by exact, case-sensitive package name. Stopping at the first match
					// removes one entry and avoids skipping the element that shifts into index i.
					if(downloadList.get(i).getAppinfo().getPackageName().equals(data)){
						
						downloadList.remove(i);
						break;
						
					}
				}
				
				// Runs even when no entry matched.
				downloadManager.handlerUpdate(MainActivity.UPDATE_DEPENDENCIES);
			}
			
		}
	}

}
