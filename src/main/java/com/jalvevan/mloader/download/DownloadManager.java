/*
 * Keeps the list of app downloads plus a separate entry for the loader itself, and starts,
 * resumes, stops and removes their xUtils HTTP downloads. It also sums their byte counts into one
 * overall progress bar. InitDownloadInfoList must run before downloads are used: it stores the UI
 * Handler, builds the version and dependency callbacks, and sends the version request whose reply
 * fills in the loader entry. Each download reports through a ManagerCallBack, which copies the
 * handler's state into the AppInfo and recomputes the totals. Once every started download has all
 * its bytes, it passes each saved file to ReinstallUtil.resInstall. UI messages leave only through
 * handlerUpdate, which drops them until a Handler is set.
 */
package com.jalvevan.mloader.download;

import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.bean.AppInfo.AppState;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.http.HttpSource;
import com.jalvevan.mloader.net.NetController;
import com.jalvevan.mloader.ui.MainActivity;
import com.jalvevan.mloader.utils.CommonUtil;
import com.jalvevan.mloader.utils.LogUtil;
import com.jalvevan.mloader.utils.ReinstallUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager{

	private OnDownLoadClickListener downloadClickListener;
	/**
	 * Thread pool size given to each new HttpUtils in addNewDownload and resumeDownload; a change
	 * through the setter affects only downloads started afterwards.
	 */
	private int maxDownloadThread = 3;

	/**
	 * Bytes received, summed over the list and the loader entry and recomputed on every onLoading;
	 * totalProcess is the matching sum of file lengths, and the bar is full when the two are
	 * equal.
	 */
	private int currentTotalProcess; // 声明一个进度条参数
	private int totalProcess; // 声明一个进度条参数
	ProgressBar totalDownloadProgress; // 声明一个进度条参数
	Context mContext; // 程序上下文
	private List<DownloadInfo> installedAppList; // 已安装程序列表
	List<DownloadInfo> downloadInfoList;
	public int MLOADER_POSITION = 0;
	// 主程序信息

	private DownloadInfo mloaderDownloadInfo;
	/**
	 * Stays null until InitDownloadInfoList; until then handlerUpdate logs and sends nothing.
	 */
	private Handler handler = null;
	VersionCheckCallback versionCheckCallback;
	DependenciesCallback dependenciesCallback;

	public DownloadManager(Context context) {
		// Lets the xUtils database layer store HttpHandler.State fields as INTEGER columns through
		// StateColumnConverter.
		ColumnConverterFactory.registerColumnConverter(State.class,
				new StateColumnConverter(this));
		setmContext(context);
		// Starts empty; setDownloadInfoList can later replace the list wholesale.
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
		setCurrentTotalProcess(0);
		setTotalProcess(0);

	}

	public void InitDownloadInfoList(Handler handler) {
		this.handler = handler;
		setInstalledAppList(CommonUtil.getExistsDloApps(mContext));
		versionCheckCallback = new ManagerVersionCheckCallback(this, handler);
		dependenciesCallback = new ManagerDependenciesCallback(this, handler);
		// The loader entry starts with only its project name; VersionCheckCallback.onSuccess later
		// replaces its AppInfo with the server's reply.
		setMloaderDownloadInfo(new DownloadInfo(new AppInfo(
				HttpSource.MLOADER_PROJECT_NAME), null, null, versionCheckCallback));

		// Asynchronous: nothing is known about the loader's version when this returns, and the
		// result arrives on versionCheckCallback, which posts a message to the handler.
		checkVersion(mContext, getMloaderDownloadInfo().getAppinfo()
				.getProject(), getMloaderDownloadInfo().getVersionCallback());
	}

	public void addNewDownload(DownloadInfo downloadInfo) {
		HttpUtils downloadHttpUtils = new HttpUtils();
		downloadHttpUtils.configRequestThreadPoolSize(maxDownloadThread);
		// 10000 ms timeout for fresh downloads only; resumeDownload does not set one.
		downloadHttpUtils.configTimeout(10000);
		// The old file is deleted first, so this always starts from byte zero even though
		// autoResume is passed as true below.
		CommonUtil.removeFile(downloadInfo.getAppinfo().getFileSavePath()); // 删除原下载文件
		// No base callback is set here, so only the manager's own bookkeeping runs on each event.
		HttpHandler<File> handler = downloadHttpUtils.download(downloadInfo
				.getAppinfo().getDownloadUrl(), downloadInfo.getAppinfo()
				.getFileSavePath(), true, true, new ManagerCallBack(
				downloadInfo));
		downloadInfo.setHandler(handler);
		// Copies the state at once so the AppInfo has one before the first callback arrives.
		downloadInfo.getAppinfo().setDownloadState(handler.getState());
	}

	// 备份DownloadInfo信息
	public void backupDownloadInfoList() {
		// Entries whose handler is null keep the state they already had; DownloadService.onDestroy
		// calls this right after stopAllDownload.
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.getAppinfo().setDownloadState(state);
			}
		}
	}

	/**
	 * 获取MLOADER版本
	 */
	public int checkVersion(Context context, String appproject,
			AsyncHttpResponseHandler responsehandler) {
		// For example, project "p" with installed version "1.0" gives URL_MLOADER_VERSION +
		// "?project=p&version=1.0".
		String getversionurl = HttpSource.URL_MLOADER_VERSION + "?project="
				+ appproject + "&version=" + CommonUtil.getVersion(context);
		LogUtil.logDebug("DownloadManager.java checkVersion() getversionurl="
				+ getversionurl);
		NetController.get(getversionurl, responsehandler);
		// Always returns 0; the real answer comes later through responsehandler.
		return 0;
	}

	/**
	 * @return the currentTotalProcess
	 */
	public int getCurrentTotalProcess() {
		return currentTotalProcess;
	}

	/**
	 * 获取程序依赖关系
	 */
	public int getDependencies(Context context, String appproject,
			AsyncHttpResponseHandler responsehandler) {
		// Same query shape as checkVersion, sent to the dependencies URL, with the version taken
		// from CommonUtil.getVersion(context).
		String getdependenciesurl = HttpSource.URL_MLOADER_DEPENDENCIES
				+ "?project=" + appproject + "&version="
				+ CommonUtil.getVersion(context);
		LogUtil.logDebug("DownloadManager.java checkVersion() getDependencies url="
				+ getdependenciesurl);
		NetController.get(getdependenciesurl, responsehandler);
		// Always returns 0; the dependency list arrives asynchronously in responsehandler.
		return 0;
	}

	/**
	 * @return the downloadClickListener
	 */
	public OnDownLoadClickListener getDownloadClickListener() {
		return downloadClickListener;
	}

	/**
	 * @return the downloadInfo
	 */
	public DownloadInfo getDownloadInfo(int i) {
		// An index outside the list throws IndexOutOfBoundsException.
		return downloadInfoList.get(i);
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	/**
	 * @return the installedAppList
	 */
	public List<DownloadInfo> getInstalledAppList() {
		return installedAppList;
	}

	/**
	 * @return the maxDownloadThread
	 */
	public int getMaxDownloadThread() {
		return maxDownloadThread;
	}

	public DownloadInfo getMloaderDownloadInfo() {
		return mloaderDownloadInfo;
	}

	/**
	 * @return the totalDownloadProgress
	 */
	public ProgressBar getTotalDownloadProgress() {
		return totalDownloadProgress;
	}

	/**
	 * @return the totalProcess
	 */
	public int getTotalProcess() {
		return totalProcess;
	}

	public Context getmContext() {
		return mContext;
	}

	public void handlerUpdate(int what) {
		LogUtil.logDebug("DownloadManager.java handlerUpdate() what=" + what);
		if (handler != null) {
			LogUtil.logDebug("DownloadManager.java handlerUpdate() sendEmptyMessage() what=" + what);
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 版本比较
	 * 
	 * @param appInfo
	 */
	public boolean isNewVersion(AppInfo appInfo) {
		String currentVersion = CommonUtil.getVersion(mContext);
		String appInfoVersion = appInfo.getVersion();
		LogUtil.logDebug("DownloadManager.java isNewVersion() isNewVersion="
				+ currentVersion + "#" + appInfoVersion);
		// The installed version is passed first and appInfo's version second; the meaning of true
		// is whatever CommonUtil.isNewVersion gives for that order.
		boolean isNewVersion = CommonUtil.isNewVersion(
				CommonUtil.parseVersionCode(currentVersion),
				CommonUtil.parseVersionCode(appInfoVersion));
		return isNewVersion;
	}

	public void removeAllDownload() {
		// Stopping first marks entries without a running handler as CANCELLED before they leave
		// the list.
		stopAllDownload();
		// Removes from the end each time, so the index stays valid and the loop ends when the list
		// is empty.
		while (downloadInfoList.size() > 0) {
			removeDownload(downloadInfoList.size() - 1);
		}
	}

	public void removeDependenciesNoneedUpdate() {
		// Walks backwards so a removal does not shift the next unchecked entry; the removed
		// entries' handlers are not cancelled.
		for (int i = getDownloadInfoList().size() - 1; i >= 0; i--) {
			if (getDownloadInfoList().get(i).getAppinfo()
					.getAppState() == AppState.LatestVersion) {
				getDownloadInfoList().remove(i);
			}
		}
	}

	/**
	 * 移除
	 * 
	 * @param index
	 */
	public void removeDownload(int index) {
		DownloadInfo downloadInfo = downloadInfoList.get(index);
		removeDownload(downloadInfo);
	}

	public void removeDownload(DownloadInfo downloadInfo) {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// Only a handler that is not already cancelled gets cancel(); removal by object takes out
		// the first entry equal to downloadInfo.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		downloadInfoList.remove(downloadInfo);
	}

	public void resumeDownload(int index, RequestCallBack<File> callback) {
		DownloadInfo downloadInfo = downloadInfoList.get(index);
		resumeDownload(downloadInfo, callback);
	}

	public void resumeDownload(DownloadInfo downloadInfo,
			RequestCallBack<File> callback) {
		// Unlike addNewDownload, this keeps any partial file, sets no timeout and uses the entry's
		// own autoResume and autoRename flags.
		HttpUtils downloadHttpUtils = new HttpUtils();
		downloadHttpUtils.configRequestThreadPoolSize(maxDownloadThread);
		ManagerCallBack managerCallBack = new ManagerCallBack(downloadInfo);
		// The caller's callback is chained behind the manager's, so it sees each event after the
		// AppInfo has been updated.
		managerCallBack.setBaseCallBack(callback);
		HttpHandler<File> handler = downloadHttpUtils.download(downloadInfo
				.getAppinfo().getDownloadUrl(), downloadInfo.getAppinfo()
				.getFileSavePath(), downloadInfo.getAppinfo().isAutoResume(),
				downloadInfo.getAppinfo().isAutoRename(), managerCallBack);
		downloadInfo.setHandler(handler);
		downloadInfo.getAppinfo().setDownloadState(handler.getState());
	}

	/**
	 * @param currentTotalProcess
	 *            the currentTotalProcess to set
	 */
	public void setCurrentTotalProcess(int currentTotalProcess) {
		this.currentTotalProcess = currentTotalProcess;
	}

	/**
	 * @param downloadClick
	 *            the downloadClickListener to set
	 */
	public void setDownloadClickListener(OnDownLoadClickListener downloadClick) {
		this.downloadClickListener = downloadClick;
	}

	public void setDownloadInfoList(List downloadInfoList) {
		this.downloadInfoList = downloadInfoList;
	}

	/**
	 * @param installedAppList
	 *            the installedAppList to set
	 */
	public void setInstalledAppList(List installedAppList) {
		this.installedAppList = installedAppList;
	}

	/**
	 * @param maxDownloadThread
	 *            the maxDownloadThread to set
	 */
	public void setMaxDownloadThread(int maxDownloadThread) {
		this.maxDownloadThread = maxDownloadThread;
	}

	public void setMloaderDownloadInfo(DownloadInfo mloaderDownloadInfo) {
		this.mloaderDownloadInfo = mloaderDownloadInfo;
	}

	/**
	 * @param totalDownloadProgress
	 *            the totalDownloadProgress to set
	 */
	public void setTotalDownloadProgress(ProgressBar totalDownloadProgress) {
		this.totalDownloadProgress = totalDownloadProgress;
	}

	/**
	 * @param totalProcess
	 *            the totalProcess to set
	 */
	public void setTotalProcess(int totalProcess) {
		this.totalProcess = totalProcess;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 停止所有下载
	 */
	public void stopAllDownload() {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			// A live handler is only cancelled here, and its state is left to
			// ManagerCallBack.onCancelled. An entry with no handler, or an already cancelled one,
			// is marked CANCELLED directly.
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				downloadInfo.getAppinfo().setDownloadState(HttpHandler.State.CANCELLED);
			}
		}
	}

	public void stopDownload(int index) {
		DownloadInfo downloadInfo = downloadInfoList.get(index);
		stopDownload(downloadInfo);
	}

	/**
	 * 停止下载
	 */
	public void stopDownload(DownloadInfo downloadInfo) {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// Same rule as stopAllDownload, applied to one entry.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.getAppinfo().setDownloadState(HttpHandler.State.CANCELLED);
		}
	}

	/**
	 * 修改安装进度
	 */
	public void updateTotalDownloadProgress() {
		LogUtil.logDebug("process=" + totalProcess + ":" + currentTotalProcess);
		// Needs setTotalDownloadProgress to have been called; unlike onLoading, this does not
		// check for a null bar.
		totalDownloadProgress.setMax(totalProcess);
		totalDownloadProgress.setProgress(currentTotalProcess);
	}

	/**
	 * Per-download callback. Every event first copies the handler's current state into this
	 * DownloadInfo's AppInfo, then forwards to the optional base callback. User tags are kept only
	 * on the base callback.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack baseCallBack;

		ManagerCallBack(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		public RequestCallBack getBaseCallBack() {
			return baseCallBack;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Object getUserTag() {
			// Without a base callback, a set tag is dropped and get returns null.
			if (baseCallBack == null)
				return null;
			return baseCallBack.getUserTag();
		}

		@Override
		public void onCancelled() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.getAppinfo().setDownloadState(state);
			}
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtil.logDebug("ManagerCallBack.onFailure,error=" + error.toString()
					+ ",msg=" + msg);
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.getAppinfo().setDownloadState(state);
			}
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
			LogUtil.logDebug("DownLoadManager.java onFailure() msg=" + msg);
			// Among these callbacks only a failure posts to the UI Handler, and it does so after
			// the base callback has run.
			handlerUpdate(MainActivity.UPDATE_FAILED);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtil.logDebug("DownloadManager.java onLoading() onLoading(total=" + total
					+ ", current=" + current + ")");
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.getAppinfo().setDownloadState(state);
			}
			// Stores this download's length and position so that the totals below include them.
			downloadInfo.getAppinfo().setFileLength(total);
			downloadInfo.getAppinfo().setProgress(current);

			int downloadListSize = downloadInfoList.size();
			int currentTotalProcess = 0;
			int totalProcess = 0;
			// A download that has not reported its length yet, e.g. one still queued, adds nothing
			// to either total, so installing waits until every started download has a length.
			boolean lengthsKnown = true;
			// Each pass recomputes the totals from scratch over every entry, not only the one
			// reporting.
			for (int i = 0; i < downloadListSize; i++) {
				totalProcess += getDownloadInfo(i).getAppinfo().getFileLength();
				currentTotalProcess += getDownloadInfo(i).getAppinfo().getProgress();
				lengthsKnown &= getDownloadInfo(i).getHandler() == null || 0 < getDownloadInfo(i).getAppinfo().getFileLength();
			}
			// The loader entry is not in downloadInfoList, so it is added on its own.
			totalProcess += getMloaderDownloadInfo().getAppinfo().getFileLength();
			currentTotalProcess += getMloaderDownloadInfo().getAppinfo().getProgress();
			lengthsKnown &= getMloaderDownloadInfo().getHandler() == null || 0 < getMloaderDownloadInfo().getAppinfo().getFileLength();
			setTotalProcess(totalProcess);
			setCurrentTotalProcess(currentTotalProcess);
			// 修改顶部安装进度
			LogUtil.logDebug("onLoading(downloadlistsize=" + downloadListSize
					+ ", totalprogress=" + totalProcess
					+ ", currenttotalprogress=" + currentTotalProcess);
			// The bar is optional here; without one, only the stored totals change.
			if (totalDownloadProgress == null) {
				LogUtil.logDebug("totalDownloadProgress == NULL");
			} else {
				LogUtil.logDebug("totalDownloadProgress != NULL");
				getTotalDownloadProgress().setMax(getTotalProcess());
				getTotalDownloadProgress().setProgress(getCurrentTotalProcess());
			}
			// Example: A at 100/100, B at 50/50, and a loader entry with no handler at 0/0 give
			// 150 == 150. A and B are handed to resInstall, and the loader is skipped. The
			// totalProcess != 0 check keeps an empty or all-unstarted set from firing.
			if (lengthsKnown && totalProcess != 0 && totalProcess == currentTotalProcess) {
				LogUtil.logDebug("reInstall");
				for (int i = 0; i < downloadListSize; i++) {
					// Entries without a handler were not downloaded in this run and are not
					// installed.
					if (getDownloadInfo(i).getHandler() != null) {
						ReinstallUtil.resInstall(mContext, getDownloadInfo(i)
								.getAppinfo().getFileSavePath());
					}
				}
				if (getMloaderDownloadInfo().getHandler() != null) {
					ReinstallUtil.resInstall(mContext, getMloaderDownloadInfo()
							.getAppinfo().getFileSavePath());
				}
			}

			// Forwarded only after the totals and any install step have run.
			if (baseCallBack != null) {
				LogUtil.logDebug("");
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onStart() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.getAppinfo().setDownloadState(state);
			}
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogUtil.logDebug("ManagerCallBack.onSuccess");
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.getAppinfo().setDownloadState(state);
			}
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		public void setBaseCallBack(
				RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack == null)
				return;
			baseCallBack.setUserTag(userTag);
		}
	}
}
