/*
 * Hosts the game's native GL view and connects it to Android. onCreate wires up the renderer,
 * event handler, modules, sensors, audio and the default text-entry bar, and the lifecycle
 * callbacks pause and resume them with delayed threads that swap the music volume and the sensor
 * listener. Static helpers reach the live instance through mainactivity: they run SMS purchases
 * through WebNetInterface, whose results return in myevent.SendSMSCB, and they keep small counters
 * and timestamps in private files. The Uic* methods manage up to MAX_TEXT_INPUT overlay text
 * fields; each call updates the g_* slot arrays on the calling thread and posts the matching view
 * change to the UI thread. onCreateDialog chains numbered dialogs from the license terms, through
 * SD-card and Wi-fi checks, to the native resource download.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.arm.CArmCreator;
import com.daldavel.hub.activity.HubConstant;
import com.daldavel.wrapper.GyroManager;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperData;
import com.daldavel.wrapper.WrapperDirtyRenderer;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperProtection;
import com.daldavel.wrapper.WrapperStatistics;
import com.daldavel.wrapper.module.Notice;
import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetEvent;
import com.tencent.webnet.WebNetInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The collaborators used here (wrapperView, wrapperRenderer, wrapperEventHandler, mModuleManager,
 * soundManager, the sensor and audio managers and the g_* slot arrays) are not declared in this
 * class and come from WrapperActivity. This subclass fills them in onCreate and forwards lifecycle
 * events to them.
 */
public class MainActivity extends WrapperActivity
{
	private static final float		__APP_PACKAGE_SIZE	= 1.91f;
	private static final float		__APP_SND_SIZE		= 1.24f;
	private CArmCreator				mArm =	null;
	/**
	 * Set to the live activity in onCreate. The static helpers that show UI, start activities or
	 * touch files all dereference it, so they must not run before onCreate.
	 */
	public static	MainActivity	mainactivity	= null;
	/**
	 * Shared wait spinner for purchases. PreSMSBillingPoint creates it only when it is null, and
	 * dismissDialog sets it back to null; both steps run on the UI thread, so at most one exists
	 * at a time.
	 */
	static ProgressDialog	mProgressDialog=null;
	static
	{
		// Loads the native game library when the class is first initialized, which is before
		// onCreate, so the native methods declared at the end of the class can be bound.
		System.loadLibrary( "game" );
	}
	
	/**
	 * Guards against overlapping purchases. It is set on entry to PreSMSBillingPoint and cleared
	 * on a failed pre-check, on an error or unknown callback event, or when the success dialog is
	 * confirmed. While it is true, new purchase requests are dropped without any message.
	 */
	static boolean bPurchasing=false;
	static String[] itemcode={"","","","",""};
	/**
	 * Zero-based item being bought. The billing SDK receives curBuyItemID+1, and SendSMSCB reads
	 * this value to choose the native callback argument; it stays -1 until the first purchase.
	 */
	static int curBuyItemID=-1;
	final static int MAX_ITEM_COUNT=5;
	
