/*
 * Thin bridge to the engine's sound system. StopAll passes its release flag straight to native
 * code, and setActivity stores the activity the player is tied to.
 */
package com.daldavel.wrapper;

import android.app.Activity;

/**
 * The game's sound player. The engine plays its sounds; this stops them all when the game ends.
 */
public class SoundManager
{
	private Activity	activity	= null;

	public void setActivity( Activity activity )
	{
		this.activity = activity;
	}

	/**
	 * @param release true also frees the loaded sounds
	 */
	public void StopAll( boolean release )
	{
		nativeStopAll( release );
	}

	private static native void nativeStopAll( boolean release );
}
