/*
 * Application subclass that exposes itself through a static instance and creates the shared
 * DownloadService at startup. It also keeps a list of registered activities so exit can finish
 * them together.
 */
package com.jalvevan.mloader.app;

import android.app.Activity;
import android.app.Application;

import com.jalvevan.mloader.download.DownloadService;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DloApplication extends Application{

	private static DloApplication instance = null;

	private List<Activity> activities = new ArrayList<Activity>();
	
	private DownloadService downloadService; 
	

	/**
	 * Returns null until onCreate has run.
	 */
	public static DloApplication getmInstance() {
		
	
		return instance;
	}

	public void addActvity(Activity act) {
		activities.add(act);
	}

	/**
	 * Removes all downloads first; a DbException is only printed, so the activities are still
	 * finished.
	 */
	public void exit() {
		try {
			
			downloadService.getDownloadManager().removeAllDownload();
			
		} catch (DbException e) {
			
			e.printStackTrace();
		}
		
		for (Iterator<Activity> iterator = activities.iterator(); iterator.hasNext();) {
			Activity activity = iterator.next();
			activity.finish();
		}
	}

	public int getCurrentActivitySize() {
		return this.activities.size();
	}

	public DownloadService getDownloadService() {
		return downloadService;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		setDownloadService(new DownloadService(instance));
		
		
	}
	public void removeActvity(Activity act) {
		activities.remove(act);
	}

	public void setDownloadService(DownloadService downloadService) {
		this.downloadService = downloadService;
	}

}
