/*
 * Fetches one page of purchase records, for the signed-in user or for another user, over Volley.
 * It returns the parsed BannerItem list or a failure text to a PageCallback. loadRecords stores
 * the page number, then picks a request by token: "personal" sends the stored session id and user
 * id, "other" sends the stored other-user id, and any other token sends nothing. Both requests
 * share one pair of listener fields that call the callback unguarded, so setCallback must come
 * before loadRecords.
 */
package com.melnoto.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.APP;
import com.melnoto.model.BannerItem;
import com.melnoto.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求数据加载类
 */
public class PageLoader {

	private Context context;
	private static List<BannerItem> recordList = new ArrayList<BannerItem>();
	private PageCallback callback;
	int page;

	public PageLoader(Context context) {
		this.context = context;
	}

	public void setCallback(PageCallback callback) {
		this.callback = callback;
	}

	public void loadRecords(int page, List<BannerItem> topList, String token,
			String state) {
		this.page = page;
		// token must be non-null, since equals is called on it directly.
		if (token.equals("personal")) {
			requestPersonalRecords(
					AppPrefs.getInstance(APP.appContext).getUserSid(), AppPrefs
							.getInstance(APP.appContext).getUserId(), state);
		} else if (token.equals("other")) {
			requestOtherRecords(AppPrefs.getInstance(APP.appContext)
					.getOtherUserId(), state);
		}
	}

	public void requestPersonalRecords(String session_id, String uid,
			String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_id", session_id);
		params.put("uid", uid);
		params.put("type", type);
		// page is read from the field, so loadRecords must set it first; calling a request method
		// directly sends the page number of the previous load.
		params.put("page", "" + page);

		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST,
				"https://www.shop.example/index.php/api/Buy/personIndiana",
				successListener, errorListener, params);
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}

	public void requestOtherRecords(String uid, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("type", type);
		params.put("page", "" + page);

		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST,
				"https://www.shop.example/index.php/api/Buy/otherIndiana",
				successListener, errorListener, params);
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}

	public Response.Listener<String> successListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Logger.logError("夺宝记录：" + response);
			// A non-200 code gives an empty list through onLoaded. A 200 reply fails when info is
			// null, and reports no more records when info is under three characters.
			if (JsonParser.getCode(response).equals("200")) {

				String info = JsonParser.getInfo(response);
				if (info == null) {
					callback.onFailure("加载失败〜");
				} else {
					if (info.length() < 3) {
						callback.onFailure("暂无更多〜");
					} else {
						// The static recordList is overwritten by each parsed reply and is shared
						// by every PageLoader.
						recordList = JsonParser.parseNperSummaryList(response);
						Logger.logError("数量：" + recordList.size() + "    "
								+ response);
						callback.onLoaded(recordList);
					}
				}

			} else {
				recordList = new ArrayList<BannerItem>();
				callback.onLoaded(recordList);
			}
		}
	};

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only NoConnectionError maps to the no-link resource string; every other error gives
			// the generic failure text.
			if (error instanceof TimeoutError || error instanceof ServerError
					|| !(error instanceof NoConnectionError)) {
				callback.onFailure("加载失败〜");
			} else {
				callback.onFailure(context.getString(R.string.base_msg_nolink));
			}
		}
	};

	public RetryPolicy getRetryPolicy() {
		// 10-second initial timeout and one retry; the 1.0 multiplier makes Volley double the
		// timeout to 20 seconds for that retry.
		return new DefaultRetryPolicy(10000, 1, 1.0f);
	}

	public interface PageCallback {
		void onLoaded(List<BannerItem> recordList);

		void onFailure(String msg);
	}
}
