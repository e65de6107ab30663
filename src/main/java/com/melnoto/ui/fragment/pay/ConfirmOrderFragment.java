/*
 * Shows an order confirmation screen built from order JSON passed in the fragment arguments, and
 * submits the cart as an order. onCreate reads the arguments, onCreateView inflates the view once,
 * init binds views and click handling, and initData parses the JSON and fills the list and totals.
 * Tapping submit calls submitOrder, whose reply goes to submitListener or submitErrorListener. On
 * a 200 code the order id is saved, the pay info is handed to SumbitOrderActivity, and this
 * activity finishes.
 */
package com.melnoto.ui.fragment.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lib.android.volley.toolbox.StringParamsRequest;
import com.melnoto.R;
import com.melnoto.model.CartSummary;
import com.melnoto.model.NameInfo;
import com.melnoto.model.OrderPayInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.adapter.OrderListAdapter;
import com.melnoto.ui.activity.SumbitOrderActivity;
import com.melnoto.ui.base.BaseTitleFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.util.Logger;
import com.melnoto.util.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmOrderFragment extends BaseTitleFragment {
	/**
	 * Raw JSON from the "order" argument; initData parses it twice, once for the summary and once
	 * for the item list. cartId comes from "cart_id" and is posted as the cart to submit.
	 */
	private String orderData;
	private String cartId;
	private View rootView;
	private TextView commodityTotalText;
	private TextView moneyText;
	private TextView totalMoneyText;
	private Button submitButton;
	private MyListView orderListView;
	private OrderListAdapter orderListAdapter;
	private ImageView returnImage;
	private ImageView arrowImage;
	private RelativeLayout balanceRecordLayout;
	private LinearLayout orderLayout;
	/**
	 * Starts empty and is replaced by the parsed list in initData before the adapter is built.
	 */
	private List<NameInfo> goodsList = new ArrayList<NameInfo>();
	private CartSummary orderInfo;
	/**
	 * False means the next tap on the balance record row shows orderLayout; true means it hides
	 * it.
	 */
	private boolean expanded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, orderData and cartId stay null and initData still passes orderData to
		// the parser.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			orderData = bundle.getString("order");
			cartId = bundle.getString("cart_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so init and initData run only on the first call for this instance;
		// later calls reuse the same view and keep the expanded state and list.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.confirm_order_fragment,
					container, false);
			init();
			initData();
		}
		// A cached view may still be attached to an earlier container, and a view that has a
		// parent cannot be added to a new one, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Needs rootView inflated, and must run before initData, which writes into the views found
	 * here.
	 */
	public void init() {
		commodityTotalText = (TextView) rootView
				.findViewById(R.id.tv_confirm_commodity_total);
		moneyText = (TextView) rootView.findViewById(R.id.tv_confirm_money);
		totalMoneyText = (TextView) rootView
				.findViewById(R.id.tv_confirm_total_money);
		submitButton = (Button) rootView.findViewById(R.id.btn_confirm_sumbit);
		orderListView = (MyListView) rootView.findViewById(R.id.lv_order_list);
		returnImage = (ImageView) rootView.findViewById(R.id.iv_confirm_return);
		arrowImage = (ImageView) rootView.findViewById(R.id.iv_confirm_arrow);
		balanceRecordLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_confirm_balance_record);
		orderLayout = (LinearLayout) rootView.findViewById(R.id.ll_order_order);

		// One listener serves all three views and dispatches on the view id.
		submitButton.setOnClickListener(clickListener);
		returnImage.setOnClickListener(clickListener);
		balanceRecordLayout.setOnClickListener(clickListener);
	}

	public void initData() {
		orderInfo = JsonParser.parseCartSummary(orderData);
		goodsList = JsonParser.parseCartItemList(orderData);
		Logger.logError("确认订单数量：" + goodsList.size() + "  " + orderData);
		orderListAdapter = new OrderListAdapter(goodsList, getActivity(), listener);
		orderListView.setAdapter(orderListAdapter);
		// number fills the item count; both moneyText and totalMoneyText show orderInfo.money,
		// each through its own format string.
		commodityTotalText.setText(this.getString(
				R.string.confirm_order_total, orderInfo.number));
		moneyText.setText(this.getString(R.string.confirm_order_money,
				orderInfo.money));
		totalMoneyText.setText(this.getString(
				R.string.confirm_order_total_money, orderInfo.money));
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_sumbit:
				// One order per cart: the button stays off until the server answers.
				submitButton.setEnabled(false);
				submitOrder();
				break;
			case R.id.iv_confirm_return:
				getActivity().onBackPressed();
				break;
			case R.id.rl_confirm_balance_record:
				// Each tap flips the state: the first shows the list with the up arrow, the next
				// sets it GONE with the lower arrow.
				if (!expanded) {
					orderLayout.setVisibility(View.VISIBLE);
					arrowImage.setBackgroundResource(R.drawable.up_arrow);
					expanded = true;
				} else {
					orderLayout.setVisibility(View.GONE);
					arrowImage.setBackgroundResource(R.drawable.lower_arrow);
					expanded = false;
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Posts uid, cart id, the stored session id and an "Android" origin as form parameters; the
	 * reply is handled by submitListener or, on a network error, by submitErrorListener.
	 */
	public void submitOrder() {
		String server_url = "https://shop.example/index.php/api/Order/submitOrder";
		String sessionId = AppPrefs.getInstance(getActivity()).getUserSid();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", uid);
		paramMap.put("cart_id", cartId);
		paramMap.put("session_id", sessionId);
		paramMap.put("origin", "Android");
		StringParamsRequest request = new StringParamsRequest(Request.Method.POST,
				server_url, submitListener, submitErrorListener, paramMap);
		// Sent once, without retries: a retried POST could reach the server twice and turn the
		// same cart into two orders.
		request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
		// Queued with this fragment as its tag in RequestManager; the policy above gives a 30
		// second timeout.
		RequestManager.getInstance().addRequest(request, this);
	}

	/** A failed submit lets the user tap the button again. */
	public Response.ErrorListener submitErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			submitButton.setEnabled(true);
			// After re-enabling the button, the error goes on to the shared errorListener.
			errorListener.onErrorResponse(error);
		}
	};

	public Response.Listener<String> submitListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Logger.logError("提交订单=" + response);
			String rCode = JsonParser.getCode(response);
			// Only the string code "200" counts as success; any other code takes the failure
			// branch.
			if (rCode.equals("200")) {

				// 通过Intent打开另一个Activity
				OrderPayInfo info = JsonParser.parseOrderPayInfo(response);
				// 记录当前订单ID
				AppPrefs.getInstance(getActivity()).setOrderId(info.order_id);
				Intent intent = new Intent(getActivity(),
						SumbitOrderActivity.class);
				// 构造需要传递的信息
				Bundle bundle = new Bundle();
				// The parsed pay info goes to the next activity as a Serializable under the
				// "payment" key.
				bundle.putSerializable("payment", info);
				// 将Bundle传给intent
				intent.putExtras(bundle);

				startActivity(intent);
				// Finishing removes this screen, so pressing back from the payment screen does not
				// return here.
				getActivity().finish();
			} else {
				// On a non-200 code the screen is left via back, and the server's message is shown
				// as a short toast.
				getActivity().onBackPressed();
				Logger.logError("提交订单失败：" + response);
				Toast.makeText(getActivity(), JsonParser.getMessage(response),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}
