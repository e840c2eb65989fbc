/*
 * Converts key and touch events into the engine's action codes (0 down or press, 1 up or release,
 * 2 move) and calls native code. While holdEvent is set, every call returns false and passes
 * nothing. It counts the fingers that are down and can be told to pass only the first pointer.
 */
package com.daldavel.wrapper;

import android.view.MotionEvent;

/**
 * Passes key and touch events to the engine. While events are held (the activity is paused)
 * nothing is passed.
 */
public class WrapperEventHandler
{
	private boolean	multiTouch	= true;
	private boolean	holdEvent	= false;
	/**
	 * Fingers currently down, raised on each down and lowered on each up or cancel.
	 */
	private int		pointCount	= 0;

	public void initialize( boolean isMultiTouch )
	{
		multiTouch = isMultiTouch;
	}

	public void setHoldEvent( boolean hold )
	{
		holdEvent = hold;
	}

	public boolean isHoldEvent()
	{
		return holdEvent;
	}

	/** Forgets the fingers down, so no touch stays pressed across a pause. */
	public void ResetPointCount()
	{
		pointCount = 0;
	}

	public void setShowInputControls( boolean show )
	{
		// Sets a static flag on the bridge, so it is shared by every handler.
		WrapperJinterface.IsShowInputControls = show;
	}

	public boolean getKeyDown( int keyCode )
	{
		if ( holdEvent )
		{
			return false;
		}
		nativeKey( 0, keyCode );
		return true;
	}

	public boolean getKeyUp( int keyCode )
	{
		if ( holdEvent )
		{
			return false;
		}
		nativeKey( 1, keyCode );
		return true;
	}

	/**
	 * Each pointer goes to the engine with its action (0 down, 1 up, 2 move). Without multi-touch
	 * only the first pointer is passed.
	 */
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( holdEvent )
		{
			return false;
		}
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		// Any action other than a down, up or cancel, including ACTION_MOVE, counts as a move.
		int code = 2;
		if ( action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN )
		{
			code = 0;
			pointCount++;
		}
		else if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL )
		{
			code = 1;
			// Clamped at 0, so an up without a matching down (for example after ResetPointCount)
			// never drives the count negative.
			pointCount = Math.max( 0, pointCount - 1 );
		}
		// Without multi-touch only index 0 is looked at, so a down or up on any other pointer
		// passes nothing.
		int count = multiTouch ? event.getPointerCount() : 1;
		for ( int i = 0; i < count; i++ )
		{
			// On a down or up only the pointer that changed is passed, while on a move every
			// pointer is. For example, a second finger going down at index 1 sends one call with
			// code 0 for that pointer's id.
			if ( code == 2 || i == index )
			{
				nativeTouch( code, event.getPointerId( i ), event.getX( i ), event.getY( i ) );
			}
		}
		return true;
	}

	private static native void nativeKey( int action, int keyCode );

	private static native void nativeTouch( int action, int pointerId, float x, float y );
}
