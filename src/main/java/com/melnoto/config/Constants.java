package com.melnoto.config;

import com.melnoto.APP;
import com.melnoto.util.AppPrefs;

/**
 * All values are read from AppPrefs once, when this class is first loaded; later changes to the
 * preferences are not seen.
 */
public class Constants {

	/**
	 * APPID and wxAppId both come from getWxAppk, so they always hold the same value.
	 */
	public final static String APPID =  AppPrefs.getInstance(APP.context).getWxAppk(); 
	
	public final static String wxAppId = AppPrefs.getInstance(APP.context).getWxAppk();
	public final static String wxAppSecret = AppPrefs.getInstance(APP.context).getWxApps(); 
 	public static final String qqAppId = AppPrefs.getInstance(APP.context).getQqAppid();
	public static final String aliPayId =AppPrefs.getInstance(APP.context).getAliPayid();
	public static final String aliPayAccount  = AppPrefs.getInstance(APP.context).getAliPayaccount();
	public static final String aiAppId  = AppPrefs.getInstance(APP.context).getAiAppid();
	public static final String aiAppKey  = AppPrefs.getInstance(APP.context).getAiAppkey();
	public static final String aiAppAccount  = AppPrefs.getInstance(APP.context).getAiAppaccount();
	public static final String aiAppNotify = AppPrefs.getInstance(APP.context).getAiAppnotify();
	public static final String feedbackUrl  = AppPrefs.getInstance(APP.context).getAiAppplat();

	/**
	 * The period-number and lucky-number bases are ints read from getNperId and getWinNum.
	 */
	public static final int nperBase = AppPrefs.getInstance(APP.context).getNperId();
	public static final int luckNumBase = AppPrefs.getInstance(APP.context).getWinNum();   

	/** The request code of the QQ login screen's result. */
	public static final int REQUEST_LOGIN = 11101;

}
