/*
 * Drives PermissionObtain through a RecordingIO that keeps each written frame and returns queued
 * headset reports as reads. It then checks sendRandDigest's return code and the frames tagged 0xc9
 * and 0xca. The outcomes are: error with no device id or an empty app name, and nothing written;
 * unknown when no rand report can be read; none-digest when no digest is stored; success when one
 * is. The last test checks that SharedPrefsUtil keeps typed values in one file that
 * PermissionObtain also reads.
 */
package com.aldero.handshake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aldero.host.Headset;
import com.aldero.testing.Host;
import com.aldero.testing.RecordingIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The handshake's return codes and frames, and the preferences file it keeps digests in. */
@RunWith(RobolectricTestRunner.class)
public class PermissionObtainTest {
    private static final String APP = "com.example.game";

    private RecordingIO io;

    @Before
    public void setUp() {
        io = new RecordingIO();
        // The IO is static platform configuration, so each test installs a fresh recorder before
        // it builds any PermissionObtain.
        PlatformConfig.setIOInterface(io);
    }

    private PermissionObtain onPhone() throws Exception {
        return new PermissionObtain(Host.phone());
    }

    /**
     * Returns the first written frame whose first byte, read unsigned, equals tag, or null; the &
     * 0xff stops tags above 0x7f from comparing as negative bytes.
     */
    private byte[] sent(int tag) {
        return io.written.stream().filter(f -> (f[0] & 0xff) == tag).findFirst().orElse(null);
    }

    @Test
    public void missingAppOrDeviceIdIsAnError() throws Exception {
        // The bare Robolectric application has no device id set, unlike Host.phone, so the
        // handshake returns an error at once.
        PermissionObtain noDeviceId = new PermissionObtain(RuntimeEnvironment.getApplication());
        assertEquals(PermissionObtain.PERMISSION_ERROR, noDeviceId.sendRandDigest(APP));
        assertFalse(noDeviceId.permissionObtain(APP));
        assertEquals(PermissionObtain.PERMISSION_ERROR, onPhone().sendRandDigest(""));
        assertNull(sent(0xc9));
        assertNull(sent(0xca));
    }

    @Test
    public void noRandFromHeadsetIsUnknownAfterXorAuth() throws Exception {
        // Nothing is queued, so read yields null and the only frame written is the 0xc9 one.
        assertEquals(PermissionObtain.PERMISSION_UNKNOWN, onPhone().sendRandDigest(APP));

        byte[] xor = sent(0xc9);
        // 41 bytes: the tag, 32 XOR bytes and an 8-byte trailer.
        assertEquals(41, xor.length);
        byte[] expected = new byte[32];
        for (int i = 0; i < 32; i++) {
            // Each expected byte XORs one pair of hex digits from the app's digest key with the
            // pair at the same place in the device id's key; for i = 3, characters 6 and 7 of each
            // key are used.
            expected[i] = (byte) (Integer.parseInt(Host.digestKey(APP).substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(Host.digestKey(Host.DEVICE_ID).substring(2 * i, 2 * i + 2), 16));
        }
        assertArrayEquals(expected, Arrays.copyOfRange(xor, 1, 33));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 0}, Arrays.copyOfRange(xor, 33, 41));
    }

    @Test
    public void withoutDigestSendsPlaceholderFrame() throws Exception {
        // Two reports are queued in the order they are read: tag 0x13 with one byte, then tag 0x23
        // with a 32-byte rand.
        io.toRead.add(Headset.report(0x13, (byte) 4));
        io.toRead.add(Headset.report(0x23, new byte[32]));

        assertEquals(PermissionObtain.PERMISSION_NONE_DIGEST, onPhone().sendRandDigest(APP));
        // With no stored digest the 0xca frame is 33 bytes, all zero except the tag and the two
        // fixed bytes after it.
        byte[] frame = new byte[33];
        frame[0] = (byte) 0xca;
        frame[1] = 0x01;
        frame[2] = 0x31;
        assertArrayEquals(frame, sent(0xca));
    }

    @Test
    public void storedDigestGivesDigestOfRand() throws Exception {
        PermissionObtain obtain = onPhone();
        // Stores the digest under the app's digest key, which is the name sendRandDigest looks it
        // up by.
        obtain.saveCfgFile(Host.digestKey(APP), Host.DIGEST);
        byte[] rand = new byte[32];
        io.toRead.add(Headset.report(0x23, rand));
        assertEquals(PermissionObtain.PERMISSION_SUCCESS, obtain.sendRandDigest(APP));
        byte[] first = sent(0xca);
        // Clearing the log makes sent(0xca) find the second frame rather than the first.
        io.written.clear();
        rand[0] = 1;
        io.toRead.add(Headset.report(0x23, rand));
        obtain.sendRandDigest(APP);

        assertEquals(33, first.length);
        // Changing one byte of the rand changes the 0xca frame, so the frame depends on the rand
        // and not only on the stored digest.
        assertNotEquals(Arrays.toString(first), Arrays.toString(sent(0xca)));
        assertTrue(obtain.permissionObtain(APP));
    }

    @Test
    public void preferencesKeepTypedValuesInOneFile() throws Exception {
        Application app = Host.phone();
        // A fresh preferences file gives null from getAllKeys, not an empty array.
        assertNull(SharedPrefsUtil.getAllKeys(app));
        assertTrue(SharedPrefsUtil.putValue(app, "va_key", "v"));
        SharedPrefsUtil.putValue(app, "mode", 2);
        SharedPrefsUtil.putValue(app, "size", 5.5f);
        SharedPrefsUtil.putValue(app, "setup", true);

        assertEquals("v", SharedPrefsUtil.getValue(app, "va_key", ""));
        assertEquals(2, SharedPrefsUtil.getValue(app, "mode", 0));
        assertEquals(5.5f, SharedPrefsUtil.getValue(app, "size", 0f), 0f);
        assertTrue(SharedPrefsUtil.getValue(app, "setup", false));
        // Four keys, one for each put, so values of every type share a single file.
        assertEquals(4, SharedPrefsUtil.getAllKeys(app).length);
        PermissionObtain obtain = new PermissionObtain(app);
        // getvA reads the "va_key" value from that same file; no signature was stored, so getSig
        // is null.
        assertEquals("v", obtain.getvA());
        assertNull(obtain.getSig());
    }
}
