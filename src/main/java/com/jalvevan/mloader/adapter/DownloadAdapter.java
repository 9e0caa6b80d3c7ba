/*
 * Shows the download manager's list of DownloadInfo entries as list rows, reading the count and
 * items from the shared DownloadManager on every call rather than keeping a copy. Each row reuses
 * a ViewHolder. When a row's entry has an active HttpHandler, a fresh DownloadCallback for that
 * row is attached to the handler's ManagerCallBack, so the download's progress is drawn into the
 * holder now showing it.
 */
package com.jalvevan.mloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.download.DownloadCallback;
import com.jalvevan.mloader.download.DownloadManager;
import com.jalvevan.mloader.download.DownloadManager.ManagerCallBack;
import com.jalvevan.mloader.ui.ViewHolder;
import com.jalvevan.mloader.utils.LogUtil;
import com.lidroid.xutils.http.HttpHandler;

public class DownloadAdapter extends BaseAdapter {

	private Context context;

	private DownloadManager downloadManager;
	
	public DownloadAdapter(Context context) {

		this.context = context;
		// Looks the manager up once through the application singleton, so the application's
		// onCreate must have run before this adapter is built.
		downloadManager = DloApplication.getmInstance().getDownloadService()
				.getDownloadManager();
	}

	@Override
	public int getCount() {
		return downloadManager.getDownloadInfoListCount();
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getDownloadInfo(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the app id as the row id, so every entry needs a non-null AppInfo.
		return downloadManager.getDownloadInfo(position).getAppinfo().getAppId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LogUtil.logDebug("getView.position   ="+position);
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
		
		LogUtil.logDebug("getView.position="+position);
		
		ViewHolder viewHolder = null;
		
		// Inflates and tags a new row only when there is no view to recycle; otherwise it takes
		// back the holder stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder(context);
			convertView = LayoutInflater.from(context).inflate(R.layout.item_download, null);
			viewHolder.bindView(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (downloadInfo != null) {
			viewHolder.bindSource(downloadInfo,position);
		} else {
			LogUtil.logDebug("downloadInfo == null");
		}
		
		HttpHandler handler = downloadInfo != null ? downloadInfo.getHandler() : null;
		if (handler != null) {

			// Replaces the base callback each time the row is bound, pointing this download's
			// progress at the holder for this position. The cast assumes the handler was started
			// with a ManagerCallBack.
			ManagerCallBack managerCallBack = (ManagerCallBack) handler.getRequestCallBack();
			managerCallBack.setBaseCallBack(new DownloadCallback(context,viewHolder,downloadInfo));
		}
		
		return convertView;
	}

}
