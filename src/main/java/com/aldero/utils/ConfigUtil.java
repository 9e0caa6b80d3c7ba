/*
 * Loads domain.properties lazily, once, into one shared Properties object; the lock keeps
 * concurrent first calls from loading twice. After an IOException the partly loaded object stays
 * cached and is not reloaded.
 */
package com.aldero.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads domain.properties, shipped with the code: IS_DEBUG_MODE and the server addresses.
 */
public class ConfigUtil {
    private static Properties properties = null;

    public static synchronized Properties getDomainProperties() {
        if (null == properties) {
            properties = new Properties();
            try (InputStream in = ConfigUtil.class.getResourceAsStream("/domain.properties")) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }
}
