/*
 * Feeds replies directly to UpdateKeyCallBack and UpdateAuthCallBack and checks that none of them
 * writes to preferences. Both callbacks work on a DataNetLoad built around a freshly created
 * OtgService, and the assertions read that service's preferences.
 */
package com.aldero.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.aldero.dataprovider.OtgService;
import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The refusal and error paths of both key-server callbacks. */
@RunWith(RobolectricTestRunner.class)
public class KeyServerCallbackTest {
    private OtgService service;
    private DataNetLoad load;

    @Before
    public void setUp() {
        service = Robolectric.buildService(OtgService.class).create().get();
        load = new DataNetLoad(service);
    }

    @Test
    public void refusedOrBrokenKeyReplyStoresNothing() throws Exception {
        // Four answers are tried: a well-formed reply built with first argument 0 and carrying
        // result 1, text that is not JSON, an empty string, and null.
        for (String answer : new String[] {StandInServer.reply(0, "{\"result\":1,\"ver\":\"v\",\"code\":\"0a\"}"), "not json", "", null}) {
            // The flag is set again before each answer, so the assertion shows that every path
            // clears it, including the failing ones.
            load.keyUpdating = true;
            new UpdateKeyCallBack(load).onRequestComplete(answer);
            assertFalse(load.keyUpdating);
        }
        // Neither key slot was written, so both lookups fall back to the empty default.
        assertEquals("", SharedPrefsUtil.getValue(service, "va_key", ""));
        assertEquals("", SharedPrefsUtil.getValue(service, "ka_key", ""));
    }

    @Test
    public void refusedOrOtherAuthReplyStoresNothing() throws Exception {
        // An application ID is set so that the auth replies have one to be stored against.
        service.permissionObtain.setaID("com.example.game");
        // Three replies are tried: first argument 0 with result 2, first argument 1 with result 0,
        // and raw JSON not built by StandInServer.reply.
        new UpdateAuthCallBack(load).onRequestComplete(StandInServer.reply(0, "{\"result\":2,\"sigH\":\"0a\"}"));
        new UpdateAuthCallBack(load).onRequestComplete(StandInServer.reply(1, "{\"result\":0,\"sigH\":\"0a\"}"));
        new UpdateAuthCallBack(load).onRequestComplete("{\"type\":0,\"data\":\"zz\"}");

        // No preference at all is expected afterwards, so getAllKeys is asserted null.
        assertNull(SharedPrefsUtil.getAllKeys(service));
    }
}
