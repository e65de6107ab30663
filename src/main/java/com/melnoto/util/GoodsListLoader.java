/*
 * Posts a page offset to the server with Volley and hands the parsed RunningItem list, or a
 * failure text, to a GoodsListCallback. loadPage stores the offset and sends the request. The two
 * listener fields handle the reply and call the callback without a null check, so setCallback has
 * to come first. The static goodsList is replaced by each successful reply and is shared by all
 * instances.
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
import com.melnoto.model.RunningItem;
import com.melnoto.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求数据加载类
 */
public class GoodsListLoader {

	private Context context;
	private static List<RunningItem> goodsList = new ArrayList<RunningItem>();
	private GoodsListCallback callback;
	int offset;

	public GoodsListLoader(Context context) {
		this.context = context;
	}

	public void setCallback(GoodsListCallback callback) {
		this.callback = callback;
	}

	public void loadPage(int offset, List<RunningItem> topList) {
		this.offset = offset;
		requestGoods();
	}

	public void requestGoods() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("offset", "" + offset);

		StringParamsRequest stringRequest = new StringParamsRequest(
				Request.Method.POST,
				"https://www.shop.example/index.php/api/Goods/theLotteryGoods", successListener,
				errorListener, params);
		stringRequest.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(stringRequest, this);
	}

	public Response.Listener<String> successListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// A non-200 code delivers an empty list through onLoaded rather than onFailure. A 200
			// code whose info is shorter than three characters, such as "[]", is reported as no
			// more data.
			if (JsonParser.getCode(response).equals("200")) {

				String info = JsonParser.getInfo(response);
				if (info == null) {
					callback.onFailure("加载失败〜");
				} else {
					if (info.length() < 3) {
						callback.onFailure("暂无更多〜");
					} else {
						goodsList = JsonParser.parseNperStatusList(response);
						callback.onLoaded(goodsList);
					}
				}

			} else {
				goodsList = new ArrayList<RunningItem>();
				callback.onLoaded(goodsList);
			}
		}
	};

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Every error other than NoConnectionError gets the generic failure text; only
			// NoConnectionError gets the no-link string resource.
			if (error instanceof TimeoutError || error instanceof ServerError
					|| !(error instanceof NoConnectionError)) {
				callback.onFailure("加载失败〜");
			} else {
				callback.onFailure(context.getString(R.string.base_msg_nolink));
			}
		}
	};

	public RetryPolicy getRetryPolicy() {
		// 10-second initial timeout and one retry; the 1.0 backoff multiplier makes Volley double
		// the timeout to 20 seconds for that retry.
		return new DefaultRetryPolicy(10000, 1, 1.0f);
	}

	public interface GoodsListCallback {
		void onLoaded(List<RunningItem> goodsList);

		void onFailure(String msg);
	}
}
