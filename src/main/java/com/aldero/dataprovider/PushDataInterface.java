package com.aldero.dataprovider;

/**
 * Callbacks that deliver device data to the service. OtgService implements every method, and its
 * version parsers expect little-endian 4-byte words.
 */
public interface PushDataInterface {
    /**
     * 四元数修正值
     */
    void pushQuaternion(float qx, float qy, float qz, float qw);

    /**
     * 原始数据
     */
    void pushOriginData(float ax, float ay, float az, float gx, float gy, float gz, float qx, float qy, float qz);

    /**
     * 硬件icNumber
     *
     * @param data 字节数据
     */
    void pushIcNumber(byte[] data);

    /**
     * 硬件版本
     *
     * @param data 字节数据
     */
    void pushPlatformVersion(byte[] data);

    /**
     * 硬件MCU版本
     *
     * @param data 字节数据
     */
    void pushMcuVersion(byte[] data);

    /**
     * 一帧数据接收完毕
     */
    void pushEnd();

    /**
     * push按键事件
     *
     * @param event 事件状态，分为down和up事件
     * @param key   key值
     */
    void pushKeyEvent(int event, int key);

    /**
     * Corrected quaternion with two extra values. OtgService ignores the hit count and stores the
     * calibration value for queries.
     */
    void pushQuaternionWithExtra(float qx, float qy, float qz, float qw,int hitCount,int calibration);

    /**
     * 逻辑交互
     *
     * @param data 逻辑数据
     */
    void pushLogicSwitchEvent(int data);

    /**
     * 异常状态反馈
     *
     * @param problem 状态码
     */
    void pushProblem(int problem);

    /**
     * 手势事件
     *
     * @param event  事件
     * @param action 手势
     * @param x      x坐标
     * @param y      y坐标
     */
    void pushTouchEvent(int event, int action, int x, int y);
}
