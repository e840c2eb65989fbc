/*
 * A single static context shared by the whole process. setContext replaces it.
 */
package com.daldavel.wrapper;

import android.content.Context;

/**
 * Statistics part of the wrapper; it keeps the context statistics are reported with.
 */
public class WrapperStatistics
{
	private static Context	context	= null;

	public static void setContext( Context ctx )
	{
		context = ctx;
	}
}
