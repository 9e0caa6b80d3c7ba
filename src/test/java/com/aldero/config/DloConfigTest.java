/*
 * Checks the JSON that DloConfig.getConfig returns. It covers which lens and screen profile the
 * platform serial selects, and how the screen metrics follow the display and a diagonal the user
 * enters. getConfig is read again after each setter so that values before and after can be
 * compared.
 */
package com.aldero.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DloConfig's profiles and screen metrics. */
@RunWith(RobolectricTestRunner.class)
public class DloConfigTest {

    @Test
    public void profileFollowsPlatformSerial() throws Exception {
        DloConfig config = new DloConfig(RuntimeEnvironment.getApplication());
        JSONObject v1 = new JSONObject(config.getConfig());
        // Before any platform info is set, the profile gives 1.0 for both separation and r_k2.
        assertEquals(1.0, v1.getDouble("separation"), 1e-6);
        assertEquals(1.0, v1.getDouble("r_k2"), 1e-6);

        // The second argument is the batch, which getPlatformBatch reads back below.
        config.setPlatformInfo(ConfigKeyTag.H1_PLATFORM_SERIAL, 3);
        JSONObject h1 = new JSONObject(config.getConfig());
        assertEquals(6.2, h1.getDouble("separation"), 1e-6);
        assertEquals(0.002329, h1.getDouble("r_k2"), 1e-6);
        assertEquals(3.6293287, h1.getDouble("screenDistance"), 1e-6);
        assertEquals(3, config.getPlatformBatch());
    }

    @Test
    public void metricsKeepWidthAboveHeightAndUseStoredDiagonal() throws Exception {
        DloConfig config = new DloConfig(RuntimeEnvironment.getApplication());
        JSONObject metrics = new JSONObject(config.getConfig());
        assertFalse(config.hasUserSetup());
        // The sides are ordered so that the wider one is the width, whatever the orientation.
        assertTrue(metrics.getInt("screenWidthPixels") >= metrics.getInt("screenHeightPixels"));
        assertTrue(metrics.getDouble("screenDimensionWidth") >= metrics.getDouble("screenDimensionHeight"));
        // bottomOffset is half of the physical height.
        assertEquals(metrics.getDouble("screenDimensionHeight") / 2, metrics.getDouble("bottomOffset"), 1e-4);

        // Setting a nonzero diagonal marks user setup as done.
        config.setScreenDiagonal(7f);
        assertTrue(config.hasUserSetup());
        assertEquals(7f, config.getScreenDiagonalLength(), 0f);
        JSONObject sized = new JSONObject(config.getConfig());
        // The physical sides follow the diagonal in centimetres: 7 inches times 2.54 is 17.78,
        // which is the hypotenuse of width and height.
        assertEquals(7 * 2.54, Math.hypot(sized.getDouble("screenDimensionWidth"), sized.getDouble("screenDimensionHeight")), 1e-3);

        // A zero diagonal clears user setup again.
        config.setScreenDiagonal(0f);
        assertFalse(config.hasUserSetup());
    }
}
