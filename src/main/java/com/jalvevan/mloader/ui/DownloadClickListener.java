/*
 * Per-row download click handler for MainActivity. It takes the list entry at the clicked position
 * from the activity's download manager and queues it as a new download, logging database errors
 * instead of rethrowing them.
 */
package com.jalvevan.mloader.ui;

import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.download.OnDownLoadClickListener;
import com.lidroid.xutils.exception.DbException;

class DownloadClickListener implements OnDownLoadClickListener{
	final MainActivity activity;
	
	DownloadClickListener(final MainActivity outer) {
		activity = outer;
	}
	
	@Override
	public void onClick(int position) {
		try {
			// position must be a valid index into the manager's list, or get throws.
			DownloadInfo downloadinfo = activity.downloadManager
					.getDownloadInfoList().get(position);
			activity.downloadManager.addNewDownload(downloadinfo);

		} catch (DbException e) {

			e.printStackTrace();
		}
	}
}
