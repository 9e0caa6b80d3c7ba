/*
 * Exercises one utility per test: DloVsync's frame time under a paused Robolectric choreographer,
 * MD5File's per-chunk file digest, Utils' hex and MD5 helpers together with ConfigUtil's
 * properties, and FileUtil's log and sensor files under /sdcard.
 */
package com.aldero.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

/** DloVsync, MD5File, Utils, FileUtil and ConfigUtil. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void vsyncTimeFollowsFramesUntilStopped() {
        // With the choreographer paused, frames fire only as idleFor advances the looper clock, so
        // the test decides how much frame time passes.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DloVsync.startVsync(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long first = DloVsync.GetVsyncTime();
        // The recorded frame time is positive and no later than the current uptime.
        assertTrue(first > 0 && first <= SystemClock.uptimeMillis());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long second = DloVsync.GetVsyncTime();
        // Another 100 ms of frames moves the time on by at least 90 ms.
        assertTrue(second >= first + 90);

        DloVsync.stopVsync(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After stopVsync, 100 ms more leaves the time within 20 ms of its last value.
        assertEquals(second, DloVsync.GetVsyncTime(), 20);

        // Five hours of uptime, in nanoseconds, still gives the exact millisecond.
        ReflectionHelpers.setStaticField(DloVsync.class, "vsyncTime", 18_000_123_456_789L);
        // 18_000_123_456_789 ns divided by 1_000_000 is 18_000_123 ms, with the remainder dropped.
        assertEquals(18_000_123L, DloVsync.GetVsyncTime());
    }

    @Test
    public void fileDigestJoinsChunkDigests() throws Exception {
        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), "abcdefghij".getBytes());
        long chunk = MD5File.SINGLE_CHECK;
        // SINGLE_CHECK is a mutable static chunk size; setting it to 4 splits the 10 bytes into
        // chunks of 4, 4 and 2, and the finally block restores it for other tests.
        MD5File.SINGLE_CHECK = 4;
        try {
            // The file digest is the concatenation of each chunk's hex MD5, not one MD5 of the
            // whole file.
            assertEquals(MD5File.getMD5String("abcd") + MD5File.getMD5String("efgh") + MD5File.getMD5String("ij"),
                    MD5File.getFileMD5String(file));
        } finally {
            MD5File.SINGLE_CHECK = chunk;
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5File.getMD5String("abc"));
        Files.write(file.toPath(), new byte[0]);
        // An empty file has no chunks, so the joined digest is the empty string.
        assertEquals("", MD5File.getFileMD5String(file));
        file.delete();
        // A deleted file throws FileNotFoundException rather than returning an empty digest.
        assertThrows(FileNotFoundException.class, () -> MD5File.getFileMD5String(file));
    }

    @Test
    public void hexAndMd5Rules() {
        byte[] bytes = {0x0a, (byte) 0xff, 0x10, 0x01, 0x02};
        // Only the first count bytes are converted, so 1 gives "0a"; a count of 9 past the end
        // stops at the array's five bytes, each followed by the separator.
        assertEquals("0a", Utils.changeToString(bytes, 1));
        assertEquals("0a:ff:10:01:02:", Utils.changeToString(bytes, 9, ":"));
        assertEquals("0x0a, ", Utils.testChangeToString(bytes, 1));
        // An empty array gives null rather than an empty string.
        assertNull(Utils.changeToString(new byte[0], 1));
        // encryption returns the hex MD5 text as ASCII bytes, and null for an empty input.
        assertArrayEquals("900150983cd24fb0d6963f7d28e17f72".getBytes(), Utils.encryption("abc"));
        assertNull(Utils.encryption(""));
        assertEquals("false", ConfigUtil.getDomainProperties().getProperty("IS_DEBUG_MODE"));
        assertTrue(ConfigUtil.getDomainProperties().getProperty("KEY_SERVER_URL").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void logAndSensorFilesOnSdcard() throws Exception {
        // The /sdcard directory is created first so FileUtil can open its files there.
        new File("/sdcard").mkdirs();
        FileUtil.writeLog("first ");
        FileUtil.writeLog("second");
        // writeLog appends to one open file; closing it before the read makes both parts visible.
        FileUtil.CloseFile();
        assertEquals("first second", new String(Files.readAllBytes(new File(FileUtil.FILE_PATH).toPath())));

        FileUtil.writeAcc(new SensorSample(5, 1f, 2f, 3f));
        FileUtil.writeAcc(new SensorSample(6, 1.5f, -2f, 0f));
        // The sensor file holds only the last sample, written as time,x,y,z with Java's float
        // text.
        assertEquals("6,1.5,-2.0,0.0\n", new String(Files.readAllBytes(new File("/sdcard/sensor_acc.txt").toPath())));
        new File(FileUtil.FILE_PATH).delete();
        new File("/sdcard/sensor_acc.txt").delete();
    }
}
