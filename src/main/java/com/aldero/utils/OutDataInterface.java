/*
 * Forwards sensor data, quaternions, input events and device information to the single
 * PushDataInterface delegate held in a static field. Each push method checks that field for null
 * first, so calls made before setPushDataInterface, or after it is given null, are dropped
 * silently. Setting a delegate replaces the previous one rather than adding to it, and all
 * arguments pass through unchanged.
 */
package com.aldero.utils;

import com.aldero.dataprovider.PushDataInterface;

public class OutDataInterface {

    private static PushDataInterface pushDelegate = null;

    public static void setPushDataInterface(PushDataInterface delegate){
        pushDelegate = delegate;
    }

    /**
     * Raw accelerometer, gyroscope and magnetometer axes in x, y, z order, which must match the
     * delegate's parameter order.
     */
    public static void pushOriginData(float accX, float accY, float accZ, float gyroX, float gyroY, float gyroZ, float magX, float magY, float magZ){
        if (pushDelegate != null){
            pushDelegate.pushOriginData(accX, accY, accZ, gyroX, gyroY, gyroZ, magX, magY, magZ);
        }
    }

    public static void pushQuaternion(float q0, float q1, float q2, float q3){
        if (pushDelegate != null){
            pushDelegate.pushQuaternion(q0, q1, q2, q3);
        }
    }

    /**
     * hitCount and calibration are passed alongside the quaternion without interpretation here.
     */
    public static void pushQuaternionWithExtra(float q0, float q1, float q2, float q3, int hitCount, int calibration){
        if (pushDelegate != null){
            pushDelegate.pushQuaternionWithExtra(q0, q1, q2, q3, hitCount, calibration);
        }
    }

    public static void pushEnd(){
        if (pushDelegate != null){
            pushDelegate.pushEnd();
        }
    }

    public static void pushKeyEvent(int action, int keyCode) {
        if (pushDelegate != null){
            pushDelegate.pushKeyEvent(action, keyCode);
        }
    }

    /**
     * Forwards type, action and coordinates in the same order they arrive.
     */
    public static void pushTouchEvent(int type, int action, int x, int y) {
        if (pushDelegate != null){
            pushDelegate.pushTouchEvent(type, action, x, y);
        }
    }

    public static void pushLogicSwitchEvent(int state) {
        if (pushDelegate != null){
            pushDelegate.pushLogicSwitchEvent(state);
        }
    }

    /**
     * No copy is made here, so the delegate receives the caller's array itself, and later changes
     * to it are visible through that reference.
     */
    public static void pushIcNumber(byte[] icNumber) {
        if (pushDelegate != null){
            pushDelegate.pushIcNumber(icNumber);
        }
    }

    public static void pushProblem(int problem) {
        if (pushDelegate != null){
            pushDelegate.pushProblem(problem);
        }
    }

    public static void pushMcuVersion(byte[] mcuVersion) {
        if (pushDelegate != null){
            pushDelegate.pushMcuVersion(mcuVersion);
        }
    }

    public static void pushPlatformVersion(byte[] platformVersion) {
        if (pushDelegate != null){
            pushDelegate.pushPlatformVersion(platformVersion);
        }
    }
}
