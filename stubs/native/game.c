/*
 * Stand-in for the native game engine (libgame.so). The real engine can't be had here. This one
 * keeps what Java hands it, prints every call it gets, and does the engine's part plainly: it fits
 * a 480x800 game into the screen it was given, shows the download view when asked to download
 * and hides it when the download is stopped, and closes the input bar when it gets the text.
 * What it printed since the last look can be read back through EngineRecord.take(), so a test
 * can see what the engine was told.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <string.h>
#include <pthread.h>

#define APP(name)     Java_com_daldavel_monkeybattle_normal_freefull_qq_cn_android_common_MainActivity_##name
#define WRAPPER(name) Java_com_daldavel_wrapper_##name

static const int GAME_WIDTH = 480, GAME_HEIGHT = 800;

static jobject activity = NULL;
static int screen_width = 0, screen_height = 0;

static char record[16384];
static size_t record_len = 0;
static pthread_mutex_t record_lock = PTHREAD_MUTEX_INITIALIZER;

static void say(const char *fmt, ...)
{
	char line[512];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	fprintf(stderr, "[engine] %s\n", line);
	fflush(stderr);
	pthread_mutex_lock(&record_lock);
	size_t n = strlen(line);
	if (record_len + n + 2 > sizeof record)
		record_len = 0;
	memcpy(record + record_len, line, n);
	record[record_len + n] = '\n';
	record_len += n + 1;
	record[record_len] = 0;
	pthread_mutex_unlock(&record_lock);
}

JNIEXPORT jstring JNICALL WRAPPER(EngineRecord_take)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&record_lock);
	record[record_len] = 0;
	jstring lines = (*env)->NewStringUTF(env, record);
	record_len = 0;
	pthread_mutex_unlock(&record_lock);
	return lines;
}

/* calls a void method of the game activity */
static void call(JNIEnv *env, const char *name, const char *sig, ...)
{
	if (activity == NULL)
		return;
	jclass cls = (*env)->GetObjectClass(env, activity);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	if (m == NULL)
		return;
	va_list ap;
	va_start(ap, sig);
	(*env)->CallVoidMethodV(env, activity, m, ap);
	va_end(ap);
}

/* the game keeps its 480x800 shape and is scaled to fit the screen */
static int fitted(int want_width)
{
	if (screen_width <= 0 || screen_height <= 0)
		return want_width ? GAME_WIDTH : GAME_HEIGHT;
	if ((long)screen_width * GAME_HEIGHT <= (long)screen_height * GAME_WIDTH)
		return want_width ? screen_width : screen_width * GAME_HEIGHT / GAME_WIDTH;
	return want_width ? screen_height * GAME_WIDTH / GAME_HEIGHT : screen_height;
}

JNIEXPORT void JNICALL WRAPPER(WrapperJinterface_nativeInitialize)(JNIEnv *env, jclass cls, jobject act, jobject assets, jstring pkg, jint w, jint h)
{
	if (activity != NULL)
		(*env)->DeleteGlobalRef(env, activity);
	activity = (*env)->NewGlobalRef(env, act);
	screen_width = w;
	screen_height = h;
	const char *p = (*env)->GetStringUTFChars(env, pkg, NULL);
	say("initialize: package %s, screen %dx%d, assets %s", p, w, h, assets != NULL ? "handed over" : "missing");
	(*env)->ReleaseStringUTFChars(env, pkg, p);
}

JNIEXPORT jint JNICALL WRAPPER(WrapperJinterface_nativeGetScreenWidth)(JNIEnv *env, jclass cls) { return fitted(1); }

JNIEXPORT jint JNICALL WRAPPER(WrapperJinterface_nativeGetScreenHeight)(JNIEnv *env, jclass cls) { return fitted(0); }

JNIEXPORT void JNICALL WRAPPER(WrapperJinterface_nativeDownloadProcess)(JNIEnv *env, jclass cls)
{
	say("download: started");
	call(env, "initializeDownloadView", "()V");
	call(env, "InitializeExitButton", "()V");
	jstring text = (*env)->NewStringUTF(env, "Downloading additional resources...");
	call(env, "InitializeProgressStatus", "(Ljava/lang/String;)V", text);
	call(env, "showDownloadView", "(Z)V", JNI_TRUE);
}

