package com.aldero.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.aldero.dataprovider.OtgService;
import com.aldero.host.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.time.Duration;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

/**
 * Test helper playing the phone: its state, the stand-ins, and a main looper that runs while a
 * test waits.
 */
public final class Host {
    public static final String DEVICE_ID = "356938035643809";
    /** A digest a client app may store for itself; the headset stand-in accepts none. */
    public static final String DIGEST = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";

    /** The hex text of the ASCII hex MD5 of text: the name the service keeps an app's digest under. */
    public static String digestKey(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes());
        String hex = String.format("%032x", new BigInteger(1, md5));
        return String.format("%064x", new BigInteger(1, hex.getBytes()));
    }

    /**
     * A phone with a device id, the stand-in servers up and the app's permissions granted. The
     * service's client list is static, so the clients of earlier tests are dropped from it.
     */
    public static Application phone() throws Exception {
        RemoteCallbackList<IInterface> clients = ReflectionHelpers.getStaticField(OtgService.class, "remoteCallbacks");
        while (clients.getRegisteredCallbackCount() > 0) {
            clients.unregister(clients.getRegisteredCallbackItem(0));
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        StandInServer.start();
        return app;
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 5 s");
    }

    /** Installs a headset app: the launcher finds it by its action and category. */
    public static void installHeadsetApp(String packageName, String versionName, int versionCode, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        resolve.nonLocalizedLabel = label;
        packages.addResolveInfoForIntent(new Intent("android.intent.action.aldero").addCategory("com.aldero.intent.category.dvr"), resolve);
    }

    /** Makes an activity of another app startable. */
    public static void installActivity(String packageName, String className) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(packageName, className));
    }

    /** Binds the data service as a client app does and returns its binder. */
    public static IBinder bindDataService(Context context) throws InterruptedException {
        Connection connection = new Connection();
        Intent intent = new Intent("com.aldero.dataprovider.IService").setPackage("com.aldero.dataprovider");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        idleUntil(() -> null != connection.binder);
        return connection.binder;
    }

    static class Connection implements ServiceConnection {
        volatile IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
