/*
 * Checks how headset reports passed to HeadTracking.analyzeData become volume changes, callbacks,
 * permission changes and device values. It also checks how StatusPollTask sends heartbeats and
 * reacts when the front client process changes. Each case binds OtgService through its local stub
 * and registers a RecordingCallback, and the assertions compare that callback's calls in order.
 * One case holds a callback open on a reader thread to show that a transfer waits until that
 * broadcast ends. The last case shows that getData answers only once a handshake has completed.
 */
package com.aldero.dataprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import com.aldero.host.Headset;
import com.aldero.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Device data and events, the status poll and heartbeat, and queries. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {
    private static final String APP = "com.example.game";

    private Application app;
    private OtgService otg;
    private OtgServiceStub service;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        Headset.attach(app);
        OtgServiceStub binder = (OtgServiceStub) Host.bindDataService(app);
        otg = binder.service;
        // Calls here go directly to the stub, with no binder proxy in between.
        service = binder;
        service.registerCallback(callback);
    }

    private static void headsetSends(int type, byte... payload) {
        // Each report is framed by Headset.report and parsed as a 64-byte read.
        HeadTracking.analyzeData(Headset.report(type, payload), 64);
    }

    private static byte[] floats(float... values) {
        // Quaternion components are sent as four little-endian floats, 16 bytes in all.
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : values) {
            buffer.putFloat(value);
        }
        return buffer.array();
    }

    private int musicVolume() {
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void reportsReachEveryClient() throws Exception {
        int volume = musicVolume();
        // Action 1 with volume up raises the music volume by one step, action 2 leaves it
        // unchanged, and action 1 with volume down lowers it back. Every key still reaches the
        // callback, with key codes 24 and 25.
        headsetSends(0x10, (byte) 1, (byte) KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 1, musicVolume());
        headsetSends(0x10, (byte) 2, (byte) KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume + 1, musicVolume());
        headsetSends(0x10, (byte) 1, (byte) KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume, musicVolume());
        // Touch values are little-endian 16-bit: 10 and 1 give 10 + 256 = 266, and 20 and 0 give
        // 20.
        headsetSends(0x11, (byte) 1, (byte) 2, (byte) 10, (byte) 1, (byte) 20, (byte) 0);
        headsetSends(0x12, (byte) 1);
        headsetSends(0x13, (byte) 3);

        assertEquals(Arrays.asList("key 1 24", "key 2 25", "key 1 25", "touch 1 2 266 20", "switch 1", "problem 3"),
                callback.calls);
    }

    @Test
    public void lostAuthenticationShowsNoticeAndEndsPermission() throws Exception {
        // A quaternion report grants permission. The 0x13 report with status 4 then withdraws it
        // and shows the notice.
        headsetSends(0x01, floats(0.1f, 0.2f, 0.3f, 0.9f));
        assertTrue(service.hasPermission());
        headsetSends(0x13, (byte) 4);
        Host.idleUntil(() -> View.VISIBLE == otg.noticeLayout.getVisibility());

        assertEquals(Arrays.asList("permission true", "permission false"), callback.calls);
        assertFalse(service.hasPermission());
    }

    @Test
    public void quaternionWithoutHandshakeGivesNoData() throws Exception {
        headsetSends(0x01, floats(0.1f, 0.2f, 0.3f, 0.9f));
        // A second quaternion report does not repeat the permission callback, and without a
        // handshake getQuaternion still gives zeros.
        headsetSends(0x01, floats(0.2f, 0.2f, 0.3f, 0.9f));

        assertEquals(Arrays.asList("permission true"), callback.calls);
        assertArrayEquals(new float[4], service.getQuaternion().getValue(), 0f);
        // attachedReset clears the permission that the reports granted.
        service.attachedReset();
        assertFalse(service.hasPermission());
    }

    @Test
    public void transfersWaitForTheReaderThreadsBroadcast() throws Exception {
        CountDownLatch inBroadcast = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This callback blocks inside pushKeyEvent until released, which holds the reader thread
        // inside its broadcast.
        service.registerCallback(new RecordingCallback() {
            @Override
            public void pushKeyEvent(int action, int code) {
                inBroadcast.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Thread reader = new Thread(() -> headsetSends(0x10, (byte) 2, (byte) 24));
        reader.start();
        assertTrue(inBroadcast.await(5, TimeUnit.SECONDS));
        // Started only after the broadcast is under way, so the transfer has to wait for it.
        Thread transfer = new Thread(() -> service.transferData("hello"));
        transfer.start();
        // Waits until the transfer thread is blocked on a monitor or has ended, so the release
        // below comes after the transfer has tried to enter.
        while (Thread.State.BLOCKED != transfer.getState() && Thread.State.TERMINATED != transfer.getState()) {
            Thread.sleep(5);
        }
        release.countDown();
        reader.join();
        transfer.join();

        // The key arrives before the string, so the transfer waited. The later report then shows
        // the lock was released.
        assertEquals(Arrays.asList("key 2 24", "string hello"), callback.calls);
        headsetSends(0x13, (byte) 3);
        assertEquals("problem 3", callback.calls.get(2));
    }

    @Test
    public void versionReportsUpdateDeviceValues() throws Exception {
        // The two bytes 0x12 and 0x34 give the IC number as the hex string "1234".
        headsetSends(0x20, (byte) 0x12, (byte) 0x34);
        // Each version report carries two little-endian 32-bit words. Report 0x21 takes the batch
        // from the second word, and report 0x22 takes the software version from the first.
        headsetSends(0x21, Headset.le32(1, 9));
        headsetSends(0x22, Headset.le32(0x0305, 2));

        assertEquals("1234", otg.config.getIcNumber());
        assertEquals(9, otg.config.getPlatformBatch());
        assertEquals(0x0305, otg.config.getSoftVersion());
        // The version is kept as a signed int, so 0x80000001 reads back as -2147483647.
        headsetSends(0x22, Headset.le32(0x80000001, 1));
        assertEquals(0x80000001, otg.config.getSoftVersion());
        assertTrue(otg.config.getSoftVersion() < 0);
    }

    @Test
    public void statusPollSendsHeartbeatEveryNinthRun() throws Exception {
        service.getIcNumber();
        // Setting lastPid to the current process means the poll sees no client change, and with
        // stateFlag at 8 the next run steps it to 9.
        otg.lastPid = otg.getCurrentPid();
        otg.stateFlag = 8;
        StatusPollTask poll = new StatusPollTask(otg);
        poll.run();
        assertEquals(9, otg.stateFlag);
        // The run at 9 sends the heartbeat frames, led by 0xcb, and wraps the counter back to 1.
        poll.run();

        assertEquals(1, otg.stateFlag);
        assertTrue(5 <= Headset.current().commands().stream().filter(c -> (c[0] & 0xff) == 0xcb).count());
        assertTrue(service.isUsbConnected());
    }

    private long heartbeats() {
        // Counts the frames led by 0xcb written to the headset so far.
        return Headset.current().commands().stream().filter(c -> (c[0] & 0xff) == 0xcb).count();
    }

    @Test
    public void statusPollReinitialisesWhenClientProcessChanges() throws Exception {
        service.saveCfgFile(Host.digestKey(APP), Host.DIGEST);
        service.setApplicationID(APP);
        // Waits for the refused handshake to show the notice before the process list changes.
        Host.idleUntil(() -> View.VISIBLE == otg.noticeLayout.getVisibility());
        ActivityManager activities = app.getSystemService(ActivityManager.class);
        List<RunningAppProcessInfo> processes = new ArrayList<>(activities.getRunningAppProcesses());
        // Putting another process first makes the poll see a different client pid, 4321. The poll
        // then hides the notice, closes the link and clears the IC number.
        processes.add(0, new RunningAppProcessInfo("com.example.other", 4321, new String[] {"com.example.other"}));
        shadowOf(activities).setProcesses(processes);
        Host.idleUntil(() -> View.GONE == otg.noticeLayout.getVisibility() && !service.isUsbConnected());
        assertEquals("", otg.config.getIcNumber());

        long before = heartbeats();
        service.setApplicationID(APP);
        // After the application is chosen again, setting stateFlag to 9 makes the next poll send a
        // heartbeat, and by then 4321 is recorded as the last pid.
        otg.stateFlag = 9;
        Host.idleUntil(() -> heartbeats() > before);
        assertEquals(4321, otg.lastPid);
    }

    @Test
    public void queriesAnswerOnlyWhenReady() throws Exception {
        service.usbDetect(1);
        // Even with mode 1 set, getData gives an empty string until a handshake has completed.
        assertEquals("", service.getData("usb_connect_mode"));

        service.saveCfgFile(Host.digestKey(APP), Host.DIGEST);
        service.setApplicationID(APP);
        // Keys are matched regardless of case: upper case here, lower case in getBytesData below.
        Host.idleUntil(() -> "1".equals(service.getData("USB_CONNECT_MODE")));
        assertEquals("0", service.getData("calibration_key"));
        // Unknown keys and null both give an empty string.
        assertEquals("", service.getData("unknown"));
        assertEquals("", service.getData(null));
        // getBytesData returns the same answer, as bytes.
        assertArrayEquals("1".getBytes(), service.getBytesData("usb_connect_mode"));
    }
}
