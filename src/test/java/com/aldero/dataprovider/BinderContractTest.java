/*
 * Calls each IService method and each IServiceCallback method through proxies built over
 * RemoteBinder, so every argument and result crosses a binder. What arrives is compared with the
 * local stub, with preferences, or with headset frames. All calls run in one fixed order within a
 * single case. The callback is registered first so that reports can reach it, and the application
 * ID is set before the key and digest calls. Reports and transfers are recorded in sequence, and
 * unregistering comes last so that the final transfer shows delivery has stopped.
 */
package com.aldero.dataprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.host.Headset;
import com.aldero.testing.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Every IService call and every IServiceCallback call across a binder from another process. */
@RunWith(RobolectricTestRunner.class)
public class BinderContractTest {

    @After
    public void tearDown() throws InterruptedException {
        Thread.sleep(1100); // the handshake setApplicationID started
    }

    @Test
    public void everyCallCrossesTheBinder() throws Exception {
        Application app = Host.phone();
        Headset.attach(app);
        OtgServiceStub local = (OtgServiceStub) Host.bindDataService(app);
        IService remote = IService.Stub.asInterface(new RemoteBinder(local));
        RecordingCallback callback = new RecordingCallback();
        IServiceCallback callbackProxy = IServiceCallback.Stub.asInterface(new RemoteBinder(callback));
        // asInterface over a RemoteBinder returns the proxy classes rather than the local objects,
        // so the calls below go through binder transactions.
        assertTrue(remote instanceof ServiceProxy);
        assertTrue(callbackProxy instanceof ServiceCallbackProxy);

        remote.registerCallback(callbackProxy);
        remote.usbDetect(1);
        // The detection mode is saved as the usb_detect_mode preference.
        assertEquals(1, SharedPrefsUtil.getValue(app, "usb_detect_mode", 0));
        // The IC number comes back as this hex string.
        assertEquals("444c4f2d30303432", remote.getIcNumber());
        assertEquals(local.getPlatformSerial(), remote.getPlatformSerial());
        assertEquals(Headset.PLATFORM_BATCH, remote.getPlatformBatch());
        assertEquals(Headset.MCU_VERSION, remote.getSoftwareVersion());
        assertTrue(remote.isUsbConnected());
        remote.setDiagonalLength(6f);
        // The diagonal reaches the service's config.
        assertEquals(6f, local.service.config.getScreenDiagonalLength(), 0f);
        assertEquals(local.getDeviceConfig(), remote.getDeviceConfig());
        // No quaternion has been reported and no handshake has run, so all four values are zero
        // and permission is false.
        assertArrayEquals(new float[4], remote.getQuaternion().getValue(), 0f);
        assertFalse(remote.hasPermission());

        remote.setApplicationID("com.example.game");
        // The service records the last ID it was given.
        assertEquals("com.example.game", local.service.lastAid);
        assertTrue(remote.updateKey("va-2", "0a0b"));
        assertTrue(remote.saveCfgFile("some-app", "0c0d"));
        assertEquals("va-2", remote.getvA());
        assertEquals(local.getaID(), remote.getaID());
        assertEquals(local.getpID(), remote.getpID());
        assertEquals(local.getSig(), remote.getSig());
        assertEquals(local.getvS(), remote.getvS());
        assertArrayEquals(local.getAllAIDs(), remote.getAllAIDs());
        // saveCfgFile adds its key to the list that getAllAIDs returns.
        assertTrue(Arrays.asList(remote.getAllAIDs()).contains("some-app"));
        // For the aID, permissionObtain gives false at this point.
        assertFalse(remote.permissionObtain(remote.getaID()));
        remote.setAuthInfo(new byte[32]);
        // setAuthInfo writes a 0xc6 frame to the headset.
        assertTrue(Headset.current().commands().stream().anyMatch(c -> (c[0] & 0xff) == 0xc6));
        // Before a handshake, both queries answer with empty values.
        assertEquals("", remote.getData("calibration_key"));
        assertArrayEquals(new byte[0], remote.getBytesData("usb_connect_mode"));

        remote.transferData("hello");
        // Bytes are delivered as lowercase hex, so 1 and 0xab become "01ab".
        remote.transferBytesData(new byte[] {1, (byte) 0xab});
        HeadTracking.analyzeData(Headset.report(0x10, (byte) 2, (byte) 4), 64);
        // The touch payload holds two little-endian 16-bit values. 100 and 0 give 100, while 0xec
        // and 0xff give 0xffec, which is -20 as a signed value.
        HeadTracking.analyzeData(Headset.report(0x11, (byte) 1, (byte) 4, (byte) 100, (byte) 0, (byte) 0xec, (byte) 0xff), 64);
        HeadTracking.analyzeData(Headset.report(0x12, (byte) 3), 64);
        HeadTracking.analyzeData(Headset.report(0x13, (byte) 2), 64);
        // Status 4 of report 0x13 arrives as a false permission, not as a problem callback.
        HeadTracking.analyzeData(Headset.report(0x13, (byte) 4), 64);
        assertEquals(Arrays.asList("string hello", "string 01ab", "key 2 4", "touch 1 4 100 -20", "switch 3",
                "problem 2", "permission false"), callback.calls);

        // attachedReset and detachedClear each leave isUsbConnected false. getIcNumber is called
        // between them, so detachedClear is checked after a fresh read.
        remote.attachedReset();
        assertFalse(remote.isUsbConnected());
        remote.getIcNumber();
        remote.detachedClear();
        assertFalse(remote.isUsbConnected());
        remote.unregisterCallback(callbackProxy);
        // After unregistering, a transfer no longer reaches the recording callback.
        remote.transferData("gone");
        assertFalse(callback.calls.contains("string gone"));
    }
}
