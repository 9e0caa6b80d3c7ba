package com.aldero.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.aldero.dataprovider.OtgService;
import com.aldero.handshake.SharedPrefsUtil;
import com.aldero.utils.ConfigUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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

    /** A reply as the key server sends it: data is hex text of the AES-encrypted JSON. */
    private static String reply(int type, String data) throws Exception {
        byte[] key = ConfigUtil.getDomainProperties().getProperty("KEY_SERVER_AES_KEY").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return new JSONObject().put("type", type).put("data", hex).toString();
    }

    @Test
    public void refusedOrBrokenKeyReplyStoresNothing() throws Exception {
        for (String answer : new String[] {reply(0, "{\"result\":1,\"ver\":\"v\",\"code\":\"0a\"}"), "not json", "", null}) {
            load.keyUpdating = true;
            new UpdateKeyCallBack(load).onRequestComplete(answer);
            assertFalse(load.keyUpdating);
        }
        assertEquals("", SharedPrefsUtil.getValue(service, "va_key", ""));
        assertEquals("", SharedPrefsUtil.getValue(service, "ka_key", ""));
    }

    @Test
    public void refusedOrOtherAuthReplyStoresNothing() throws Exception {
        service.permissionObtain.setaID("com.example.game");
        new UpdateAuthCallBack(load).onRequestComplete(reply(0, "{\"result\":2,\"sigH\":\"0a\"}"));
        new UpdateAuthCallBack(load).onRequestComplete(reply(1, "{\"result\":0,\"sigH\":\"0a\"}"));
        new UpdateAuthCallBack(load).onRequestComplete("{\"type\":0,\"data\":\"zz\"}");

        assertNull(SharedPrefsUtil.getAllKeys(service));
    }

    @Test
    public void hexTextBecomesBytes() {
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, DataNetLoad.hexStringToBytes("0aff"));
        assertNull(DataNetLoad.hexStringToBytes("abc"));
        assertNull(DataNetLoad.hexStringToBytes(null));
    }
}
