/*
 * Loads the current user's winning records one page at a time. loadPage posts the stored user id,
 * session id and page number through the shared RequestManager. The two listener fields turn the
 * outcome into a LoadCallback call. setLoadCallback has to be called before the first response or
 * network error arrives, because both listeners call the callback without checking it.
 */
package com.melnoto.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.model.WinningRecord;
import com.melnoto.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于分页加载中奖记录
 */
public class WinRecordLoader {
	private Context context;
	private LoadCallback callback;
	/**
	 * Package-visible. loadPage sets it to the page last requested.
	 */
	int currentPage;

	public WinRecordLoader(Context context) {
		this.context = context;
	}

	/**
	 * 向调用程序发送消息的回调接口
	 */
	public interface LoadCallback {
		public void onPageLoaded(List<WinningRecord> list);
		public void onLoadError(String message);
	}

	public void setLoadCallback(LoadCallback callback) {
		this.callback = callback;
	}

	/**
	 * 调用接口成功加载信息。非200（如139没有记录）时返回空列表，表示已到最后一页。
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			String code = JsonParser.getCode(response);
			// getCode must return a non-null string here; a null code would throw a
			// NullPointerException on equals.
			if (code.equals("200")) {
				String info = JsonParser.getInfo(response);
				// An info string under three characters counts as "no more records": a
				// two-character info, for example, goes to onLoadError with a message instead of
				// to onPageLoaded as an empty list.
				if (info.length() < 3) {
					callback.onLoadError("暂无更多～");
				} else {
					callback.onPageLoaded(JsonParser.parseWinPrizeList(response));
				}
			} else {
				callback.onPageLoaded(new ArrayList<WinningRecord>());
			}
		}
	};

	/**
	 * 调用接口失败的方法
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			callback.onLoadError("加载失败～");
		}
	};

	/**
	 * 加载中奖记录的一页
	 */
	public void loadPage(int currentPage, List<WinningRecord> records) {
		// Set before the request is queued, so it names the page in flight when either listener
		// runs.
		this.currentPage = currentPage;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppPrefs.getInstance(context).getUserId());
		params.put("session_id", AppPrefs.getInstance(context).getUserSid());
		params.put("page", "" + currentPage);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				"https://www.shop.example/index.php/api/Buy/personalWinRecord", responseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}

	public RetryPolicy getRetryPolicy() {
		// 10000 ms first timeout, one retry and backoff multiplier 1.0. The timeout grows by 10000
		// × 1.0, so the retry waits 20000 ms. A new instance is returned on every call because
		// DefaultRetryPolicy keeps a mutable retry count and timeout.
		return new DefaultRetryPolicy(10000, 1, 1.0f);
	}
}
