/*
 * Holds the activity passed at construction. No other behaviour is defined here.
 */
package com.daldavel.wrapper;

import android.app.Activity;

/**
 * Copy protection part of the wrapper. It keeps the activity it protects; the game starts no
 * check through it.
 */
public class WrapperProtection
{
	private Activity	activity;

	public WrapperProtection( Activity activity )
	{
		this.activity = activity;
	}
}
