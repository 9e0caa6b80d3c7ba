/*
 * Checks the overlay notice through its lifecycle. Binding the data service adds exactly one
 * notice view to the window manager, hidden at first. A show broadcast with flag 1 makes it
 * visible, and its sure button or flag 0 hides it. A second broadcast stores the USB detect mode
 * in preferences. Destroying the service removes the notice and leaves it hidden on later
 * broadcasts.
 */
package com.aldero.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The service lifecycle and the auth notice, and the service's broadcast receiver. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLifecycleTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
    }

    /**
     * Sending only queues the broadcast; one pass of the main looper, with a condition that always
     * holds, delivers it before the caller checks visibility.
     */
    private void showNotice(int show) throws InterruptedException {
        app.sendBroadcast(new Intent("dlo.update.ui.action").putExtra("dlo.update.ui.key", show));
        Host.idleUntil(() -> true);
    }

    @Test
    public void boundServiceAddsHiddenNoticeThatItsButtonHides() throws Exception {
        // The binder the service hands back is an OtgServiceStub whose service field leads to the
        // running OtgService, which gives the test its notice view.
        OtgService otg = ((OtgServiceStub) Host.bindDataService(app)).service;
        View notice = otg.noticeLayout;
        // The only view in the shadow window manager is the notice the service added when it was
        // created.
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
        assertEquals(View.GONE, notice.getVisibility());

        showNotice(1);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.findViewById(R.id.sure_button).performClick();
        assertEquals(View.GONE, notice.getVisibility());
        // Showing and then sending flag 0 proves 0 hides the notice even right after a show.
        showNotice(1);
        showNotice(0);
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void receiverStoresUsbDetectMode() throws Exception {
        Host.bindDataService(app);
        app.sendBroadcast(new Intent("com.aldero.usb.mode.action").putExtra("usb_detect_mode", 2));
        // The receiver may run after the send returns, so the test polls until the stored mode
        // reads 2, with 0 as the default while it is absent.
        Host.idleUntil(() -> 2 == SharedPrefsUtil.getValue(app, "usb_detect_mode", 0));
    }

    @Test
    public void destroyedServiceRemovesNoticeAndStopsListening() throws Exception {
        // Creating the service without binding still builds the notice, so destroy has a view to
        // remove.
        ServiceController<OtgService> controller = Robolectric.buildService(OtgService.class).create();
        View notice = controller.get().noticeLayout;
        controller.destroy();

        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
        // After destroy the show broadcast no longer reaches the notice, which stays GONE.
        showNotice(1);
        assertEquals(View.GONE, notice.getVisibility());
    }
}
