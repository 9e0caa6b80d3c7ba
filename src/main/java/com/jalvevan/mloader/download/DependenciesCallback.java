/*
 * Handles the JSON reply to the dependency request. It parses the listed apps and merges them into
 * the shared download list without repeating a package name. It then compares each entry with the
 * installed apps to set its install state and asks the manager to remove entries that need no
 * update. Success and failure both end by posting UPDATE_DEPENDENCIES to the supplied Handler, so
 * the UI side gets the same signal either way. The Handler must be set before a response arrives,
 * since both paths send through it.
 */
package com.jalvevan.mloader.download;

import android.os.Handler;
import android.os.Message;

import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.bean.AppInfo.AppState;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.ui.MainActivity;
import com.jalvevan.mloader.utils.CommonUtil;
import com.jalvevan.mloader.utils.JsonParseUtil;
import com.jalvevan.mloader.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DependenciesCallback extends JsonHttpResponseHandler{
	
	private DownloadManager downloadManager;
	
	private Handler handler;
	
	public Handler getHandler() {
		return handler;
	}

	public DownloadManager getmDownloadManager() {
		return downloadManager;
	}
	
	public void setmDownloadManager(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Takes the manager from the application singleton instead of from a parameter.
	 */
	public DependenciesCallback(Handler h){
		
		downloadManager = DloApplication.getmInstance().getDownloadService().getDownloadManager();
		this.setHandler(h);
		}

	public DependenciesCallback(DownloadManager downloadManager, Handler handler) {
		super();
		this.downloadManager = downloadManager;
		this.handler = handler;
	}
	
	/**
	 * Returns true whenever the parser yields a list, even an empty one. It returns false only
	 * when the parser yields null, and onSuccess then skips the state update.
	 */
	private boolean saveDependencies(JSONObject jsonObject) {
		
		boolean isSaved = false;
		List<AppInfo> appInfos = JsonParseUtil.getDependenciesInfo(jsonObject);
		if (appInfos != null) {
			
			DownloadInfo info;
			for (int i = 0; i < appInfos.size(); i++) {
				
				// Each new entry gets its own version-check callback bound to this object and the
				// UI handler; its HTTP handler starts null.
				info = new DownloadInfo(appInfos.get(i),null,null, new DependenciesVersionCheckCallback(this,handler));
				if (downloadManager.getDownloadInfoList().size() <= 0) {
					downloadManager.getDownloadInfoList().add(info);
				} else {
					
					// add only when no entry with the same package name exists yet
					boolean exists = false;
					// Package names are compared ignoring case, so duplicates inside one reply are
					// also dropped: the first copy is added and later copies find it.
					for (int j = 0; j < downloadManager.getDownloadInfoList().size(); j++) {
						if(downloadManager.getDownloadInfoList().get(j).getAppinfo().getPackageName()
								.equalsIgnoreCase(info.getAppinfo().getPackageName())){
							exists = true;
							break;
						}
					}
					if (!exists) {
						downloadManager.getDownloadInfoList().add(info);
					}
				}
			}
			
			isSaved = true;
		}
		return isSaved;
	}
	
	private void updateAppStates() {

		AppInfo appInfo;
		
		// Each entry is reset to Uninstalled first. It moves to NeedUpdate or LatestVersion only
		// if an installed app has the same package name, compared case-sensitively here, unlike
		// the merge above.
		for(int i = 0;i<downloadManager.getDownloadInfoList().size();i++){
			downloadManager.getDownloadInfoList().get(i).getAppinfo().setAppState(AppState.Uninstalled);
			appInfo = downloadManager.getDownloadInfoList().get(i).getAppinfo();
			String serviceAppVersion = appInfo.getVersion();
			String nativeAppVersion;
			for (int z = 0; z < downloadManager.getInstalledAppList().size(); z++) {
				AppInfo nativeAppInfo = downloadManager.getInstalledAppList().get(z).getAppinfo();
				String nativePackageName = nativeAppInfo.getPackageName();
				nativeAppVersion = nativeAppInfo.getVersion();
				if(nativeAppVersion==null)
					LogUtil.logDebug("nativeAppVersion = "+nativeAppVersion);
				LogUtil.logDebug("nativeAppVersion="+nativeAppVersion+", serviceAppVersion="+serviceAppVersion+
						", nativePackageName="+nativePackageName+", appInfo packageName="+appInfo.getPackageName());
				if (appInfo.getPackageName()
						.equals(nativePackageName)) {
					// The installed version goes first and the served version second; a true
					// result marks the entry NeedUpdate. If several installed entries share the
					// name, the last one decides.
					if (CommonUtil.isNewVersion(
							CommonUtil.parseVersionCode(nativeAppVersion),
							CommonUtil.parseVersionCode(serviceAppVersion))) {
						
						downloadManager.getDownloadInfoList().get(i).getAppinfo().setAppState(AppState.NeedUpdate);
					}else{
						downloadManager.getDownloadInfoList().get(i).getAppinfo().setAppState(AppState.LatestVersion);
					}
				} 
			
			}
		}
	
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

		super.onFailure(statusCode, headers, throwable, response);	
		
		LogUtil.logDebug("dependenciesCallback.onFailure:"+"response="+response);
		// Sends the same message as onSuccess, so the receiving Handler cannot tell a failed
		// request from a finished one by message type.
		Message message = new Message();
		message.what = MainActivity.UPDATE_DEPENDENCIES;
		getHandler().sendMessage(message);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

		super.onSuccess(statusCode, headers, response);
		LogUtil.logDebug("dependenciesCallback.onSuccess:"+"response="+response.toString());
		boolean result = saveDependencies(response);
		if(result){
			LogUtil.logDebug("saveSuccess="+result);
			updateAppStates();
			// Called only after saving returned true and the states above have been refreshed.
			downloadManager.removeDependenciesNoneedUpdate();
		}
		Message message = new Message();
		message.what = MainActivity.UPDATE_DEPENDENCIES;
		getHandler().sendMessage(message);
	}
}
