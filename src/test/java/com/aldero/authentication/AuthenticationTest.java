/*
 * Checks the frames that Authentication.HmacIO writes through the IO object installed with
 * setIOInterface, using RecordingIO to capture each write. One case traces a successful call
 * through both of its frames. The other shows which inputs and which write outcomes make HmacIO
 * return false. Every case installs its IO object first, because setIOInterface is called on the
 * class and whatever it last received is what HmacIO writes to.
 */
package com.aldero.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldero.testing.RecordingIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Authentication.HmacIO frames. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    /**
     * Builds the 32-byte arrays that HmacIO takes, with every byte set to value.
     */
    private static byte[] filled(int value) {
        byte[] bytes = new byte[32];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void writesDigestFrameThenSoftRandomFrame() {
        RecordingIO io = new RecordingIO();
        Authentication.setIOInterface(io);

        assertTrue(Authentication.HmacIO(filled(0x0f), filled(0xff), filled(0x5a)));

        // One call writes two frames: the digest frame first, then the frame led by 0xc1.
        assertEquals(2, io.written.size());
        byte[] digest = io.written.get(0);
        // 0x22 is 34 bytes: the tag at 0, the third argument's 32 bytes at 1 to 32, and a zero at
        // 33.
        assertEquals(0x22, digest.length);
        assertEquals((byte) 0xc3, digest[0]);
        assertArrayEquals(filled(0x5a), Arrays.copyOfRange(digest, 1, 33));
        assertEquals(0, digest[33]);
        byte[] soft = io.written.get(1);
        assertEquals((byte) 0xc1, soft[0]);
        assertEquals(0, soft[1]);
        // These bytes come from the first two arguments, since the third is 0x5a. 0x0f and 0xff
        // give 0xf0 both as their XOR and as 0xff minus 0x0f.
        assertArrayEquals(filled(0xf0), Arrays.copyOfRange(soft, 2, 34));
    }

    @Test
    public void badParametersOrFailedWriteStopTheExchange() {
        RecordingIO io = new RecordingIO();
        Authentication.setIOInterface(io);
        // A 31-byte first argument and a null second argument are both refused before any write,
        // so the recording stays empty.
        assertFalse(Authentication.HmacIO(new byte[31], filled(1), filled(2)));
        assertFalse(Authentication.HmacIO(filled(1), null, filled(2)));
        assertTrue(io.written.isEmpty());

        // When the write is refused, the first frame is still attempted and recorded, but the
        // second is never sent.
        io.accepts = false;
        assertFalse(Authentication.HmacIO(filled(1), filled(2), filled(3)));
        assertEquals(1, io.written.size());

        // Having no IO object at all also gives false.
        Authentication.setIOInterface(null);
        assertFalse(Authentication.HmacIO(filled(1), filled(2), filled(3)));
    }
}
