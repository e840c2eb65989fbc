/*
 * Accelerometer listener that remaps each reading from the device's axes to the screen's axes by
 * the display rotation it was built with, then passes it to the engine. A reading equal to the
 * last one passed is skipped. onResume clears the remembered reading.
 */
package com.daldavel.wrapper;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

/**
 * Hands accelerometer readings to the engine, turned from the device's axes into the screen's
 * axes for the display rotation.
 */
public class GyroManager implements SensorEventListener
{
	private int		orientation	= Configuration.ORIENTATION_PORTRAIT;
	private int		rotation	= Surface.ROTATION_0;
	/**
	 * Last reading passed, in screen axes. While it is null, the next reading is always passed.
	 */
	private float[]	last		= null;

	public GyroManager()
	{
	}

	public GyroManager( int orientation, int rotation )
	{
		this.orientation = orientation;
		this.rotation = rotation;
	}

	/** Drops the last reading, so the first one after a resume is passed even if unchanged. */
	public void onResume()
	{
		last = null;
	}

	@Override
	public void onSensorChanged( SensorEvent event )
	{
		if ( event.sensor.getType() != Sensor.TYPE_ACCELEROMETER )
		{
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float[] screen;
		// z is never changed, because only x and y turn in the screen plane. With ROTATION_90, a
		// device reading of (1, 2, 9.8) becomes (-2, 1, 9.8).
		switch ( rotation )
		{
		case Surface.ROTATION_90:
			screen = new float[] { -y, x, event.values[2] };
			break;
		case Surface.ROTATION_180:
			screen = new float[] { -x, -y, event.values[2] };
			break;
		case Surface.ROTATION_270:
			screen = new float[] { y, -x, event.values[2] };
			break;
		default:
			screen = new float[] { x, y, event.values[2] };
			break;
		}
		// Exact float comparison, so any change on any axis, however small, is passed.
		if ( last != null && last[0] == screen[0] && last[1] == screen[1] && last[2] == screen[2] )
		{
			return;
		}
		last = screen;
		nativeAccelerometer( screen[0], screen[1], screen[2] );
	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy )
	{
		// the engine only uses the readings
	}

	private static native void nativeAccelerometer( float x, float y, float z );
}
