/*
 * Checks how the data service finds the headset in each USB detection mode, which is set by a
 * broadcast after binding, and what device information and configuration it then reports. Mode 1
 * reads the IC number, platform values and software version from the attached headset. Mode 2
 * opens only a USB accessory. Mode 0 is used for the device configuration JSON. One case uses
 * HostReadWrite on its own to show a read when no data comes in.
 */
package com.aldero.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.aldero.handshake.HostReadWrite;
import com.aldero.host.Headset;
import com.aldero.testing.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsbManager;

/** Device detection and info, and the device configuration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        Headset.attach(app);
    }

    private IService bindWithMode(int mode) throws Exception {
        IService service = IService.Stub.asInterface(Host.bindDataService(app));
        // The mode arrives by broadcast after the bind, so the service is already running when its
        // mode changes.
        app.sendBroadcast(new Intent("com.aldero.usb.mode.action").putExtra("usb_detect_mode", mode));
        return service;
    }

    @Test
    public void readsDeviceInfoFromHeadset() throws Exception {
        IService service = bindWithMode(1);
        Host.idleUntil(() -> true);

        // In mode 1 every value comes from the attached headset, and the link counts as connected.
        assertEquals("444c4f2d30303432", service.getIcNumber());
        assertEquals(Headset.PLATFORM_SERIAL, service.getPlatformSerial());
        assertEquals(Headset.PLATFORM_BATCH, service.getPlatformBatch());
        assertEquals(Headset.MCU_VERSION, service.getSoftwareVersion());
        assertTrue(service.isUsbConnected());
    }

    @Test
    public void hostReadGivesNullWhenTheHeadsetSendsNothing() {
        UsbManager usb = app.getSystemService(UsbManager.class);
        // attach returns the device, which is opened and claimed here directly, without the
        // service.
        UsbDevice device = Headset.attach(app);
        UsbInterface intf = device.getInterface(0);
        UsbDeviceConnection connection = usb.openDevice(device);
        connection.claimInterface(intf, true);
        HostReadWrite io = new HostReadWrite();
        // The two endpoints are taken from the interface in order, 0 then 1.
        io.setUsbConfig(connection, intf.getEndpoint(0), intf.getEndpoint(1));

        // With nothing sent by the headset, read gives null.
        assertNull(io.read());
    }

    @Test
    public void accessoryModeOpensOnlyAnAccessory() throws Exception {
        IService service = bindWithMode(2);
        Host.idleUntil(() -> true);

        // In accessory mode the attached headset device is ignored: every value is empty or zero,
        // and there is no link.
        assertEquals("", service.getIcNumber());
        assertEquals(0, service.getPlatformSerial());
        assertFalse(service.isUsbConnected());
        assertEquals("", service.getDeviceConfig());

        UsbAccessory accessory = new UsbAccessory("maker", "headset", "VR", "1.0", "", "1");
        ShadowUsbManager usb = shadowOf(app.getSystemService(UsbManager.class));
        // Attaching an accessory and granting permission lets the next getIcNumber open it, and
        // the link then counts as connected until detachedClear.
        usb.setAttachedUsbAccessory(accessory);
        usb.grantPermission(accessory);
        service.getIcNumber();
        assertTrue(service.isUsbConnected());
        service.detachedClear();
        assertFalse(service.isUsbConnected());
    }

    @Test
    public void deviceConfigUsesH1ProfileAndDiagonal() throws Exception {
        IService service = bindWithMode(0);
        // The diagonal is set before the config is read, so the sizes reflect 5.5 inches.
        service.setDiagonalLength(5.5f);
        JSONObject config = new JSONObject(service.getDeviceConfig());

        // The H1 profile values appear here, as they do for platform serial H1 in DloConfigTest.
        assertEquals(6.2, config.getDouble("separation"), 1e-6);
        assertEquals(46.0, config.getDouble("fovLeft"), 1e-6);
        double width = config.getDouble("screenDimensionWidth");
        double height = config.getDouble("screenDimensionHeight");
        // 5.5 inches times 2.54 is 13.97 cm, which is the hypotenuse of the physical width and
        // height; bottomOffset is half the height.
        assertEquals(5.5 * 2.54, Math.hypot(width, height), 1e-3);
        assertEquals(height / 2, config.getDouble("bottomOffset"), 1e-4);
    }
}
