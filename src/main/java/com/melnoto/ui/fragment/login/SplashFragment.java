/*
 * Shows a splash image fetched from the server, then moves on after a short countdown.
 * onCreateView hides the countdown text and requests the image. handleSplashResponse loads the
 * image or a bundled drawable and lets the image open its link in WebActivity when one is given.
 * It calls showCountdown whether or not the reply code is "200". showCountdown ticks the skip
 * label and schedules enterNextScreen after 3 seconds. Tapping the label or the image removes that
 * pending runnable first.
 */
package com.melnoto.ui.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.WebInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.GuidePageActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SplashFragment extends BaseTitleFragment {
	private View view;
	private int status = 0;
	
	private ImageView splashImage;
	private String url;
	private TextView countdownText;
	private Runnable skipRunnable;
	/**
	 * Bound to the looper of the thread that creates the fragment; skipRunnable is posted and
	 * removed through it.
	 */
	private Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated fresh on every call, so each new view sends its own image request.
		view = inflater.inflate(R.layout.fragment_splash, container,false);
		countdownText = (TextView) view.findViewById(R.id.tv_countdown);
		splashImage = (ImageView) view.findViewById(R.id.iv_splash_img);
		countdownText.setVisibility(View.GONE);
		requestSplashImage();
		return view;
	}
	
	/**
	 * 首页引导图片
	 */
	public void requestSplashImage(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("origin","android");
		
		String splashImageUrl ="https://www.shop.example/index.php/api/system/app_index_guide_img";
		
		StringParamsRequest request = new StringParamsRequest(
				Request.Method.POST, splashImageUrl, splashListener, errorListener,params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	public Response.Listener<String> splashListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			handleSplashResponse(response);
		}
	};

	private void handleSplashResponse(String response) {
		
				
		if (JsonParser.getCode(response).equals("200")) {	

			String imageUrl = JsonParser.getImgPath(response);
			// Kept in a field for the click listener below. An empty url makes image taps do
			// nothing.
			url = JsonParser.getUrl(response);
			
			splashImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!url.equals("")) {
						AppPrefs.getInstance(getActivity()).setSplashActivity("1");
						// The pending auto skip is removed so it cannot open the next screen on
						// top of the web page.
						handler.removeCallbacks(skipRunnable);	
						WebInfo webInfo = new WebInfo();
						webInfo.weburl = url;
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("webinfo", webInfo);
						startActivity(intent);
						getActivity().finish();
					}
				}
			});
			// Volley's ImageLoader shows the bundled drawable while loading and on error. With no
			// image path, that drawable is set directly.
			if (!imageUrl.equals("")) {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(splashImage,
						R.drawable.lj_start_up, R.drawable.lj_start_up);
				ImageLoader imageLoader = RequestManager.getInstance().getImageLoader();
				imageLoader.get(imageUrl, listener);
			}
			else{
				splashImage.setImageResource(R.drawable.lj_start_up);
			}
			showCountdown();
			
		} else {
			
			showCountdown();
			
		}
	}
	public void showCountdown(){
		countdownText.setVisibility(View.VISIBLE);
		
		// The label shows whole seconds left by integer division, so 1999 ms displays 1; onFinish
		// then sets it to 0.
		new CountDownTimer(3000L,1000){

			@Override
			public void onFinish() {
				countdownText.setText("跳过：0");
				
			}

			@Override
			public void onTick(long millisUntilFinished) {
				countdownText
				.setText("跳过：" + millisUntilFinished / 1000);
				
			}
			
		}.start();
		countdownText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacks(skipRunnable);
				enterNextScreen();
			}
		});
		// The auto skip runs on its own 3000 ms delay, apart from the CountDownTimer, so
		// navigation does not wait for onFinish.
		scheduleAutoSkip();
	}
	
	private void scheduleAutoSkip() {
		// A new runnable replaces the field each time, and removeCallbacks removes only the one
		// stored last.
		skipRunnable = new Runnable() {
			@Override
			public void run() {
				enterNextScreen();
			}
		};
		handler.postDelayed(skipRunnable, 3000);
	}

	private void enterNextScreen() {
		// A login-first flag of "1" sends the user to the guide pages. Otherwise the jump flag is
		// set to "1" and MainActivity opens. Both paths finish the host activity.
		if (AppPrefs.getInstance(getActivity()).getLoginFirst().equals("1")) {
			startActivity(new Intent(getActivity(), GuidePageActivity.class));
			getActivity().finish();
		} else {
			AppPrefs.getInstance(getActivity()).setJump("1");
			startActivity(new Intent(getActivity(), MainActivity.class));
			getActivity().finish();
		}
	}
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
		// the pending auto skip must not start a screen after this fragment is gone
		handler.removeCallbacks(skipRunnable);
		status = 0;
	}
}
