/*
 * Full-screen popup that offers four share targets: WeChat chat, WeChat Moments, QQ and Qzone. The
 * two WeChat buttons download imageUrl on a background thread and post the bitmap to resultHandler
 * with what 1 for chat or 2 for Moments. The handler then builds a webpage message with a
 * thumbnail and sends it through the WeChat API. The two QQ buttons build a Bundle of title,
 * summary, link and image URL and post shareToQQ to Tencent's main handler. All four paths use the
 * text, link and image URL given to the constructor.
 */
package com.melnoto.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melnoto.R;
import com.melnoto.config.Constants;

public class SharePopup extends PopupWindow {
	private View contentView;
	private Context mContext;
	private IWXAPI wxApi;
	/**
	 * Static, so each new SharePopup replaces the Tencent instance that the whole class holds.
	 */
	public static Tencent tencent;
	private String text;
	private String shareUrl;
	private String imageUrl;
	
	private Button closeButton;
	private RelativeLayout wxLayout;
	private RelativeLayout friendsLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout qzoneLayout;
	
	/**
	 * context must be an Activity, because shareToQQ casts mContext back to Activity.
	 */
	public SharePopup(Activity context, String text, String shareUrl, String imageUrl) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		contentView = inflater.inflate(R.layout.share_poppupwindow,null);
		
		wxApi = WXAPIFactory.createWXAPI(mContext, Constants.APPID);
		tencent = Tencent.createInstance(Constants.qqAppId, mContext);
		
		// init only binds views and listeners, so it can run before the text and URLs are stored.
		// The click handlers read those fields later.
		init();
		
		this.text = text;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		
		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 0xB0000000 is ARGB black with alpha 0xB0 (176 of 255), a translucent dim behind the
		// sheet.
		ColorDrawable drawable = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(drawable);
		// Any touch that reaches the root view dismisses the popup and is consumed. Taps on the
		// buttons are handled first by their own click listeners.
		contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	
	public void init() {
		closeButton = (Button)contentView.findViewById(R.id.btn_zxing_return);
		wxLayout = (RelativeLayout)contentView.findViewById(R.id.rl_share_wx);
		friendsLayout = (RelativeLayout)contentView.findViewById(R.id.rl_share_friends);
		qqLayout = (RelativeLayout)contentView.findViewById(R.id.rl_share_qq);
		qzoneLayout = (RelativeLayout)contentView.findViewById(R.id.rl_share_qzone);
		
		closeButton.setOnClickListener(clickListener);
		wxLayout.setOnClickListener(clickListener);
		friendsLayout.setOnClickListener(clickListener);
		qqLayout.setOnClickListener(clickListener);
		qzoneLayout.setOnClickListener(clickListener);
	}
	
	public OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_zxing_return:
				dismiss();
				break;
			case R.id.rl_share_wx:
				// The image download runs off the main thread. If loadBitmap returns null, no
				// message is sent and nothing is shared.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = ShareTracker.loadBitmap(imageUrl);
						if (bmp != null) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = bmp;
							resultHandler.sendMessage(msg);
						}
					}
				}).start();
				// The popup closes at once; the share continues in the thread and the handler
				// after it is gone.
				dismiss();
				break;
				
			case R.id.rl_share_friends:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = ShareTracker.loadBitmap(imageUrl);
						if (bmp != null) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = bmp;
							resultHandler.sendMessage(msg);
						}
					}
				}).start();
				dismiss();
				break;
				
			case R.id.rl_share_qq:
				if (NetworkUtil.isQqInstalled(mContext)) {
					Bundle params = new Bundle();
					// The Qzone branch builds the same keys except that cflag is 1 there, not 2,
					// and appName is set only here.
					params.putInt("req_type", 1);
					params.putString("title", "哇！在"+mContext.getResources().getString(R.string.app_name)+"看到好东西，必须拿出来分享!");
					params.putString("summary", text);
					params.putString("targetUrl", shareUrl);
					params.putString("imageUrl", imageUrl);
					params.putString("appName", mContext.getResources().getString(R.string.app_name));
					params.putInt("cflag", 2);
					shareToQQ(params);
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.general_qq), Toast.LENGTH_SHORT).show(); 
				}
				dismiss();
				break;
				
			case R.id.rl_share_qzone:
				if (NetworkUtil.isQqInstalled(mContext)) {
					Bundle params1 = new Bundle();
					params1.putInt("req_type", 1);
					params1.putString("title", "哇！在"+mContext.getResources().getString(R.string.app_name)+"看到好东西，必须拿出来分享!");
					params1.putString("summary", text);
					params1.putString("targetUrl", shareUrl);
					params1.putString("imageUrl", imageUrl);
					params1.putInt("cflag", 1);
					shareToQQ(params1);
					// dismiss sits inside this branch, so when QQ is not installed the toast
					// appears and the popup stays open.
					dismiss();
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.general_qq), Toast.LENGTH_SHORT).show(); 
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the popup.
	 * handleMessage therefore runs on that thread, the UI thread in normal use.
	 */
	public Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(NetworkUtil.isWechatInstalled(mContext)) {
				// Scales the downloaded bitmap to 99 by 99 before it is encoded as thumbnail
				// bytes.
				Bitmap thumb = ShareTracker.resizeBitmap((Bitmap) msg.obj, 99.0, 99.0);
				// Stores "1" under the share key in AppPrefs before the request is sent.
				AppPrefs.getInstance(mContext).setShare("1");
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareUrl;
				WXMediaMessage msgshare = new WXMediaMessage(webpage);
				msgshare.title = "哇！在" + mContext.getResources().getString(R.string.app_name) + "看到好东西，必须拿出来分享!";
				msgshare.description = text;
				msgshare.thumbData = BitmapUtil.toThumbData(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msgshare;
				// what 2 sends to Moments (the timeline) and what 1 to a chat session. Any other
				// value leaves scene at its default.
				if (msg.what == 2) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else if(msg.what == 1) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				wxApi.sendReq(req);
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.general_wx), Toast.LENGTH_SHORT).show(); 
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * 分享到QQ
	 * @param params
	 */
	private void shareToQQ(final Bundle params) {
        // Posted to Tencent's main handler so that tencent.shareToQQ runs on the main thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) mContext, params, qqListener);
            }
        });
    }

	/**
	 * These callbacks only write to the log; onComplete does nothing.
	 */
	IUiListener qqListener = new IUiListener() {

		@Override
		public void onCancel() {
			Logger.logError("分享成功");
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError error) {
			Logger.logError("分享失败");
		}
	};
	
	/**
	 * Builds a transaction id from type followed by the current millis; for example, "webpage" and
	 * 1234 give "webpage1234". A null type yields the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
