/*
 * Drives TargetUi.startDvrActivity from a plain Robolectric activity and reads back which
 * component the application was asked to start. It covers three cases: the default store activity,
 * a target named in a text file on external storage, and the Sony path, which waits for a USB
 * attach broadcast. Each started intent is taken through nextStarted, which consumes one per call,
 * so an assertNull right after an assertEquals checks that nothing further was started.
 */
package com.jalvevan.mloader.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.aldero.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

/** Starting the headset UI. */
@RunWith(RobolectricTestRunner.class)
public class TargetUiTest {
    /**
     * Class name the store UI is expected under; the tests install it in the com.aldero.store
     * package.
     */
    private static final String STORE_UI = "com.aldero.main.view.activity.DvrMainUnityActivity";
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        // TargetUi is built from a bare Activity, not from the app's own activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the next started component as "package/class" from flattenToString, or null once the
     * shadow's queue is empty; each call removes the intent it reads.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return null == intent ? null : intent.getComponent().flattenToString();
    }

    @Test
    public void startsStoreUiOnlyIfItResolves() {
        new TargetUi(activity).startDvrActivity();
        // STORE_UI is not installed yet, so the expectation is that nothing is started.
        assertNull(nextStarted());

        Host.installActivity("com.aldero.store", STORE_UI);
        new TargetUi(activity).startDvrActivity();
        assertEquals("com.aldero.store/" + STORE_UI, nextStarted());
    }

    @Test
    public void fileNamesTheTarget() throws Exception {
        File file = new File("/sdcard/dlo_ui.txt");
        file.getParentFile().mkdirs();
        // The file puts spaces around the slash while the expected component below has none, so
        // TargetUi is expected to ignore them.
        Files.write(file.toPath(), "com.aldero.player / com.aldero.player.VrActivity\n".getBytes());
        try {
            Host.installActivity("com.aldero.player", "com.aldero.player.VrActivity");
            new TargetUi(activity).startDvrActivity();
            assertEquals("com.aldero.player/com.aldero.player.VrActivity", nextStarted());
        } finally {
            // Deleted in finally so a failing assertion still leaves no file for later tests.
            file.delete();
        }
    }

    @Test
    public void sonyShowsUsbDetectFirstThenStartsOnAttach() throws Exception {
        // Manufacturer Sony with product E6883 is what selects the Sony flow here.
        ShadowSystemProperties.override("ro.product.manufacturer", "Sony");
        ShadowSystemProperties.override("ro.product.name", "E6883");
        Host.installActivity(SonyAdaptation.SONY_PACKAGE_NAME, SonyAdaptation.SONY_USB_DETECT_UI);
        Host.installActivity("com.aldero.store", STORE_UI);
        TargetUi targetUi = new TargetUi(activity);
        targetUi.startDvrActivity();
        assertEquals(SonyAdaptation.SONY_PACKAGE_NAME + "/" + SonyAdaptation.SONY_USB_DETECT_UI, nextStarted());
        // The store UI must not start until the USB device is attached.
        assertNull(nextStarted());

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Host.idleUntil(() -> true);
        assertEquals("com.aldero.store/" + STORE_UI, nextStarted());
        // Both calls come after the Sony flow; the test only requires that neither throws, with
        // null given to bindDvrService.
        targetUi.bindDvrService(null);
        targetUi.release();
    }
}
