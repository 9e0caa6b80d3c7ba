/*
 * Drives DloFillConfigUI, the screen where the user enters the screen diagonal, under Robolectric.
 * Each case opens the activity and waits until it has bound the data service. It then checks what
 * a click on the diagonal button stores through SharedPrefsUtil, whether the activity finishes,
 * and whether its service binding is released or kept. The last case binds the service directly to
 * show that choosing an application opens no setup screen once a diagonal has been set.
 */
package com.aldero.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;
import android.widget.Button;

import com.aldero.dataprovider.IService;
import com.aldero.dataprovider.R;
import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.host.Headset;
import com.aldero.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screen-size setup screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This application is where every check reads preferences and service connections from.
        app = Host.phone();
    }

    /**
     * Kept in a field so that a case can destroy or recreate the activity after open has returned
     * it.
     */
    private ActivityController<DloFillConfigUI> controller;

    private DloFillConfigUI open() throws InterruptedException {
        controller = Robolectric.buildActivity(DloFillConfigUI.class).setup();
        DloFillConfigUI activity = controller.get();
        // open returns only after the activity's service field is set, so every case starts with
        // the binding in place.
        Host.idleUntil(() -> null != activity.service);
        return activity;
    }

    private float storedDiagonal() {
        // -1 is the fallback when no diagonal is stored, so reading -1 means nothing was sent.
        return SharedPrefsUtil.getValue(app, ConfigKeyTag.SCREEN_DIAGONAL_LENGTH, -1f);
    }

    @Test
    public void emptyInputSendsTheComputedDiagonal() throws Exception {
        DloFillConfigUI activity = open();
        // The hint shows the diagonal the activity computed for this display. With the field left
        // empty, the click below sends that value.
        String hint = activity.diagonalEditText.getHint().toString();
        assertEquals("Screen diagonal: " + activity.defaultDiagonal + " inches", hint);
        assertTrue(Float.parseFloat(activity.defaultDiagonal) > 0);

        ((Button) activity.findViewById(R.id.screen_diagonal_btn)).performClick();

        assertEquals(Float.parseFloat(activity.defaultDiagonal), storedDiagonal(), 0f);
        // Sending finishes the activity. Destroying it then moves its single connection from bound
        // to unbound.
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void recreatingTheScreenKeepsOneBinding() throws Exception {
        open();
        // Recreating destroys the old instance and binds again from the new one, which leaves
        // exactly one bound connection.
        controller.recreate();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void typedValueIsSentAndBackIsBlocked() throws Exception {
        DloFillConfigUI activity = open();
        // The back key is consumed, so the screen cannot be left without a value.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The typed text is parsed as a float: "6.3" is stored as 6.3f, and the setup flag is set.
        activity.diagonalEditText.setText("6.3");
        ((Button) activity.findViewById(R.id.screen_diagonal_btn)).performClick();

        assertEquals(6.3f, storedDiagonal(), 0f);
        assertTrue(SharedPrefsUtil.getValue(app, ConfigKeyTag.IS_USER_SETUP, false));
    }

    @Test
    public void textThatIsNoNumberSendsNothing() throws Exception {
        DloFillConfigUI activity = open();
        // Text that does not parse stores nothing and leaves the -1 fallback, yet the activity
        // still finishes.
        activity.diagonalEditText.setText("big");
        ((Button) activity.findViewById(R.id.screen_diagonal_btn)).performClick();

        assertEquals(-1f, storedDiagonal(), 0f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceStartsSetupOnlyUntilUserSetsUp() throws Exception {
        Headset.attach(app);
        IService service = IService.Stub.asInterface(Host.bindDataService(app));
        // A diagonal set here through the service counts as user setup.
        service.setDiagonalLength(5f);
        service.setApplicationID("com.example.game");
        // Waits for the 0xca frame that follows the application choice, then checks that no
        // activity was started and no permission was granted.
        Host.idleUntil(() -> Headset.current().commands().stream().anyMatch(c -> (c[0] & 0xff) == 0xca));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(service.hasPermission());
    }
}
