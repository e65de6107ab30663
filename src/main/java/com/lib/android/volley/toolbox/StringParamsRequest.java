package com.lib.android.volley.toolbox;

import java.util.Map;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A request that sends the given params as a form and hands the answer on as a String.
 */
public class StringParamsRequest extends StringRequest {
	private final Map<String, String> params;

	public StringParamsRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, listener, errorListener);
		this.params = params;
	}

	public StringParamsRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		this(method, url, listener, errorListener, null);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
