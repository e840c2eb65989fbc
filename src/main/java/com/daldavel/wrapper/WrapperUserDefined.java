/*
 * Stores the activity passed to setActivity. A later call replaces it.
 */
package com.daldavel.wrapper;

import android.app.Activity;

/**
 * Hook for game-specific code; it keeps the game activity.
 */
public class WrapperUserDefined
{
	private Activity	activity	= null;

	public void setActivity( Activity activity )
	{
		this.activity = activity;
	}
}
