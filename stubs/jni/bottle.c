/* Stand-in for the native library "bottle" behind SafeManager.encrypt() and encrypt2(). */
/*
 * Returns the stand-in server's own keys, never the product's. They come from the properties
 * file named by the Java system property "bottle.keys", which the stand-in server reads too:
 *   encrypt=<sign key>
 *   encrypt2=<16-character AES key>
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring key(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "bottle.keys"));
    jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (prop == NULL) {
        (*env)->ThrowNew(env, error, "system property bottle.keys is not set");
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, prop, NULL);
    FILE *file = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, prop, path);
    if (file == NULL) {
        (*env)->ThrowNew(env, error, "cannot read the file named by bottle.keys");
        return NULL;
    }
    char line[512];
    size_t len = strlen(name);
    jstring value = NULL;
    while (value == NULL && fgets(line, sizeof line, file) != NULL) {
        if (strncmp(line, name, len) == 0 && line[len] == '=') {
            line[strcspn(line, "\r\n")] = '\0';
            value = (*env)->NewStringUTF(env, line + len + 1);
        }
    }
    fclose(file);
    if (value == NULL) {
        (*env)->ThrowNew(env, error, name);
    }
    return value;
}

JNIEXPORT jstring JNICALL Java_com_elmetec_manager_SafeManager_encrypt(JNIEnv *env, jclass cls) {
    return key(env, "encrypt");
}

JNIEXPORT jstring JNICALL Java_com_elmetec_manager_SafeManager_encrypt2(JNIEnv *env, jclass cls) {
    return key(env, "encrypt2");
}
