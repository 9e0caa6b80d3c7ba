package com.aldero.dataprovider;

/**
 * Every method is a JNI call into the "data" library, which is loaded once when this class
 * initializes.
 */
public class HeadTracking {
    public static native void analyzeData(byte[] bArr, int i);

    public static native void native_headResetPrediction();

    public static native void ChangePredictTimeStep(double d);

    public static native double[] GetPredictionQuaternion(double d);

    public static native void AddQuaternion(double d, double d2, double d3, double d4, double d5);

    public static native byte[] native_packageHandShakeData(byte[] bArr);

    public static native byte[] native_decomposeResponseRandData(byte[] bArr);

    public static native byte[] native_getRandDigest(byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4, byte[] bArr5);

    public static native byte[] native_getHmacSig(byte[] bArr, byte[] bArr2, byte[] bArr3);

    public static native byte[] native_decomposeResponsePlatformInfoData(byte[] bArr);

    public static native byte[] native_decomposeResponseIcNumberData(byte[] bArr);

    public static native byte[] native_decomposeResponseMcuVersionData(byte[] bArr);

    public static native byte[] native_decomposeResponseDigestRandData(byte[] bArr);

    public static native byte[] native_decomposeResponseDigestData(byte[] bArr);

    public static native double native_getCurrentTimeMs();

    static {
        // If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize, so no method here is usable.
        System.loadLibrary("data");
    }
}
