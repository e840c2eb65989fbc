/*
 * Static holder of the hub app id, which starts null, and the bridge that passes an activity to
 * the engine's native hub start.
 */
package com.daldavel.hub.activity;

import android.app.Activity;

/**
 * Constants of the DaldaVel hub and its start in the engine.
 */
public class HubConstant
{
	public static String	APPID	= null;

	/** Hands the activity to the hub part of the engine. */
	public static void HubInitializeJNI( Activity activity )
	{
		nativeHubInitialize( activity );
	}

	private static native void nativeHubInitialize( Activity activity );
}
