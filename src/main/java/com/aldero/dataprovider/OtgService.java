/*
 * Runs as an Android service that takes head-tracker data pushed through PushDataInterface, which
 * onCreate registers with OutDataInterface, and passes it on to bound clients through the shared
 * callback list. Each pushed quaternion goes into HeadTracking, and the predicted orientation is
 * stored for getPredictedQuaternion. The first quaternion after a reset reports permission as
 * granted, and problem code 4 reports it as lost unless mcuMode is 2. Hardware identity is read
 * into DloConfig either from pushes or from a USB read in tryPermissionObtain2. Create, bind,
 * start and destroy each reset this state, and daemon timers run the retry and poll tasks.
 */
package com.aldero.dataprovider;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldero.config.DloConfig;
import com.aldero.config.DloFillConfigUI;
import com.aldero.connect.DataConnect;
import com.aldero.connect.DataNetLoad;
import com.aldero.handshake.PermissionObtain;
import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.utils.HandlerMsgTag;
import com.aldero.utils.OutDataInterface;
import com.aldero.utils.Utils;

import java.util.Timer;

public class OtgService extends Service implements PushDataInterface {
    Context mContext = null;
    DataConnect dataConnect = null;//与otg进行数据交互
    /**
     * Static, so every instance of the service shares one client list. Each beginBroadcast must be
     * paired with finishBroadcast, or the next beginBroadcast fails: broadcasts hold the service lock.
     */
    static final RemoteCallbackList<IServiceCallback> remoteCallbacks = new RemoteCallbackList<IServiceCallback>(); // all the communicable apps to be called back
    /**
     * Replaced as a whole by each prediction while the service lock is held; readers copy indexes
     * 0 to 3.
     */
    private double[] predictedQuaternion = {0, 0, 0, 0};//四元数
    private boolean receiverRegistered = false;//接收者是否注册
    DataNetLoad dataNetLoad = null;
    public PermissionObtain permissionObtain = null;//平台权限认证
    /**
     * While false, getPredictedQuaternion returns zeros, getQueryValue returns "" and
     * catchDataIfReady does nothing.
     */
    boolean ready = false;//是否已就绪
    String lastAid = "";//用于平台权限认证
    /**
     * Set by the first quaternion after a reset, so permission-granted is announced once per
     * reset.
     */
    boolean quaternionStarted = false;
    boolean permitted = false;//最后通知客户端的权限状态
    private Timer retryTimer = null;//重试计时器
    private static final String ACTION_UPDATE_UI = "dlo.update.ui.action";//更新UI的action，通知权限状态
    private static final String QUERY_KEY = "dlo.update.ui.key";//更新UI的KEY，跟随ACTION_UPDATE_UI用，0表示有权限，1表示无权限
    private static final String QUERY_DEPENDENCIES_KEY = "dlo.dependencies.update.action";
    DloConfig config = null;//读取写入配置文件，例如读取ICNumber
    /**
     * Captured by startRetryTimer and compared in retryPermissionObtain2; resetState sets it back
     * to -1.
     */
    int lastPid = -1;//最后一个进程ID，用于验证权限
    int stateFlag = 1;//状态标志
    private Timer heartBeatTimer = null;
    /**
     * A value of 2 stops problem code 4 from revoking permission; it comes from bytes 4 to 7 of
     * the MCU version read over USB.
     */
    int mcuMode = 1;//MCU模式，从MCU版本信息中读取
    /**
     * Registered in onCreate for three actions at the highest priority and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver updateReceiver = new OtgUsbReceiver(this);
    /**
     * Inflated once and added as a centered overlay in resetState, hidden after each reset, and
     * removed in onDestroy.
     */
    private View noticeView = null;
    LinearLayout noticeLayout = null;
    private Button sureButton = null;
    private WindowManager windowManager = null;

    /**
     * The same stub is returned by every onBind and holds a reference to this service.
     */
    private IService.Stub binder = new OtgServiceStub(this);

