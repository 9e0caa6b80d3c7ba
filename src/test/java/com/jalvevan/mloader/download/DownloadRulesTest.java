/*
 * Tests the download manager a DownloadService owns and the rules around it: merging the server's
 * dependency list with installed apps, JsonParseUtil's code check, CommonUtil's version and size
 * text, the state column converter, the install receiver, cancelling on service destroy, install
 * order and resume callbacks. setUp resets the static manager before building a new
 * DownloadService, so each test starts with a fresh list. messages collects the what of every
 * message sent to handler().
 */
package com.jalvevan.mloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.aldero.testing.Host;
import com.jalvevan.mloader.bean.AppInfo;
import com.jalvevan.mloader.bean.AppInfo.AppState;
import com.jalvevan.mloader.bean.DownloadInfo;
import com.jalvevan.mloader.broadcast.AppInstallReceiver;
import com.jalvevan.mloader.utils.CommonUtil;
import com.jalvevan.mloader.utils.JsonParseUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The download service stopping its downloads, and the rules the launcher rests on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private Application app;
    private DownloadManager manager;
    /**
     * Filled on the main looper, so tests wait with Host.idleUntil before reading it.
     */
    private final List<Integer> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        // The manager is held statically; without this reset, entries from an earlier test would
        // carry over into the new service.
        DownloadService.setmDownloadManager(null);
        manager = new DownloadService(app).getDownloadManager();
    }

    private Handler handler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        };
    }

    /**
     * An AppInfo with only a package and a version, wrapped with no handler, stands for an app
     * already on the phone.
     */
    private static DownloadInfo installed(String packageName, String version) {
        AppInfo info = new AppInfo();
        info.setPackageName(packageName);
        info.setVersion(version);
        return new DownloadInfo(info, null);
    }

    private static JSONObject item(String packageName, String version) throws Exception {
        return new JSONObject().put("packageName", packageName).put("version", version).put("title", packageName);
    }

    @Test
    public void dependenciesMergeByPackageAndKeepOnlyWhatNeedsWork() throws Exception {
        List<DownloadInfo> local = new ArrayList<>();
        local.add(installed("com.a", "1.0.1"));
        local.add(installed("com.b", "2.0.7"));
        // Installed: com.a 1.0.1 and com.b 2.0.7. The server lists com.a 1.0.2 (newer), com.b
        // 2.0.7 (same), and com.c 1.0.1 and COM.C 1.0.9, which differ only in case.
        manager.setInstalledAppList(local);
        JSONObject answer = new JSONObject().put("code", 1).put("dependencies", new org.json.JSONArray()
                .put(item("com.a", "1.0.2")).put(item("com.b", "2.0.7")).put(item("com.c", "1.0.1")).put(item("COM.C", "1.0.9")));

        // A successful answer updates the list and then sends message 2 to the handler.
        new DependenciesCallback(manager, handler()).onSuccess(200, null, answer);
        Host.idleUntil(() -> messages.contains(2));

        // Two entries remain. com.b is dropped as current, and com.a is marked NeedUpdate. com.c
        // and COM.C merge into one uninstalled entry named com.c, whose save path ends in _2.apk.
        assertEquals(2, manager.getDownloadInfoListCount());
        assertEquals(AppState.NeedUpdate, manager.getDownloadInfo(0).getAppinfo().getAppState());
        assertEquals("com.c", manager.getDownloadInfo(1).getAppinfo().getPackageName());
        assertEquals(AppState.Uninstalled, manager.getDownloadInfo(1).getAppinfo().getAppState());
        assertTrue(manager.getDownloadInfo(1).getAppinfo().getFileSavePath().endsWith("_2.apk"));

        // A code-0 answer and a failure each send one message but leave both entries as they were;
        // three messages arrive in all.
        new DependenciesCallback(manager, handler()).onSuccess(200, null, new JSONObject().put("code", 0));
        new DependenciesCallback(manager, handler()).onFailure(0, null, new RuntimeException("down"), (JSONObject) null);
        Host.idleUntil(() -> 3 == messages.size());
        assertEquals(2, manager.getDownloadInfoListCount());
    }

    @Test
    public void serverJsonIsCheckedByCode() throws Exception {
        // Code 2 fails the check. getAppInfo also needs a data object beside code 1.
        // getDependenciesInfo gives null for code 0, and an empty list for code 1 with an empty
        // array.
        assertNull(JsonParseUtil.CheckData(new JSONObject().put("code", 2)));
        assertNull(JsonParseUtil.getAppInfo(new JSONObject().put("code", 1)));
        assertNull(JsonParseUtil.getDependenciesInfo(new JSONObject().put("code", 0).put("dependencies", new org.json.JSONArray())));
        assertEquals(0, JsonParseUtil.getDependenciesInfo(new JSONObject().put("code", 1).put("dependencies", new org.json.JSONArray())).size());
        AppInfo info = JsonParseUtil.getAppInfo(new JSONObject().put("code", 1).put("data", item("com.a", "1.2.3").put("mac", "m")));
        assertEquals("1.2.3", info.getVersion());
        assertEquals("m", info.getMac());
        // An absent download URL becomes the empty string, not null.
        assertEquals("", info.getDownloadUrl());
    }

    @Test
    public void versionAndSizeRules() {
        assertEquals("1.0.1", CommonUtil.getVersion(app));
        // From "2.1.12" the last part parses as code 12 and the first two as name "2.1";
        // isNewVersion is true for 3 then 4 and false when both are equal.
        assertEquals(12, CommonUtil.parseVersionCode("2.1.12"));
        assertEquals("2.1", CommonUtil.parseVersionName("2.1.12"));
        assertTrue(CommonUtil.isNewVersion(3, 4));
        assertFalse(CommonUtil.isNewVersion(4, 4));
        // The total is printed first: 5120000 and 2048000 show as 5.0MB and 2.0MB, while 1000000
        // and 512999 show as whole KB, 1000KB and 512KB, with the fraction dropped.
        assertEquals("5.0MB / 2.0MB", CommonUtil.convertDownloadMessage(2048000, 5120000));
        assertEquals("1000KB / 512KB", CommonUtil.convertDownloadMessage(512999, 1000000));
        // getSecondString truncates to one decimal, so 2.56 gives "2.5".
        assertEquals("2.5", CommonUtil.getSecondString(2.56f));
        // getDoubleDesc keeps one decimal with a thousands separator and drops a zero fraction:
        // 0.05 gives "0" and 1234.56 rounds to "1,234.6".
        assertEquals("0", CommonUtil.getDoubleDesc(app, 0.05));
        assertEquals("1,234.6", CommonUtil.getDoubleDesc(app, 1234.56));
    }

    @Test
    public void stateConvertsToColumnAndBack() {
        StateColumnConverter converter = new StateColumnConverter(manager);
        // CANCELLED is stored as the integer 4; strings are read back by enum name, and null stays
        // null.
        assertEquals(4, converter.fieldValue2ColumnValue(State.CANCELLED));
        assertEquals(State.LOADING, converter.getFieldValue("LOADING"));
        assertNull(converter.getFieldValue((String) null));
    }

    @Test
    public void installReceiverStripsPackagePrefix() {
        manager.getDownloadInfoList().add(installed("com.a", "1.0.1"));
        manager.getDownloadInfoList().add(installed("com.ab", "1.0.1"));
        // A "package:" URI with nothing after the prefix matches no entry, so both stay.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:")));
        assertEquals(2, manager.getDownloadInfoListCount());
        // Only the entry whose package equals the text after "package:" is removed: com.ab goes,
        // and com.a, a prefix of it, stays.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ab")));

        assertEquals(1, manager.getDownloadInfoListCount());
        assertEquals("com.a", manager.getDownloadInfo(0).getAppinfo().getPackageName());
    }

    @Test
    public void destroyedServiceStopsDownloadsAndKeepsStates() throws Exception {
        DownloadInfo running = installed("com.a", "1.0.1");
        // The URL points at a local server, so the download really starts and gets a handler.
        running.getAppinfo().setDownloadUrl("http://127.0.0.1:18380/mloader/files/store-2.1.5.apk");
        running.getAppinfo().setFileSavePath(app.getCacheDir() + "/a.apk");
        DownloadInfo idle = installed("com.b", "1.0.1");
        manager.getDownloadInfoList().add(running);
        manager.getDownloadInfoList().add(idle);
        // addNewDownload gives running its handler; idle is never started and keeps none.
        manager.addNewDownload(running);
        HttpHandler handler = running.getHandler();

        // A second service instance is created and destroyed; it reaches the manager setUp built,
        // cancels the running handler and marks both entries CANCELLED, started or not.
        Robolectric.buildService(DownloadService.class).create().destroy();

        assertTrue(handler.isCancelled());
        assertEquals(State.CANCELLED, running.getAppinfo().getDownloadState());
        assertEquals(State.CANCELLED, idle.getAppinfo().getDownloadState());
    }

    @Test
    public void installWaitsUntilEveryStartedDownloadHasItsLength() {
        manager.setMloaderDownloadInfo(new DownloadInfo(new AppInfo("mloader")));
        DownloadInfo finished = installed("com.a", "1.0.1");
        DownloadInfo queued = installed("com.b", "1.0.1");
        for (DownloadInfo info : new DownloadInfo[] {finished, queued}) {
            info.getAppinfo().setFileSavePath(app.getCacheDir() + "/" + info.getAppinfo().getPackageName() + ".apk");
            // Each entry gets a handler built on the manager's ManagerCallBack, but no request is
            // sent; the test calls onLoading by hand.
            info.setHandler(new HttpHandler<File>(new File(info.getAppinfo().getFileSavePath()), manager.new ManagerCallBack(info)));
            manager.getDownloadInfoList().add(info);
        }

        // onLoading(total, current, false) at 100 of 100 completes com.a, but com.b has reported
        // no length yet, so no install activity starts.
        finished.getHandler().getRequestCallBack().onLoading(100, 100, false);
        assertNull(shadowOf(app).getNextStartedActivity());

        queued.getHandler().getRequestCallBack().onLoading(50, 50, false);
        // Once com.b reports as well, install intents for both files start, and the first one read
        // is com.b's.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("com.b.apk"));
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("com.a.apk"));
    }

    @Test
    public void resumedDownloadReportsToTheGivenCallback() throws Exception {
        manager.setMloaderDownloadInfo(new DownloadInfo(new AppInfo("mloader")));
        DownloadInfo info = installed("com.a", "1.0.1");
        info.getAppinfo().setDownloadUrl("http://127.0.0.1:18380/mloader/files/store-2.1.5.apk");
        info.getAppinfo().setFileSavePath(app.getCacheDir() + "/a.apk");
        List<File> done = new ArrayList<>();

        // resumeDownload reports to the callback passed in here, and the file it delivers is the
        // entry's save path.
        manager.resumeDownload(info, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                done.add(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });

        // Runs the main looper until onSuccess has added the downloaded file.
        Host.idleUntil(() -> 1 == done.size());
        assertEquals(info.getAppinfo().getFileSavePath(), done.get(0).getPath());
    }
}
