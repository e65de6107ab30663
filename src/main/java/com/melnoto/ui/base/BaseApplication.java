/*
 * Application subclass that stores the application context and its resources in static fields
 * during onCreate for package-wide access, and records whether the device runs API level 9 or
 * later.
 */
package com.melnoto.ui.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

@SuppressLint("InflateParams")
public class BaseApplication extends Application
{
	static Context							appContext;
	static Resources							appResources;
	private static String						creativeLockerPrefFile	= "creativelocker.pref";

	private static boolean					sdkAtLeastNine			= false;

	private static String						lastRefreshTimePrefFile	= "last_refresh_time.pref";
	
	
	private static String defaultPrefValue = "";
	
	/**
	 * Runs once when the class loads; GINGERBREAD is API level 9.
	 */
	static
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			sdkAtLeastNine = true;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		appContext = getApplicationContext();
		appResources = appContext.getResources();
	}

}
