/*
 * Stand-in for the native library "data" (libdata.so) that com.aldero.dataprovider.HeadTracking
 * loads. The maker's library can't be had; this one frames and decodes in the format below, which
 * the headset stand-in (stubs/host/com/aldero/host/Headset.java) also speaks.
 *
 * Command frame (host -> headset), native_packageHandShakeData:
 *   0xA5, n, payload[n], sum      sum = low byte of the sum of the n payload bytes
 * Report (headset -> host), 64 bytes, zero padded:
 *   0x5A, type, n, payload[n], sum
 * Report types and payloads (integers and floats little-endian):
 *   0x01 quaternion      x, y, z, w (float32)                 -> pushQuaternion
 *   0x02 quaternion+     x, y, z, w (float32), hitCount, calibration (int32)
 *                                                             -> pushQuaternionWithExtra
 *   0x10 key             action, key code (1 byte each)       -> pushKeyEvent
 *   0x11 touch           type, action (1 byte), x, y (int16)  -> pushTouchEvent
 *   0x12 logic switch    state (1 byte)                       -> pushLogicSwitchEvent
 *   0x13 problem         code (1 byte)                        -> pushProblem
 *   0x20 IC number       the IC number bytes                  -> pushIcNumber
 *   0x21 platform info   serial, batch (int32)                -> pushPlatformVersion
 *   0x22 MCU version     version, mode (int32)                -> pushMcuVersion
 *   0x23 digest rand     32 bytes (answer to command 0xC8)
 *   0x24 rand            rand bytes
 *   0x25 digest          32 bytes
 * analyzeData decodes every whole report in the buffer, then calls pushEnd once.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

#define REPORT 64
#define HISTORY 8

static double history[HISTORY][5]; /* time, x, y, z, w */
static int history_count = 0;
static int history_next = 0;
static double predict_step = 0;

static int valid_report(const uint8_t *r, int len, int type) {
    if (len < 4 || r[0] != 0x5A || r[2] > len - 4 || (type >= 0 && r[1] != type)) {
        return 0;
    }
    uint8_t sum = 0;
    for (int i = 0; i < r[2]; i++) {
        sum += r[3 + i];
    }
    return sum == r[3 + r[2]];
}

static int32_t le32(const uint8_t *p) {
    return (int32_t) ((uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24);
}

static float lef(const uint8_t *p) {
    int32_t bits = le32(p);
    float f;
    memcpy(&f, &bits, sizeof f);
    return f;
}

static jbyteArray new_bytes(JNIEnv *env, const uint8_t *data, int len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    return out;
}

static jclass out_class(JNIEnv *env) {
    return (*env)->FindClass(env, "com/aldero/utils/OutDataInterface");
}

static void push_bytes(JNIEnv *env, jclass cls, const char *name, const uint8_t *data, int len) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "([B)V");
    jbyteArray arr = new_bytes(env, data, len);
    (*env)->CallStaticVoidMethod(env, cls, m, arr);
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT void JNICALL Java_com_aldero_dataprovider_HeadTracking_analyzeData(JNIEnv *env, jclass c, jbyteArray data, jint len) {
    jclass cls = out_class(env);
    if (cls == NULL) {
        return;
    }
    jint size = (*env)->GetArrayLength(env, data);
    if (len > size) {
        len = size;
    }
    uint8_t buf[REPORT];
    for (jint off = 0; off + 4 <= len; off += REPORT) {
        int n = len - off < REPORT ? len - off : REPORT;
        (*env)->GetByteArrayRegion(env, data, off, n, (jbyte *) buf);
        if (!valid_report(buf, n, -1)) {
            continue;
        }
        const uint8_t *p = buf + 3;
        int plen = buf[2];
        switch (buf[1]) {
        case 0x01:
            if (plen >= 16) {
                (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pushQuaternion", "(FFFF)V"),
                        lef(p), lef(p + 4), lef(p + 8), lef(p + 12));
            }
            break;
        case 0x02:
            if (plen >= 24) {
                (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pushQuaternionWithExtra", "(FFFFII)V"),
                        lef(p), lef(p + 4), lef(p + 8), lef(p + 12), le32(p + 16), le32(p + 20));
            }
            break;
        case 0x10:
            if (plen >= 2) {
                (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pushKeyEvent", "(II)V"),
                        (jint) p[0], (jint) p[1]);
            }
            break;
        case 0x11:
            if (plen >= 6) {
                (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pushTouchEvent", "(IIII)V"),
                        (jint) p[0], (jint) p[1], (jint) (int16_t) (p[2] | p[3] << 8), (jint) (int16_t) (p[4] | p[5] << 8));
            }
            break;
        case 0x12:
            if (plen >= 1) {
                (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pushLogicSwitchEvent", "(I)V"), (jint) p[0]);
            }
            break;
        case 0x13:
            if (plen >= 1) {
                (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pushProblem", "(I)V"), (jint) p[0]);
            }
            break;
        case 0x20:
            push_bytes(env, cls, "pushIcNumber", p, plen);
            break;
        case 0x21:
            if (plen >= 8) {
                push_bytes(env, cls, "pushPlatformVersion", p, plen);
            }
            break;
        case 0x22:
            if (plen >= 8) {
                push_bytes(env, cls, "pushMcuVersion", p, plen);
            }
            break;
        default:
            break;
        }
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
    }
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pushEnd", "()V"));
}

JNIEXPORT void JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1headResetPrediction(JNIEnv *env, jclass c) {
    history_count = 0;
    history_next = 0;
}

JNIEXPORT void JNICALL Java_com_aldero_dataprovider_HeadTracking_ChangePredictTimeStep(JNIEnv *env, jclass c, jdouble step) {
    predict_step = step;
}

JNIEXPORT void JNICALL Java_com_aldero_dataprovider_HeadTracking_AddQuaternion(JNIEnv *env, jclass c, jdouble t,
        jdouble x, jdouble y, jdouble z, jdouble w) {
    double *h = history[history_next];
    h[0] = t;
    h[1] = x;
    h[2] = y;
    h[3] = z;
    h[4] = w;
    history_next = (history_next + 1) % HISTORY;
    if (history_count < HISTORY) {
        history_count++;
    }
}

/* The prediction is the newest quaternion (x, y, z, w); zeros while the history is empty. */
JNIEXPORT jdoubleArray JNICALL Java_com_aldero_dataprovider_HeadTracking_GetPredictionQuaternion(JNIEnv *env, jclass c, jdouble ms) {
    double q[4] = {0, 0, 0, 0};
    if (history_count > 0) {
        memcpy(q, history[(history_next + HISTORY - 1) % HISTORY] + 1, sizeof q);
    }
    jdoubleArray out = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, out, 0, 4, q);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1packageHandShakeData(JNIEnv *env, jclass c, jbyteArray in) {
    jint n = (*env)->GetArrayLength(env, in);
    if (n > REPORT - 3) {
        n = REPORT - 3;
    }
    uint8_t frame[REPORT];
    frame[0] = 0xA5;
    frame[1] = (uint8_t) n;
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *) frame + 2);
    uint8_t sum = 0;
    for (int i = 0; i < n; i++) {
        sum += frame[2 + i];
    }
    frame[2 + n] = sum;
    return new_bytes(env, frame, n + 3);
}

