/*
 * Holds the views of one app row and fills them from a DownloadInfo. bindView must run first to
 * find the views by id inside the given row. bindSource then sets the title, an uninstalled notice
 * or the version, and a state label coloured orange when an update is pending or light green when
 * current. The context supplies strings and colours, so it must be set before bindSource. A static
 * total download size is kept alongside and shared by all instances.
 */
package com.jalvevan.mloader.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.bean.AppInfo.AppState;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.utils.LogUtil;

public class ViewHolder {


	private Context context;
	ImageView image;
	TextView name;
	ProgressBar progress;
	TextView message;
	TextView versionStateText;


	// 用来显示下载文件总大小的
	static int totalDownloadSize;
	
	/**
	 * The value is static, so it is shared by every instance.
	 */
	public static int getTotalDownloadSize() {
		return totalDownloadSize;
	}

	public static void setTotalDownloadSize(int totalDownloadSize) {
		ViewHolder.totalDownloadSize = totalDownloadSize;
	}


	/**
	 * A null downloadinfo leaves the views unchanged; position is not used.
	 */
	public void bindSource(DownloadInfo downloadinfo, int position) {

		if (null != downloadinfo) {
			name.setText(downloadinfo.getAppinfo().getTitle());
			
			LogUtil.logDebug("bindsource,(name:" + downloadinfo.getAppinfo().getTitle() + ",appstate:" + downloadinfo.getAppinfo().getAppState() + ")");
			
			/**
			 * 1.当未安装，显示未安装
			 * 2.当安装，显示版本号
			 */
			if(downloadinfo.getAppinfo().getAppState().equals(AppState.Uninstalled)){
				// Uninstalled shows only a notice; any other state shows "version:" followed by
				// the raw version value.
				message.setText(R.string.activity_item_version_uninstalled);
			}else {
				message.setText("version:"
						+ downloadinfo.getAppinfo().getVersion());
			}

			/**
			 * 当版本非最新时，显示： 等待更新(橙色) 当版本最新时，显示： 已是新版(浅绿色)
			 */
			if (downloadinfo.getAppinfo().getAppState() != AppState.LatestVersion) {
				// Any state other than LatestVersion, including Uninstalled, counts as pending and
				// gets the update label in orange.
				versionStateText.setText(context
						.getString(R.string.activity_item_version_state_update));
				versionStateText.setTextColor(context.getResources().getColor(
						R.color.orange));
			} else {
				versionStateText
						.setText(context
								.getString(R.string.activity_item_version_state_latest));

				versionStateText.setTextColor(context.getResources().getColor(
						R.color.lightgreen));
			}
		}
		

	}

	/**
	 * Each id must exist in convertView's layout; a missing one leaves its field null, and
	 * bindSource would then fail on it.
	 */
	public void bindView(View convertView) {

		image = (ImageView) convertView.findViewById(R.id.image);
		name = (TextView) convertView.findViewById(R.id.name);
		progress = (ProgressBar) convertView.findViewById(R.id.progress);
		message = (TextView) convertView.findViewById(R.id.message);
		versionStateText = (TextView) convertView
				.findViewById(R.id.tv_item_version_state);
	}
	/**
	 * The no-argument form leaves context null, so setContext must be called before bindSource.
	 */
	public ViewHolder() {
	}

	public ViewHolder(Context context) {
		setContext(context);
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getName() {
		return name;
	}

	public void setName(TextView name) {
		this.name = name;
	}


	public ProgressBar getProgress() {
		return progress;
	}

	public void setProgress(ProgressBar progress) {
		this.progress = progress;
	}

	public TextView getMessage() {
		return message;
	}

	public void setMessage(TextView message) {
		this.message = message;
	}

	/**
	 * These accessors read and write versionStateText, the row's state label.
	 */
	public TextView getTv_versionstate() {
		return versionStateText;
	}

	public void setTv_versionstate(TextView tv_versionstate) {
		this.versionStateText = tv_versionstate;
	}

}
