/*
 * Abstract base for the game activity. It creates and holds one of each wrapper helper (data,
 * event handler, JNI bridge, user hook, modules, sound), plus the per-handle state of the text
 * inputs the engine creates. wrapperView, wrapperRenderer, wrapperProtection, wrapperNotice and
 * the sensor and audio fields start null and are not set here. Touches reach the engine through
 * wrapperEventHandler before the platform's default handling.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldavel.wrapper.module.ModuleManager;
import com.daldavel.wrapper.module.Notice;

/**
 * Base activity of the native OpenGL game. It owns the GL view, the renderer, the JNI bridge and
 * the other wrapper parts, and the table of up to 32 text inputs the engine creates (the Uic*
 * methods of the game activity). The engine reaches the download view and the input bar through
 * the abstract methods below.
 */
public abstract class WrapperActivity extends Activity
{
	/**
	 * Size of every g_ array below. A text input handle is an index into them, so valid handles
	 * are 0 to 31.
	 */
	public static final int	MAX_TEXT_INPUT	= 32;

	protected WrapperData			wrapperData			= new WrapperData();
	protected GLSurfaceView			wrapperView			= null;
	protected WrapperDirtyRenderer	wrapperRenderer		= null;
	protected WrapperEventHandler	wrapperEventHandler	= new WrapperEventHandler();
	protected WrapperJinterface		wrapperJinterface	= new WrapperJinterface();
	protected WrapperProtection		wrapperProtection	= null;
	protected WrapperUserDefined	wrapperUserDefined	= new WrapperUserDefined();
	protected ModuleManager			mModuleManager		= new ModuleManager();
	protected Notice				wrapperNotice		= null;
	protected SoundManager			soundManager		= new SoundManager();

	/**
	 * Same flag that WrapperEventHandler.initialize takes. When it is false, only the first
	 * pointer of a touch reaches the engine.
	 */
	protected boolean	IsMultiTouch		= true;
	protected boolean	isExitAppIfCracked	= false;

	protected SensorManager	sensorManager			= null;
	protected Sensor		accelerometer_sensor	= null;
	protected GyroManager	gyroManager				= null;

	protected AudioManager	audioManager				= null;
	protected int			previousMediaVolInGame		= 0;
	protected int			previousMediaVolOutOfGame	= 0;

	protected boolean	isGoingtostartActivity	= false;
	protected boolean	FOCUS_CHANGED			= false;
	protected int		ArmType					= 0;
	protected String	resMsg					= null;

	// text inputs created by the engine, indexed by handle
	protected EditText		g_focusededitText	= null;
	/**
	 * Parallel arrays: the same index in each one describes one text input.
	 */
	protected boolean[]		g_checkflag			= new boolean[MAX_TEXT_INPUT];
	protected EditText[]	g_editText			= new EditText[MAX_TEXT_INPUT];
	protected FrameLayout[]	g_frameLayout		= new FrameLayout[MAX_TEXT_INPUT];
	/**
	 * Each slot's frame data is its own int array, null until that slot is given one.
	 */
	protected int[][]		g_frameData			= new int[MAX_TEXT_INPUT][];
	protected String[]		g_Text				= new String[MAX_TEXT_INPUT];
	protected String[]		g_Hint				= new String[MAX_TEXT_INPUT];
	protected int[]			g_BackColor			= new int[MAX_TEXT_INPUT];
	protected int[]			g_TextColor			= new int[MAX_TEXT_INPUT];
	protected int[]			g_keyboardType		= new int[MAX_TEXT_INPUT];
	protected int[]			g_capitalizeType	= new int[MAX_TEXT_INPUT];
	protected int[]			g_returnKeyType		= new int[MAX_TEXT_INPUT];
	/**
	 * Per-slot value of the kind that WrapperJinterface.callNativeUserInput sends to the engine as
	 * cb, together with the handle and event.
	 */
	protected int[]			g_userInputCB		= new int[MAX_TEXT_INPUT];
	protected TextWatcher[]	g_TextWatcher		= new TextWatcher[MAX_TEXT_INPUT];
	protected boolean		g_justSecureChanged		= false;
	protected boolean		g_justkeyboardChanged	= false;

	/** Touches on the game go to the engine. */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// While the event handler holds events it returns false, and the touch falls through to
		// Activity's default handling.
		return wrapperEventHandler.onTouchEvent( event ) || super.onTouchEvent( event );
	}

	public abstract void initializeBackgroundImage();

	public abstract void dismissBackgroundImage();

	public abstract void setBackgroundImageProperty( int ViewPortFlag );

	public abstract void ProgressBarStatus( int cur, int total );

	public abstract void InitializeProgressStatus( String text );

	public abstract void showInputControls( boolean show );

	public abstract void InitializeExitButton();

	public abstract void showDownloadView( boolean show );

	public abstract void initializeDownloadView();

	public abstract void setSkinProperty( int ViewPortFlag );
}
