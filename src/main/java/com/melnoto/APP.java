package com.melnoto;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.melnoto.ui.base.BaseApplication;

/**
 * The application: holds the process-wide values that screens share.
 */
public class APP extends BaseApplication {
	public static Context context;
	public static Context appContext;
	public static String packageName;

	/** WeChat pay parameters of the last pay sign answer. */
	public static String partnerId, prepayId, nonceStr, timeStamp, sign, appid;
	/** From System/systemUrl. */
	public static String alipayNotifyUrl, jumpThreeApi;

	/** Cart list edit mode. */
	public static boolean cartEditMode;
	/** Logged in; cleared on logout. */
	public static boolean loggedIn;

	/** SMS code countdown: which screen runs it, and the seconds left. */
	public static int codeTimerState, codeTimerType, countdownFinished;
	public static long countdownRemaining;

	@Override
	public void onCreate() {
		super.onCreate();
		context = appContext = getApplicationContext();
		packageName = getPackageName();
		PushManager.getInstance().initialize(this);
	}
}
