/*
 * Request callback that mirrors one download's progress into a row's ViewHolder. Loading ticks
 * update the bar and message and broadcast a notification action; success shows a full bar with a
 * finished message, and failure shows an error message. DownloadAdapter creates one per bound row
 * with the three-argument constructor, the only one that sets the context that all three handler
 * methods read.
 */
package com.jalvevan.mloader.download;

import android.content.Context;
import android.content.Intent;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.ui.ViewHolder;
import com.jalvevan.mloader.utils.CommonUtil;
import com.jalvevan.mloader.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class DownloadCallback extends RequestCallBack {
	
	private ViewHolder viewHolder;

	private Context context;
	
	private DownloadInfo downloadInfo;
	
	public DownloadCallback(ViewHolder viewHolder) {
		super();
		this.viewHolder = viewHolder;
	}

	public DownloadCallback(Context context,ViewHolder viewHolder,
			DownloadInfo downloadInfo) {
		super();
		this.context = context;
		this.viewHolder = viewHolder;
		this.downloadInfo = downloadInfo;
	}

	public DownloadCallback(ViewHolder viewHolder,DownloadInfo downloadInfo) {
		super();
		this.viewHolder = viewHolder;
		this.downloadInfo = downloadInfo;
	}

	@Override
	public void onFailure(HttpException error, String msg) {

		LogUtil.logDebug("DownloadCallback.java onFailure() arg0="+error.toString()+", arg1="+msg);
		viewHolder.getMessage().setText(context.getString(R.string.download_error));
		
	}

	public Context getContext() {
		return context;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

		LogUtil.logDebug("onLoading..."+((int)current/1000));
		// The cast binds before the division, so the byte counts are cast to int and then scaled
		// to thousands. For example, 2,500,000 of 5,000,000 bytes gives progress 2500 of max 5000.
		viewHolder.getProgress().setMax((int)total/1000);
		viewHolder.getProgress().setProgress((int)current/1000);
		viewHolder.getMessage().setText(CommonUtil.convertDownloadMessage(total, current));
		
		// Each tick broadcasts the action NotifyBroadcastReceiver listens for, so total progress
		// is recomputed as often as this method runs.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("com.jalvevan.NotifyBroadcastReceiver");
		context.sendBroadcast(intent);
		super.onLoading(total, current, isUploading);
	
	}

	@Override
	public void onSuccess(ResponseInfo responseInfo) {

		// Sets the bar to 100 of 100, replacing the thousands scale used while loading.
		viewHolder.getProgress().setMax(100);
		viewHolder.getProgress().setProgress(100);
		viewHolder.getMessage().setText(context.getString(R.string.download_finished));
		
	}


	public void setContext(Context context) {
		this.context = context;
	}

	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

}
