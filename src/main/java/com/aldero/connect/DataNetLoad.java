package com.aldero.connect;

import android.net.Uri;

import com.aldero.dataprovider.OtgService;
import com.aldero.handshake.PermissionObtain;
import com.aldero.utils.ConfigUtil;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to the key server. Its replies carry their data as hex text of AES-encrypted JSON, with
 * the key given beside the server's address in the domain properties.
 */
public class DataNetLoad {
    private static final Properties properties = ConfigUtil.getDomainProperties();

    final PermissionObtain permissionObtain;
    volatile boolean keyUpdating = false;

    public DataNetLoad(OtgService service) {
        this.permissionObtain = service.permissionObtain;
    }

    /**
     * Asks for the current key pair (va, ka). Only one request runs at a time.
     */
    public void updateKey() {
        synchronized (this) {
            if (keyUpdating) {
                return;
            }
            keyUpdating = true;
        }

        String params = "pID=" + Uri.encode(permissionObtain.getpID()) + "&vS=" + Uri.encode(permissionObtain.getvS());
        HttpUtils.doPostAsyn(properties.getProperty("KEY_SERVER_URL") + "/key", params, new UpdateKeyCallBack(this));
    }

    /**
     * Asks for the current app's digest for a dependency's mac.
     */
    public void updateAuth(String mac) {
        String params = "aID=" + Uri.encode(permissionObtain.getaID()) + "&pID=" + Uri.encode(permissionObtain.getpID())
                + "&mac=" + Uri.encode(mac);
        HttpUtils.doPostAsyn(properties.getProperty("KEY_SERVER_URL") + "/auth", params, new UpdateAuthCallBack(this));
    }

    /**
     * Two hex digits per byte; null for null or odd-length text.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (null == hex || 0 != hex.length() % 2) {
            return null;
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String decrypt(byte[] data) throws Exception {
        byte[] key = properties.getProperty("KEY_SERVER_AES_KEY").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