static jbyteArray decompose(JNIEnv *env, jbyteArray in, int type) {
    if (in == NULL) {
        return NULL;
    }
    uint8_t buf[REPORT];
    jint n = (*env)->GetArrayLength(env, in);
    if (n > REPORT) {
        n = REPORT;
    }
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *) buf);
    if (!valid_report(buf, n, type)) {
        return NULL;
    }
    return new_bytes(env, buf + 3, buf[2]);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1decomposeResponseIcNumberData(JNIEnv *env, jclass c, jbyteArray in) {
    return decompose(env, in, 0x20);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1decomposeResponsePlatformInfoData(JNIEnv *env, jclass c, jbyteArray in) {
    return decompose(env, in, 0x21);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1decomposeResponseMcuVersionData(JNIEnv *env, jclass c, jbyteArray in) {
    return decompose(env, in, 0x22);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1decomposeResponseDigestRandData(JNIEnv *env, jclass c, jbyteArray in) {
    return decompose(env, in, 0x23);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1decomposeResponseRandData(JNIEnv *env, jclass c, jbyteArray in) {
    return decompose(env, in, 0x24);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1decomposeResponseDigestData(JNIEnv *env, jclass c, jbyteArray in) {
    return decompose(env, in, 0x25);
}

/* 32 bytes mixed from every byte of every input (FNV-1a over eight differently seeded lanes). */
static jbyteArray digest32(JNIEnv *env, jbyteArray *inputs, int count) {
    uint32_t lane[8];
    for (int l = 0; l < 8; l++) {
        lane[l] = 2166136261u ^ (uint32_t) (l * 0x9E3779B9u);
    }
    for (int k = 0; k < count; k++) {
        if (inputs[k] == NULL) {
            continue;
        }
        jint n = (*env)->GetArrayLength(env, inputs[k]);
        jbyte *bytes = (*env)->GetByteArrayElements(env, inputs[k], NULL);
        for (jint i = 0; i < n; i++) {
            for (int l = 0; l < 8; l++) {
                lane[l] = (lane[l] ^ (uint8_t) bytes[i]) * 16777619u;
                lane[l] ^= lane[(l + 1) % 8] >> 13;
            }
        }
        (*env)->ReleaseByteArrayElements(env, inputs[k], bytes, JNI_ABORT);
        for (int l = 0; l < 8; l++) {
            lane[l] = (lane[l] ^ (uint32_t) (k + 1)) * 16777619u;
        }
    }
    uint8_t out[32];
    for (int l = 0; l < 8; l++) {
        out[4 * l] = (uint8_t) lane[l];
        out[4 * l + 1] = (uint8_t) (lane[l] >> 8);
        out[4 * l + 2] = (uint8_t) (lane[l] >> 16);
        out[4 * l + 3] = (uint8_t) (lane[l] >> 24);
    }
    return new_bytes(env, out, 32);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1getRandDigest(JNIEnv *env, jclass c,
        jbyteArray aid, jbyteArray pid, jbyteArray digest, jbyteArray rand, jbyteArray sdk) {
    jbyteArray inputs[5] = {aid, pid, digest, rand, sdk};
    return digest32(env, inputs, 5);
}

JNIEXPORT jbyteArray JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1getHmacSig(JNIEnv *env, jclass c,
        jbyteArray key, jbyteArray aid, jbyteArray pid) {
    jbyteArray inputs[3] = {key, aid, pid};
    return digest32(env, inputs, 3);
}

JNIEXPORT jdouble JNICALL Java_com_aldero_dataprovider_HeadTracking_native_1getCurrentTimeMs(JNIEnv *env, jclass c) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1000000.0;
}
