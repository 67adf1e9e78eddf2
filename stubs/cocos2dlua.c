/* Stand-in for the cocos2d-x engine's native side (libcocos2dlua.so): it prints what Java
 * reports to Lua through GameHelper.nativeCallLuaFunc, one line a call. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_game_core_GameHelper_nativeCallLuaFunc(JNIEnv *env, jclass cls,
        jstring funcName, jint count, jstring objAddr) {
    const char *name = (*env)->GetStringUTFChars(env, funcName, NULL);
    const char *addr = (*env)->GetStringUTFChars(env, objAddr, NULL);
    printf("callLuaFunction %s %d %s\n", name, (int) count, addr);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, funcName, name);
    (*env)->ReleaseStringUTFChars(env, objAddr, addr);
}
