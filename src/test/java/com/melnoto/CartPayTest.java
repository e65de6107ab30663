/*
 * Drives the shopping cart, order confirmation, payment and recharge screens under Robolectric
 * against the ShopServer stub, checking both what the screens show and what the server then
 * records. Each test signs in or stays logged out, seeds a cart locally through CartDao or
 * remotely through Cart/addCart, and then clicks through the real activities. The private helpers
 * at the bottom post to the stub directly to read balances, cart rows and order ids, so assertions
 * can compare the UI with server state. PAYER is a seeded account that several tests share, so its
 * cart is emptied before use and its balance is read before and after.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.DecimalFormat;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.OrderPayInfo;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.ConfirmOrderActivity;
import com.melnoto.ui.activity.LoginActivity;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.activity.RechargeActivity;
import com.melnoto.ui.activity.SumbitOrderActivity;
import com.melnoto.ui.fragment.main.DetailedListFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.JsonParser;
import com.melnoto.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import shopstub.ShopServer;

public class CartPayTest extends ShopTestCase {

	/**
	 * Seeded account whose balance and cart several tests read and change; tests that must start
	 * from a fresh state use newUser() instead.
	 */
	private static final String PAYER = "13900139000";

	@Test
	public void loggedOutCartShowsLocalGoodsCountsEditsDeletesAndSettleAsksToLogIn() throws Exception {
		// Logged out: the cart tab reads its rows from the local CartDao store, so the two rows
		// saved next appear without any server call.
		MainActivity main = startApp();
		CartDao dao = new CartDao(main);
		// Two shares of the first goods and one of the second at unit price 1.00 (see local) give
		// the 3.0 total checked below; the first row has only 3 shares left.
		dao.saveGoods(local(4, "游戏笔记本电脑", 2, 3));
		dao.saveGoods(local(9, "4L 智能电饭煲", 1, 100));
		ListView list = cartTab(main);
		// The adapter is filled asynchronously, so wait for both rows before reading the totals.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("共2件商品，", text(main, R.id.tv_detailed_total));
		assertEquals("总计：3.0元", text(main, R.id.tv_detailed_balance));

		// Both rows are fetched once, before any click, and the same views are clicked again
		// below.
		View first = row(list, 0), second = row(list, 1);
		first.findViewById(R.id.cart_add_button).performClick();
		// The second click would raise the count from 3 to 4, but the row is capped at its
		// remaining 3, so only the first click takes effect.
		first.findViewById(R.id.cart_add_button).performClick(); // 3 is all that remains
		second.findViewById(R.id.cart_sub_button).performClick(); // 1 is the least
		assertEquals("3", text(first, R.id.cart_num_textview));
		assertEquals("1", text(second, R.id.cart_num_textview));
		// Counts are now 3 and 1 at 1.00 each, so the total is 3 + 1 = 4.0.
		assertEquals("总计：4.0元", text(main, R.id.tv_detailed_balance));
		// The local store is updated as well as the row, so the capped count of 3 persists.
		assertEquals(3, dao.getAllGoods().get(0).detailedComnum);

		// a pull to refresh keeps the local list
		SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_cart_layout);
		((SwipeRefreshLayout.OnRefreshListener) tab(main, DetailedListFragment.class)).onRefresh();
		await(() -> !refresh.isRefreshing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_detailed_list).getVisibility());
		assertEquals(2, list.getAdapter().getCount());

		// a row checked, then edit mode left: counts change the total again, and nothing stays checked
		main.findViewById(R.id.tv_detail_delete).performClick();
		// In edit mode, a row click toggles its check box rather than changing its count.
		row(list, 1).findViewById(R.id.rl_detail_item).performClick();
		main.findViewById(R.id.tv_detail_delete).performClick();
		// After edit mode is left, row 0 drops from 3 to 2, so the total becomes 2 + 1 = 3.0.
		row(list, 0).findViewById(R.id.cart_sub_button).performClick();
		assertEquals("总计：3.0元", text(main, R.id.tv_detailed_balance));

		main.findViewById(R.id.tv_detail_delete).performClick();
		// Entering edit mode shows each row's check box and hides the settle bar; it is restored
		// only once a deletion is made.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cb_detail_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_detailed_shopping).getVisibility());
		row(list, 0).findViewById(R.id.rl_detail_item).performClick();
		// Only the row just clicked is counted, which shows that the earlier check on row 1 was
		// cleared when edit mode was left.
		assertEquals("已选中1项", text(main, R.id.tv_detailed_num));
		main.findViewById(R.id.btn_detailed_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("4L 智能电饭煲", text(row(list, 0), R.id.tv_detailed_commodity_name));
		assertEquals(1, dao.getAllGoods().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_detailed_shopping).getVisibility());

		// Settling while logged out starts LoginActivity rather than the order confirmation.
		main.findViewById(R.id.btn_detailed_settlement).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInCartComesFromServerAndModifiesAndDeletesThere() throws Exception {
		String phone = newUser();
		MainActivity main = startApp();
		signIn(phone, "123456");
		String sid = AppPrefs.getInstance(main).getUserSid();
		// The cart is seeded on the server with 2 + 1 shares, which gives the 3.0 total once the
		// tab loads it.
		post("Cart/addCart", "session_id=" + sid + "&nper_id=" + ShopServer.currentNper(4) + "&num=2");
		post("Cart/addCart", "session_id=" + sid + "&nper_id=" + ShopServer.currentNper(9) + "&num=1");
		ListView list = cartTab(main);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("总计：3.0元", text(main, R.id.tv_detailed_balance));

		row(list, 0).findViewById(R.id.cart_add_button).performClick();
		// While logged in, a count change is a server round trip, so the total is awaited rather
		// than read at once.
		await(() -> text(main, R.id.tv_detailed_balance).equals("总计：4.0元"));
		// The server row now holds 3 shares, so the change was saved remotely and not only in the
		// view.
		assertEquals(3, cart(sid).getJSONObject(0).getInt("num"));

		// with the server unreachable the change fails: the row goes back to the server's count
		offline(true);
		row(list, 0).findViewById(R.id.cart_add_button).performClick();
		// The view first shows the optimistic 4, then returns to the server's 3 once the request
		// fails.
		await(() -> text(row(list, 0), R.id.cart_num_textview).equals("3"));
		// Connectivity is restored before any assertion, so a failure here cannot leave later
		// requests offline.
		offline(false);
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.tv_detail_delete).performClick();
		row(list, 0).findViewById(R.id.rl_detail_item).performClick();
		main.findViewById(R.id.btn_detailed_delete).performClick();
		// The deletion removes the server row first, and the list shrinks only after the server
		// answers.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("4L 智能电饭煲", text(row(list, 0), R.id.tv_detailed_commodity_name));
		assertEquals("共1件商品，", text(main, R.id.tv_detailed_total));
		assertEquals(1, cart(sid).length());
	}

	@Test
	public void settleConfirmsTheOrderAndSubmitOpensPayment() throws Exception {
		MainActivity main = startApp();
		signIn(PAYER, "123456");
		// PAYER's cart may still hold rows from earlier tests, so it is emptied before the two
		// rows are added.
		String sid = emptyCart(main);
		post("Cart/addCart", "session_id=" + sid + "&nper_id=" + ShopServer.currentNper(1) + "&num=2");
		post("Cart/addCart", "session_id=" + sid + "&nper_id=" + ShopServer.currentNper(2) + "&num=1");
		ListView list = cartTab(main);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		main.findViewById(R.id.btn_detailed_settlement).performClick();
		// Settling fetches the order details from the server before ConfirmOrderActivity is
		// started, so the start is awaited.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		ConfirmOrderActivity confirm = follow(main, ConfirmOrderActivity.class);
		assertEquals("共2件商品", text(confirm, R.id.tv_confirm_commodity_total));
		// 2 × 1.00 + 1 × 1.00, shown with two decimals on this screen.
		assertEquals("商品合计：3.00元", text(confirm, R.id.tv_confirm_money));
		assertEquals("3.00元", text(confirm, R.id.tv_confirm_total_money));
		assertEquals(2, ((ListView) confirm.findViewById(R.id.lv_order_list)).getAdapter().getCount());

		// a second tap before the server answers makes no second order
		tap(confirm.findViewById(R.id.btn_confirm_sumbit));
		tap(confirm.findViewById(R.id.btn_confirm_sumbit));
		await(confirm::isFinishing);
		SumbitOrderActivity pay = follow(confirm, SumbitOrderActivity.class);
		// Real time is given for a second, late submit answer to arrive; the idle then runs any
		// start it would post.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// After follow() consumed the pay screen's intent, no further activity was started, so the
		// second tap made no second order.
		assertNull(shadowOf(confirm).getNextStartedActivity());
		await(() -> pay.findViewById(R.id.tv_pay_money) != null);
		assertEquals("3.0元", text(pay, R.id.tv_pay_money));
		assertTrue(text(pay, R.id.tv_payment_order_no).startsWith("订单号："));
		// The balance is formatted as the screen shows it, with trailing zeros dropped: 500.0
		// gives "500" and 12.5 gives "12.5".
		assertEquals("账户余额：" + new DecimalFormat("#.##").format(balance(PAYER)) + "元", text(pay, R.id.tv_payment_account_balance));
	}

	@Test
	public void payingWithTheBalanceSellsTheSharesToTheUserAndEmptiesTheCart() throws Exception {
		MainActivity main = startApp();
		signIn(PAYER, "123456");
		String sid = emptyCart(main);
		int nper = ShopServer.currentNper(4);
		post("Cart/addCart", "session_id=" + sid + "&nper_id=" + nper + "&num=2");
		double before = balance(PAYER);
		// Bypasses the confirm screen: the order is submitted by a direct post and its answer is
		// handed to the pay screen.
		OrderPayInfo info = submit(sid);
		SumbitOrderActivity pay = payScreen(info).get();
		String left = text(pay, R.id.cv_pay_countdown);
		// The countdown starts at 30 minutes, but setup may already have let a second pass, so
		// either form is accepted.
		assertTrue(left, left.equals("30:00") || left.startsWith("29:"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Advancing the main looper by 60 s must take exactly 60 s off the timer; "29:58" (1798 s)
		// becomes "28:58" (1738 s).
		assertEquals(seconds(left) - 60, seconds(text(pay, R.id.cv_pay_countdown)));

		// The balance option is the one used here; the checked assertions show that 2 shares of
		// 1.00 are taken from the balance.
		pay.findViewById(R.id.btn_payment_pay).performClick();
		await(pay::isFinishing);
		assertEquals(before - 2, balance(PAYER), 0.001);
		// Buy/personViewNumber lists the lucky codes issued to this order; two shares give two
		// codes.
		JSONObject codes = new JSONObject(post("Buy/personViewNumber",
				"session_id=" + sid + "&nper_id=" + nper + "&order_id=" + info.order_id)).getJSONObject("info");
		assertEquals(2, codes.getJSONArray("code_list_arr").length());
		cartTab(main);
		// After payment the server cart is empty, so the tab shows its empty view.
		await(() -> main.findViewById(R.id.rl_detail_pass).getVisibility() == View.VISIBLE);

		// The same order info opens a new pay screen; its state check finds the order already
		// paid, and the screen finishes itself.
		SumbitOrderActivity again = payScreen(info).get(); // the state check closes a paid order's screen
		await(again::isFinishing);
	}

	@Test
	public void otherChannelsLeaveTheOrderUnpaidAndLeavingAsksToConfirm() throws Exception {
		String phone = newUser();
		MainActivity main = startApp();
		signIn(phone, "123456");
		String sid = AppPrefs.getInstance(main).getUserSid();
		post("Cart/addCart", "session_id=" + sid + "&nper_id=" + ShopServer.currentNper(9) + "&num=1");
		SumbitOrderActivity pay = payScreen(submit(sid)).get();
		// The fresh user has no balance to pay with, so the balance option is disabled.
		assertFalse(pay.findViewById(R.id.cb_payment_balance).isEnabled());

		pay.findViewById(R.id.btn_payment_pay).performClick(); // WeChat, checked first
		// lastOrder answers "type amount channel state" separated by spaces, so index 2 is the
		// channel.
		await(() -> "wxpay".equals(ShopServer.lastOrder(phone).split(" ")[2]));
		assertEquals("purchase 1.00 wxpay unpaid", ShopServer.lastOrder(phone));
		// The WeChat callback activity is built on its own, because no WeChat client runs under
		// Robolectric; it is fed a cancel response by hand.
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		// BaseResp is abstract, so an empty anonymous subclass is enough to carry the error code.
		BaseResp cancel = new BaseResp() { };
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		wx.onResp(cancel);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());

		// Switching the channel radio to Alipay is recorded on the server as "aipay", and the
		// order stays unpaid.
		pay.findViewById(R.id.rb_payment_alipay).performClick();
		pay.findViewById(R.id.btn_payment_pay).performClick();
		// The stub leaves the order unpaid, so the screen shows the "unpaid" toast and stays open.
		await(() -> "unpaid".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("purchase 1.00 aipay unpaid", ShopServer.lastOrder(phone));
		assertFalse(pay.isFinishing());

		// The back arrow asks for confirmation before the unpaid order is left; until a button is
		// pressed, nothing finishes.
		pay.findViewById(R.id.iv_payment_return).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要放弃付款吗？", shadowOf(dialog).getTitle().toString());
		assertFalse(pay.isFinishing());
		// The negative button confirms leaving here; the idle runs the click that was posted,
		// after which the screen finishes.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void rechargeSendsPresetAndTypedAmountsThroughTheChannelsUnpaid() throws Exception {
		MainActivity main = startApp();
		signIn(PAYER, "123456");
		double before = balance(PAYER);
		RechargeActivity recharge = meTabOpens(main, R.id.me_recharge, RechargeActivity.class);
		// The recharge layout is filled after setup, so the pay button is awaited before use.
		await(() -> recharge.findViewById(R.id.btn_recharge_pay) != null);
		recharge.findViewById(R.id.btn_recharge_pay).performClick();
		assertEquals("请选择要充值的金额！", ShadowToast.getTextOfLatestToast());

		// The second preset amount, 50, is sent over the default WeChat channel.
		recharge.findViewById(R.id.btn_recharge_two).performClick();
		recharge.findViewById(R.id.btn_recharge_pay).performClick();
		await(() -> "recharge 50.00 wxpay unpaid".equals(ShopServer.lastOrder(PAYER)));

		EditText typed = recharge.findViewById(R.id.et_recharge_six);
		// The typed-amount field is clicked first, so it becomes the selected amount in place of
		// the preset.
		typed.performClick();
		// Zero is rejected on the client with a toast, and no order is made.
		typed.setText("0");
		recharge.findViewById(R.id.rb_payment_alipay).performClick();
		recharge.findViewById(R.id.btn_recharge_pay).performClick();
		await(() -> "请输入正确的充值金额".equals(ShadowToast.getTextOfLatestToast()));
		// The typed field stays selected, so only its text changes; 7 goes out as "7.00" over
		// Alipay.
		typed.setText("7");
		recharge.findViewById(R.id.btn_recharge_pay).performClick();
		await(() -> "unpaid".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("recharge 7.00 aipay unpaid", ShopServer.lastOrder(PAYER));
		assertFalse(recharge.isFinishing());
		// Neither recharge was paid, so the balance is unchanged.
		assertEquals(before, balance(PAYER), 0.001);
	}

	@Test
	public void rechargeRecordsShowOnlyPaidRecharges() throws Exception {
		MainActivity main = startApp();
		signIn(PAYER, "123456");
		// A WeChat recharge of 20 is created on the server and never paid, so the records list
		// must leave it out.
		post("Order/wxpayCharge", "session_id=" + AppPrefs.getInstance(main).getUserSid() + "&money=20"); // stays unpaid
		MeActivity records = meTabOpens(main, R.id.rl_me_recharge_record, MeActivity.class);
		await(() -> records.findViewById(R.id.lv_recharge_list) != null
				&& ((ListView) records.findViewById(R.id.lv_recharge_list)).getAdapter() != null);
		ListView list = records.findViewById(R.id.lv_recharge_list);
		// Rows come newest first, so the last row is the seed's paid recharge of 500.
		View seed = row(list, list.getAdapter().getCount() - 1); // the oldest: the seed's paid recharge
		assertEquals("微信充值", text(seed, R.id.tv_source_recharge));
		assertEquals("500.00元", text(seed, R.id.tv_money_recharge));
		// The time shows as date and minutes only, with no seconds.
		assertTrue(text(seed, R.id.tv_time_recharge).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertFalse(text(row(list, i), R.id.tv_money_recharge).equals("20.00元"));
		}
	}

	private static <T extends android.app.Activity> T meTabOpens(MainActivity main, int id, Class<T> expected) {
		// Opens the Me tab; the target row is awaited because the tab's view is inflated later.
		main.findViewById(R.id.main_tab_rdoBtn_me).performClick();
		await(() -> main.findViewById(id) != null);
		main.findViewById(id).performClick();
		return follow(main, expected);
	}

	private static OrderPayInfo submit(String sid) throws Exception {
		// cart_id is the server's own list of this user's cart rows, so the order covers the whole
		// cart.
		return JsonParser.parseOrderPayInfo(post("Order/submitOrder", "session_id=" + sid + "&cart_id=" + cartIds(sid) + "&origin=Android"));
	}

	/** The pay screen as ConfirmOrderFragment starts it. */
	private static ActivityController<SumbitOrderActivity> payScreen(OrderPayInfo info) {
		// The order info is passed under the extra key "payment", as a Serializable or Parcelable
		// OrderPayInfo.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SumbitOrderActivity.class);
		intent.putExtra("payment", info);
		ActivityController<SumbitOrderActivity> c = Robolectric.buildActivity(SumbitOrderActivity.class, intent).setup();
		// The amount view is awaited so that callers get a screen already filled from the order.
		await(() -> c.get().findViewById(R.id.tv_pay_money) != null);
		return c;
	}

	/** A finger's tap on the view: down, then up. */
	private static void tap(View v) {
		// Both events share the same down time, so the view sees a zero-length press at point (1,
		// 1).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs the click that the view posts on ACTION_UP; without it, performClick would
		// not have run when the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int seconds(String mmss) {
		String[] p = mmss.split(":");
		// "29:58" gives 29 × 60 + 58 = 1798; the format must be exactly mm:ss, or parseInt throws.
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	private static double balance(String phone) throws Exception {
		// The balance is read from the "money" field of a fresh login answer, with the account's
		// fixed password.
		return new JSONObject(post("user/login", "phone=" + phone + "&password=123456&cart_info=")).getDouble("money");
	}

	private static JSONArray cart(String sid) throws Exception {
		JSONObject r = new JSONObject(post("Cart/cartList", "session_id=" + sid));
		// Any code other than "200" is treated as an empty cart, so callers such as cartIds get
		// "[]" instead of an exception.
		return r.getString("code").equals("200") ? r.getJSONArray("info") : new JSONArray();
	}

	/** "[id,...]" of the user's cart rows on the server. */
	private static String cartIds(String sid) throws Exception {
		JSONArray rows = cart(sid);
		StringBuilder ids = new StringBuilder("[");
		// Rows with cart_ids 7 and 9 give "[7,9]"; an empty cart gives "[]".
		for (int i = 0; i < rows.length(); i++) ids.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getString("cart_id"));
		return ids.append("]").toString();
	}

	/** Empties the signed-in user's cart on the server (set-up) and answers the session. */
	private static String emptyCart(MainActivity main) throws Exception {
		String sid = AppPrefs.getInstance(main).getUserSid();
		// With an empty cart, "[]" is posted; the stub's answer is ignored either way.
		post("Cart/deleteCart", "session_id=" + sid + "&cart_id=" + cartIds(sid));
		return sid;
	}

	/** A local cart row as the home grid's add button saves it while logged out. */
	private static DetailedInfo local(int goodsId, String name, int count, int remain) {
		// Fields are filled as strings where the model stores strings; RemainNum and the count are
		// ints, and the count is capped by RemainNum in the cart.
		DetailedInfo d = new DetailedInfo();
		// The nper id is the goods' current period, so the server still knows it when the cart is
		// settled.
		d.setNper_id(String.valueOf(ShopServer.currentNper(goodsId)));
		d.setSumTimes("8999");
		d.setMinTimes("1");
		d.setName(name);
		d.setNum("8999");
		d.setImageSrc("http://www.shop.example/img/goods/" + goodsId + ".png");
		d.setUnitPrice("1.00");
		d.setRemainNum(remain);
		d.setDeposerType("1");
		d.setDetailedComnum(count);
		return d;
	}

	private static ListView cartTab(MainActivity main) {
		// The state tab button opens the cart; the list view is awaited because the fragment
		// inflates it later.
		main.findViewById(R.id.main_tab_rdoBtn_state).performClick();
		await(() -> main.findViewById(R.id.lv_detailed_view) != null);
		return main.findViewById(R.id.lv_detailed_view);
	}

	private static View row(ListView list, int i) {
		// A ListView has no child views until it is measured and laid out; a 480 × 2000 px box is
		// large enough for the few rows used here.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// getChildAt counts only the views on screen, so the adapter position is offset by the
		// first visible one.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
