package com.aldero.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {

    @Test
    public void clientReachesServiceThroughProxy() throws Exception {
        OtgService service = Robolectric.buildService(OtgService.class).create().get();
        IService client = IService.Stub.asInterface(new RemoteBinder(service.onBind(new Intent())));

        assertTrue(client instanceof ServiceProxy);
        assertEquals(service.permissionObtain.getvS(), client.getvS());
        assertEquals("", client.getData("calibration_key"));
    }
}
