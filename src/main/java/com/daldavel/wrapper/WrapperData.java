/*
 * Plain holder of runtime values set at start-up. Each getter returns null or false until its
 * setter has been called.
 */
package com.daldavel.wrapper;

import android.content.res.AssetManager;

/**
 * Runtime data of the game: package name, APK path, asset manager and whether the app is in the
 * foreground. The game's own files sit under GAME_ASSETS_PATH in the assets and end with
 * RES_NAME_APPEND.
 */
public class WrapperData
{
	/**
	 * Static and non-final, so a change applies to every WrapperData at once.
	 */
	public static String	GAME_ASSETS_PATH	= "Game";
	public static String	RES_NAME_APPEND		= ".png";

	private String			packageName	= null;
	private String			apkFilePath	= null;
	private AssetManager	assetManager	= null;
	/**
	 * False until setAppRunning(true).
	 */
	private boolean			appRunning		= false;

	public void setPackageName( String name )
	{
		packageName = name;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setApkFilePath( String path )
	{
		apkFilePath = path;
	}

	public void setAssetManager( AssetManager manager )
	{
		assetManager = manager;
	}

	public AssetManager getAssetManager()
	{
		return assetManager;
	}

	public void setAppRunning( boolean running )
	{
		appRunning = running;
	}

	public boolean isAppRunning()
	{
		return appRunning;
	}
}
