/*
 * Handles the self-update dialog. Confirming shows the progress bar, update button and item row
 * filled from the given AppInfo. It then queues the loader's own download and attaches a
 * DownloadCallback so progress reaches the activity's view holder. Cancelling skips the update and
 * moves on to the activity's dependency check.
 */
package com.jalvevan.mloader.ui;

import android.view.View;
import android.widget.Toast;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.download.DownloadCallback;
import com.jalvevan.mloader.download.DownloadManager;
import com.jalvevan.mloader.utils.LogUtil;
import com.jalvevan.mloader.view.dialog.UpdateMLoaderDialogCallback;
import com.lidroid.xutils.exception.DbException;

class UpdateDownloadCallback extends UpdateMLoaderDialogCallback {

    final MainActivity activity;
    /**
     * Remote app description used only to fill the title and version text of the item row.
     */
    private final AppInfo appInfo;

    UpdateDownloadCallback(MainActivity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    public void clickOkButton() {
        activity.totalProgressBar.setVisibility(View.VISIBLE);
        activity.updateButton.setVisibility(View.VISIBLE);
        activity.updateButton.setEnabled(true);
        activity.updateButton.setText(R.string.update);
        activity.updateButton.setBackgroundResource(R.color.dlo_color_assistant);
        try {
            activity.itemContainer.setVisibility(View.VISIBLE);
            activity.viewHolder.name.setText(appInfo.getTitle());
            activity.viewHolder.message.setText("version:" + appInfo.getVersion());
            // The handler is read only after addNewDownload has run, so a null handler here means
            // the queued download has none attached. In that case a short toast is shown and no
            // progress callback is set.
            DownloadInfo downloadInfo = activity.downloadManager.getMloaderDownloadInfo();
            activity.downloadManager.addNewDownload(downloadInfo);
            if (downloadInfo.getHandler() != null) {
                LogUtil.logDebug("setDonwloadCallback != null");
                // The download's request callback is cast to the manager's callback type, so the
                // view-holder callback can be plugged in behind it.
                DownloadManager.ManagerCallBack callBack = (DownloadManager.ManagerCallBack) downloadInfo.getHandler().getRequestCallBack();
                callBack.setBaseCallBack(new DownloadCallback(activity.context, activity.viewHolder, downloadInfo));
            } else {
                Toast.makeText(activity.context, "Handler == NULL", Toast.LENGTH_SHORT).show();
            }
        } catch (DbException e) {
            // A database failure is only printed, and the button and item row stay visible.
            e.printStackTrace();
        }
    }

    @Override
    public void clickCancelButton() {
        activity.checkDependencies();
    }

    @Override
    public void clickCheckBox(boolean ischecked) {
    }

}
