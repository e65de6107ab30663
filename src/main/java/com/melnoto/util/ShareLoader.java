/*
 * Loads pages of share posts from one of two POST endpoints and passes either the parsed list or a
 * message to a ShareCallback. loadPage stores the page number and picks the endpoint by type. Both
 * requests use the same response and error listeners and a shared retry policy, and RequestManager
 * queues them tagged with this loader. setCallback must be called before any response arrives,
 * because both listeners call the callback directly.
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
import com.melnoto.network.RequestManager;
import com.melnoto.model.ShareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于加载晒单分享列表
 * 
 *
 */
public class ShareLoader {
	private Context context;
	/**
	 * Static, so the last parsed list is shared by every ShareLoader object. Each successful
	 * response replaces the list; it does not append to it.
	 */
	private static List<ShareItem> shareList = new ArrayList<ShareItem>();
	private ShareCallback callback;
	/**
	 * Page number sent with each request. It is 0 until loadPage sets it, so call loadPage before
	 * calling the two load methods directly.
	 */
	int currentPage;
	
	public ShareLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * 
	 * 向调用程序发送消息的回调接口
	 *
	 */
	public interface ShareCallback {
		public void showShares(List<ShareItem> list);
		public void showMessage(String message);
	}
	
	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 调用接口成功加载信息
	 */
	public Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// With code "200", a null info reports a load failure. An info shorter than 3
			// characters, for example a two-character empty JSON array, reports no more items.
			// Anything longer is parsed into the list.
			String code = JsonParser.getCode(response);
			if (code.equals("200")) {
				String info = JsonParser.getInfo(response);
				if (info == null) {
					callback.showMessage("加载失败～");
				} else if (info.length() < 3) {
					callback.showMessage("暂无更多～");
				} else {
					shareList = JsonParser.parseShareList(response);
					Logger.logError("数量：" + shareList.size() + "    " + response);
					callback.showShares(shareList);
				}

			} else {
				// Any code other than "200" delivers an empty list rather than a message, so the
				// caller shows an empty page.
				shareList = new ArrayList<ShareItem>();
				callback.showShares(shareList);
			}
		}
	};
	
	/**
	 * 调用接口失败的方法
	 */
	public Response.ErrorListener errorListener  = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Timeout, server and no-connection errors each map to their own string resource. Any
			// other Volley error falls back to the generic load-failed text.
			if(error instanceof TimeoutError) {
				callback.showMessage(context.getString(R.string.base_msg_timeout));
			} else if(error instanceof ServerError) {
				callback.showMessage(context.getString(R.string.base_msg_errorrequest));
			} else if(error instanceof NoConnectionError) {
				callback.showMessage(context.getString(R.string.base_msg_nolink));
			} else {
				callback.showMessage("加载失败～");
			}
		}
	};
	
	/**
	 * 加载晒单秀页面数据
	 * @param type	1 所有分享 4商品分享详情
	 * @param goodsId	商品id
	 */
	public void loadPage(int currentPage, List<ShareItem> shareList, String type, String goodsId) {
		// The page is stored before the endpoint is chosen. A type other than "1" or "4" sets the
		// page but sends no request. type must be non-null.
		this.currentPage = currentPage;
		if(type.equals("1")) {
			//所有分享
			loadAllShares();
		} else if(type.equals("4")) {
			//商品分享
			loadGoodsShareDetail(goodsId);
		}
	}
	
	/**
	 * 加载所有分享
	 */
	public void loadAllShares() {
		Map<String, String> params = new HashMap<String, String>();
		// The page is sent as a decimal string; for example, currentPage 2 becomes "2".
		params.put("page", "" + currentPage);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, 
				"https://www.shop.example/index.php/api/Buy/allShare", responseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	/**
	 * 加载商品对应的分享
	 */
	public void loadGoodsShareDetail(String goodsId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goodsId);
		params.put("page", "" + currentPage);
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST, 
				"https://www.shop.example/index.php/api/Buy/goodsShareDetail", responseListener, errorListener, params);
		request.setRetryPolicy(getRetryPolicy());
		RequestManager.getInstance().addRequest(request, this);
	}
	
	public RetryPolicy getRetryPolicy() {
		// The first attempt times out after 10000 ms. Before the one retry, Volley adds timeout ×
		// multiplier, so the retry gets 20000 ms. That is about 30 s in all before errorListener
		// runs.
		return new DefaultRetryPolicy(10000, 1, 1.0f);
	}
}
