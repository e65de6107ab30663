/*
 * Fetches one page of a goods item's past draw results with a POST request and reports the outcome
 * through AnnounceCallback. loadPage sends goods_id and page, and the shared responseListener and
 * errorListener turn the reply into either a list for showAnnounces or a short text for
 * showMessage. setCallback must be called before a reply arrives, because both listeners call the
 * callback without a null check.
 */
package com.melnoto.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.model.LotteryInfo;
import com.melnoto.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于分页加载商品的往期揭晓
 */
public class AnnounceLoader {
	private Context context;
	private AnnounceCallback callback;
	/**
	 * Page number sent by the latest loadPage call.
	 */
	int currentPage;

	public AnnounceLoader(Context context) {
		this.context = context;
	}

	/**
	 * 向调用程序发送消息的回调接口
	 */
	public interface AnnounceCallback {
		public void showAnnounces(List<LotteryInfo> list);
		public void showMessage(String message);
	}

	public void setCallback(AnnounceCallback callback) {
		this.callback = callback;
	}

	/**
	 * 调用接口成功加载信息。非200时返回空列表，表示已到最后一页。
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			String code = JsonParser.getCode(response);
			// A 200 reply whose info field is shorter than three characters is treated as having
			// no rows, so it shows a message instead of being parsed.
			if (code.equals("200")) {
				String info = JsonParser.getInfo(response);
				if (info.length() < 3) {
					callback.showMessage("暂无更多～");
				} else {
					callback.showAnnounces(JsonParser.parseAnnounceList(response));
				}
			} else {
				callback.showAnnounces(new ArrayList<LotteryInfo>());
			}
		}
	};

	/**
	 * 调用接口失败的方法
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			callback.showMessage("加载失败～");
		}
	};

	/**
	 * 加载往期揭晓的一页
	 * @param goodsId	商品id
	 */
	public void loadPage(int currentPage, List<LotteryInfo> announces, String goodsId) {
		this.currentPage = currentPage;
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goodsId);
		params.put("page", "" + currentPage);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/Goods/beforeAnnounce", responseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public RetryPolicy getRetryPolicy() {
		// Volley grows the timeout by timeout times the multiplier on each retry, so the first
		// attempt waits up to 10000 ms and the single retry up to 20000 ms.
		return new DefaultRetryPolicy(10000, 1, 1.0f);
	}
}
