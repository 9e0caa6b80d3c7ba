/*
 * Callback that DownloadManager stores to report which download position in the list was clicked.
 */
package com.jalvevan.mloader.download;

public interface OnDownLoadClickListener {

	void onClick(int downloadPosition);

}
