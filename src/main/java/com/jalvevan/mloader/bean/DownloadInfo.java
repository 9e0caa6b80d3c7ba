/*
 * Pairs an AppInfo with the HttpHandler of its download, if one is running, and the version-check
 * callback that belongs to that entry.
 */
package com.jalvevan.mloader.bean;

import com.jalvevan.mloader.download.DownloadCallback;
import com.jalvevan.mloader.download.VersionCheckCallback;
import com.lidroid.xutils.http.HttpHandler;

public class DownloadInfo {
	
	private VersionCheckCallback versionCallback;
	
	private AppInfo appinfo;
	
	/**
	 * Null until a download is started for the entry; DownloadAdapter skips callback wiring while
	 * it is null.
	 */
	private  HttpHandler handler;

	public  HttpHandler getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler handler) {
		this.handler = handler;
	}

	public VersionCheckCallback getVersionCallback() {
		return versionCallback;
	}

	public void setVersionCallback(VersionCheckCallback versionCallback) {
		this.versionCallback = versionCallback;
	}

	public DownloadInfo(AppInfo appinfo) {
		super();
		this.appinfo = appinfo;
	}

	public AppInfo getAppinfo() {
		return appinfo;
	}

	public void setAppinfo(AppInfo appinfo) {
		this.appinfo = appinfo;
	}

	/**
	 * Stores the app, handler and version callback; DependenciesCallback calls this with null for
	 * both the download callback and the handler.
	 */
	public DownloadInfo(AppInfo appinfo,
			DownloadCallback downloadCallback,
			HttpHandler handler,
			VersionCheckCallback versionCallback) {
		super();
		this.appinfo = appinfo;
		this.handler = handler;
		this.versionCallback = versionCallback;
	}

	public DownloadInfo(AppInfo appinfo, VersionCheckCallback versionCallback) {
		super();
		this.appinfo = appinfo;
		this.versionCallback = versionCallback;
	}
	
}
