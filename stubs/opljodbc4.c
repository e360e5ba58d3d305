/* Stand-in for the native driver library: hands out connection handles, talks to no database. */
#include <jni.h>

static char open_h[256];

static jint drv_error(JNIEnv *env, const char *msg) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "openlink/jdbc4/DRVException"), msg);
    return 0;
}

JNIEXPORT jint JNICALL Java_openlink_jdbc4_CApi_dbsv_1connect(JNIEnv *env, jobject self, jstring svt, jstring db,
        jstring opts, jstring ssl, jstring uid, jstring pwd, jboolean readonly, jstring appln) {
    int h = 1;
    if ((*env)->GetStringLength(env, uid) == 0)
        return drv_error(env, "Login failed: no user name");
    while (h < 255 && open_h[h])
        h++;
    if (open_h[h])
        return drv_error(env, "Too many connections");
    open_h[h] = 1;
    return h;
}

JNIEXPORT void JNICALL Java_openlink_jdbc4_CApi_dbsv_1endconnect(JNIEnv *env, jobject self, jint h) {
    if (h < 1 || h > 255 || !open_h[h])
        drv_error(env, "Connection handle not open");
    else
        open_h[h] = 0;
}
