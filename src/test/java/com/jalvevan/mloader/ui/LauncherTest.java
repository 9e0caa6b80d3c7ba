/*
 * Launches MainActivity and checks each path against StandInServer. On launch it checks the
 * mloader version and shows an update dialog. From there it either downloads and installs mloader,
 * or lists headset apps, downloads them and installs each APK. When there is no network, the check
 * fails or nothing needs updating, it starts the store UI instead. The launch intent's action
 * chooses the entry path, and Host.idleUntil polls until a condition holds. Started activities are
 * drained from the application shadow's queue, and list rows are rendered through the download
 * fragment's adapter.
 */
package com.jalvevan.mloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.host.StandInServer;
import com.aldero.testing.Host;
import com.jalvevan.mloader.R;
import com.jalvevan.mloader.download.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The launcher from its launcher intent against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    static final String STORE = "com.aldero.store";
    static final String STORE_UI = "com.aldero.main.view.activity.DvrMainUnityActivity";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        // DownloadService is reset statically before each test, so state it holds does not carry
        // over from an earlier test's MainActivity.
        DownloadService.setmDownloadManager(null);
        Host.installActivity(STORE, STORE_UI);
    }

    /** The store at the given version code and the player at its latest. */
    private static void installApps(int storeVersionCode) {
        // Store as version 2.1 with the given version code: 3 leaves one row to update (the store
        // to 2.1.5), 5 leaves nothing to update.
        Host.installHeadsetApp(STORE, "2.1", storeVersionCode, "DLO Store");
        Host.installHeadsetApp("com.aldero.player", "1.3", 4, "DLO Player");
        Host.installActivity(STORE, STORE_UI);
    }

    private MainActivity launch(String action) {
        // The explicit class makes the intent reach MainActivity whatever its action; the action
        // alone selects MAIN or USB-attach behaviour.
        Intent intent = new Intent(action).setClassName(app, MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private AlertDialog updateDialog() throws InterruptedException {
        // The dialog only appears after the version answer from StandInServer arrives, so it is
        // polled for rather than read at once.
        Host.idleUntil(() -> null != ShadowAlertDialog.getLatestAlertDialog());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The launcher after the mloader dialog was cancelled and the dependency list came. */
    private MainActivity dependencyList() throws InterruptedException {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // The negative button declines the mloader update, after which the launcher moves on to
        // the dependency list.
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Both conditions are needed: the fragment may exist before its list has an adapter.
        Host.idleUntil(() -> null != activity.downloadFragment && null != list(activity).getAdapter());
        return activity;
    }

    private static ListView list(MainActivity activity) {
        View root = activity.downloadFragment.getView();
        // Before the fragment has a view, an empty ListView is returned so that idleUntil
        // conditions see a null adapter instead of throwing.
        return null == root ? new ListView(activity) : (ListView) root.findViewById(R.id.download_list);
    }

    private static String row(MainActivity activity, int position) {
        ListAdapter adapter = list(activity).getAdapter();
        View view = adapter.getView(position, null, list(activity));
        TextView state = view.findViewById(R.id.tv_item_version_state);
        // Joins name, message, state text and the state colour as lowercase ARGB hex, e.g. "DLO
        // Store|version:2.1.5|Waiting for update|ffff9800".
        return ((TextView) view.findViewById(R.id.name)).getText() + "|" + ((TextView) view.findViewById(R.id.message)).getText()
                + "|" + state.getText() + "|" + Integer.toHexString(state.getCurrentTextColor());
    }

    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Drains the queue: a later call only sees activities started after this one.
        for (Intent next = shadowOf(app).getNextStartedActivity(); null != next; next = shadowOf(app).getNextStartedActivity()) {
            intents.add(next);
        }
        return intents;
    }

    private boolean startedHeadsetUi() {
        // Matches on class name only; install intents carry no component and are skipped by the
        // null check.
        return started().stream().anyMatch(i -> null != i.getComponent() && STORE_UI.equals(i.getComponent().getClassName()));
    }

    @Test
    public void usbLaunchBindsServiceWithDetectModeAndChecksVersion() throws Exception {
        launch(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // A launch by USB attach is expected to store usb_detect_mode as 1, and to still run the
        // version check.
        Host.idleUntil(() -> 1 == SharedPrefsUtil.getValue(app, "usb_detect_mode", 0));
        Host.idleUntil(() -> StandInServer.requests.contains("/mloader/version?project=mloader&version=1.0.1"));
    }

    @Test
    public void noNetworkStartsHeadsetUi() throws Exception {
        // With no active network the launcher is expected to toast, start the store UI and finish
        // without asking the server.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = launch(Intent.ACTION_MAIN);

        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(startedHeadsetUi());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerMloaderIsDownloadedAndInstalled() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        AlertDialog dialog = updateDialog();
        assertEquals("mloader version 1.1 is available. Update now?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The item container becomes visible once the mloader download starts.
        Host.idleUntil(() -> View.VISIBLE == activity.itemContainer.getVisibility());

        assertEquals("mloader", activity.viewHolder.name.getText().toString());
        Host.idleUntil(() -> "Download complete".contentEquals(activity.viewHolder.message.getText()));
        // The per-item bar ends at 100 when the file is complete.
        assertEquals(100, activity.viewHolder.progress.getProgress());
        assertEquals(24000, activity.totalProgressBar.getProgress());
        // The install is an ACTION_VIEW intent with the APK MIME type, pointing at the path the
        // download manager saved to.
        Intent install = started().stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.downloadManager.getMloaderDownloadInfo().getAppinfo().getFileSavePath(), install.getData().getPath());
    }

    @Test
    public void failedVersionCheckToastsAndGoesOn() throws Exception {
        // With the server down the version request fails; start in finally restores it for later
        // tests, and it does nothing if already running.
        StandInServer.stop();
        try {
            MainActivity activity = launch(Intent.ACTION_MAIN);
            Host.idleUntil(activity::isFinishing);
            assertEquals("Version check failed", ShadowToast.getTextOfLatestToast());
            assertTrue(startedHeadsetUi());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void dependencyListShowsAppsToInstallOrUpdate() throws Exception {
        installApps(3);
        MainActivity activity = dependencyList();

        assertEquals(1, list(activity).getAdapter().getCount());
        // Only the store needs updating, so the list holds a single row, with state "Waiting for
        // update" until the update runs.
        assertEquals("DLO Store|version:2.1.5|Waiting for update|ffff9800", row(activity, 0));
        assertTrue(activity.updateButton.isEnabled());
        assertEquals(View.VISIBLE, activity.updateButton.getVisibility());
        assertEquals("Update", activity.updateButton.getText().toString());
    }

    @Test
    public void nothingToUpdateStartsHeadsetUi() throws Exception {
        // Version code 5 leaves nothing to update, so declining the dialog goes straight to the
        // store UI and finishes.
        installApps(5);
        MainActivity activity = launch(Intent.ACTION_MAIN);
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(activity::isFinishing);

        assertTrue(startedHeadsetUi());
    }

    @Test
    public void updateDownloadsEveryAppThenInstallsEach() throws Exception {
        // Without installApps neither app is installed, so the player's row at position 1 reads
        // "uninstalled".
        MainActivity activity = dependencyList();
        assertEquals("DLO Player|uninstalled|Waiting for update|ffff9800", row(activity, 1));
        activity.updateButton.performClick();
        // The button is disabled as soon as the update starts.
        assertFalse(activity.updateButton.isEnabled());

        Host.idleUntil(() -> 48000 == activity.totalProgressBar.getProgress());
        Host.idleUntil(() -> "Download complete".contentEquals(
                ((TextView) list(activity).getChildAt(1).findViewById(R.id.message)).getText()));
        // Also waits for a server request carrying this mac query value before the install intents
        // are collected.
        Host.idleUntil(() -> StandInServer.requests.stream().anyMatch(r -> r.contains("mac=00%3A1a%3A2b%3A3c%3A4d%3A03")));
        List<String> installed = new ArrayList<>();
        for (Intent intent : started()) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                installed.add(intent.getData().getPath());
            }
        }
        // each APK once: an install before every download is complete would come again at the end
        assertEquals(2, installed.size());
        // Each saved path must be among the installs, so both downloads, at list positions 0 and
        // 1, were installed.
        assertTrue(installed.contains(activity.downloadManager.getDownloadInfo(0).getAppinfo().getFileSavePath()));
        assertTrue(installed.contains(activity.downloadManager.getDownloadInfo(1).getAppinfo().getFileSavePath()));
    }

    @Test
    public void installedPackageLeavesTheList() throws Exception {
        MainActivity activity = dependencyList();
        // the system hands PACKAGE_ADDED to the receivers the manifest declares
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.aldero.player"));
        // Each receiver is called directly with the intent, as the system would deliver it.
        shadowOf(app).getReceiversForIntent(added).forEach(receiver -> receiver.onReceive(app, added));
        // The list goes from two rows to one once the player is reported installed.
        Host.idleUntil(() -> 1 == list(activity).getAdapter().getCount());

        // The row left is the store, so the removed one was the package named in the intent.
        assertEquals(STORE, activity.downloadManager.getDownloadInfo(0).getAppinfo().getPackageName());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity activity = dependencyList();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only warns with a toast; the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press finishes the activity and empties the download list.
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.downloadManager.getDownloadInfoListCount());
    }

    @Test
    public void progressBroadcastMovesTotalBar() throws Exception {
        MainActivity activity = dependencyList();
        // Totals set to 200 and 50 directly, so the broadcast only has to copy them onto the bar:
        // max 200, progress 50.
        activity.downloadManager.setTotalProcess(200);
        activity.downloadManager.setCurrentTotalProcess(50);
        app.sendBroadcast(new Intent("com.jalvevan.NotifyBroadcastReceiver"));
        Host.idleUntil(() -> 50 == activity.totalProgressBar.getProgress());

        assertEquals(200, activity.totalProgressBar.getMax());
        // The receiver field must be set for the broadcast to have reached the activity.
        assertNotNull(activity.notifyReceiver);
    }
}
