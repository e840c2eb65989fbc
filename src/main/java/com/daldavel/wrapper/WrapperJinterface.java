/*
 * Static JNI bridge. initialize stores the activity in a static field and hands the activity, its
 * assets, its package name and the real screen size to the engine. The public static getters read
 * the device through that activity, so they throw NullPointerException before initialize. The
 * callNative methods pass download and user-input events to the engine.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

/**
 * The bridge between Java and the native game. The engine is handed the activity at start and
 * calls its public methods back; Java reaches the engine through the callNative* methods.
 */
public class WrapperJinterface
{
	public static boolean	IsShowInputControls		= false;
	/**
	 * Static and shared by all callers. Both start as empty strings.
	 */
	public static String	userInputStringOrigin	= "";
	public static String	userInputString			= "";

	/**
	 * Static, so every instance and every static getter use the activity from the last initialize.
	 */
	private static Activity	activity	= null;

	public void initialize( Activity activity, GLSurfaceView view, WrapperDirtyRenderer renderer )
	{
		WrapperJinterface.activity = activity;
		// The real size comes from the display metrics. The engine's own drawing area comes back
		// later from GetScreenWidth and GetScreenHeight.
		nativeInitialize( activity, activity.getAssets(), activity.getPackageName(),
				GetRealScreenWidth(), GetRealScreenHeight() );
	}

	/**
	 * 1 when a Wi-Fi network is connected, otherwise 0.
	 */
	public static int GetActiveWifi()
	{
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo wifi = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		// Only the Wi-Fi network is read, so a connected mobile network still gives 0.
		return ( wifi != null && wifi.isConnected() ) ? 1 : 0;
	}

	public static int GetRealScreenWidth()
	{
		return metrics().widthPixels;
	}

	public static int GetRealScreenHeight()
	{
		return metrics().heightPixels;
	}

	/** Width of the area the game draws in, as the engine fits it into the screen. */
	public static int GetScreenWidth()
	{
		return nativeGetScreenWidth();
	}

	/** Height of the area the game draws in, as the engine fits it into the screen. */
	public static int GetScreenHeight()
	{
		return nativeGetScreenHeight();
	}

	private static DisplayMetrics metrics()
	{
		return activity.getResources().getDisplayMetrics();
	}

	public void callNativeDownloadProcess()
	{
		nativeDownloadProcess();
	}

	public void callNativeForceStopDownload()
	{
		nativeForceStopDownload();
	}

	public void callNativeDefaultUserInput()
	{
		// Sends the static userInputString, which starts empty, as the default text.
		nativeDefaultUserInput( userInputString );
	}

	public void callNativeUserInput( int cb, int handle, int event )
	{
		nativeUserInput( cb, handle, event );
	}

	private static native void nativeInitialize( Activity activity, Object assetManager, String packageName, int width, int height );

	private static native int nativeGetScreenWidth();

	private static native int nativeGetScreenHeight();

	private static native void nativeDownloadProcess();

	private static native void nativeForceStopDownload();

	private static native void nativeDefaultUserInput( String text );

	private static native void nativeUserInput( int cb, int handle, int event );
}
