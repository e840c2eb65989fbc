/*
 * Turns every lifecycle call into one native event: a name plus two integers, which are 0 for most
 * events. load stores the activity and view and sends the exit-if-cracked flag. destroy sends a
 * last event and drops both references.
 */
package com.daldavel.wrapper.module;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * Passes the activity's lifecycle to the engine's modules.
 */
public class ModuleManager
{
	private boolean			exitAppIfCracked	= false;
	private Activity		activity			= null;
	private GLSurfaceView	view				= null;

	public void setExitAppIfCracked( boolean exit )
	{
		exitAppIfCracked = exit;
	}

	public void load( Activity activity, GLSurfaceView view )
	{
		this.activity = activity;
		this.view = view;
		// The flag has to be set before load, because load is when it is sent, as 1 or 0.
		event( "load", exitAppIfCracked ? 1 : 0, 0 );
	}

	public void onActivityCreated()		{ event( "created", 0, 0 ); }

	public void onActivityStarted()		{ event( "started", 0, 0 ); }

	public void onActivityResumed()		{ event( "resumed", 0, 0 ); }

	public void onActivityPaused()		{ event( "paused", 0, 0 ); }

	public void onActivityStopped()		{ event( "stopped", 0, 0 ); }

	public void onActivityRestarted()	{ event( "restarted", 0, 0 ); }

	public void onActivityDestroyed()	{ event( "destroyed", 0, 0 ); }

	public void onWindowFocusChanged( boolean hasFocus )
	{
		event( "focus", hasFocus ? 1 : 0, 0 );
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only the request and result codes reach the engine. The Intent is not passed on.
		event( "result", requestCode, resultCode );
	}

	public void onNewIntent( Intent intent )
	{
		// The name carries the intent's action, for example action X gives "intent:X". A null
		// action gives "intent:null".
		event( "intent:" + intent.getAction(), 0, 0 );
	}

	/** Lets the modules go; nothing is passed after this. */
	public void destroy()
	{
		event( "destroy", 0, 0 );
		activity = null;
		view = null;
	}

	private void event( String name, int arg1, int arg2 )
	{
		nativeModuleEvent( name, arg1, arg2 );
	}

	private static native void nativeModuleEvent( String name, int arg1, int arg2 );
}
