/*
 * Declares the native methods of the "data" library as static calls. The library loads when the
 * class first initialises, so if it cannot be found, that first use throws and no method here can
 * run.
 */
package com.aldero.dataprovider;

public class HeadTracking {
    /**
     * length gives how many leading bytes of report are valid; both USB readers pass their last
     * read count.
     */
    public static native void analyzeData(byte[] report, int length);

    public static native void native_headResetPrediction();

    public static native void ChangePredictTimeStep(double step);

    public static native double[] GetPredictionQuaternion(double predictTimeMs);

    public static native void AddQuaternion(double timeMs, double x, double y, double z, double w);

    public static native byte[] native_packageHandShakeData(byte[] bArr);

    public static native byte[] native_decomposeResponseRandData(byte[] bArr);

    public static native byte[] native_getRandDigest(byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4, byte[] bArr5);

    public static native byte[] native_getHmacSig(byte[] bArr, byte[] bArr2, byte[] bArr3);

    public static native byte[] native_decomposeResponsePlatformInfoData(byte[] response);

    public static native byte[] native_decomposeResponseIcNumberData(byte[] response);

    public static native byte[] native_decomposeResponseMcuVersionData(byte[] response);

    public static native byte[] native_decomposeResponseDigestRandData(byte[] bArr);

    public static native byte[] native_decomposeResponseDigestData(byte[] bArr);

    public static native double native_getCurrentTimeMs();

    static {
        // Runs once, when the class is first used, before any native method can be called.
        System.loadLibrary("data");
    }
}
