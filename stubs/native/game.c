/*
 * Stand-in for the game's native library (the C++ game is not part of this project): the two
 * natives that AppActivity declares, each logging what it received through android.util.Log.
 */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"),
                                (*env)->NewStringUTF(env, text));
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    log_line(env, "native library loaded");
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_buyOver(JNIEnv *env, jclass cls, jint index) {
    char text[32];
    snprintf(text, sizeof text, "buyOver %d", index);
    log_line(env, text);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_finishVideo(JNIEnv *env, jclass cls) {
    log_line(env, "finishVideo");
}