    /**
     * Keys are matched ignoring case, and a null key, an unknown key or a service that is not
     * ready gives "". For example, after pushQuaternionWithExtra with calibration 3,
     * "calibration_key" returns "3". "usb_connect_mode" reads the "usb_detect_mode" preference,
     * which defaults to 0.
     */
    final String getQueryValue(String key) {
        String value = "";
        if (key != null && ready){
            if (key.equalsIgnoreCase("calibration_key")){
                value = "" + mCalibration;
            }else if (key.equalsIgnoreCase("usb_connect_mode")){
                value = "" + SharedPrefsUtil.getValue(mContext, "usb_detect_mode", 0);
            }
        }

        return value;
    }

    /**
     * A RemoteException from one client is printed and the loop goes on to the others.
     */
    private synchronized void broadcastLogicSwitch(int flag) {
        int n = remoteCallbacks.beginBroadcast();

        for (int i = 0; i < n; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).pushLogicSwitchEvent(flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        remoteCallbacks.finishBroadcast();
    }

    /**
     * Like every broadcast in this class, it runs inside a method synchronized on the service, so
     * no two begin/finish pairs overlap.
     */
    private synchronized void broadcastKeyEvent(int action, int code) {
        int n = remoteCallbacks.beginBroadcast();

        for (int i = 0; i < n; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).pushKeyEvent(action, code);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        remoteCallbacks.finishBroadcast();
    }

    /**
     * The first argument is forwarded to each client as the tool type, unchanged.
     */
    private synchronized void broadcastTouchEvent(int type, int action, int x, int y) {
        int n = remoteCallbacks.beginBroadcast();

        for (int i = 0; i < n; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).pushTouchEvent(type, action, x, y);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        remoteCallbacks.finishBroadcast();
    }

    /**
     * Does nothing once the user has completed setup. FLAG_ACTIVITY_NEW_TASK is required to start
     * an activity from a Service context.
     */
    final void startSetupActivity(Context context) {
        if (config.hasUserSetup()) {
            return;
        }

        Intent intent = new Intent(mContext, DloFillConfigUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    //发送intent
    private void sendIntExtraBroadcast(String action, String key, int extra) {
        // A null or empty action or key drops the broadcast silently.
        if (null != action && !action.isEmpty() && null != key && !key.isEmpty()) {
            Intent broadcast = new Intent(action);
            broadcast.putExtra(key, extra);
            sendBroadcast(broadcast);
        }
    }

    final void sendStringExtraBroadcast(String action, String key, String extra) {
        // Also drops the broadcast when the extra is null or empty.
        if (null != action && !action.isEmpty() && null != key && !key.isEmpty() && null != extra && !extra.isEmpty()) {
            Intent broadcast = new Intent(action);
            broadcast.putExtra(key, extra);
            sendBroadcast(broadcast);
        }
    }

    //将权限变更通过广播和回调通知
    private synchronized void notifyPermissionChanged(boolean status) {
        // The UI broadcast goes out first, then every bound client gets pushPermission. Callers
        // already hold the service lock, which is reentrant here.
        permitted = status;
        if (status) {
            sendIntExtraBroadcast(ACTION_UPDATE_UI, QUERY_KEY, 0);
        } else {
            sendIntExtraBroadcast(ACTION_UPDATE_UI, QUERY_KEY, 1);
        }

        int n = remoteCallbacks.beginBroadcast();

        for (int i = 0; i < n; i++) {
            try {
                remoteCallbacks.getBroadcastItem(i).pushPermission(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        remoteCallbacks.finishBroadcast();
    }

    //根据USB设备拿到预测四元数
    final Quaternion getPredictedQuaternion() {
        synchronized (this) {
            Quaternion quatData = new Quaternion();

            if (!ready) {
                float[] value = {0, 0, 0, 0};
                quatData.setValue(value);
                return quatData;
            }

            float[] value = {(float) predictedQuaternion[0],
                    (float) predictedQuaternion[1],
                    (float) predictedQuaternion[2],
                    (float) predictedQuaternion[3]};
            quatData.setValue(value);
            return quatData;
        }
    }

    final void retryPermissionObtain2(String aID) {
        //校验aID是否与lastAid的加密结果一致
        if (null == aID || aID.isEmpty()) {
            return;
        }

        if (aID.equalsIgnoreCase(lastAid)) {
            Utils.LOG("OtgService.java retryPermissionObtain() aID_==mLastAID");
        } else {
            Utils.LOG("OtgService.java retryPermissionObtain() aID_!=mLastAID");
        }

        byte[] tokenBytes = Utils.encryption(lastAid);//加密lastAid，获得校验码

        if (null == tokenBytes || 0 >= tokenBytes.length) {
            return;
        }

        //验证locktoken
        String tokenStr = Utils.changeToString(tokenBytes, tokenBytes.length);

        // The aID must equal, ignoring case, the string form of the encrypted lastAid.
        if (!aID.equalsIgnoreCase(tokenStr)) {
            return;
        }
        // The retry is skipped only if data is already flowing, the service is ready and the first
        // running process has the same pid as at the last retry.
        if (quaternionStarted && ready && lastPid == getCurrentPid()) {
            //已在接收数据且进程未变，无需重试
            return;
        } else {
            //否则重新启动权限重试计时器
            startRetryTimer();
        }
    }
    //硬件是否准备好接收数据
    final boolean hasValidConfig() {
        // An empty IC number or a zero serial, batch or software version counts as missing. The
        // check then does one blocking USB read through tryPermissionObtain2 and tests again, so
        // calling it can touch the device.
        if (config.getIcNumber().isEmpty()
                || config.getPlatformSerial() == 0
                || config.getPlatformBatch() == 0
                || config.getSoftVersion() == 0) {
            tryPermissionObtain2();

            if (config.getIcNumber().isEmpty()
                    || config.getPlatformSerial() == 0
                    || config.getPlatformBatch() == 0
                    || config.getSoftVersion() == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false until resetState has created config.
     */
    final boolean hasConfig() {
        synchronized (this) {
            if (null == config) {
                return false;
            }

            return hasValidConfig();
        }
    }
    //连接USB并读取IC编号、平台版本和MCU版本
    final void tryPermissionObtain2() {
        synchronized (this) {
            // Connects first so that the three reads below can reach the device; each read is
            // logged and stored on its own.
            dataConnect.tryConnectUsb();
            dataConnect.initPermission(permissionObtain);

            if (null != permissionObtain) {
                byte[] icNumberBytes = permissionObtain.getICNumber();

                if (null != icNumberBytes) {
                    String ic = Utils.changeToString(icNumberBytes, icNumberBytes.length);
                    config.setIcNumber(ic);

                    Utils.LOG("OtgService.java tryPermissionObtain() timer run() icNumberBytes=" + ic);
                } else {
                    Utils.LOG("OtgService.java tryPermissionObtain() timer run() icNumberBytes==null");
                }

                byte[] versionBytes = permissionObtain.getPlatformInfo();

                // Both versions are little-endian: bytes 0 to 3 give hardware and 4 to 7 give
                // software. For example, {1,0,0,0,2,0,0,0} gives hardware 1 and software 2. A top
                // byte of 0x80 or more makes the int negative. Arrays shorter than 8 bytes leave
                // the stored values untouched.
                if (null != versionBytes && 8 <= versionBytes.length) {
                    int hardware = ((versionBytes[3] & 0xff) << 24) + ((versionBytes[2] & 0xff) << 16) + ((versionBytes[1] & 0xff) << 8) + (versionBytes[0] & 0xff);
                    int soft = ((versionBytes[7] & 0xff) << 24) + ((versionBytes[6] & 0xff) << 16) + ((versionBytes[5] & 0xff) << 8) + (versionBytes[4] & 0xff);

                    config.setPlatformInfo(hardware, soft);

                    Utils.LOG("OtgService.java tryPermissionObtain() timer run() hardwareVersion=" + hardware + ", softwareVersion=" + soft);
                } else {
                    Utils.LOG("OtgService.java tryPermissionObtain() timer run() versionBytes was wrong");
                }

                byte[] mcuVersionBytes = permissionObtain.getMcuVersion();

                // Uses the same layout. Bytes 0 to 3 become the MCU version, and bytes 4 to 7
                // replace mcuMode, which decides how pushProblem handles code 4.
                if (null != mcuVersionBytes && 8 <= mcuVersionBytes.length) {
                    int mcu = ((mcuVersionBytes[3] & 0xff) << 24) + ((mcuVersionBytes[2] & 0xff) << 16) + ((mcuVersionBytes[1] & 0xff) << 8) + (mcuVersionBytes[0] & 0xff);

                    mcuMode = ((mcuVersionBytes[7] & 0xff) << 24) + ((mcuVersionBytes[6] & 0xff) << 16) + ((mcuVersionBytes[5] & 0xff) << 8) + (mcuVersionBytes[4] & 0xff);
                    config.setMcuSoftVersion(mcu);

                    Utils.LOG("OtgService.java tryPermissionObtain() timer run() mcuVersion=" + mcu + ", mcuMode=" + mcuMode);
                } else {
                    Utils.LOG("OtgService.java tryPermissionObtain() timer run() mcuVersionBytes was wrong");
                }
            }
        }
    }

    //权限重试
    final void startRetryTimer() {
        // Cancels any pending retry so that only one is scheduled at a time, records the current
        // pid, and runs PermissionTask once after 1000 ms. The timer is a daemon and does not keep
        // the process alive.
        synchronized (this) {
            if (null != retryTimer) {
                retryTimer.cancel();
                retryTimer = null;
            }

            lastPid = getCurrentPid();

            retryTimer = new Timer(true);
            retryTimer.schedule(new PermissionTask(this), 1000);
        }
    }
    //开启心跳，
    final void startHeartBeatTimer() {
        // Starts only if no heartbeat timer exists, then runs StatusPollTask every 2000 ms after a
        // 2000 ms delay. This is not synchronized, and reinitialize cancels and clears the timer.
        if (null == heartBeatTimer) {
            heartBeatTimer = new Timer(true);
            heartBeatTimer.schedule(new StatusPollTask(this), 2000, 2000);
        }
    }

    private void resetState() {
        // Clears flags and hardware identity but creates collaborators only when they are missing,
        // so existing ones are kept across resets.
        ready = false;
        quaternionStarted = false;
        permitted = false;

        if (null == config) {
            config = new DloConfig(mContext);
        }

        if (null == dataConnect) {
            dataConnect = new DataConnect(mContext);
        }

        config.setIcNumber("");
        config.setMcuSoftVersion(0);
        config.setPlatformInfo(0, 0);

        if (null == permissionObtain) {
            permissionObtain = new PermissionObtain(this);
        }

        // updateKey runs only when DataNetLoad is first created, not on later resets.
        if (null == dataNetLoad) {
            dataNetLoad = new DataNetLoad(this);

            dataNetLoad.updateKey();
        }

        // The overlay is built and added only on the first reset. FLAG_NOT_FOCUSABLE leaves key
        // input with the window underneath.
        if (null == windowManager) {
            noticeView = LayoutInflater.from(mContext).inflate(R.layout.dlo_auth_notice, null);
            noticeLayout = (LinearLayout) noticeView.findViewById(R.id.notice_layout);
            sureButton = (Button) noticeLayout.findViewById(R.id.sure_button);
            sureButton.setOnClickListener(new HideViewClickListener(this));
            windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            params.type = WindowManager.LayoutParams.TYPE_PHONE;  //设置window type
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;   //设置Window flag
          /*
            注意，flag的值可以为：
            1. LayoutParams.FLAG_NOT_TOUCH_MODAL 不影响后面的事件
            2. LayoutParams.FLAG_NOT_FOCUSABLE  不可获得焦点
            3. LayoutParams.FLAG_NOT_TOUCHABLE 不可触摸
            */
            params.gravity = Gravity.CENTER;   //调整悬浮窗口至屏幕中央
            params.x = 0;
            params.y = 0;
            //设置x、y偏移
            //设置悬浮窗口长宽数据
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.format = PixelFormat.RGBA_8888;
            windowManager.addView(noticeView, params);
        }

        // Hidden on the main thread, which added it: resets also come from timer and binder threads.
        new Handler(Looper.getMainLooper()).post(() -> noticeLayout.setVisibility(View.GONE));

        lastPid = -1;
        lastAid = "";

        // Zeroed under the service lock, which pushQuaternion and getPredictedQuaternion also hold.
        synchronized (this) {
            predictedQuaternion[0] = 0;
            predictedQuaternion[1] = 0;
            predictedQuaternion[2] = 0;
            predictedQuaternion[3] = 0;
        }

        mCalibration = 0;
        mcuMode = 1;
        stateFlag = 1;

        // Clears the prediction history so that samples from a previous session do not affect the
        // next prediction.
        HeadTracking.native_headResetPrediction();
    }

    /**
     * Resets state and the USB connection and stops the heartbeat. A pending retry timer is left
     * running here; onDestroy cancels it separately.
     */
    final void reinitialize() {
        resetState();
        dataConnect.init();

        if (null != heartBeatTimer) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
    }

    /**
     * Checks only the first entry returned by getRunningAppProcesses for the given package name.
     */
    final boolean isStoreRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo currentInfo = activityManager.getRunningAppProcesses().get(0);
        for (String packageName : currentInfo.pkgList) {
            if ("com.aldero.store".equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the pid of the first running-process entry; retries use it to tell whether that
     * process changed.
     */
    final int getCurrentPid() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo currentInfo = activityManager.getRunningAppProcesses().get(0);

        return currentInfo.pid;
    }

    final void sendHeartBeat() {
        if (null != permissionObtain) {
            permissionObtain.sendHeartBeat();
        }
    }

    /**
     * Reads ready under the lock but calls catchData after releasing it, so the lock is not held
     * during the capture.
     */
    final void catchDataIfReady() {
        synchronized (this) {
            if (!ready) {
                return;
            }
        }

        dataConnect.catchData();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind resets all state before the binder is returned.
        reinitialize();

        return binder;
    }

    @Override
    public void onCreate() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATE_UI);
            filter.addAction("com.aldero.usb.mode.action");
            filter.addAction(QUERY_DEPENDENCIES_KEY);
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(updateReceiver, filter);
        }

        // Must be set before resetState, which uses mContext for the config, the USB connection
        // and the layout inflater.
        mContext = this;

        resetState();

        OutDataInterface.setPushDataInterface(this);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Besides resetting, it cancels the retry timer, removes the overlay and unregisters the
        // receiver.
        reinitialize();

        synchronized (this) {
            if (null != retryTimer) {
                retryTimer.cancel();
                retryTimer = null;
            }
        }

        if (null != windowManager) {
            windowManager.removeView(noticeView);
        }

        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(updateReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        reinitialize();

        // The legacy start callback also resets the service before going to the foreground.
        startForeground(0, null);
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void pushEnd() {
        // Marks the end of a frame; if ready, the next capture is started.
        catchDataIfReady();
    }

    @Override
    public void pushIcNumber(byte[] icNumber) {
        //获得IC编号
        if (null != config) {
            String newIC = Utils.changeToString(icNumber, icNumber.length);

            config.setIcNumber(newIC);
        }
    }

    @Override
    public void pushKeyEvent(int action, int keyCode) {
        broadcastKeyEvent(action, keyCode);

        // Acts only when action is 1, which equals KeyEvent.ACTION_UP. The music stream moves by
        // one step, stays within 0 and its maximum, and plays the volume sound.
        if (1 == action) {
            if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                //增加音量
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (current < max) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, (current + 1), AudioManager.FLAG_PLAY_SOUND);
                }
            } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                //减小音量
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (current > 0) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, (current - 1), AudioManager.FLAG_PLAY_SOUND);
                }
            }
        }
    }

    @Override
    public void pushLogicSwitchEvent(int flag) {
        broadcastLogicSwitch(flag);
    }

    @Override
    public void pushMcuVersion(byte[] version) {
        if (null != config) {
            // Only bytes 0 to 3 are read, little-endian, so the array needs at least 4 bytes.
            // mcuMode is not changed here.
            int mcu = ((version[3] & 0xff) << 24) + ((version[2] & 0xff) << 16) + ((version[1] & 0xff) << 8) + (version[0] & 0xff);

            config.setMcuSoftVersion(mcu);
        }
    }

    @Override
    public void pushOriginData(float sendAccX, float sendAccY, float sendAccZ,
                               float sendGyrX, float sendGyrY, float sendGyrZ,
                               float sendQuatX, float sendQuatY, float sendQuatZ) {
        synchronized (this) {
        }
    }

    @Override
    public void pushPlatformVersion(byte[] version) {
        if (null != config) {
            // Same layout as the USB read, but there is no length check, so the array needs 8
            // bytes.
            int hard = ((version[3] & 0xff) << 24) + ((version[2] & 0xff) << 16) + ((version[1] & 0xff) << 8) + (version[0] & 0xff);
            int soft = ((version[7] & 0xff) << 24) + ((version[6] & 0xff) << 16) + ((version[5] & 0xff) << 8) + (version[4] & 0xff);

            config.setPlatformInfo(hard, soft);
        }

    }

    @Override
    public synchronized void pushProblem(int problem) {
        // Every code except 4 goes to all clients. Code 4 is not forwarded; unless mcuMode is 2,
        // it revokes permission instead. For example, code 4 with mcuMode 1 sends UI value 1 and
        // pushPermission(false).
        if (4 != problem) {
            int n = remoteCallbacks.beginBroadcast();

            for (int i = 0; i < n; i++) {
                try {
                    remoteCallbacks.getBroadcastItem(i).pushProblem(problem);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            remoteCallbacks.finishBroadcast();

            return;
        }

        if (2 != mcuMode) {
            notifyPermissionChanged(false);
        }
    }

    @Override
    public void pushQuaternion(float x, float y, float z, float w) {
        // The first sample after a reset grants permission. Each sample is stamped with the native
        // clock, and the prediction for TIME_PREDECT ahead replaces predictedQuaternion.
        synchronized (this) {
            if (!quaternionStarted) {
                quaternionStarted = true;
                notifyPermissionChanged(true);
            }

            //添加四元数，然后开始计算预测校正四元数，往后做姿态校正
            long startTime = (long) HeadTracking.native_getCurrentTimeMs();

            HeadTracking.AddQuaternion(startTime, x, y, z, w);

            predictedQuaternion = HeadTracking.GetPredictionQuaternion(HandlerMsgTag.TIME_PREDECT);
        }
    }

    /**
     * Last calibration value from pushQuaternionWithExtra, read by getQueryValue; resetState sets
     * it back to 0.
     */
    private int mCalibration = 0;

    @Override
    public void pushQuaternionWithExtra(float x, float y, float z, float w, int flag, int calibration) {
        // Same path as pushQuaternion, except that it also stores the calibration value.
        synchronized (this) {
            if (!quaternionStarted) {
                quaternionStarted = true;
                notifyPermissionChanged(true);
            }

            mCalibration = calibration;
            //添加四元数，然后开始计算预测校正四元数，往后做姿态校正
            long startTime = (long) HeadTracking.native_getCurrentTimeMs();

            HeadTracking.AddQuaternion(startTime, x, y, z, w);

            predictedQuaternion = HeadTracking.GetPredictionQuaternion(HandlerMsgTag.TIME_PREDECT);
        }
    }

    @Override
    public void pushTouchEvent(int tool, int action, int x, int y) {
        // Only forwards to bound clients; unlike key events, it has no local effect.
        broadcastTouchEvent(tool, action, x, y);

    }
}
