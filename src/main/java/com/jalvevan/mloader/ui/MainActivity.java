/*
 * Start-up screen that checks for updates before handing off to the target UI. onCreate binds the
 * data service through TargetUi, gets the DownloadManager from the application's DownloadService,
 * and starts loading the download list with this activity's handler. MainActivityHandler routes
 * the resulting messages to checkMloaderUpdate, checkDependencies and updateDependencies. When
 * nothing is left to install, updateDependencies launches the target UI and finishes; otherwise it
 * shows an update button whose listener queues the outdated entries. With no network the target UI
 * is launched at once, and with no download manager the activity just finishes.
 */
package com.jalvevan.mloader.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvevan.mloader.R;
import com.jalvevan.mloader.app.DloApplication;
import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.broadcast.NotifyBroadcastReceiver;
import com.jalvevan.mloader.download.Download;
import com.jalvevan.mloader.download.DownloadManager;
import com.jalvevan.mloader.download.DownloadService;
import com.jalvevan.mloader.download.OnDownLoadClickListener;
import com.jalvevan.mloader.sdk.common.TargetUi;
import com.jalvevan.mloader.utils.CommonUtil;
import com.jalvevan.mloader.utils.LogUtil;
import com.jalvevan.mloader.utils.UIUtils;
import com.jalvevan.mloader.view.dialog.UpdateMLoaderDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * Message codes that MainActivityHandler switches on.
	 */
	public static final int UPDATE_DEPENDENCIES = 2;
	public static final int UPDATE_FAILED = 3;
	public static final int UPDATE_MLOADER = 1;

	private DloApplication app = null;

	@ViewInject(R.id.loading)
	private ProgressBar loadingBar;
	@ViewInject(R.id.descriptioninfo)
	private TextView statusText;
	@ViewInject(R.id.hintText)
	private TextView hintText;

	ViewHolder viewHolder;

	private OnDownLoadClickListener downloadClickListener;
	Download downloadFragment;

	// 判断是否在OnPause之后
	private boolean paused = false;
	// 标志是否需要跳过resume刷新item的显示
	private boolean skipResumeRefresh;
	

	TargetUi targetUi = null;
	/**
	 * Created on the thread that constructs the activity, the main thread. It is given to the
	 * download manager and the dependencies callback so their results come back here.
	 */
	private Handler handler = new MainActivityHandler(this);

	/**
	 * Returns while paused because onResume will call updateDependencies, which reaches this
	 * method again once the screen is visible. commitAllowingStateLoss lets the commit go through
	 * even after state has been saved.
	 */
	private void showDownloadFragment() {
		if (paused) {
			return; // has done in resume
		}
		downloadFragment = new Download();

		String downloadtag = context.getResources().getString(
				R.string.download_tag);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.download_fragment_container, downloadFragment,
				downloadtag);
		ft.addToBackStack(downloadtag);
		ft.commitAllowingStateLoss();

	}

	/**
	 * Must run after ViewUtils.inject: bindViewHolder uses itemContainer and initHandlers uses
	 * updateButton. Setting skipResumeRefresh makes the onResume that follows creation skip
	 * updateDependencies; later resumes rerun it.
	 */
	private boolean setupUi() {
		bindViewHolder();

		initHandlers();
		bindDownloadClick();
		
		skipResumeRefresh = true;
		updateDialog = new UpdateMLoaderDialog(this);
		return true;
	}

	private void bindViewHolder() {
		viewHolder = new ViewHolder(context);
		viewHolder.bindView(itemContainer);
	}

	/**
	 * Installs the listener on the shared manager; onDestroy removes it again.
	 */
	private void bindDownloadClick() {
		downloadClickListener = new DownloadClickListener(this);

		downloadManager.setDownloadClickListener(downloadClickListener);

	}

	// /msg 1
	final void checkMloaderUpdate() {

		// With no version in the loader's own app info, dependencies are checked directly. If a
		// newer version exists, a dialog is shown and the dependency check is not started here.
		// Otherwise dependencies are checked.
		AppInfo appinfo = downloadManager.getMloaderDownloadInfo().getAppinfo();

		if (appinfo.getVersion() == null) {
			checkDependencies();

		} else if (downloadManager.isNewVersion(appinfo)) {
			if (View.GONE != loadingBar.getVisibility()) {
				loadingBar.setVisibility(View.GONE); // 隐藏progressbar

			}
			// Mloader自更新发现新版本时，弹出提示框
			UpdateDownloadCallback updateLister = new UpdateDownloadCallback(
					this, appinfo);
			String title = getString(R.string.activity_button_update_dependencies);
			// The message is the hint text, then the version as formatted by
			// CommonUtil.parseVersionName, then the apk text.
			String message = getString(R.string.update_mloader_dialog_hint)
					+ CommonUtil.parseVersionName(appinfo.getVersion())
					+ getString(R.string.update_mloader_apk);
			String confirmText = getString(R.string.download_base_update);
			String cancelText = getString(R.string.download_base_download_cancel);

			// UpdateDownloadCallback handles the user's choice; this method returns without
			// waiting for it.
			UIUtils.showCustomDialog(context, title, message, confirmText,
					cancelText, updateLister);

		} else {

			checkDependencies();

		}
	}

	final void checkDependencies() {
		// Requests the dependencies of the loader's own project. MainDependenciesCallback receives
		// the result and is given the handler so it can report back.
		MainDependenciesCallback callback = new MainDependenciesCallback(this, downloadManager, handler);
		downloadManager.getDependencies(getContext(), downloadManager
				.getMloaderDownloadInfo().getAppinfo().getProject(), callback);
	}

	final void updateDependencies() {

		// The count is the number of entries still awaiting install or update. Zero launches the
		// target UI and closes this screen; any other value shows the update button.
		int iListCount = downloadManager.getDownloadInfoListCount();

		LogUtil.logDebug("MainActivity.java updateDependencies(), listcount="
				+ iListCount);

		if (0 == iListCount) {
			LogUtil.logDebug("MainActivity.java updateDependencies() startDvrActivity()");
			/**
			 * 检查更新结束且所有apk都安装成功(iListCount为0)后，启动UI
			 */
			targetUi.startDvrActivity();
			// Finishing after the launch keeps this screen from staying under the target UI.
			finish();

		} else {
			/**
			 * 当检查更新结束后，如果仍有app未更新安装成功(iListCount>0)，
			 * 按钮可点击，文字提示更新，背景为新版本提示背景
			 */

			// 隐藏progressbar
			if (View.GONE != loadingBar.getVisibility()) {
				loadingBar.setVisibility(View.GONE);
			}
			statusText.setVisibility(View.INVISIBLE);
			hintText.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.VISIBLE);
			updateButton.setEnabled(true);
			updateButton.setText(R.string.activity_button_update_dependencies);

			// The orange background marks pending updates, the same colour the row state label
			// uses.
			updateButton.setBackgroundResource(R.color.orange);
		}

		// Runs in both branches; while paused it returns at once.
		showDownloadFragment();
	}

	@ViewInject(R.id.itemcontainer)
	LinearLayout itemContainer;

	private AsyncHttpResponseHandler responseHandler;

	private UpdateMLoaderDialog updateDialog; // for show update
												// mloader dialog

	private long lastBackPressTime;

	/**
	 * Set in onCreate from the application's DownloadService. It stays null if the application or
	 * service is missing, and then onCreate finishes early.
	 */
	DownloadManager downloadManager;

	/**
	 * Given to the manager for overall progress, and made visible when the update button is
	 * pressed.
	 */
	@ViewInject(R.id.totaldownloadprogress)
	ProgressBar totalProgressBar;

	@ViewInject(R.id.btn_update)
	Button updateButton;

	NotifyBroadcastReceiver notifyReceiver;

	/*
	 * 获取mloader save 的数据信息以及安装信息
	 */
	public ViewHolder getmLoaderDownload() {
		return viewHolder;
	}

	public Button getBtn_update() {
		return updateButton;
	}

	public AsyncHttpResponseHandler getmResponsehandler() {
		return responseHandler;
	}

	public void setmResponsehandler(AsyncHttpResponseHandler handler) {
		this.responseHandler = handler;
	}

	/*
	 * 设置mLoader Model的数据信息以及安装信息
	 */
	public void setmLoaderDownload(ViewHolder downLoadModel) {
		this.viewHolder = downLoadModel;
	}

	public void setBtn_update(Button button) {
		this.updateButton = button;
	}

	/**
	 * Bound by xUtils to the AddZip view; the switch has no cases, so clicks have no effect.
	 */
	@OnClick(R.id.AddZip)
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	/**
	 * Needs updateButton to be injected already. responseHandler is only stored here and exposed
	 * through getmResponsehandler.
	 */
	public boolean initHandlers() {
		getBtn_update().setOnClickListener(new UpdateButtonListener(this));

		 responseHandler = new MainResponseHandler(this);
		return true;

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	// 上下文
	Context context;

	/**
	 * Order matters. requestWindowFeature must come before setContentView, the TargetUi bind uses
	 * the launch intent, and injection plus setupUi run only once downloadManager is known to be
	 * non-null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);
		setContext(this);

		/*
		 * 在MainActivity启动时创建targetUi对象，
		 * 并调用dvr_ui的bindDvrService方法，该方法同时传入MainActivity的启动Intent
		 * 供dvr_ui在初始化时判断mloader_ui启动方式为普通启动/USB_HOST启动/USB_ACCESSORY启动
		 * /sdcard/dlo_ui.txt为从dvr_store获取包名称、activity的存储文件，内容格式为：包名称/activity
		 */
		targetUi = new TargetUi(this);
		// The launch intent lets TargetUi set usbDetectMode from a USB device or accessory start
		// action.
		targetUi.bindDvrService(this.getIntent());

		app = DloApplication.getmInstance();

		if (app != null) {
			DownloadService downloadService = app.getDownloadService();
			if (null != downloadService) {
				downloadManager = downloadService.getDownloadManager();
				// With no network the update check is skipped: the target UI is launched and the
				// activity finishes. finish does not end onCreate, so the code below still runs.
				if (CommonUtil.isNetWorkConnected(context)) {

					downloadManager.InitDownloadInfoList(handler);
				} else {
					// 网络异常，可以提示用户网络不给力 兵退出
					Toast.makeText(context, R.string.app_check_nework_info, Toast.LENGTH_LONG)
							.show();
					targetUi.startDvrActivity();
					finish();
				}
			}

		} else {

			Toast.makeText(context, R.string.app_download_exception,
					Toast.LENGTH_SHORT).show();
		}

		if (null == downloadManager) {
			// Without the download service there is nothing to check or show.
			finish();
			return;
		}

		// 使用xutils UI框架
		ViewUtils.inject(this);

		setupUi();

		downloadManager.setTotalDownloadProgress(totalProgressBar);

		notifyReceiver = new NotifyBroadcastReceiver();
		// Registered only past the null check, which matches the unregister condition in
		// onDestroy.
		registerReceiver(notifyReceiver, new IntentFilter("com.jalvevan.NotifyBroadcastReceiver"));

	}

	@Override
	public void onDestroy() {

		// Runs whatever path onCreate took, so it relies on bindDvrService having been called
		// there.
		targetUi.release();
		if (null != downloadManager) {
			// The manager outlives this activity: it keeps neither its listener nor its progress bar.
			downloadManager.setDownloadClickListener(null);
			downloadManager.setTotalDownloadProgress(null);
			unregisterReceiver(notifyReceiver);
		}
		super.onDestroy();

	}

	/*
	 * keyback 判断
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// Back needs two presses within 2000 ms. Presses at t=0 and t=1500 exit through the
			// application; at t=0 and t=2500 the second press only shows the hint again, because
			// 2500 > 2000.
			if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {

				Toast.makeText(context, R.string.mloader_exit_info,
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				DloApplication.getmInstance().exit();
			}
			// The key is consumed, so the default back handling does not finish the activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by showDownloadFragment to defer fragment work until resume.
		paused = true;
	}

	// 已显示item时，重新执行安装更新逻辑
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// The first resume after setupUi is skipped. Each later resume reruns updateDependencies,
		// which may launch the target UI and finish if nothing is left to install.
		if (skipResumeRefresh) {
			skipResumeRefresh = false;
		} else {
			updateDependencies();
		}
	}

}
