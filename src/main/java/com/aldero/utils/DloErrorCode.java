/*
 * Distinct integer codes 1 to 4 naming sensor and authentication error kinds.
 */
package com.aldero.utils;

public class DloErrorCode {
    public static final int ERROR_GEOMAGNETIC = 0x01;
    public static final int ERROR_GRAVITY = 0x02;
    public static final int ERROR_ANGULAR = 0x03;
    public static final int ERROR_AUTHENTICATION = 0x04;
}
