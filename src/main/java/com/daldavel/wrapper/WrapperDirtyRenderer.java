/*
 * Renderer that binds itself to the given GL view in its constructor and forwards surface
 * creation, resize and drawing to the engine. Pause and resume set a flag that onDrawFrame reads,
 * change the view's state, and queue the engine's pause or resume onto the GL thread. Drawing
 * happens only on request.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the game's GL view. It draws only when asked (RENDERMODE_WHEN_DIRTY); each frame,
 * pause and resume is handed to the engine on the GL thread.
 */
public class WrapperDirtyRenderer implements GLSurfaceView.Renderer
{
	private GLSurfaceView	view;
	private Activity		activity;
	private boolean			paused	= false;

	public WrapperDirtyRenderer( GLSurfaceView view, Activity activity )
	{
		this.view = view;
		this.activity = activity;
		view.setRenderer( this );
		// Comes after setRenderer, which GLSurfaceView requires before a render mode can be set.
		// From then on, frames are drawn only on requestRender or on surface changes.
		view.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		nativeSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		nativeResize( width, height );
	}

	@Override
	public void onDrawFrame( GL10 gl )
	{
		// A frame that was already queued when onPause ran skips the engine while the flag is set.
		if ( !paused )
		{
			nativeRender();
		}
	}

	public void onPause()
	{
		// The flag is set before the view pauses, so no further engine frame is drawn from this
		// point.
		paused = true;
		view.onPause();
		// Queued so the engine's pause runs on the GL thread, in order after any work already
		// queued there.
		view.queueEvent( new Runnable() {
			public void run() {
				nativePause();
			}
		});
	}

	public void onResume()
	{
		paused = false;
		view.onResume();
		view.queueEvent( new Runnable() {
			public void run() {
				nativeResume();
			}
		});
		// In when-dirty mode nothing is drawn without a request, so this asks for the first frame
		// after a resume.
		view.requestRender();
	}

	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * Lets the engine check its pending in-app purchases, e.g. after the billing screen closed.
	 */
	public void InappPurchase()
	{
		// Queued so the engine runs the check on the GL thread, like the rest of its calls.
		view.queueEvent( new Runnable() {
			public void run() {
				nativeInappPurchase();
			}
		});
	}

	private static native void nativeSurfaceCreated();

	private static native void nativeResize( int width, int height );

	private static native void nativeRender();

	private static native void nativePause();

	private static native void nativeResume();

	private static native void nativeInappPurchase();
}
