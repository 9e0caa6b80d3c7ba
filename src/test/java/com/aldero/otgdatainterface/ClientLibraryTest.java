/*
 * Tests the client library end to end. DataInstance binds the service and reports "connected true"
 * through the EventLog. Headset reports fed to HeadTracking.analyzeData then reach it as events
 * until stop. The tests also check that the getters and setters go through the service, and that
 * an unbound DataApi or a stopped DataInstance returns fixed fallback values. setUp attaches the
 * headset to a fresh phone, and tearDown stops the instance from getInstance after each test.
 */
package com.aldero.otgdatainterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.RemoteCallbackList;

import com.aldero.dataprovider.HeadTracking;
import com.aldero.dataprovider.OtgService;
import com.aldero.host.Headset;
import com.aldero.testing.EventLog;
import com.aldero.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** DataInstance start, events and stop; the getters and setters and their fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ClientLibraryTest {
    private Application app;
    /**
     * print is false, so events are only logged; tests that compare the log twice clear it in
     * between.
     */
    private final EventLog events = new EventLog(false);

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        Headset.attach(app);
    }

    @After
    public void tearDown() {
        DataInstance.getInstance(app).stop();
    }

    private DataInstance started() throws InterruptedException {
        return started(DataInstance.getInstance(app));
    }

    /**
     * start connects asynchronously, so the helper runs the main looper until the callback has
     * logged "connected true" and only then returns the instance.
     */
    private DataInstance started(DataInstance instance) throws InterruptedException {
        instance.setEventCallback(events);
        instance.start();
        Host.idleUntil(() -> events.calls.contains("connected true"));
        return instance;
    }

    private static void touch(int type, int x) {
        // Feeds a tag 0x11 touch report of type, action 1, x and zeros; the log then reads "touch
        // type 1 x 0".
        HeadTracking.analyzeData(Headset.report(0x11, (byte) type, (byte) 1, (byte) x, (byte) 0, (byte) 0, (byte) 0), 64);
    }

    @Test
    public void touchType1IsDelayedAndReplacedType4IsAtOnce() throws Exception {
        started();
        // Two type-1 touches in a row: neither is delivered at once, and only the later one, x 20,
        // arrives after the wait.
        touch(1, 10);
        touch(1, 20);
        assertFalse(events.calls.contains("touch 1 1 20 0"));
        Thread.sleep(300);
        assertEquals(Arrays.asList("connected true", "touch 1 1 20 0"), events.calls);

        // A pending type-1 touch is dropped when type 4 arrives, type 4 goes straight through, and
        // type 2 never shows.
        touch(1, 30);
        touch(4, 40);
        touch(2, 50);
        Thread.sleep(300);
        assertEquals(Arrays.asList("connected true", "touch 1 1 20 0", "touch 4 1 40 0"), events.calls);
    }

    @Test
    public void eventsReachTheAppUntilStopAndOnceAfterTheSameInstanceRestarts() throws Exception {
        DataInstance instance = started();
        // Key, switch and problem reports arrive as "key 1 4", "switch 2" and "problem 1".
        HeadTracking.analyzeData(Headset.report(0x10, (byte) 1, (byte) 4), 64);
        HeadTracking.analyzeData(Headset.report(0x12, (byte) 2), 64);
        HeadTracking.analyzeData(Headset.report(0x13, (byte) 1), 64);
        instance.stop();
        // Sent after stop, so it must not appear in the log.
        HeadTracking.analyzeData(Headset.report(0x10, (byte) 2, (byte) 4), 64);
        assertEquals(Arrays.asList("connected true", "key 1 4", "switch 2", "problem 1"), events.calls);

        events.calls.clear();
        // Restarting the same instance connects again and logs "connected true" once more.
        started(instance);
        HeadTracking.analyzeData(Headset.report(0x10, (byte) 2, (byte) 5), 64);
        assertEquals(Arrays.asList("connected true", "key 2 5"), events.calls);
        // The service's static client list holds exactly one callback after the restart, so each
        // event arrives once, not twice.
        RemoteCallbackList<?> clients = ReflectionHelpers.getStaticField(OtgService.class, "remoteCallbacks");
        assertEquals(1, clients.getRegisteredCallbackCount());
    }

    @Test
    public void gettersAndSettersReachTheService() throws Exception {
        DataInstance instance = started();
        app.sendBroadcast(new android.content.Intent("com.aldero.usb.mode.action").putExtra("usb_detect_mode", 1));
        Host.idleUntil(() -> true);

        // The IC number comes back as hex text.
        assertEquals("444c4f2d30303432", instance.getIcNumber());
        assertEquals(Headset.PLATFORM_SERIAL, instance.getPlatformSerial());
        assertEquals(Headset.PLATFORM_BATCH, instance.getPlatformBatch());
        assertEquals(Headset.MCU_VERSION, instance.getSoftwareVersion());
        assertArrayEquals(new float[4], instance.getQuaternion(), 0f);
        assertFalse(instance.isDeviceUsed());
        assertFalse(instance.hasPermission());

        instance.setaID("com.example.game");
        // setaID stores the digest key of the name it is given, not the name itself.
        assertEquals(Host.digestKey("com.example.game"), instance.getaID());
        assertEquals(Host.digestKey(Host.DEVICE_ID), instance.getpID());
        // updateKey stores va and signature; the signature read back is 64 characters long
        // although "0a" was passed.
        assertTrue(instance.updateKey("va-3", "0a"));
        assertEquals("va-3", instance.getvA());
        assertEquals(64, instance.getSig().length());
        assertTrue(instance.saveCfgFile("other-app", "0b"));
        assertTrue(Arrays.asList(instance.getAllAIDs()).contains("other-app"));
        // setAuthInfo makes the service send the headset a command whose first byte is 0xc6.
        instance.setAuthInfo(new byte[32]);
        assertTrue(Headset.current().commands().stream().anyMatch(c -> (c[0] & 0xff) == 0xc6));
        Thread.sleep(1100); // the handshake setaID started
    }

    @Test
    public void unboundApiFallsBack() {
        DataApi api = new DataApi(app);
        // With no service bound, each getter returns a fixed fallback: "unknown", -1, 0, a zero
        // quaternion, null or false.
        assertEquals("unknown", api.getIcNumber());
        assertEquals(-1, api.getPlatformSerial());
        assertEquals(0, api.getPlatformBatch());
        assertEquals(0, api.getSoftwareVersion());
        assertArrayEquals(new float[4], api.getQuaternion(), 0f);
        assertNull(api.getSig());
        assertNull(api.getaID());
        assertNull(api.getpID());
        assertNull(api.getvA());
        assertNull(api.getAllAIDs());
        assertFalse(api.hasPermission());
        assertFalse(api.isDeviceUsed());
        assertFalse(api.saveCfgFile("a", "b"));
        assertFalse(api.updateKey("a", "b"));

        // A stopped DataInstance falls back too, but its batch is -1 where an unbound DataApi
        // gives 0.
        DataInstance stopped = DataInstance.getInstance(app);
        stopped.stop();
        assertEquals("unknown", stopped.getIcNumber());
        assertEquals(-1, stopped.getPlatformBatch());
        assertEquals(-1, stopped.getPlatformSerial());
        assertEquals(0, stopped.getSoftwareVersion());
        assertArrayEquals(new float[4], stopped.getQuaternion(), 0f);
        assertFalse(stopped.hasPermission());
        assertNull(stopped.getAllAIDs());
    }
}
