/*
 * Stand-in for the native library LSSleepAnalyze (the vendor's sleep algorithm, which can't be had).
 * The sleep data is a string of two hex digits per sample (the band's activity level in one
 * interval). Each sample is classed awake, light or deep; a sleep runs from its first to its last
 * non-awake sample, and an awake stretch of an hour or more ends it. Each sleep becomes one
 * com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult; no sleep gives null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define AWAKE_LEVEL 30
#define LIGHT_LEVEL 5
#define AWAKE 0
#define LIGHT 1
#define DEEP 2

static int hexval(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static int classify(int v)
{
    return v >= AWAKE_LEVEL ? AWAKE : v >= LIGHT_LEVEL ? LIGHT : DEEP;
}

static jobject analyze(JNIEnv *env, jstring data, jlong start, jint interval)
{
    if (data == NULL || interval <= 0) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    if (s == NULL) return NULL;
    int n = (int) strlen(s) / 2;
    int *cls = malloc(sizeof(int) * (n > 0 ? n : 1));
    int count = 0;
    for (int i = 0; i < n; i++) {
        int h = hexval(s[2 * i]), l = hexval(s[2 * i + 1]);
        if (h < 0 || l < 0) break;
        cls[count++] = classify(h * 16 + l);
    }
    (*env)->ReleaseStringUTFChars(env, data, s);

    jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
    jclass resCls = (*env)->FindClass(env, "com/calrovia/lssleepanalyze_ndk/LSSleepAnalyzeResult");
    if (listCls == NULL || resCls == NULL) { free(cls); return NULL; }
    jmethodID listInit = (*env)->GetMethodID(env, listCls, "<init>", "()V");
    jmethodID listAdd = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
    jmethodID resInit = (*env)->GetMethodID(env, resCls, "<init>", "()V");
    jfieldID fSleep = (*env)->GetFieldID(env, resCls, "sleepTimeUTC", "J");
    jfieldID fGetup = (*env)->GetFieldID(env, resCls, "getupTimeUTC", "J");
    jfieldID fLight = (*env)->GetFieldID(env, resCls, "lightSleepTime", "I");
    jfieldID fAwake = (*env)->GetFieldID(env, resCls, "awakeSleepTime", "I");
    jfieldID fDeep = (*env)->GetFieldID(env, resCls, "deepSleepTime", "I");

    int gap = (3600 + interval - 1) / interval; /* samples in an hour */
    jobject list = NULL;
    int i = 0;
    while (i < count) {
        while (i < count && cls[i] == AWAKE) i++;
        if (i >= count) break;
        int first = i, last = i, awake = 0, light = 0, deep = 0, run = 0;
        for (; i < count; i++) {
            if (cls[i] == AWAKE) {
                if (++run >= gap) break;
                continue;
            }
            awake += run;
            run = 0;
            last = i;
            if (cls[i] == LIGHT) light++; else deep++;
        }
        if (list == NULL) list = (*env)->NewObject(env, listCls, listInit);
        jobject r = (*env)->NewObject(env, resCls, resInit);
        (*env)->SetLongField(env, r, fSleep, start + (jlong) first * interval);
        (*env)->SetLongField(env, r, fGetup, start + (jlong) (last + 1) * interval);
        (*env)->SetIntField(env, r, fLight, light * interval / 60);
        (*env)->SetIntField(env, r, fAwake, awake * interval / 60);
        (*env)->SetIntField(env, r, fDeep, deep * interval / 60);
        (*env)->CallBooleanMethod(env, list, listAdd, r);
        (*env)->DeleteLocalRef(env, r);
    }
    free(cls);
    return list;
}

JNIEXPORT jstring JNICALL Java_com_calrovia_lssleepanalyze_1ndk_LSSleepAnalyze_version(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, "stand-in 1.0");
}

/* sleepAnalyze(data, startUtc, intervalSeconds, devicePlatform), as PedometerDataManager calls it */
JNIEXPORT jobject JNICALL Java_com_calrovia_lssleepanalyze_1ndk_LSSleepAnalyze_sleepAnalyze__Ljava_lang_String_2JII(
        JNIEnv *env, jclass c, jstring data, jlong start, jint interval, jint platform)
{
    return analyze(env, data, start, interval);
}

/* sleepAnalyze(data, accuracy, intervalSeconds, startTime, initialQuality) */
JNIEXPORT jobject JNICALL Java_com_calrovia_lssleepanalyze_1ndk_LSSleepAnalyze_sleepAnalyze__Ljava_lang_String_2JIJJ(
        JNIEnv *env, jclass c, jstring data, jlong accuracy, jint interval, jlong start, jlong quality)
{
    return analyze(env, data, start, interval);
}
