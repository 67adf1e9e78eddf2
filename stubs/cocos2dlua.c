/* Stand-in for the cocos2d-x engine's native side (libcocos2dlua.so): it prints what Java
 * reports to Lua through GameHelper.nativeCallLuaFunc, one line a call. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_game_core_GameHelper_nativeCallLuaFunc(JNIEnv *env, jclass cls,
        jstring typeName, jint index, jstring dataName) {
    const char *name = (*env)->GetStringUTFChars(env, typeName, NULL);
    const char *data = (*env)->GetStringUTFChars(env, dataName, NULL);
    printf("callLuaFunction %s %d %s\n", name, (int) index, data);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, typeName, name);
    (*env)->ReleaseStringUTFChars(env, dataName, data);
}
