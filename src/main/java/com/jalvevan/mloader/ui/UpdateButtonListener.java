/*
 * Click handler for MainActivity's update button. It shows total progress, then disables and greys
 * the button so it cannot be pressed again. It then walks the download list and, for each entry
 * not already at the latest version, broadcasts its MAC through TargetUi and queues it for
 * download, refreshing the fragment's list after each one.
 */
package com.jalvevan.mloader.ui;

import android.view.View;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.bean.AppInfo.AppState;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.utils.LogUtil;
import com.lidroid.xutils.exception.DbException;

class UpdateButtonListener implements View.OnClickListener {
	final MainActivity activity;

	UpdateButtonListener(final MainActivity outer) {
		activity = outer;
	}

	@Override
	public void onClick(View view) {
		// size is read once before the loop, while each iteration fetches the list from the
		// manager again.
		int size = activity.downloadManager.getDownloadInfoList().size();
		LogUtil.logDebug("btn_update:listsize="+size);
		activity.totalProgressBar.setVisibility(View.VISIBLE);

		activity.updateButton.setEnabled(false);
		activity.updateButton.setBackgroundResource(R.color.dlo_color_gray);
		for (int index = 0; index < size; index++) {

			DownloadInfo downloadinfo = activity.downloadManager
					.getDownloadInfoList().get(index);
			// Entries already at LatestVersion are skipped; every other state, including
			// uninstalled, is queued.
			if (downloadinfo.getAppinfo().getAppState() != AppState.LatestVersion) {
				if (null != activity.targetUi) {
					activity.targetUi.setDependenciesMac(downloadinfo.getAppinfo().getMac());
				}

				try {
					activity.downloadManager.addNewDownload(downloadinfo);

					// The fragment exists only after showDownloadFragment has run, so this refresh
					// is skipped before then.
					if (null != activity.downloadFragment) {
						activity.downloadFragment.getmAdapter()
								.notifyDataSetChanged();
					}

				} catch (DbException e) {
					// A DbException on one entry is logged, and the loop goes on with the next
					// entry.
					e.printStackTrace();
				}
			}

		}
	}
}
