/*
 * Stand-in for the USB VR headset (a device, not rebuilt). It appears in UsbManager as vendor
 * 0x04e8 / product 0xa500 with one bulk IN and one bulk OUT endpoint, and answers the commands
 * PlatformConfig sends, in the frame and report format written at the top of
 * stubs/libdata/data.c. It cannot check an app's digest, so it accepts none: after a digest it
 * reports problem 4 (authentication) and sends no sensor data.
 */
package com.aldero.host;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Headset {
    public static final byte[] IC_NUMBER = {0x44, 0x4c, 0x4f, 0x2d, 0x30, 0x30, 0x34, 0x32};
    public static final int PLATFORM_SERIAL = 1;
    public static final int PLATFORM_BATCH = 7;
    public static final int MCU_VERSION = 0x0203;
    public static final int MCU_MODE = 1;

    private static Headset current = null;

    private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();
    private final List<byte[]> commands = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** Plugs a new headset in, with the app's permission to use it. */
    public static UsbDevice attach(Context context) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "headset", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "headset", 0, 100);
        configuration.setInterfaces(new Parcelable[] {intf});
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x04e8), ClassParameter.from(int.class, 0xa500),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "headset maker"), ClassParameter.from(String.class, "VR headset"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {configuration}),
                ClassParameter.from(android.hardware.usb.IUsbSerialReader.class, new android.hardware.usb.IUsbSerialReader.Default()),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        ShadowUsbManager usb = Shadow.extract(context.getSystemService(UsbManager.class));
        usb.addOrUpdateUsbDevice(device, true);
        current = new Headset();
        return device;
    }

    public static Headset current() {
        return current;
    }

    /** A report of the given type, framed as data.c decodes it. */
    public static byte[] report(int type, byte... payload) {
        byte[] frame = new byte[64];
        frame[0] = 0x5A;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        byte sum = 0;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = payload[i];
            sum += payload[i];
        }
        frame[3 + payload.length] = sum;
        return frame;
    }

    public static byte[] le32(int... values) {
        byte[] bytes = new byte[4 * values.length];
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) {
                bytes[4 * i + b] = (byte) (values[i] >> (8 * b));
            }
        }
        return bytes;
    }

    /** The command bytes (tag first) of every frame written to the headset so far. */
    public synchronized List<byte[]> commands() {
        return new ArrayList<>(commands);
    }

    /** Takes one frame from the OUT endpoint and queues the answer, if the command has one. */
    synchronized void receive(byte[] frame) {
        if (frame.length < 3 || (frame[0] & 0xff) != 0xA5 || (frame[1] & 0xff) > frame.length - 3) {
            return;
        }
        byte[] command = Arrays.copyOfRange(frame, 2, 2 + (frame[1] & 0xff));
        commands.add(command);
        switch (command[0] & 0xff) {
            case 0xc4:
                reports.add(report(0x20, IC_NUMBER));
                break;
            case 0xc5:
                reports.add(report(0x21, le32(PLATFORM_SERIAL, PLATFORM_BATCH)));
                break;
            case 0xc7:
                reports.add(report(0x22, le32(MCU_VERSION, MCU_MODE)));
                break;
            case 0xc8:
                byte[] rand = new byte[32];
                random.nextBytes(rand);
                reports.add(report(0x23, rand));
                break;
            case 0xc3:
            case 0xca:
                // A digest it cannot check: authentication fails.
                reports.add(report(0x13, (byte) 4));
                break;
            default:
                // auth info, XOR auth, soft random and heartbeat are taken without an answer
                break;
        }
    }

    /**
     * Gives the next report. A timeout of 0 waits until one comes or the connection closes;
     * any other timeout answers at once, with -1 when nothing is queued.
     */
    int read(ShadowHeadsetConnection connection, boolean wait, byte[] buffer, int length) throws InterruptedException {
        byte[] next = reports.poll();
        while (null == next && wait && !connection.isClosed()) {
            next = reports.poll(20, TimeUnit.MILLISECONDS);
        }
        if (null == next) {
            return -1;
        }
        int n = Math.min(length, next.length);
        System.arraycopy(next, 0, buffer, 0, n);
        return n;
    }
}