JNIEXPORT void JNICALL WRAPPER(WrapperJinterface_nativeForceStopDownload)(JNIEnv *env, jclass cls)
{
	say("download: stopped by the user");
	call(env, "showDownloadView", "(Z)V", JNI_FALSE);
}

JNIEXPORT void JNICALL WRAPPER(WrapperJinterface_nativeDefaultUserInput)(JNIEnv *env, jclass cls, jstring text)
{
	const char *t = text != NULL ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	say("default input: \"%s\"", t != NULL ? t : "");
	if (t != NULL)
		(*env)->ReleaseStringUTFChars(env, text, t);
	call(env, "showInputControls", "(Z)V", JNI_FALSE);
}

JNIEXPORT void JNICALL WRAPPER(WrapperJinterface_nativeUserInput)(JNIEnv *env, jclass cls, jint cb, jint handle, jint event)
{
	static const char *events[] = { "focus gained", "focus lost", "text changed" };
	say("text input %d (callback %d): %s", handle, cb, event >= 0 && event <= 2 ? events[event] : "unknown event");
}

JNIEXPORT void JNICALL WRAPPER(WrapperDirtyRenderer_nativeSurfaceCreated)(JNIEnv *env, jclass cls) { say("surface created"); }

JNIEXPORT void JNICALL WRAPPER(WrapperDirtyRenderer_nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) { say("surface %dx%d", w, h); }

JNIEXPORT void JNICALL WRAPPER(WrapperDirtyRenderer_nativeRender)(JNIEnv *env, jclass cls) { }

JNIEXPORT void JNICALL WRAPPER(WrapperDirtyRenderer_nativePause)(JNIEnv *env, jclass cls) { say("paused"); }

JNIEXPORT void JNICALL WRAPPER(WrapperDirtyRenderer_nativeResume)(JNIEnv *env, jclass cls) { say("resumed"); }

JNIEXPORT void JNICALL WRAPPER(WrapperDirtyRenderer_nativeInappPurchase)(JNIEnv *env, jclass cls) { say("checking in-app purchases"); }

JNIEXPORT void JNICALL WRAPPER(WrapperEventHandler_nativeKey)(JNIEnv *env, jclass cls, jint action, jint code)
{
	say("key %d %s", code, action == 0 ? "down" : "up");
}

JNIEXPORT void JNICALL WRAPPER(WrapperEventHandler_nativeTouch)(JNIEnv *env, jclass cls, jint action, jint id, jfloat x, jfloat y)
{
	static const char *actions[] = { "down", "up", "move" };
	say("touch %d %s at %.0f,%.0f", id, action >= 0 && action <= 2 ? actions[action] : "?", x, y);
}

JNIEXPORT void JNICALL WRAPPER(GyroManager_nativeAccelerometer)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	say("accelerometer %.2f %.2f %.2f", x, y, z);
}

JNIEXPORT void JNICALL WRAPPER(SoundManager_nativeStopAll)(JNIEnv *env, jclass cls, jboolean release)
{
	say("all sounds stopped%s", release ? " and released" : "");
}

JNIEXPORT void JNICALL WRAPPER(module_ModuleManager_nativeModuleEvent)(JNIEnv *env, jclass cls, jstring name, jint a, jint b)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	say("modules: %s (%d, %d)", n, a, b);
	(*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_nativeHubInitialize(JNIEnv *env, jclass cls, jobject act)
{
	say("hub initialized");
}

JNIEXPORT void JNICALL APP(QQLoginSuccess)(JNIEnv *env, jclass cls) { say("QQ login succeeded"); }

JNIEXPORT void JNICALL APP(QQBuyItemsSuccess)(JNIEnv *env, jclass cls) { say("items bought"); }

JNIEXPORT void JNICALL APP(CreatWaitTime)(JNIEnv *env, jclass cls) { say("wait time created"); }

JNIEXPORT void JNICALL APP(WaitEightMin)(JNIEnv *env, jclass cls) { say("waiting eight minutes"); }

JNIEXPORT void JNICALL APP(SMSBillingIapCB)(JNIEnv *env, jobject self, jint item) { say("SMS purchase paid: item %d", item); }
