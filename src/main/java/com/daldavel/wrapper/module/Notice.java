/*
 * Keeps the activity and GL view given at construction. Both are fixed after that.
 */
package com.daldavel.wrapper.module;

import android.app.Activity;
import android.opengl.GLSurfaceView;

/**
 * Notice module of the game view; it keeps the activity and the view notices are shown over.
 */
public class Notice
{
	private Activity		activity;
	private GLSurfaceView	view;

	public Notice( Activity activity, GLSurfaceView view )
	{
		this.activity = activity;
		this.view = view;
	}
}
