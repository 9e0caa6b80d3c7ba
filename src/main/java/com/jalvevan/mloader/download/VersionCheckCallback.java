/*
 * Handles the JSON reply to the loader's version request. On success it parses the reply into an
 * AppInfo and puts it on the DownloadManager's loader entry. It marks the entry NeedUpdate or
 * LatestVersion by comparing versions, then posts UPDATE_MLOADER to the UI Handler. On failure it
 * shows a toast and posts UPDATE_DEPENDENCIES instead. The constructor reaches the manager through
 * the application's download service, so that service must exist whenever a callback is built.
 */
package com.jalvevan.mloader.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.ui.MainActivity;
import com.jalvevan.mloader.utils.CommonUtil;
import com.jalvevan.mloader.utils.JsonParseUtil;
import com.jalvevan.mloader.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class VersionCheckCallback extends JsonHttpResponseHandler {

	private Context context;
	private Handler handler;
	private DownloadManager downloadManager;

	public VersionCheckCallback(Handler handler) {
		super();

		this.handler = handler;

		// Always takes the service's shared manager, whatever manager a subclass is given; that
		// manager's context is later used for the toast.
		downloadManager = DloApplication.getmInstance().getDownloadService()
				.getDownloadManager();
		setContext(downloadManager.getmContext());
		setHandler(handler);

	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 管理下载信息
	 */
	public DownloadManager getmDownloadManager() {
		return downloadManager;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {

		super.onFailure(statusCode, headers, throwable, errorResponse);
		Toast.makeText(context, R.string.netfailure_getversion, Toast.LENGTH_SHORT)
				.show();

		Message message = new Message();
		// The failure path posts UPDATE_DEPENDENCIES, not UPDATE_MLOADER, and leaves the loader
		// entry unchanged.
		message.what = MainActivity.UPDATE_DEPENDENCIES; // 网络出错Message
		getHandler().sendMessage(message);

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

		super.onSuccess(statusCode, headers, response);
		LogUtil.logDebug("VersionCheckCallback onSuccess:response="
				+ response.toString());
		AppInfo appInfo = JsonParseUtil.getAppInfo(response);
		// A reply that yields no AppInfo counts as nothing to update. An empty AppInfo marked
		// LatestVersion replaces the entry, dropping the project name set in InitDownloadInfoList.
		if (appInfo == null) {
			appInfo = new AppInfo();
			downloadManager.getMloaderDownloadInfo().setAppinfo(appInfo);
			downloadManager.getMloaderDownloadInfo().getAppinfo()
					.setAppState(AppInfo.AppState.LatestVersion);
		} else {
			downloadManager.getMloaderDownloadInfo().setAppinfo(appInfo);
			// Uninstalled lasts only a moment: both branches below overwrite it.
			downloadManager.getMloaderDownloadInfo().getAppinfo()
					.setAppState(AppInfo.AppState.Uninstalled);
			String currentVersion = CommonUtil.getVersion(downloadManager.getmContext());
			String appInfoVersion = downloadManager.getMloaderDownloadInfo().getAppinfo()
					.getVersion();
			// Installed version first, server version second, the same order as
			// DownloadManager.isNewVersion; true makes the entry NeedUpdate.
			boolean isNewVersion = CommonUtil.isNewVersion(
					CommonUtil.parseVersionCode(currentVersion),
					CommonUtil.parseVersionCode(appInfoVersion));
			if (isNewVersion) {
				downloadManager.getMloaderDownloadInfo().getAppinfo()
						.setAppState(AppInfo.AppState.NeedUpdate);
			} else {
				downloadManager.getMloaderDownloadInfo().getAppinfo()
						.setAppState(AppInfo.AppState.LatestVersion);
			}
		}
		// Posted on both branches, once the loader entry's state has been settled.
		Message message = new Message();
		message.what = MainActivity.UPDATE_MLOADER; // 版本获取已完毕Message
		getHandler().sendMessage(message);
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @param handler
	 *            the handler to set
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setmDownloadManager(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

}
