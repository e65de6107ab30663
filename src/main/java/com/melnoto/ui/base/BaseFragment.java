/*
 * Base for the app's fragments: it takes the host activity as a Navigator on attach, reads the
 * session id, user id and saved cart from AppPrefs on create, and provides a spinner dialog,
 * toasts and a Volley retry policy. errorListener ties these together by closing the dialog and
 * toasting a message picked by error type. onDestroy clears the shared references, after which the
 * toast helpers do nothing.
 */
package com.melnoto.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.util.AppPrefs;

public class BaseFragment extends   Fragment
{
	
	/** 宿主 Activity 实现的 Navigator 接口，在 onAttach 中获取 */
	public Navigator					listener;
	/** Context */
	public Context						context;
	/** 用于显示数据加载的对话框 */
	public ProgressDialog				progressDialog;
	/**
	 * Read once in onCreate; later changes in AppPrefs are not seen here.
	 */
	public String sessionId;
	public String uid;
	public String savedCart;
	/** 请求返回时的错误监听事件 */
	public Response.ErrorListener	errorListener	= new Response.ErrorListener()
													{
														// Errors of any other type, such as a parse error,
														// only close the dialog and show no toast.
														@Override
														public void onErrorResponse(VolleyError error)
														{
															// dismiss the
															// progress
															// dialog when catch
															// an error
															dismissProgress();

															// 判断错误类型
															if (error instanceof TimeoutError)
															{// 超时错误
																showToastRes(R.string.base_msg_timeout);
															}
															else if (error instanceof ServerError)
															{// 请求错误
																showToastRes(R.string.base_msg_errorrequest);
															}
															else if (error instanceof NoConnectionError)
															{// 网络错误
																showToastRes(R.string.base_msg_nolink);
															}
														}
													};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = getActivity().getApplicationContext();
		
		sessionId =	AppPrefs.getInstance(context).getUserSid();
		
		uid =	AppPrefs.getInstance(context).getUserId();
		
		savedCart = AppPrefs.getInstance(getActivity()).getSaveCart();

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// A host that is not a Navigator leaves listener null, because the cast failure is
			// swallowed.
			listener = (Navigator) activity;
		}
		catch (ClassCastException e)
		{
		}
	}

	
	/**
	 * Gives a 30 s timeout and one retry; with multiplier 1 the retry's timeout grows to 30 + 30 ×
	 * 1 = 60 s.
	 */
	public RetryPolicy getRetryPolicy(){
		return new DefaultRetryPolicy(30*1000, 1, 1f);
	}
	

	/**
	 * 显示加载数据的对话框
	 */
	public void showProgress(String str, boolean cancelable)
	{
		// Each call makes a new dialog and overwrites the field, so dismissProgress closes only
		// the latest one.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(str);
		progressDialog.setCancelable(cancelable);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	public void showProgressMessage(String str){
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(str);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		
	}
	/**
	 * 关闭加载数据的对话框
	 */
	public void dismissProgress()
	{
		// Accepts a null field, so errorListener and onDestroy can call it when no dialog is open.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * 根据资源显示Toast
	 * 
	 * @param resId 消息资源
	 */
	public void showToastRes(int resId)
	{
		// A null context after onDestroy skips the toast; a resId with no string resource throws
		// NotFoundException, which is swallowed.
		if (context != null)
		{
			try
			{
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
			catch (Resources.NotFoundException e)
			{

			}
		}
	}
	
	/**
	 * 简单显示Toast提示
	 * @param msg
	 *            显示内容
	 */
	public void showMsg(String msg)
	{
		if (context != null)
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		context = null;
		dismissProgress();
		progressDialog = null;
		listener = null;

		uid = null;
		sessionId = null;
	}

}