	// swallows every key so the dialogs can't be dismissed
	private DialogInterface.OnKeyListener DialogKeyListener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return true;
		}
	};
	
	/**
	 * Shared exit action for the setup dialogs: it closes the activity, after which onDestroy ends
	 * the process.
	 */
	private DialogInterface.OnClickListener ClicktoFinish = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			finish();
		}
	};
	
	/**
	 * From the UI thread runOnUiThread runs the dismissal at once; from the billing callback or
	 * any other thread it is queued.
	 */
	public static	void dismissDialog(){
		mainactivity.runOnUiThread( new Runnable(){
			
			@Override
			public void run() {
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
			}
		});
		
	}
	/**
	 * Starts buying item itemId (zero-based) by posting two runnables in order. The first shows
	 * the non-cancelable spinner. The second asks WebNetInterface.PreSMSBillingPoint whether
	 * billing point itemId+1 is allowed and, if so, sends the SMS; the outcome arrives later in
	 * myevent.SendSMSCB. A call made while bPurchasing is true does nothing.
	 */
	public static void PreSMSBillingPoint(int itemId) {
		
		if(!bPurchasing)
		{
			// Set before any UI work is queued, so a second call that arrives before the runnables
			// run is rejected.
			bPurchasing=true;
			
			mainactivity.runOnUiThread( new Runnable(){
				@Override
				public void run() {
					if(mProgressDialog==null){
						mProgressDialog=new ProgressDialog(mainactivity);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setMessage("请稍候...");
						mProgressDialog.show();
					
					}
				}
			});
			
			// Stored in the shared static so that both the posted runnable and the later SendSMSCB
			// callback see the item. A new purchase can overwrite it only after bPurchasing has
			// been cleared.
			curBuyItemID=itemId;
			mainactivity.runOnUiThread( new Runnable(){
				@Override
				public void run() {
					System.out.println("PreSMSBillingPoint start================================"+(curBuyItemID+1));
					// The SDK numbers items from 1, so item 0 is billing point 1.
					PreSMSReturn ret=WebNetInterface.PreSMSBillingPoint(curBuyItemID+1);
					System.out.println("PreSMSBillingPoint end================================"+ret.m_bSuccess+ret.m_contents);
					if(ret.m_bSuccess==true){
						// The extra code is the item code followed by the current milliseconds.
						// For example, item 2 at 123456 ms gives "3123456", so each billing
						// attempt carries a distinct mark.
						WebNetInterface.SMSBillingPoint(
								(curBuyItemID+1),	//商品的代码
								String.valueOf(curBuyItemID+1)+System.currentTimeMillis()//附加码，用来唯一标识一笔计费点
					    );
					}else{
						// On a failed pre-check the guard and spinner are cleared and the SDK's
						// message is shown; no SMS is sent.
						bPurchasing=false;
						dismissDialog();
						AlertDialog.Builder builder = new AlertDialog.Builder(mainactivity);
						builder.setTitle("");
						builder.setMessage(ret.m_contents);
						// The button listener is empty, so pressing it only closes the dialog.
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.setCancelable(false);
						builder.create();
						builder.show();
					}
				}
			});
		}
	}


	public static void showWeb()
	{
		
	}
	/**
	 * Receives the billing SDK's result for each SMS sent by PreSMSBillingPoint; onCreate
	 * registers it through WebNetInterface.Init. Event 1000 means success, 1001 to 1005 log the
	 * mark and release the purchase, and any other code releases it without logging. The single
	 * exit returns true.
	 */
	public class myevent implements WebNetEvent
	{

		@Override
		public boolean SendSMSCB(int event, String mark) {
			switch (event)
			{
			
			case 1000:
				Log.i("计费log","计费点1第一次发送收费成功");
				
				// Only items 0 and 1 notify native code, with -1 and 0 respectively. Any other
				// item still gets the success dialog but no native callback.
				if(curBuyItemID==0)
				{
					SMSBillingIapCB( -1 ); 
				}
				else if(curBuyItemID==1)
				{
					SMSBillingIapCB( 0 ); 
				}
				// bPurchasing stays true and the spinner stays up until the user confirms this
				// dialog, which blocks new purchases in the meantime.
				mainactivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mainactivity);
						builder.setTitle("");
						builder.setMessage("购买成功!");
						builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						
							bPurchasing=false;
							dismissDialog();
						}
						});
						builder.setCancelable(false);
						builder.create();
						builder.show();
					}
				});
				break;
				
			// Codes 1001 to 1004 fall through to 1005, so all five share the log line and the
			// reset.
			case 1001:
				
			case 1002:
			
			case 1003:
				
			case 1004:
			
			case 1005:
				Log.i("计费log",mark+"发生错误");

				bPurchasing=false;
				dismissDialog();
				break;
				
			// An unknown event also releases the guard and spinner, so it does not leave the
			// purchase open.
			default:
				bPurchasing=false;
				dismissDialog();
				break;
				
			}
			return true;
		}
	}

	/**
	 * Order matters in this method. mainactivity is assigned first because WebNetInterface.Init
	 * and the static helpers use it. setContentView must come before every findViewById. The
	 * renderer must exist before wrapperJinterface.initialize receives it, and the module manager
	 * is loaded only after wrapperView has been found.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainactivity = this;
		// The package name is stored first, because the APK lookup and the cache paths further
		// down read it back from wrapperData.
		wrapperData.setPackageName(this.getPackageName());

		WebNetInterface.Init(mainactivity, new myevent());
		setContentView(R.layout.main);

		wrapperView			= (GLSurfaceView)findViewById( R.id.glsurfaceview );
		
		wrapperRenderer = new WrapperDirtyRenderer( wrapperView, this );
				
		wrapperEventHandler.initialize( IsMultiTouch );
		wrapperJinterface.initialize( this, wrapperView, wrapperRenderer );
		
		wrapperProtection = new WrapperProtection( this );
		
		wrapperUserDefined.setActivity(this);
		
		mModuleManager.setExitAppIfCracked( isExitAppIfCracked );
		mModuleManager.load( this, wrapperView );
		mModuleManager.onActivityCreated();
		
		wrapperNotice = new Notice( this, wrapperView );
		
		// for WrapperStatistics
		WrapperStatistics.setContext( this );

        // The keep-screen-on flag belongs to this window, so it applies only while this window is
        // visible.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        					  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
			sensorManager = (SensorManager)mainactivity.getSystemService(Context.SENSOR_SERVICE);
			// Only the accelerometer is looked up here. onResume registers gyroManager against it
			// and onPause unregisters it.
			accelerometer_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			/**
			 * DaldaVel Gyro Manager Class */
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
			{
				// Display.getRotation needs API 8 or later, which is why this branch is gated;
				// older devices use the no-argument GyroManager.
				WindowManager wMgr = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
				Display disp = wMgr.getDefaultDisplay();
				gyroManager = new GyroManager(getResources().getConfiguration().orientation, disp.getRotation());
			}
			else
			{
				gyroManager = new GyroManager();
			}
        
        soundManager.setActivity( this );
		
		// The current music volume is taken as the in-game level. onPause and onResume later swap
		// it with the level used outside the game.
		audioManager=(AudioManager)mainactivity.getSystemService(Context.AUDIO_SERVICE);
		previousMediaVolInGame=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		// Routes the hardware volume keys to the music stream; onKeyDown leaves those keys to the
		// system so this setting takes effect.
		mainactivity.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		
		FrameLayout layout = (FrameLayout) findViewById(R.id.hideDefaultInputContainer);
		EditText editField=(EditText) findViewById(R.id.userinput);
		Button enterButton=(Button) findViewById(R.id.enter);
		Button cancelButton=(Button) findViewById(R.id.cancel);
		
		// An alpha of 0xbb over black gives a translucent dark backdrop behind the default
		// text-entry bar.
		layout.setBackgroundColor(0xbb000000);
		editField.setText(null);
		
		// Widths are fractions of the display width. On a 480 px wide display the field gets
		// (int)(307.2+0.5)=307 px and each button gets (int)(153.6+0.5)=154 px.
		setControlWidthbyPercent(editField, 64);
		setControlWidthbyPercent(enterButton, 32);
		setControlWidthbyPercent(cancelButton, 32);
		
		setEditTextOnKeyListener(editField);
		setDefaultEditTextTextChangedListener(editField);
		setButtonOnClickListener();
		
		// Marks the app as running; onPause clears this flag and onResume sets it again.
		wrapperData.setAppRunning(true);
		
		// The APK path is looked up by the stored package name. If the lookup throws, the error is
		// only printed and the path is left unset.
		PackageManager pm = mainactivity.getPackageManager();
		try
		{
			ApplicationInfo ai = pm.getApplicationInfo(wrapperData.getPackageName(), 0);
			wrapperData.setApkFilePath( ai.sourceDir );
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		// Clears cached resource folders on every launch.
		removeFileRecursive( "/data/data/" + wrapperData.getPackageName() + "/C2S_Res/" );
		removeFileRecursive( "/sdcard/Android/data/" + wrapperData.getPackageName() + "/files/SE/" );

		// The asset manager must be stored before initializeBackgroundImage runs, because that
		// method opens its image through wrapperData.getAssetManager().
		wrapperData.setAssetManager( mainactivity.getAssets() );
		
		HubConstant.HubInitializeJNI(this);
		HubConstant.APPID = getPackageName();
	}
	
	/**
	 * Deletes a file or directory tree depth-first, removing children before their parent because
	 * File.delete fails on a non-empty directory. A missing path does nothing. If list() returns
	 * null, for example on an I/O error, the directory delete is still tried. Delete results are
	 * not checked.
	 */
	private void removeFileRecursive( String strPath )
	{
		File thisfile = new File( strPath );
		
		if(true==thisfile.exists())
		{
			if(true==thisfile.isDirectory())
			{
				String childfile[] = thisfile.list();
				if( childfile != null )
				{
					for( int i = 0; i < childfile.length; i++ )
					{
						removeFileRecursive( new File( thisfile, childfile[i] ).getPath() );
					}
				}
			}
			thisfile.delete();
		}
		
	}
	
	
	
	/**
	 * Values other than 1, 2 or 3 leave the image's current scale type unchanged.
	 */
	public void	setBackgroundImageProperty( int ViewPortFlag )
	{
		ImageView imageView = (ImageView)findViewById( R.id.image_bg );
		
		switch( ViewPortFlag )
		{
		case 1: // mapping View By Fit is Fit Into the LEFT or TOP Corner of the Screen
			imageView.setScaleType( ImageView.ScaleType.FIT_START );
			break;
		case 2: // mappint View By Fit is Fit Into the CENTER of the Screen
			imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
			break;
		case 3: // mapping View By Fit is Fit Into the RIGHT or BOTTOM Corner of the Screen
			imageView.setScaleType( ImageView.ScaleType.FIT_END );
			break;
		}
	}
	
	
	/**
	 * Loads the background bitmap from GAME_ASSETS_PATH/MainBackgroundImage plus RES_NAME_APPEND
	 * and then shows the image view. If opening or reading throws, the trace is printed and the
	 * view keeps its current visibility. If the data cannot be decoded, BitmapFactory returns null
	 * and the view is still shown, with no image.
	 */
	@Override
	public void initializeBackgroundImage()
	{	
		String imagefilename = "MainBackgroundImage";
		
		final ImageView imageView = (ImageView)findViewById( R.id.image_bg );
		
		
		try
        {
			InputStream is = wrapperData.getAssetManager().open( 
					WrapperData.GAME_ASSETS_PATH + "/" +  
					imagefilename + 
					WrapperData.RES_NAME_APPEND );
			
            Bitmap bitmap = BitmapFactory.decodeStream( is );
            is.close();
            imageView.setImageBitmap( bitmap );
			
        }
        catch( Exception e )
        {
        	e.printStackTrace();
        	return;
        }
                
        // runOnUiThread runs the visibility change immediately when already on the UI thread and
        // queues it otherwise.
        runOnUiThread(new Runnable() {
			 
			@Override
			public void run() {
				imageView.setVisibility( View.VISIBLE );
			}
		});
	}
	
	@Override
	public void	dismissBackgroundImage()
	{
		ImageView imageView = (ImageView)findViewById( R.id.image_bg );
		imageView.setVisibility( View.GONE );
	}

	/**
	 * Converts a count to a 0-100 value using double arithmetic and truncates it; for example, 3
	 * of 8 gives 37.5 and then 37. With total 0 the division gives NaN when cur is 0, which casts
	 * to 0, or infinity when cur is positive, which casts to Integer.MAX_VALUE.
	 */
	@Override
	public void	ProgressBarStatus( int cur, int total )
	{
		ProgressBar progress = (ProgressBar)findViewById( R.id.progress_bar );
		progress.setProgress( (int)( 100.0 * cur / total ) );
	}
	
	/**
	 * Sets the caption and resets the bar through ProgressBarStatus(0, 1). It then anchors the
	 * progress block either to the bottom of the parent or just above the bottom skin bar. The
	 * choice reads the bar visibility that setSkinProperty sets, so the placement follows whatever
	 * that call left in place.
	 */
	@Override
	public void	InitializeProgressStatus( String text )
	{
		TextView progress_text = (TextView)findViewById( R.id.progress_text );
		progress_text.setText( text );	
		ProgressBarStatus( 0 , 1 );
		
		RelativeLayout progresslayout = (RelativeLayout)findViewById( R.id.ProgressStatus );
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)progresslayout.getLayoutParams();
		
		View skin_bottom = mainactivity.findViewById( R.id.Skin_for_CENTER_BOTTOM );
		
		if( skin_bottom.getVisibility() == View.GONE )
		{
			rlp.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
		}
		else
		{
			rlp.addRule( RelativeLayout.ABOVE , skin_bottom.getId() );
		}
		
		progresslayout.setLayoutParams( rlp );
		
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Each lifecycle step is forwarded to the module manager after the framework's own
		// handling.
		mModuleManager.onActivityStarted();
	}
	
	/**
	 * First freezes native input: events are held, the app is marked not running and touch points
	 * are reset. It then hides any soft keyboard, leaves the volume swap and sensor unregistration
	 * to a thread that sleeps 400 ms, and finally pauses the GL renderer.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		mModuleManager.onActivityPaused();
		
		wrapperData.setAppRunning( false );
		wrapperEventHandler.setHoldEvent( true );
		
		// Marks the activity as leaving the foreground; onResume clears this again near its end.
		isGoingtostartActivity = true;
		
		wrapperEventHandler.ResetPointCount();

		// hide input method
		if ( ( WrapperJinterface.IsShowInputControls ) || ( g_focusededitText != null ) )
		{
			// The keyboard is hidden when the default input bar is showing or an overlay field
			// holds focus. This is the same condition onResume uses to bring the keyboard back.
			InputMethodManager IMM = (InputMethodManager)mainactivity.getSystemService( INPUT_METHOD_SERVICE );
			IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
		}
		
		Thread delayedThread = new Thread(){
			@Override
			public void run() {
				try
				{
					Thread.sleep(400);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Swaps the levels: it saves the level the player set in game and restores the
				// level from outside the game. For example, with 10 in game and 4 outside, pausing
				// saves 10 and sets 4; if the user changes it to 6 while away, resuming saves 6
				// and sets 10 again.
				previousMediaVolInGame=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
				audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, previousMediaVolOutOfGame, 0 );
				
					// Without this call the accelerometer would keep delivering to gyroManager
					// while the game is paused.
					sensorManager.unregisterListener( gyroManager );
			}
		};
		
		delayedThread.start();
		
		wrapperRenderer.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// Mirrors onPause. The renderer is resumed and the app marked running at once, the volume
		// swap and sensor registration happen after 450 ms, the keyboard is shown again after 500
		// ms, and native events are released last.
		super.onResume();
		WebNetInterface.SetCurActivity(this);
		mModuleManager.onActivityResumed();
		
		wrapperRenderer.onResume();
		wrapperData.setAppRunning( true );
		
		Thread delayedThread = new Thread(){
			
			@Override
			public void run() {
				try
				{
					Thread.sleep(450);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				previousMediaVolOutOfGame=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousMediaVolInGame, 0);
				
					// SENSOR_DELAY_FASTEST asks for the highest rate the sensor offers.
					sensorManager.registerListener( gyroManager, accelerometer_sensor, SensorManager.SENSOR_DELAY_FASTEST );
			}
		};

		delayedThread.start();

			gyroManager.onResume();
		
		wrapperEventHandler.ResetPointCount();

		if ( ( WrapperJinterface.IsShowInputControls ) || ( g_focusededitText != null ) )
		{
			EditText edit;
			// With no overlay field focused, the keyboard returns to the default userinput field;
			// otherwise it returns to the field that held focus when the activity paused.
			if(g_focusededitText==null)
			{
				edit=(EditText) findViewById(R.id.userinput);
				
			}
			else
			{
				edit=g_focusededitText;
			}
			final EditText text=edit;
		Thread showSoftkeyboard = new Thread(){
			@Override
			public void run() {
				try
				{
					// The delay gives the window time to regain focus before the keyboard is
					// requested.
					Thread.sleep(500);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
					
				InputMethodManager IMM=
						(InputMethodManager)mainactivity.getSystemService(INPUT_METHOD_SERVICE);

				IMM.showSoftInput(text, InputMethodManager.SHOW_FORCED);
				
			}
		};
		
		showSoftkeyboard.start();
		}

		isGoingtostartActivity = false;
		// Native input is released only after all resume work has been started.
		wrapperEventHandler.setHoldEvent( false );
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		mModuleManager.onActivityStopped();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		mModuleManager.onActivityRestarted();
	}
	
	/**
	 * Shuts down the billing SDK and the modules and stops all sound. It then ends the whole
	 * process 450 ms later with System.exit, so the next launch starts with freshly initialised
	 * statics, including mainactivity and bPurchasing, and a newly loaded native library.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		WebNetInterface.Destroy();
		
		mModuleManager.onActivityDestroyed();
		mModuleManager.destroy();
		
		soundManager.StopAll( true );
		
		Thread delayedThread = new Thread(){
			@Override
			public void run() {
				try
				{
					Thread.sleep(450);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				System.exit(0);
			}
		};
		
		delayedThread.start();
	}
	
	
	/**
	 * Builds the setup dialogs by id; Activity.showDialog calls this once per id and reuses the
	 * dialog after that. Flow: 16 (license), then ACCEPT opens 17. In 17, Agree opens 18 when
	 * storage is not mounted, 19 when GetActiveWifi returns 1, and 20 otherwise. In 19, Agree
	 * starts the download. In 20, Retry opens 19 or 21, and "Use 3G Network" starts the download.
	 * In 21, the positive button starts the download. 22 reports a failed download.
	 * Decline/Disagree/Exit/Refuse and the single button of 18 and 22 go through ClicktoFinish.
	 * Other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog = null;
		
		if ( id == 16 )	// install guide and license terms
		{
			final String INSTALLGUIDE		= "Install Guide\n\nPlease make sure your SD-Card is inserted before installing this game. More than 3.15 MB space is required to download the additional resources within your SD-Card.\n\n\n";
			String RECOMMENDATIONS			= "Recommendations\n\n";
			final String RECOMMENDATIONS_1	= "* Installing additional resources will not affect any data loss to the players with previous versions.\n";
			
			RECOMMENDATIONS					+= RECOMMENDATIONS_1;
			
			final String RECOMMENDATIONS_2	= "* If this screen appears, even if you have successfully loaded the game after downloading the additional resources, check the status of your SD-Card and restart your application.\n";

			RECOMMENDATIONS					+= RECOMMENDATIONS_2;
			
			final String RECOMMENDATIONS_3	= "* If your SD-Card does not hold any problem, this might have occurred due to the few possible malfunctions. Please re-install the additional resources.\n";
			
			RECOMMENDATIONS					+= RECOMMENDATIONS_3;
			
			final String LICENSETERMS_LICENSE	= "\n\nLicense Terms\n\nPlease read the below License Terms carefully and if you do not accept these terms, you shall not install and use this game software.\n\n1. LICENSE\n\nDaldaVel grants you a non-exclusive, non-transferable, limited right and license to install and use the software.\nAny terms and the rights granted to you, the user, by DaldaVel do not give you any title to or ownership of this game software and should not be construed as a sale or transfer of any intellectual property rights in or to this game software.\n\n";
			
			final String LICENSETERMS_RESTRICTION	= "2. RESTRICTIONS:\n\nYou shall not,\n1) Use, copy, transfer or distribute this game software or part of it;\n2) Modify, merge, translate, decompile or reverse engineer or create derivative works out of this game software;\n3) Rent, loan, charge or otherwise deal in this game software or any part or interest therein or under this License Terms;\n4) Use the software for any illegal or immoral purposes;\n5) Sell, license, distribute or otherwise transfer this software or and copies without the express consent of us.\n\nInstallation will be proceeded if you accept these License Terms.";
			final String LICENSETERMS				= LICENSETERMS_LICENSE + LICENSETERMS_RESTRICTION;
			
			// resMsg is a shared field that each branch overwrites, so it holds only the text of
			// the dialog built last.
			resMsg = INSTALLGUIDE + RECOMMENDATIONS + LICENSETERMS;
			
			dialog = new AlertDialog.Builder( mainactivity )
			.setIcon( R.drawable.alert_dialog_icon)
            .setTitle( "License" )
            .setMessage( resMsg )
            .setPositiveButton( "ACCEPT", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
        			showDialog(17);
                }
            })
            .setNegativeButton( "Decline", ClicktoFinish )
            .setOnKeyListener( DialogKeyListener )
            .setCancelable(false).create();
		}
		else if ( id == 17 )	// SD-card notice
		{
			resMsg = "Additional resources will be downloaded to your SD card.\nDo you agree?";
			dialog = new AlertDialog.Builder( mainactivity )
			.setIcon( R.drawable.alert_dialog_icon)
            .setTitle( "SD-Card Notice" )
            .setMessage( resMsg )
            .setPositiveButton( "Agree", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {	
                	// Checked at the moment Agree is pressed. Any state other than MEDIA_MOUNTED,
                	// including a read-only card, leads to dialog 18.
                	if ( Environment.getExternalStorageState().equals(
    						Environment.MEDIA_MOUNTED ) )
                	{
						// A result of 1 from GetActiveWifi leads to prompt 19; any other value
						// leads to 20.
						if ( WrapperJinterface.GetActiveWifi() == 1 )
						{
							showDialog( 19 );
						}
						else
						{
							showDialog( 20 );
						}
                	}
                	else
                	{
                		showDialog( 18 );
                	}
                }
            })
            .setNegativeButton("Disagree", ClicktoFinish )
            .setOnKeyListener( DialogKeyListener )
            .setCancelable(false).create();
		}
		else if ( id == 18 )	// SD-card not writable
		{
			
			resMsg = "Unwritable SD-card.\nYou need a writable SD-card.";
			dialog = new AlertDialog.Builder( mainactivity )
			.setIcon( R.drawable.alert_dialog_icon )
            .setTitle( "SD-Card Error" )
            .setMessage( resMsg )
            .setPositiveButton( "ACCEPT", ClicktoFinish )
            .setOnKeyListener( DialogKeyListener )
            .setCancelable( false ).create();
		}
		else if ( id == 19 )	// Wi-fi available
		{
			resMsg = "Wi-fi connection is available, now.\nDo you want to download the additional resources by using Wi-fi networks?";
			dialog = new AlertDialog.Builder( mainactivity )
			.setIcon( R.drawable.alert_dialog_icon)
            .setTitle( "Wi-fi Notice" )
            .setMessage( resMsg )
            .setPositiveButton( "Agree", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// Starts the native download process; nothing further happens on the Java side
                	// here.
                	wrapperJinterface.callNativeDownloadProcess();
                }
            })
            .setNegativeButton("Disagree", ClicktoFinish )
            .setOnKeyListener( DialogKeyListener )
            .setCancelable(false).create();
		}
		else if ( id == 20 )	// Wi-fi not available
		{
			resMsg = "Currently, Wi-fi connection is not available. Use 3g Networks or go to the 'Settings' to check your Wi-fi Networks.";
			dialog = new AlertDialog.Builder(mainactivity)
			.setIcon(R.drawable.alert_dialog_icon)
            .setTitle("Wi-fi Error")
            .setMessage(resMsg)
            .setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {	
                	// Retry checks Wi-fi again; a second failure moves to dialog 21, which offers
                	// only the mobile network or refusal.
                	if ( WrapperJinterface.GetActiveWifi() == 1 )
					{
						showDialog( 19 );
					}
					else
					{
						showDialog( 21 );
					}
                }
            })
            .setNeutralButton("Use 3G Network", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {	
					wrapperJinterface.callNativeDownloadProcess();
                }
            })
            .setNegativeButton( "Exit", ClicktoFinish )
            .setOnKeyListener( DialogKeyListener )
            .setCancelable(false).create();
		}
		else if ( id == 21 )	// Wi-fi still not available, offer 3G
		{
			resMsg = "Still, unable to connect to Wi-fi networks. Would you like to use 3g networks to download it?";
			dialog = new AlertDialog.Builder( mainactivity )
			.setIcon( R.drawable.alert_dialog_icon)
            .setTitle( "Wi-fi recheck error" )
            .setMessage( resMsg )
            .setPositiveButton( "Use 3G Network", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {	
					wrapperJinterface.callNativeDownloadProcess();
                }
            })
            .setNegativeButton("Refuse", ClicktoFinish )
            .setOnKeyListener( DialogKeyListener )
            .setCancelable(false).create();
		}
		else if ( id == 22 )	// download failed
		{
			resMsg = "Download failed. Please restart application.";
			dialog = new AlertDialog.Builder( mainactivity )
			.setIcon( R.drawable.alert_dialog_icon )
            .setTitle("Download error")
            .setMessage(resMsg)
            .setPositiveButton("ACCEPT", ClicktoFinish )
            .setOnKeyListener( DialogKeyListener )
            .setCancelable( false ).create();
		}
		
		
		return dialog;
	}
	
	
	@Override
	public void showInputControls( boolean show )
	{
		// show input controls (userinput)
		FrameLayout layout = (FrameLayout) findViewById(R.id.hideDefaultInputContainer);
		// Shows or hides the default text-entry bar and tells the native side through the event
		// handler. Showing it copies WrapperJinterface.userInputStringOrigin into the field, puts
		// the cursor after the last character and forces the keyboard open. Hiding it drops the
		// keyboard and returns focus to the GL view.
		layout.setVisibility( show ? View.VISIBLE : View.GONE );
		
		// notify to native thread
		wrapperEventHandler.setShowInputControls( show );
		
		InputMethodManager IMM=(InputMethodManager)mainactivity.getSystemService(INPUT_METHOD_SERVICE);
		if ( show == false )
		{
			IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
			wrapperView.requestFocus();
		}
		else
		{
			EditText editField=(EditText) findViewById(R.id.userinput);
			
			editField.setText( WrapperJinterface.userInputStringOrigin );
			editField.setSelection( WrapperJinterface.userInputStringOrigin.length() );
			editField.requestFocus();

			IMM.showSoftInput( editField, InputMethodManager.SHOW_FORCED );
		}
	}
	
	@Override
	public void InitializeExitButton()
	{
		// Places the download exit button at the top of the parent when the top skin bar is
		// hidden, and directly below that bar otherwise. Like InitializeProgressStatus, it depends
		// on the visibility that setSkinProperty sets.
		Button exit_btn = (Button)findViewById( R.id.DView_Exit_Btn );
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)exit_btn.getLayoutParams();
		
		View skin_top = mainactivity.findViewById( R.id.Skin_for_CENTER_TOP );
		
		if( skin_top.getVisibility() == View.GONE )
		{
			rlp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
			
		}
		else
		{
			rlp.addRule( RelativeLayout.BELOW , skin_top.getId() );
		}
		
		exit_btn.setLayoutParams(rlp);
		
	}
	
	@Override
	public void	showDownloadView( boolean show )
	{
		Button exit_btn = (Button)findViewById( R.id.DView_Exit_Btn );
		RelativeLayout progresslayout = (RelativeLayout)findViewById( R.id.ProgressStatus );
		
		
		// The exit button and the progress block are shown or hidden together.
		if( show == true )
		{
			exit_btn.setVisibility( View.VISIBLE );
			progresslayout.setVisibility( View.VISIBLE );
		}
		else
		{
			exit_btn.setVisibility( View.GONE );
			progresslayout.setVisibility( View.GONE );
		}
	}
	
	
	@Override
	public void	initializeDownloadView()
	{
		
		Button	ExitButton = (Button)findViewById( R.id.DView_Exit_Btn );
		
		ExitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The exit button only asks native code to stop the download; it does not close
				// the activity.
				wrapperJinterface.callNativeForceStopDownload();

			}
		});
		
	}
	
	@Override
	public void setSkinProperty( int ViewPortFlag )
	{	
		// Fills the screen area the game does not cover with skin bars. rate_height and rate_width
		// are the uncovered share of the real screen in percent; for example, a real height of 800
		// with a game height of 720 gives 10. Flag 1 puts the whole share in a bottom bar, 2
		// splits it into top and bottom halves of 5 each, and 3 puts it in a top bar. Side bars
		// appear only with flag 2.
		int screen_height = WrapperJinterface.GetRealScreenHeight();
		int game_height = WrapperJinterface.GetScreenHeight();
		
		int screen_width = WrapperJinterface.GetRealScreenWidth();
		int game_width = WrapperJinterface.GetScreenWidth();
		
		
		double rate_height = ( (double)( screen_height - game_height ) / screen_height ) * 100;
		double rate_width = ( (double)( screen_width - game_width ) / screen_width ) * 100;
		
		View skin_top = findViewById( R.id.Skin_for_CENTER_TOP );
		View skin_bottom = findViewById( R.id.Skin_for_CENTER_BOTTOM );
		
		// When the heights match, no vertical bar is touched, so each keeps its visibility from
		// the layout. The side bars below, by contrast, are explicitly hidden in the else branch.
		if( screen_height != game_height )
		{
			switch( ViewPortFlag )
			{
			case 1:
					skin_bottom.setVisibility( View.VISIBLE );
					// Percentages are applied to the default display size, so 10 on an 800 px tall
					// display becomes 80 px.
					setControlHeightbyPercent( skin_bottom , rate_height );
				
					break;
					
			case 2:
					skin_top.setVisibility( View.VISIBLE );
					setControlHeightbyPercent( skin_top , rate_height/2 );
				
					skin_bottom.setVisibility( View.VISIBLE );
					setControlHeightbyPercent( skin_bottom , rate_height/2 );
				
					break;
				
			case 3:
					skin_top.setVisibility( View.VISIBLE );
					setControlHeightbyPercent( skin_top , rate_height );
				
					break;
			
			}
		}
		
		View skin_center_left = findViewById( R.id.Skin_for_CENTER_LEFT );
		View skin_center_right = findViewById( R.id.Skin_for_CENTER_RIGHT );
		
		if( screen_width != game_width && ViewPortFlag == 2 )
		{
			skin_center_left.setVisibility( View.VISIBLE );
			skin_center_right.setVisibility( View.VISIBLE );
			
			setControlWidthbyPercent( skin_center_left , rate_width/2 );
			setControlWidthbyPercent( skin_center_right, rate_width/2 );
		}
		else
		{
			skin_center_left.setVisibility( View.GONE );
			skin_center_right.setVisibility( View.GONE );
		}
		
		
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before the cast; for example, 32% of 720 is 230.4,
	 * which becomes 230. The base size is the default display's width, not the parent view's
	 * width.
	 */
	private void setControlWidthbyPercent(View view,double percent)
	{
		Display disp = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = (int)(( ( disp.getWidth() * percent ) / 100 ) + 0.5);
		view.setLayoutParams(lp);
	}
	/**
	 * Uses the same rounding on the display height; for example, 5% of 854 is 42.7, plus 0.5 is
	 * 43.2, stored as 43.
	 */
	private void setControlHeightbyPercent(View view,double percent)
	{
		Display disp = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int)(( ( disp.getHeight() * percent ) / 100 ) + 0.5);
		view.setLayoutParams(lp);
	}

	/**
	 * Sets an exact pixel size. The view must already have layout params, which is why
	 * UicCreateTextInput adds the EditText to its frame before sizing it.
	 */
	private void setControlWidthbyPixel(View view,int width)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}
	private void setControlHeightbyPixel(View view,int height)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}
	/**
	 * Ends a default-bar entry: it clears the field, publishes the chosen string in
	 * WrapperJinterface.userInputString and tells native code to pick it up. Enter passes the
	 * typed text; Cancel and Back pass userInputStringOrigin, the text that showInputControls put
	 * in the bar.
	 */
	private void UserInputOver(EditText editField,String string)
	{		
		editField.setText(null);
		
		WrapperJinterface.userInputString = string;
		wrapperJinterface.callNativeDefaultUserInput();
	}
	
	private	void setEditTextOnKeyListener(EditText edit)
	{

		edit.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if( event.getAction() == KeyEvent.ACTION_DOWN )
				{
					// Enter submits the typed text and consumes the key. Back restores the
					// original string but returns false, so the Back press still reaches the
					// activity.
					if( KeyEvent.KEYCODE_ENTER == keyCode )
					{
						EditText editField=(EditText) findViewById(R.id.userinput);
						UserInputOver(editField,editField.getText().toString());
						return true;
					}
					else if( KeyEvent.KEYCODE_BACK == keyCode )
					{
						EditText editField=(EditText) findViewById(R.id.userinput);
						UserInputOver(editField,WrapperJinterface.userInputStringOrigin);
					}
				}
				
				return false;
			}
			
		} );

	}
	

	
	private void setButtonOnClickListener()
	{
		Button enterButton=(Button) findViewById(R.id.enter);
		// Enter and Cancel mirror the Enter and Back keys handled by the key listener above.
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) { 
				EditText editField=(EditText) findViewById(R.id.userinput);
				UserInputOver(editField,editField.getText().toString());
			}
		});
		
		Button cancelButton=(Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				EditText editField=(EditText) findViewById(R.id.userinput);
				UserInputOver(editField,WrapperJinterface.userInputStringOrigin);
			}
		});
	}
	
	private void setDefaultEditTextTextChangedListener(EditText edit)
	{
        // All three callbacks are empty, so edits in the default field reach native code only
        // through UserInputOver.
        edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
        		
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
        });
	}
	
	private	void setEditTextFocusChangedListener(EditText edit,final int index)
	{
		// Keeps the focused overlay field in g_focusededitText, which onPause and onResume use to
		// hide and restore the keyboard. It reports the change to native code with the slot's
		// callback id: 0 when focus is gained and 1 when it is lost. The text watcher uses 2 for
		// text changes.
		edit.setOnFocusChangeListener( new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean focused) {
				
				if(focused)
				{
					
					g_focusededitText=(EditText)view;
				}
				else
				{
					g_focusededitText=null;
				}
			
				wrapperJinterface.callNativeUserInput(
						g_userInputCB[index],
						index,
						(focused  ? 0:1 ));
				
			}
			
		} );

	}
	
	private void setEditTextTextChangedListener(EditText edit,final int index)
	{
		// Each slot's watcher copies the field's text into g_Text, so UicGetTextInputProperty_TEXT
		// can read it without touching the view, and then reports state 2. The watcher is kept in
		// g_TextWatcher.
		g_TextWatcher[index]  = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// changes caused by switching the secure or keyboard type are not reported
            	if(!(g_justSecureChanged||g_justkeyboardChanged))
            	{
	            	// A programmatic setText from UicSetTextInputProperty_TEXT also passes through
	            	// here, so native code hears state 2 for its own changes too.
	            	g_Text[index]=g_editText[index].getText().toString();
	            	wrapperJinterface.callNativeUserInput(
							g_userInputCB[index],
							index,2);
            	}
            	else
            	{
	            	// Only one flag is consumed per change, secure before keyboard. If both were
	            	// set, the following change is suppressed as well.
	            	if(g_justSecureChanged)
	            	{
	            		g_justSecureChanged=false;
	            	}
	            	else if(g_justkeyboardChanged)
	            	{
	            		g_justkeyboardChanged=false;
	            	}
            	}
            	
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edit.addTextChangedListener (g_TextWatcher[index]  ) ;
	}
	
	private void setEditTextEditorActionListener(EditText edit,final int index)
	{
		// Done, Go and Send drop focus through UicSetTextInputProperty_FOCUS, which hides the
		// keyboard and moves focus to the GL view. That move fires the focus listener with state
		// 1. Returning false lets the field's default action handling run too; Next is not caught
		// here.
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (
                		(actionId == EditorInfo.IME_ACTION_DONE)||
                		(actionId == EditorInfo.IME_ACTION_GO)||
                		(actionId == EditorInfo.IME_ACTION_SEND)) {
                	UicSetTextInputProperty_FOCUS(index, false);
                }
               return false;
            }
        });		
	}
	private int GetAvailableIndexOfEditText()
	{
		// Scans linearly for the first free slot and returns -1 when all MAX_TEXT_INPUT slots are
		// taken.
		for(int i=0;i<MAX_TEXT_INPUT;i++)
    	{
			if(g_checkflag[i]==false)
			{
				return i;
			}
    	}
		return -1;
	}
	
	// the Uic* methods return -1 when no text input exists for the handle; getters that read the
	// field itself also return -1 until the UI thread has built it
	public	int UicCreateTextInput(int x, int y, int w, int h, final int type,
			final int cb) 
	{

		// The slot is claimed and its model values stored on the calling thread, and the handle is
		// returned before the views exist. The UI runnable then builds a full-screen FrameLayout
		// whose left/top padding places the EditText at (x, y), and sizes the field to w by h
		// pixels. Setters called afterwards post behind this runnable, so they find the EditText
		// built.
		final int index=GetAvailableIndexOfEditText();
		g_checkflag[index]=true;
		
    	g_Text[index]="";
    	g_Hint[index]="";
    	
    	// Each create makes a fresh frame array; UicSetTextInputProperty_FRAME later writes into
    	// this same array.
    	g_frameData[index]=new int[4];
    	g_frameData[index][0]=x;
    	g_frameData[index][1]=y;
    	g_frameData[index][2]=w;
    	g_frameData[index][3]=h;
    	g_BackColor[index]=0xffffffff;
    	
    	g_TextColor[index]=0xff000000;
    	g_keyboardType[index]=0;
    	g_capitalizeType[index]=0;
    	
    	runOnUiThread(new Runnable() {
			@Override
			public synchronized void run() {
		    	g_frameLayout[index] = new FrameLayout(mainactivity);
		    	g_frameLayout[index].setLayoutParams(
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, 
								FrameLayout.LayoutParams.MATCH_PARENT));

				g_editText[index]=new EditText(mainactivity);
				
				// IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen editor,
				// so the game stays visible around the field.
				g_editText[index].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				
				g_frameLayout[index].addView(g_editText[index]);
								
				g_frameLayout[index].setPadding(g_frameData[index][0],g_frameData[index][1], 0, 0);
				g_editText[index].setPadding( 0, 0, 0, 0);
				
		    	setControlWidthbyPixel(g_editText[index],g_frameData[index][2]);
		    	setControlHeightbyPixel(g_editText[index],g_frameData[index][3]);

				FrameLayout layout = (FrameLayout) findViewById(R.id.InputContainer);
				layout.addView(g_frameLayout[index]);
				
				// Type 0 gives a single-line text field and 1 a multi-line one; other values keep
				// the EditText's default input type.
				if(type==0)
				{
					g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT);
				}
				else if(type==1)
				{
					g_editText[index].setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				}
				
				// The native callback id is stored here on the UI thread; the focus and text
				// listeners registered next read it from g_userInputCB.
				g_userInputCB[index]=cb;
				
				setEditTextTextChangedListener(g_editText[index],index);
				setEditTextFocusChangedListener(g_editText[index],index);
				setEditTextEditorActionListener(g_editText[index],index);
				// The background is transparent so the game's drawing shows behind the field.
				g_editText[index].setBackgroundColor(0x00000000);
			}
		 });

		return index;
	}

	/**
	 * The slot is released on the calling thread at once, so a following create may reuse it
	 * before the UI runnable removes the old views. The runnable clears the focus and action
	 * listeners, removes both views, hides the keyboard, returns focus to the GL view and resets
	 * the slot's view and callback entries.
	 */
	public	int UicDestroyTextInput(final int handle) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			g_TextWatcher[handle]=null;
			g_checkflag[handle]=false;
			g_Text[handle]=null;
			
			runOnUiThread(new Runnable() {
				
				@Override
				public synchronized void run() {
					g_editText[handle].setOnFocusChangeListener( null );
					g_editText[handle].removeTextChangedListener( g_TextWatcher[handle] );
					g_editText[handle].setOnEditorActionListener(null);
					
					g_frameLayout[handle].removeView(g_editText[handle]);
					
					FrameLayout layout = (FrameLayout) findViewById(R.id.InputContainer);
					layout.removeView(g_frameLayout[handle]);
					
					InputMethodManager IMM=(InputMethodManager)mainactivity.getSystemService(INPUT_METHOD_SERVICE);
					// switch to actual surfaceview
					IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
					wrapperView.requestFocus();	
					
					g_editText[handle]=null;
					g_frameLayout[handle]=null;
					g_userInputCB[handle]=0;
					// a create that reused the slot meanwhile has already stored its frame here
					if(!g_checkflag[handle])
					{
						g_frameData[handle]=null;
					}
				}
			});
			
			return 0;
		}
	}

	/**
	 * g_Text is updated at once, so the getter sees the new value before the view does. The view's
	 * setText then triggers the watcher, which stores the same text again and reports state 2.
	 */
	public int UicSetTextInputProperty_TEXT(final int handle, String newtext) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			g_Text[handle]=newtext;

			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					g_editText[handle].setText(g_Text[handle]);
				}
			 });
			return 0;
		}
		
	}

	/**
	 * Horizontal codes are 3 for left, 2 for centre and 4 for right; other values leave the
	 * gravity unchanged. Only the horizontal bits are replaced, so TOP|LEFT with code 4 becomes
	 * TOP|RIGHT.
	 */
	public int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(final int handle,
			final int align) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public synchronized void run() {
					int beforeGravity = g_editText[handle].getGravity();
					// LEFT, RIGHT and CENTER_HORIZONTAL together cover the low three gravity bits,
					// so this mask clears any horizontal setting before the new one is ORed in.
					beforeGravity &= ~(Gravity.RIGHT| Gravity.CENTER_HORIZONTAL| Gravity.LEFT);
					
					switch (align)
					{
					case 3:
						g_editText[handle].setGravity( beforeGravity | Gravity.LEFT );
						break;
					case 2:
						
						g_editText[handle].setGravity( beforeGravity |  Gravity.CENTER_HORIZONTAL );
						break;
					case 4:
						g_editText[handle].setGravity( beforeGravity | Gravity.RIGHT );
						break;
					default:
						break;
					}
					
				}
			});
			
			return 0;
		}
		
	}

	/**
	 * Vertical codes differ from the horizontal ones: 0 is top, 1 bottom and 2 centre, and other
	 * values change nothing. Only the vertical bits are replaced.
	 */
	public int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(final int handle,
			final int align) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public synchronized void run() {
					int beforeGravity = g_editText[handle].getGravity();
					beforeGravity &= ~(Gravity.TOP| Gravity.CENTER_VERTICAL| Gravity.BOTTOM);
					
					switch (align)
					{
					case 0:
						g_editText[handle].setGravity( beforeGravity | Gravity.TOP );
						break;
					case 2:
						
						g_editText[handle].setGravity( beforeGravity |  Gravity.CENTER_VERTICAL );
						break;
					case 1:		
						g_editText[handle].setGravity( beforeGravity |  Gravity.BOTTOM );
						break;
					default:
						break;
					}
					
				}
			});
			
			return 0;
		}
	}

	/**
	 * Writes into the slot's existing frame array, so an array returned earlier by
	 * UicGetTextInputProperty_FRAME shows the new frame. frame must hold at least four values (x,
	 * y, w, h). The UI runnable reads g_frameData when it runs, so two quick calls both apply the
	 * latest frame.
	 */
	public int UicSetTextInputProperty_FRAME(final int handle, int[] frame) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			
			g_frameData[handle][0]=frame[0];
			g_frameData[handle][1]=frame[1];

			g_frameData[handle][2]=frame[2];
			g_frameData[handle][3]=frame[3];
			
			
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					
					g_frameLayout[handle].setPadding(g_frameData[handle][0], g_frameData[handle][1], 0, 0);
					
					setControlWidthbyPixel(g_editText[handle],g_frameData[handle][2]);
			    	setControlHeightbyPixel(g_editText[handle],g_frameData[handle][3]);

				}
			 });

			return 0;
		}
	}

	/**
	 * Colours are ARGB ints passed straight to the view. The stored value is what the getter
	 * returns, even before the posted update has run.
	 */
	public int UicSetTextInputProperty_TEXT_COLOR(final int handle, int color) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			g_TextColor[handle]=color;
			runOnUiThread(new Runnable() {
				
				@Override
				public synchronized void run() {
					
					g_editText[handle].setTextColor(g_TextColor[handle]);
				}
			});

			return 0;
		}
	}

	public int UicSetTextInputProperty_BACK_COLOR(final int handle, int color) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			g_BackColor[handle]=color;

			runOnUiThread(new Runnable() {
				
				@Override
				public synchronized void run() {
					g_editText[handle].setBackgroundColor(g_BackColor[handle]);
				}
			});
			
			return 0;
		}
	}
	
	
	/**
	 * Keyboard codes are 0 for plain text, 1 for URI, 2 for e-mail and 3 for number; anything
	 * outside 0-3 returns -1 and stores nothing. The UI step edits the existing input type bit by
	 * bit and skips the change when the field already has the requested class and variation.
	 */
	public int UicSetTextInputProperty_KEYBOARD_TYPE(final int handle,
			int type) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else if((type<0)||
				(type>3))
		{
			return -1;
		}
		else
		{
			g_keyboardType[handle]=type;
			
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					int beforeType =g_editText[handle].getInputType();
					switch (g_keyboardType[handle])
					{
						case 0:
							// Plain text keeps the password variation if the field is currently
							// secure. Switching from a non-text class also sets
							// g_justkeyboardChanged, so the watcher ignores the next text change.
							if(!((beforeType&InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_TEXT&&(beforeType&InputType.TYPE_MASK_VARIATION)==0))
							{
								if((beforeType&InputType.TYPE_MASK_CLASS)!=InputType.TYPE_CLASS_TEXT)
								{
									g_justkeyboardChanged=true;
									beforeType&=~InputType.TYPE_MASK_CLASS;
									beforeType|=InputType.TYPE_CLASS_TEXT;
								}
								boolean secure=(UicGetTextInputProperty_SECURE(handle)==1);
								beforeType&=~InputType.TYPE_MASK_VARIATION;
								if(secure)
								{
									beforeType|=InputType.TYPE_TEXT_VARIATION_PASSWORD;
								}
								g_editText[handle].setInputType(beforeType);
							}
							break;
						case 1:
							if(!((beforeType&InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_TEXT&&(beforeType&InputType.TYPE_MASK_VARIATION)==InputType.TYPE_TEXT_VARIATION_URI))
							{
								if((beforeType&InputType.TYPE_MASK_CLASS)!=InputType.TYPE_CLASS_TEXT)
								{
									g_justkeyboardChanged=true;
									beforeType&=~InputType.TYPE_MASK_CLASS;
									beforeType|=InputType.TYPE_CLASS_TEXT;
								}
								// Replacing the variation drops any password variation, so a
								// secure field becomes readable under URI or e-mail.
								beforeType&=~InputType.TYPE_MASK_VARIATION;
								beforeType|=InputType.TYPE_TEXT_VARIATION_URI;
								g_editText[handle].setInputType(beforeType);
							}
							break;
						case 2:
							if(!((beforeType&InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_TEXT&&(beforeType&InputType.TYPE_MASK_VARIATION)==InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
							{
								if((beforeType&InputType.TYPE_MASK_CLASS)!=InputType.TYPE_CLASS_TEXT)
								{
									g_justkeyboardChanged=true;
									beforeType&=~InputType.TYPE_MASK_CLASS;
									beforeType|=InputType.TYPE_CLASS_TEXT;
								}
								beforeType&=~InputType.TYPE_MASK_VARIATION;
								beforeType|=InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
								g_editText[handle].setInputType(beforeType);
							}
							
							break;
						case 3:
							// Only the class is checked here: a field that is already numeric
							// keeps its flags and variation.
							if((beforeType&InputType.TYPE_MASK_CLASS)!=InputType.TYPE_CLASS_NUMBER)
							{
								g_justkeyboardChanged=true;
								beforeType&=~InputType.TYPE_MASK_CLASS;
								beforeType|=InputType.TYPE_CLASS_NUMBER;
								beforeType&=~InputType.TYPE_MASK_VARIATION;
								g_editText[handle].setInputType(beforeType);
							}
							break;
						default:
							break;
						}
					}
			});
			
			return 0;
		}
	}

	public	int UicSetTextInputProperty_KEYBOARD_CAPITALIZATION(final int handle,
			int type) 
	{
		// The range is checked before the handle, so an out-of-range type returns -16 even for a
		// free slot. Code 0 replaces the whole input type with the default TextKeyListener's plain
		// text type, dropping any variation. Code 1 clears only the three capitalisation flags.
		// When the field's class is not text the view is left alone, but the code is still stored
		// for the getter.
		if((type<0)||
				(type>1))
		{
			return -16;
		}
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			g_capitalizeType[handle]=type;
			
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					int beforeType = g_editText[handle].getInputType();
					if((beforeType&InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_TEXT)
					{
						switch (g_capitalizeType[handle])
						{
						case 0:
							g_editText[handle].setInputType(TextKeyListener.getInstance().getInputType());
							break;
						case 1:
							// Clears all three capitalisation flags and keeps the other bits.
							beforeType&=~(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_FLAG_CAP_WORDS|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
							g_editText[handle].setInputType(beforeType);
							break;
						default:
							break;
						}
					}
				}
				});
					
			return 0;
		}
	}

	public int UicSetTextInputProperty_SECURE(final int handle,
			final boolean isPassword) 
	{
		
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			// Reads the current secure state through the getter on the UI thread and changes the
			// type only when that state differs from the request. g_justSecureChanged is set only
			// for plain text with no variation; it tells the watcher to ignore the text change
			// that follows.
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					int beforeType = g_editText[handle].getInputType();
					if (isPassword)
					{  
						boolean secure=(UicGetTextInputProperty_SECURE(handle)==0);
						
		                if(secure)
		                {
		                	if((beforeType&InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_TEXT&&(beforeType&InputType.TYPE_MASK_VARIATION)==0)
		    				{
		    					g_justSecureChanged=true;
		    				}
		                    g_editText[handle].setInputType(beforeType|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		                }
		            }
		            else
		            {
		            	boolean secure=(UicGetTextInputProperty_SECURE(handle)==1);
	
		                if(secure)
		                {
		                	if((beforeType&InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_TEXT&&(beforeType&InputType.TYPE_MASK_VARIATION)==0)
		    				{
		    					g_justSecureChanged=true;
		    				}
		                    
		                	// Clears exactly the bits that the secure branch above ORs in.
		                	g_editText[handle].setInputType(beforeType&~InputType.TYPE_TEXT_VARIATION_PASSWORD);
		                }
		            }
				}
			});
			
			return 0;
		}
	}


	public int UicSetTextInputProperty_FOCUS(final int handle, final boolean isFocused) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			
			// The request is ignored when the field is already in the requested state. Gaining
			// focus also forces the keyboard open; losing it hides the keyboard and hands focus to
			// the GL view, which fires the focus listener with state 1.
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {

					if( isFocused )
			        {
			        	if( g_editText[handle].hasFocus() == false )
			        	{		    				
			        		g_editText[handle].requestFocus();
				    		InputMethodManager IMM=
				    				(InputMethodManager)mainactivity.getSystemService(INPUT_METHOD_SERVICE);

			    			IMM.showSoftInput( g_editText[handle], InputMethodManager.SHOW_FORCED);
			        	}
		            }
		            else
		            {
			        	if( g_editText[handle].hasFocus() == true )
			        	{
			    			InputMethodManager IMM=(InputMethodManager)mainactivity.getSystemService(INPUT_METHOD_SERVICE);
			    			IMM.hideSoftInputFromWindow(wrapperView.getWindowToken(), 0);
			    			wrapperView.requestFocus();
			        	}
		            }
				}
			});

			return 0;
		}
	}

	public int UicSetTextInputProperty_TEXT_SIZE(final int handle, final int size) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			
			runOnUiThread(new Runnable() {
				
				@Override
				public synchronized void run() {
					// The size is in raw pixels, so the getter, which truncates getTextSize to an
					// int, returns the same number: 24 in gives 24 out.
					g_editText[handle].setTextSize( TypedValue.COMPLEX_UNIT_PX , size);
				}
			});

			return 0;
		}
	}

	public int UicSetTextInputProperty_PLACEHOLDER(final int handle, String hint) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			g_Hint[handle]=hint;
			
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					g_editText[handle].setHint(g_Hint[handle]);
				}
				 });
				
			return 0;
		}
	}

	/**
	 * Return-key codes are 0 for Go, 1 for Done, 3 for Send and 4 for Next. Code 2 and other
	 * values are stored but leave the IME options unchanged.
	 */
	public int UicSetTextInputProperty_RETURN_KEY_TYPE(final int handle, int type) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			g_returnKeyType[handle]=type;
			
			runOnUiThread(new Runnable() {
				
				@Override
				public synchronized void run() {
					
					switch (g_returnKeyType[handle])
					{
					case 0:
						g_editText[handle].setImeOptions(EditorInfo.IME_ACTION_GO);
						break;
					case 1:
						g_editText[handle].setImeOptions(EditorInfo.IME_ACTION_DONE);
						break;
					case 3:
						g_editText[handle].setImeOptions(EditorInfo.IME_ACTION_SEND);
						break;
					case 4:
						g_editText[handle].setImeOptions(EditorInfo.IME_ACTION_NEXT);
						break;
					default:
						break;
					}
				}
			});
			
			return 0;
		}
	}





	/**
	 * Returns the text last copied into g_Text by the setter or the watcher, or null for a free
	 * slot.
	 */
	public Object UicGetTextInputProperty_TEXT(int handle) 
	{

		
		if(!g_checkflag[handle])
		{
			return null;
		}
		else
		{
			return g_Text[handle];
		}
	
	}

	/**
	 * Returns the length in chars of g_Text; a field holding "abc" gives 3.
	 */
	public int UicGetTextInputProperty_TEXT_LENGTH(int handle)
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			return g_Text[handle].length();
		}
	}
	
	public int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int handle)
	{
		// Maps gravity back to the setter's codes by masking the low three bits: LEFT gives 3,
		// RIGHT 4 and CENTER_HORIZONTAL 2, and anything else gives -1.
		if(!g_checkflag[handle] || g_editText[handle]==null)
		{
			return -1;
		}
		else
		{
			switch (g_editText[handle].getGravity()&(Gravity.LEFT|Gravity.RIGHT|Gravity.CENTER_HORIZONTAL))
			{
			case Gravity.LEFT:
				return 3;
			case Gravity.RIGHT:
				return 4;
			case Gravity.CENTER_HORIZONTAL:
				return 2;
			default:
				break;
			}
			return -1;
		}

	}

	
	
	public int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int handle)
	{
		// Masks the vertical bits and maps TOP to 0, BOTTOM to 1 and CENTER_VERTICAL to 2; a
		// gravity with no vertical bits gives -1.
		if(!g_checkflag[handle] || g_editText[handle]==null)
		{
			return -1;
		}
		else
		{			
			int align;
			switch (g_editText[handle].getGravity()&(Gravity.TOP|Gravity.BOTTOM|Gravity.CENTER_VERTICAL))
			{
			case Gravity.TOP:
				align=0;
				break;
			case Gravity.BOTTOM:
				align=1;
				break;
			case Gravity.CENTER_VERTICAL:
				align=2;
				break;
			default:
				align=-1;
				break;
			}
			
			return align;
		}
	}

	/**
	 * Returns the slot's live frame array, not a copy, so writing to it changes g_frameData
	 * without moving the view.
	 */
	public int[] UicGetTextInputProperty_FRAME(int handle)
	{
		if(!g_checkflag[handle])
		{
			return null;
		}
		else
		{
			return g_frameData[handle];
		}
	}

	public int UicGetTextInputProperty_TEXT_COLOR(int handle) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			return g_TextColor[handle];
		}
	}

	public int UicGetTextInputProperty_BACK_COLOR(int handle) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			return g_BackColor[handle];
		}
	}

	/**
	 * Returns the stored code even if the capitalisation or secure setters have since changed the
	 * view's type.
	 */
	public int UicGetTextInputProperty_KEYBOARD_TYPE(int handle)
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			return g_keyboardType[handle];
		}
	}

	public	int UicGetTextInputProperty_KEYBOARD_CAPITALIZATION(int handle)
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			return g_capitalizeType[handle];
		}
	}

	public int UicGetTextInputProperty_SECURE(int handle) 
	{
		// Reads the view's current input type and returns 1 when every bit of
		// TYPE_TEXT_VARIATION_PASSWORD is set, otherwise 0.
		if(!g_checkflag[handle] || g_editText[handle]==null)
		{
			return -1;
		}
		else
		{
			int type=g_editText[handle].getInputType();
			return((type&InputType.TYPE_TEXT_VARIATION_PASSWORD)==InputType.TYPE_TEXT_VARIATION_PASSWORD?1:0);
		}
	}

	public int UicGetTextInputProperty_FOCUS(int handle) 
	{
		if(!g_checkflag[handle] || g_editText[handle]==null)
		{
			return -1;
		}
		else
		{
			return ( g_editText[handle].hasFocus() == true ) ? 1 : 0;
		}
	}

	public int UicGetTextInputProperty_TEXT_SIZE(int handle) 
	{
		if(!g_checkflag[handle] || g_editText[handle]==null)
		{
			return -1;
		}
		else
		{
			return (int)g_editText[handle].getTextSize();
		}
	}

	public Object UicGetTextInputProperty_PLACEHOLDER(int handle) 
	{
		// Returns only hints set through the placeholder setter; a new slot starts with an empty
		// string.
		if(!g_checkflag[handle])
		{
			return null;
		}
		else
		{
			return g_Hint[handle];
		}
	}

	public int UicGetTextInputProperty_RETURN_KEY_TYPE(int handle) 
	{
		if(!g_checkflag[handle])
		{
			return -1;
		}
		else
		{
			return g_returnKeyType[handle];
		}
	}

	public void setEditTextInputType( final int type )
	{
		// Configures the default userinput field rather than an overlay slot. Code 0 gives a
		// short-message text keyboard with the InfoElse caption, 1 a numeric keyboard with the
		// InfoTel caption, and other values change nothing.
		runOnUiThread(new Runnable() {
			public synchronized void run() {
	        	   EditText edit = (EditText)findViewById( R.id.userinput );
	        	   TextView info = (TextView)findViewById( R.id.InputInfoText );
	        	   
	        	   switch ( type )
	        	   {
	        	   case 0:
	        		   edit.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE );
	        		   info.setText(R.string.InfoElse);
	        		   break;
	        	   case 1:
	        		   edit.setInputType( InputType.TYPE_CLASS_NUMBER );
	        		   info.setText(R.string.InfoTel);
	        		   break;
	        	   }
			}
		});
	}
	   

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Every key except the volume keys is forwarded to native code. Back is then consumed, so
		// the framework does not finish the activity; the volume keys go to the default handling,
		// which adjusts the music stream chosen in onCreate.
		boolean isEventConsumed = false;

        switch( keyCode )
        {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		default:
			wrapperEventHandler.getKeyDown( keyCode );
			break;
        }		
        
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_BACK:
			isEventConsumed = true;
			break;
		}

		return isEventConsumed ? true : super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		// Key releases are forwarded the same way but are not consumed here; the result is
		// whatever the default handling returns.
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			break;
		default:
			wrapperEventHandler.getKeyUp( keyCode );
			break;
		}
		
		return super.onKeyUp( keyCode, event );
	}	
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		
		mModuleManager.onWindowFocusChanged( hasFocus );
		// Each time the window regains focus, the renderer's InappPurchase hook runs.
		// FOCUS_CHANGED is latched to true on the first focus change and is not reset in this
		// class.
		if(hasFocus)
		{
			wrapperRenderer.InappPurchase();
		}
		
		if (!FOCUS_CHANGED)
		{
			FOCUS_CHANGED = true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Activity results and new intents go to the loaded modules after the framework's
		// handling.
		mModuleManager.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		
		mModuleManager.onNewIntent( intent );
	}
	
	
	

    
	public static void GotoMoreGames(){
		 // Opens the URL held in the DaldaVel_URL string resource with an ACTION_VIEW intent
		 // started from the current activity.
		 String DALDAVEL_URI=mainactivity.getResources().getString(R.string.DaldaVel_URL);
		 Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(DALDAVEL_URI)); 
		 mainactivity.startActivity(marketIntent);
	}
	public static void SaveNoMonkeyTime(){
		// Stores the current MMddHHmmss stamp in freemonkey.txt, replacing the previous contents.
		writeFile(SystemTime(),"freemonkey.txt");
	}
	public static void GetFreeMonkeys(){
		// Overwrites freemonkey.txt with the fixed string "1234", so LoadNoMonkeyTime then returns
		// 1234 instead of a timestamp.
		writeFile("1234","freemonkey.txt");
	}
	//读走时倒计时
	public static int LoadNoMonkeyTime(){
		// If the file is missing (readFile returns null), it is created with the current stamp and
		// that stamp is returned; otherwise the stored text is parsed. Content that is not an
		// integer makes parseInt throw NumberFormatException.
		int time;
		if(readFile("freemonkey.txt")==null){
		writeFile(SystemTime(),"freemonkey.txt");
		time=Integer.parseInt(SystemTime());
		}else {
			time=Integer.parseInt(readFile("freemonkey.txt"));
		}
		return time;
	}
	public static int GetSystemTime(){
		// Returns the current stamp as an int in the same form as LoadNoMonkeyTime's value, so the
		// two can be compared.
		return Integer.parseInt(SystemTime());
	}
	public static String SystemTime(){
		// The stamp has month, day, hour, minute and second but no year. Its largest value,
		// 1231235959, fits in an int, so the parseInt calls do not overflow. A month before 10
		// gives a nine-digit number because parseInt drops the leading zero. Without a year, a
		// stamp from late in one year is larger than one from early in the next.
		SimpleDateFormat formatter=new SimpleDateFormat("MMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		return formatter.format(curDate);
	}
	public static void writeFile(String toSaveString,String filePath) {  
	    try { 
	        // Replaces the file in the app's private storage (MODE_PRIVATE overwrites it) and
	        // writes the string in the platform default charset; failures are only printed.
	        FileOutputStream outStream = mainactivity.openFileOutput(filePath, MODE_PRIVATE);  
	        outStream.write(toSaveString.getBytes());  
	        outStream.close();
	    } catch (FileNotFoundException e) { 
	        e.printStackTrace();  
	     } catch (IOException e) { 
	         e.printStackTrace();  
	     }  
	 }
	public static String readFile(String filePath) {  
	    // Returns the whole file as a string, read in 1 KiB chunks and decoded with the default
	    // charset. It returns null when the file does not exist or reading fails, and the load
	    // helpers treat null as first use.
	    try { 
	        FileInputStream inStream=mainactivity.openFileInput(filePath);  
	        ByteArrayOutputStream stream=new ByteArrayOutputStream();  
	        byte[] buffer=new byte[1024];  
	        int length=-1;  
	        while((length=inStream.read(buffer))!=-1)   {  
	            stream.write(buffer,0,length);  
	        }  
	        stream.close();  
	        inStream.close();  
	        return stream.toString();  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    }catch (IOException e){  
	        e.printStackTrace();  
	    }  
	    return null;  
	} 
	public static void TimeChange(){
		// Each call creates a new Timer with its own thread and runs MyTimerTask once per second
		// after a one-second delay; after two calls the time is printed twice per second.
		Timer timer = new Timer();        
        MyTimerTask task = new MyTimerTask();        
        timer.schedule(task,1000,1000); 
	}
    public static int LoadWinAccount(){
    	int winaccount;
		// A missing file is created holding "0", and 0 is returned.
		if(readFile("winaccount.txt")==null){
			writeFile("0","winaccount.txt");
			winaccount=0;
			}else {
				winaccount=Integer.parseInt(readFile("winaccount.txt"));
			}
		
		return winaccount;
    }	
    public static void ReturnWinAccount(){
		writeFile("0","winaccount.txt");

    }	
    public static void PlusWinAccount(){
    	int winaccount;
    	// Reads, increments and writes back: a file holding "4" becomes "5". A missing file is
    	// first created as "0" by LoadWinAccount and then becomes "1".
    	winaccount=LoadWinAccount();
    	winaccount=winaccount+1;
		writeFile(String.valueOf(winaccount),"winaccount.txt");
    }	
    public static int LoadPlayAccount(){
    	int playaccount;
		// Works the same way as LoadWinAccount, using playaccount.txt.
		if(readFile("playaccount.txt")==null){
			writeFile("0","playaccount.txt");
			playaccount=0;
			}else {
				playaccount=Integer.parseInt(readFile("playaccount.txt"));
			}
		return playaccount;
    }	
    public static void PlusPlayAccount(){
    	int playaccount;
    	// Reads, increments and writes back the play count in the same way as PlusWinAccount.
    	playaccount=LoadPlayAccount();
    	playaccount=playaccount+1;
		writeFile(String.valueOf(playaccount),"playaccount.txt");
		
    }	
	public static void QQLogin()
	{
		// Starts the QQLogin activity and returns at once. GetOpenId and GetOpenKey below read
		// QQLogin's static fields whenever they are called and do not wait for a login.
		Intent intent=new Intent(mainactivity,QQLogin.class);		
		mainactivity.startActivity(intent);	
	}
	public static String GetOpenId()
	{
		return QQLogin.OpenId;
	}
	
	public static String GetOpenKey()
	{
		return QQLogin.OpenKey;
	}
	
	public static void QQLogout()
	{
		
	}
	
	
	
	
	
	
	 /**
	  * Maps the SIM operator code to 0, 1 or 2: "46000" and "46002" give 0, "46001" gives 1 and
	  * "46003" gives 2. Any other code also yields 0, so a result of 0 alone does not tell the
	  * first group apart from an unrecognised operator.
	  */
	 public int checkSIM() { 
	        int ret = 0; 
	        // 取得相关系统服务 
	        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	        String simOperator = tm.getSimOperator(); 
	        if (simOperator != null) { 
	            if (simOperator.equals("46000") || simOperator.equals("46002")) { 
	                // 中国移动 
	                ret = 0; 
	                Log.i("SIM", "此卡属于(中国移动)"); 
	            } else if (simOperator.equals("46001")) { 
	                // 中国联通 
	                ret = 1; 
	                Log.i("SIM", "此卡属于(中国联通)"); 
	            } else if (simOperator.equals("46003")) { 
	                // 中国电信 
	                ret = 2; 
	                Log.i("SIM", "此卡属于(中国电信)"); 
	            } 
	        } 
	        return ret; 
	    } 
	    
	 public static int checkSIMtype() { 
	       // Static entry point for callers that have no instance; it relies on mainactivity
	       // having been set.
	       return mainactivity.checkSIM(); 
	    } 
	    

	/**
	 * These natives are bound to the library loaded in the static block. SMSBillingIapCB is the
	 * only one this class calls, from SendSMSCB on a successful purchase.
	 */
	public static native void QQLoginSuccess();
	
	public static native void QQBuyItemsSuccess();
	
	public static native void CreatWaitTime();
	
	public static native void WaitEightMin();
	
	/**
	 * Unlike the others this method is non-static, so it runs on the activity that created the
	 * myevent instance.
	 */
	public native void SMSBillingIapCB(int item);

	
	/**
	 * Handles a verification result. When verification fails and ArmType is not the Google
	 * ordinal, all sound stops and the process exits five seconds later. errorCode is not read,
	 * and a successful result does nothing.
	 */
	private class CInnerArmCallback implements CArmCreator.IArmCallback
	{

		@Override
		public void onResult(boolean isVerified, int errorCode) {
			
		    if(!isVerified)
		    {
		    	if(ArmType!=CArmCreator.EArmType.Google.ordinal())
		    	{
		    		soundManager.StopAll( true );
		    		
		    		Thread	delayedThread = new Thread(){
		    			@Override
		    			public void run() {
		    				try
		    				{
		    					Thread.sleep(5000);
		    				}
		    				catch(Exception e)
		    				{
		    					e.printStackTrace();
		    				}
		    				
		    				System.exit(0);
		    			}
		    		};
		    		delayedThread.start();
		    	}
		    }
		}
	}
	
	/**
	 * Prints the current time on each run and keeps it in now; getNow returns null until the first
	 * run.
	 */
	static class MyTimerTask extends TimerTask {        
        String now;
        @Override
        public void run(){
        	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	now= sdf.format(new Date());        
        	System.out.println(now);
                    
     }
        public String getNow(){
     	   return now;
        }
	}

}
