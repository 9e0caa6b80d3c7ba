/*
 * Android Service holding one static DownloadManager that is shared by every instance. It is
 * created lazily by getDownloadManager from the context stored on the instance that asks first.
 * The Context-taking constructor starts the service through startService, unless isServiceRunning
 * already finds this class among the running services. On destroy, all downloads are stopped and
 * their handler states are copied back into their AppInfo.
 */
package com.jalvevan.mloader.download;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.jalvevan.mloader.utils.LogUtil;

import java.util.List;

public class DownloadService extends Service {
	/**
	 * Static, so static callers and every service instance see the same manager, and it outlives
	 * any single instance.
	 */
	private static DownloadManager downloadManager; // 下载保存管理
	private Context context;

	public DownloadService() {
	}
	/**
	 * Android builds the running service with the no-argument constructor, so context set here
	 * belongs only to this helper object; the running instance has a context only if setContext is
	 * called on it.
	 */
	public DownloadService(Context context) {
		this.context=context;
		if (!isServiceRunning(context)) {
			LogUtil.logDebug("=====startDownloadService");
			context.startService(new Intent(context, DownloadService.class));
		}
	}
		/** 
	     * 获取类的显示意图 
	     * @param context 上下文环境 
	     * @param implicitIntent 隐式意图 
	     * @return 显示意图 
	     */  
	    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {  
	  
	        // 根据intent信息，返回解析到的信息    
	        PackageManager pm = context.getPackageManager();  
	        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);  
	          
	        // Zero matches or more than one both give null, so an ambiguous intent is never made
	        // explicit.
	        if (resolveInfo == null || resolveInfo.size() != 1) {  
	            return null;  
	        }  
	          
	        // 获取Service中注册的类名和包名    
	        ResolveInfo serviceInfo = resolveInfo.get(0);  
	          
	        String packageName = serviceInfo.serviceInfo.packageName;  
	        String className = serviceInfo.serviceInfo.name;  
	  
	        // 创建一个类名   
	        ComponentName component = new ComponentName(packageName, className);  
	          
	        // 创建显示意图    
	        Intent explicitIntent = new Intent(implicitIntent);  
	          
	        // The copy keeps the implicit intent's action, data and extras and only adds the
	        // resolved component.
	        explicitIntent.setComponent(component);  
	        return explicitIntent;  
	    }  
	    public static DownloadManager getmDownloadManager() {
			return downloadManager;
		}
		public static boolean isServiceRunning(Context context) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service, and the match is by class name
			// alone.
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			if (serviceList == null || !(serviceList.size() > 0)) {
				return false;
			}
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals(
						DownloadService.class.getName())) {
					return true;
				}
			}
			return false;
		}

		public static void setmDownloadManager(DownloadManager downloadManager) {
			DownloadService.downloadManager = downloadManager;
		}

		public Context getContext() {
			return context;
		}
		/**
		 * 获取一个DownloadManger
		 */
		public DownloadManager getDownloadManager() {

			// Creation happens once: the first caller's context is the one the shared manager
			// keeps for good.
			if (getmDownloadManager() == null) {
				LogUtil.logDebug("createDownloadManager");
				setmDownloadManager(new DownloadManager(context));
			}
			return getmDownloadManager();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();

		}

		@Override
		public void onDestroy() {
			LogUtil.logDebug("downloadService Destoryed");
			// Stopping before backup marks handlerless entries CANCELLED and reads each live
			// handler's state after cancel() has been requested.
			if (getmDownloadManager() != null) {
				getmDownloadManager().stopAllDownload();
				getmDownloadManager().backupDownloadInfoList();
			}
			super.onDestroy();

		}

		public void setContext(Context context) {
			this.context = context;
		}

}
