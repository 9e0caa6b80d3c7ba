/*
 * Serializable record for one app as a download entry: where to fetch and save it, download state
 * and progress, install state compared with the device, and descriptive fields. Identity is the
 * app id alone, and both equals and hashCode use it.
 */
package com.jalvevan.mloader.bean;

import android.graphics.drawable.Drawable;

import com.lidroid.xutils.http.HttpHandler.State;

import java.io.Serializable;

public class AppInfo implements Serializable{

	private String version;

	private long appId;

	private String appName;

	private long fileLength;

	private String downloadUrl = null;

	private String fileSavePath = null;

	private boolean autoResume = false;

	private boolean autoRename = false;
	
	private State downloadState;

	private long progress;

	private AppState appState;
	
	private String title;
	
	private Drawable appIcon;
	private String project;
	private String explain;
	private String packageName;
	private String publishTime;
	private String mac;


	public Drawable getAppIcon() {
		return appIcon;
	}




	public String getMac() {
		return mac;
	}




	public void setMac(String mac) {
		this.mac = mac;
	}





	public String getProject() {
		return project;
	}





	public void setProject(String project) {
		this.project = project;
	}





	public String getExplain() {
		return explain;
	}




	public void setExplain(String explain) {
		this.explain = explain;
	}




	public String getPackageName() {
		return packageName;
	}




	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}




	public String getPublishTime() {
		return publishTime;
	}




	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}




	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}




	/**
	 * Starts as LatestVersion; this and the six-argument constructor are the ones that set
	 * appState.
	 */
	public AppInfo(){
		appState = AppState.LatestVersion;
	}






	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public long getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public State getDownloadState() {
		return downloadState;
	}

	public long getProgress() {
		return progress;
	}

	public AppState getAppState() {
		return appState;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public void setDownloadState(State downloadState) {
		this.downloadState = downloadState;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public void setAppState(AppState appState) {
		this.appState = appState;
	}




	public void setTitle(String title) {
		this.title = title;
	}


	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its high and low halves. For example, id
		// 0x100000003 gives 0x100000002, which casts to 2. Any id below 2^32 keeps its low 32
		// bits.
		return (int) (getAppId() ^ (getAppId() >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		// Two entries are equal when their app ids match, even if every other field differs, which
		// keeps equals consistent with hashCode.
		boolean flag = false;
		if(this == obj)
			flag = true;
		else
			if(obj instanceof AppInfo)
				flag = getAppId()==((AppInfo) obj).getAppId();
		
		return flag;
	}

	/**
	 * Sets only the project; appState stays null here, unlike with the no-argument constructor.
	 */
	public AppInfo(String project) {
		this.project = project;
	}

	/**
	 * Leaves appId at 0, so all entries built this way compare equal until an id is set.
	 */
	public AppInfo(String downloadUrl, String appName, String fileSavePath,
			boolean autoResume, boolean autoRename, AppState appState) {
		this.downloadUrl = downloadUrl;
		this.appName = appName;
		this.fileSavePath = fileSavePath;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.appState = appState;
	}

	/**
	 * Install state of the app relative to the device, assigned by the dependency check in
	 * DependenciesCallback.
	 */
	public enum AppState {
		
		LatestVersion,
		Uninstalled,
		NeedUpdate
	}

}
