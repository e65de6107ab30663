/*
 * Exercises the goods detail screen in its three states (running, awaiting the draw, drawn), along
 * with the buy popup, past announcements, per-period participation and sharing, against the
 * ShopServer stub under Robolectric. Tests open screens through openFor with string extras, and
 * they read server truth by posting directly to the stub, so that displayed numbers can be
 * compared with it. Several tests depend on seeded data: the goods numbered 5 and 12, two fixed
 * phone accounts, and an already drawn period of goods 12 that seedDraw locates. State such as
 * sold shares and past draws builds up across tests, so assertions use lower bounds or freshly
 * read server values rather than fixed counts.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnoto.config.Constants;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.activity.LndianaDetailActivity;
import com.melnoto.ui.activity.LndianaNumberActivity;
import com.melnoto.ui.activity.LoginActivity;
import com.melnoto.ui.activity.NextCommodityActivity;
import com.melnoto.ui.activity.PersonalCenterActivity;
import com.melnoto.ui.activity.ToAnnounceActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.util.AppPrefs;

import shopstub.ShopServer;

/** Goods detail in its three states, the buy popup, the draw, past results, one period's codes, sharing. */
public class DetailTest extends ShopTestCase {

	@Test
	public void runningPeriodShowsProgressMyCodesAndPagedRecords() throws Exception {
		signIn("13900139000", "123456");
		int nper = ShopServer.currentNper(5);
		// One authenticated form is reused for all eleven single-share purchases below.
		String auth = sessionForm("13900139000");
		for (int i = 0; i < 11; i++) {
			buy(auth, nper, 1);
		}

		CommodityDetailActivity detail = openDetail(nper);
		await(() -> shown(detail, R.id.rl_commodity_one));
		// The progress bar is read as the count sold, which may exceed 11 because other tests also
		// buy this period.
		int sold = ((android.widget.ProgressBar) detail.findViewById(R.id.pb_commoditydate_progressbar)).getProgress();
		assertTrue(sold >= 11);
		assertEquals("无线鼠标", text(detail, R.id.tv_comm_name));
		// Displayed period numbers are the server's id plus Constants.nperBase; luck codes
		// likewise add luckNumBase.
		assertEquals("期号：" + (Constants.nperBase + nper), text(detail, R.id.tv_comm_no));
		assertEquals("总需：70人次", text(detail, R.id.comm_detail_total));
		// The period needs 70 shares in all, so with 11 sold it would show 59 remaining.
		assertEquals("剩余：" + (70 - sold) + "人次", text(detail, R.id.tv_commodityassengers));
		assertEquals("立即购买（10元/人次）", text(detail, R.id.btn_commodity_detail_balance));
		assertEquals(5, pager(detail).getAdapter().getCount()); // three pictures plus the two wrap-around pages
		assertEquals("您参与了：11人次", text(detail, R.id.tv_com_you_join));
		JSONArray codes = new JSONObject(post("Goods/goodsDetail", auth + "&nper_id=" + nper)).getJSONObject("info")
				.getJSONArray("code_list");
		// The first code listed by the server appears as the first visible code, offset by
		// luckNumBase.
		assertEquals(String.valueOf(Constants.luckNumBase + codes.getInt(0)), text(detail, R.id.tc_com_numone));
		assertTrue(shown(detail, R.id.ll_com_num) && shown(detail, R.id.tc_com_nummore));

		ListView records = detail.findViewById(R.id.mlv_commodity_lsit);
		detail.findViewById(R.id.rl_comm_recrods).performClick();
		assertTrue(shown(detail, R.id.ll_comm_times));
		// Opening the records shows the first page of 10 rows.
		assertEquals(10, records.getAdapter().getCount());
		detail.findViewById(R.id.ll_lndiana_load).performClick();
		// One more load fetches the rest; each purchase is one record of one share, so the row
		// count equals the number sold.
		await(() -> records.getAdapter().getCount() == sold);
		detail.findViewById(R.id.ll_lndiana_load).performClick();
		// A load with nothing left hides the load-more view.
		await(() -> !shown(detail, R.id.ll_lndiana_load));
		// getView builds the row directly from the adapter, so no layout of the list is needed.
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("参与了1人次", ((TextView) row.findViewById(R.id.tv_commodity_count)).getText().toString());
	}

	@Test
	public void soldOutPeriodAnnouncesThenDrawsAndLeadsToTheNextPeriod() throws Exception {
		signIn("13800138000", "123456");
		int nper = ShopServer.currentNper(12);
		// The running state is awaited first, so the period is seen while it is still open.
		CommodityDetailActivity running = openDetail(nper);
		await(() -> shown(running, R.id.rl_commodity_one));
		JSONObject me = new JSONObject(post("user/login", "phone=13800138000&password=123456&cart_info="));
		// 100 shares are requested, but only the 10 the period needs are sold; selling out starts
		// a new current period.
		buy("uid=" + me.getString("uid") + "&session_id=" + me.getString("session_id"), nper, 100);
		assertTrue(ShopServer.currentNper(12) != nper);

		// A fresh screen is opened because the one above still shows the running state.
		CommodityDetailActivity detail = openDetail(nper); // opened again: the 5 s draw countdown runs
		await(() -> shown(detail, R.id.rl_commodity_two));
		assertEquals("期号：" + (Constants.nperBase + nper), text(detail, R.id.tv_comm_two_no));
		// The draw countdown shows between five and zero seconds.
		assertTrue(text(detail, R.id.cv_commodity_countdown).matches("00:0[0-5]"));
		assertEquals("您参与了：10人次", text(detail, R.id.tv_com_you_join));
		assertFalse(shown(detail, R.id.ll_commodity_jion));

		// When the countdown ends, the screen switches to the drawn state with the winner.
		await(() -> shown(detail, R.id.rl_commodity_three_abroad));
		assertFalse(shown(detail, R.id.rl_commodity_two));
		assertEquals("获奖者：" + me.getString("nick_name"), text(detail, R.id.tv_win_username));
		assertEquals("本期参与：10人次", text(detail, R.id.tv_win_period));
		int lucky = Integer.parseInt(text(detail, R.id.tv_commdity_number)) - Constants.luckNumBase;
		// The user bought all 10 shares, so whichever code is drawn is theirs and lies in 1..10
		// once the base is taken off.
		assertTrue(lucky >= 1 && lucky <= 10); // the winner holds every code of the period

		detail.findViewById(R.id.btn_immediately).performClick();
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		NextCommodityActivity next = follow(detail, NextCommodityActivity.class);
		await(() -> shown(next, R.id.rl_commodity_one));
		assertEquals("期号：" + (Constants.nperBase + ShopServer.currentNper(12)), text(next, R.id.tv_comm_no));
		// The next period is new, so all 10 of its shares remain.
		assertEquals("剩余：10人次", text(next, R.id.tv_commodityassengers));
	}

	@Test
	public void buyPopupFillsTheLocalCartThenAfterLoginTheServerCart() throws Exception {
		int nper = ShopServer.currentNper(5);
		CommodityDetailActivity detail = openDetail(nper);
		await(() -> shown(detail, R.id.rl_commodity_one));
		// Only the digits of the remaining-shares text are kept, so "剩余：59人次" gives "59".
		String remain = text(detail, R.id.tv_commodityassengers).replaceAll("\\D", "");

		detail.findViewById(R.id.btn_commodity_detail_jion).performClick();
		View pop = popup();
		// Logged out, the popup offers only adding to the cart, with no buy-now button.
		assertFalse(pop.findViewById(R.id.btn_pop_balance).isShown());
		assertEquals("10", ((TextView) pop.findViewById(R.id.btn_com_two)).getText().toString());
		pop.findViewById(R.id.btn_pop_jion).performClick();
		// Joining with no count chosen shows a toast and saves nothing.
		assertEquals("请选择人次", ShadowToast.getTextOfLatestToast());
		pop.findViewById(R.id.btn_com_two).performClick();
		pop.findViewById(R.id.btn_pop_jion).performClick();
		// The logged-out popup writes to the local CartDao store and not to the server.
		List<DetailedInfo> local = new CartDao(detail).getAllGoods();
		assertEquals(String.valueOf(nper), local.get(0).getNper_id());
		assertEquals(10, local.get(0).detailedComnum);
		// added again: what the cart holds and the new count together are cut to what remains
		detail.findViewById(R.id.btn_commodity_detail_jion).performClick();
		View again = popup();
		again.findViewById(R.id.et_com_six).performClick();
		((EditText) again.findViewById(R.id.et_com_six)).setText(String.valueOf(Integer.parseInt(remain) - 1));
		again.findViewById(R.id.btn_pop_jion).performClick();
		assertEquals(Integer.parseInt(remain), new CartDao(detail).getAllGoods().get(0).detailedComnum);

		detail.findViewById(R.id.rl_commodity_no_login).performClick();
		// The login intent is kept, so its result can be delivered back to the detail screen by
		// hand.
		Intent toLogin = shadowOf(detail).peekNextStartedActivityForResult().intent;
		LoginActivity login = follow(detail, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_user_name)).setText(newUser());
		((EditText) login.findViewById(R.id.et_user_password)).setText("123456");
		login.findViewById(R.id.btn_me_login).performClick();
		await(login::isFinishing);
		// receiveResult calls the detail's onActivityResult with the login's result, which hides
		// the login prompt.
		shadowOf(detail).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertFalse(shown(detail, R.id.rl_commodity_no_login));

		// Logged in, the buy-now button opens the popup in buy mode, which has no add-to-cart
		// button.
		detail.findViewById(R.id.btn_commodity_detail_balance).performClick();
		View buy = popup();
		assertFalse(buy.findViewById(R.id.btn_pop_jion).isShown());
		assertEquals("立即购买（10元/人次）", ((TextView) buy.findViewById(R.id.btn_pop_balance)).getText().toString());
		buy.findViewById(R.id.et_com_six).performClick();
		((EditText) buy.findViewById(R.id.et_com_six)).setText("1000");
		buy.findViewById(R.id.btn_pop_balance).performClick();
		// Buying puts the shares into the server cart, finishes with RESULT_OK and stores jump
		// "2".
		await(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("2", AppPrefs.getInstance(detail).getJump());
		String auth = "uid=" + AppPrefs.getInstance(detail).getUserId() + "&session_id="
				+ AppPrefs.getInstance(detail).getUserSid();
		JSONObject row = info("Cart/cartList", auth).getJSONObject(0);
		assertEquals(String.valueOf(nper), row.getString("nper_id"));
		// 1000 shares asked for are cut to the remaining count, which is compared as the same
		// digit string.
		assertEquals(remain, row.getString("num")); // more than the remaining shares is cut to what remains
	}

	@Test
	public void leavingTheDetailWhileItLoadsClosesTheLoadingDialog() throws Exception {
		Dialog loading;
		// Holding the stub's store lock stalls every answer, so the loading dialog is still
		// showing while the activity is torn down.
		synchronized (serverStore()) { // the server is slow to answer
			ActivityController<CommodityDetailActivity> detail = Robolectric.buildActivity(CommodityDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class)
							.putExtra("commodity_id", String.valueOf(ShopServer.currentNper(5))))
					.setup();
			loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			detail.get().finish(); // back before the answer
			// The lifecycle is driven to destroy so that the dialog is dismissed there, before any
			// answer can arrive.
			detail.pause().stop().destroy();
		}
		// Checked after the lock is released: the late answer must not show the dialog again.
		assertFalse(loading.isShowing());
		// Drops any request still queued, so its answer cannot reach a later test.
		RequestManager.getInstance().getRequestQueue().cancelAll(r -> true);
	}

	@Test
	public void pastAnnouncementsShowEachDrawAndOpenTheWinnersCentre() throws Exception {
		CommodityDetailActivity detail = openDetail(ShopServer.currentNper(12));
		await(() -> shown(detail, R.id.rl_commodity_one));
		detail.findViewById(R.id.rl_com_detail_ann).performClick();
		ToAnnounceActivity announce = follow(detail, ToAnnounceActivity.class);
		ListView list = announce.findViewById(R.id.lv_announce_list);
		await(() -> list.getAdapter() != null);

		JSONArray draws = new JSONObject(post("Goods/beforeAnnounce", "goods_id=12")).getJSONObject("info")
				.getJSONArray("announce_done");
		// The screen requests page 1 as soon as page 0 has loaded, so the expected count covers
		// both pages.
		JSONObject next = new JSONObject(post("Goods/beforeAnnounce", "goods_id=12&page=1")); // loaded at once
		int rows = draws.length() + (next.getString("code").equals("200")
				? next.getJSONObject("info").getJSONArray("announce_done").length() + 1 : 0); // + footer
		await(() -> list.getAdapter().getCount() == rows);
		// The first entry of page 0 is the first row shown.
		JSONObject last = draws.getJSONObject(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("期号：" + (Constants.nperBase + last.getInt("nper_id")), rowText(row, R.id.tv_announce_nper));
		assertEquals("获奖者：" + last.getString("nick_name"), rowText(row, R.id.tv_announce_username));
		assertEquals("幸运号码：" + (Constants.luckNumBase + last.getInt("luck_num")), rowText(row, R.id.tv_announce_number));
		assertEquals("本期参与：" + last.getString("num") + "人次", rowText(row, R.id.tv_announce_period));

		row.findViewById(R.id.ll_announce_all).performClick();
		PersonalCenterActivity centre = follow(announce, PersonalCenterActivity.class);
		// The winner's uid is passed to the personal centre as the "uid" extra.
		assertEquals(last.getString("luck_uid"), centre.getIntent().getStringExtra("uid"));
	}

	@Test
	public void participationOfOnePeriodListsOrdersCodesAndOtherUsers() throws Exception {
		signIn("13800138000", "123456");
		// In the seed's drawn period, this account bought 4 shares and 13900139000 bought 6.
		int nper = seedDraw();
		// Type "0" with an empty uid shows the signed-in user's own participation; type "1" shows
		// the given user's.
		LndianaDetailActivity mine = openFor(LndianaDetailActivity.class, "type", "0", "nper_id", "" + nper, "uid", "");
		ListView orders = mine.findViewById(R.id.lv_lndiana_detail);
		await(() -> orders.getAdapter() != null);
		assertEquals("10元话费充值卡", text(mine, R.id.tv_lndiana_detail_name));
		assertEquals("本期参与：4人次", text(mine, R.id.tv_lndiana_involved));
		assertTrue(text(mine, R.id.tv_lndiana_detail_number).startsWith("幸运号码："));
		assertEquals(1, orders.getAdapter().getCount());
		View order = orders.getAdapter().getView(0, null, orders);
		// All 4 shares were one order, so there is a single order row.
		assertEquals("参与4人次", rowText(order, R.id.tv_lndiana_ride));

		// The order row's handle opens that order's codes, one grid cell per share.
		order.findViewById(R.id.tv_lndiana_handle).performClick();
		LndianaNumberActivity numbers = follow(mine, LndianaNumberActivity.class);
		AdapterView<?> codes = numbers.findViewById(R.id.gv_lndiana_number);
		await(() -> codes.getAdapter() != null);
		assertEquals(4, codes.getAdapter().getCount());
		assertEquals("本期参与：4人次", text(numbers, R.id.tv_lndiana_number_involved));

		String other = new JSONObject(post("user/login", "phone=13900139000&password=123456&cart_info=")).getString("uid");
		LndianaDetailActivity theirs = openFor(LndianaDetailActivity.class, "type", "1", "nper_id", "" + nper, "uid", other);
		await(() -> ((ListView) theirs.findViewById(R.id.lv_lndiana_detail)).getAdapter() != null);
		assertEquals("本期参与：6人次", text(theirs, R.id.tv_lndiana_involved));
	}

	@Test
	public void shareGoesToWeChatAndTheCalculationAndPicturePagesOpen() throws Exception {
		// startApp is called before seedDraw, because seedDraw posts to the server.
		startApp();
		int nper = seedDraw();
		CommodityDetailActivity detail = openDetail(nper);
		await(() -> shown(detail, R.id.rl_commodity_three_abroad));

		detail.findViewById(R.id.rl_share_all).performClick();
		popup().findViewById(R.id.rl_share_wx).performClick();
		// No WeChat client is installed under Robolectric, so sharing to WeChat ends in the
		// not-installed toast.
		await(() -> "您还没有安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.btn_commodity_win_calculation).performClick();
		String calc = page(follow(detail, WebActivity.class));
		int lucky = Integer.parseInt(text(detail, R.id.tv_commdity_number)) - Constants.luckNumBase;
		// The calculation page ends its working with " + 1 = <lucky></p>", where the lucky number
		// is the shown code minus luckNumBase.
		assertTrue(calc, calc.contains(" + 1 = " + lucky + "</p>"));

		detail.findViewById(R.id.rl_com_detail_pic).performClick();
		assertTrue(page(follow(detail, WebActivity.class)).contains("10元话费充值卡"));
	}

	@Test
	public void periodThatDoesNotExistShowsTheMessageAndCloses() {
		// 99999 is a period id that the stub does not have.
		CommodityDetailActivity detail = openDetail(99999);
		await(detail::isFinishing);
		assertEquals("该期商品不存在或已下架", ShadowToast.getTextOfLatestToast());
		// with no period to show, taps on share and the picture page while it closes do nothing
		detail.findViewById(R.id.rl_share_all).performClick();
		detail.findViewById(R.id.rl_com_detail_pic).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	// ---- helpers ----

	private static CommodityDetailActivity openDetail(int nper) {
		// The detail screen takes the period id as the "commodity_id" extra.
		return openFor(CommodityDetailActivity.class, "commodity_id", String.valueOf(nper));
	}

	private static <T extends Activity> T openFor(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras come as key, value pairs; an odd count would throw ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		// A view that was never inflated counts as not shown, as does one that is INVISIBLE or
		// GONE.
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Asserts that the popup is open, so that a click which failed to open it is caught here
		// and not on the content view.
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	private static ViewPager pager(Activity a) {
		// The pager has no id to look it up by, so it is found by type in the decor view.
		return find(a.getWindow().getDecorView(), ViewPager.class);
	}

	private static <V> V find(View v, Class<V> type) {
		// Depth-first and pre-order: the view itself is matched before its children, and the first
		// match found wins.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null means no view of the type exists under v.
		return null;
	}

	/** The web page the activity's web view loads, fetched from the server. */
	private static String page(WebActivity web) throws Exception {
		// Robolectric does not load the URL, so the page is fetched again from the stub over HTTP.
		String url = shadowOf((WebView) web.findViewById(R.id.wv_web_show)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The server's data, whose lock its answers take. */
	private static Object serverStore() throws Exception {
		// The stub's private store field is read by reflection; ShopServer.start() gives the
		// running instance.
		Field store = ShopServer.class.getDeclaredField("store");
		store.setAccessible(true);
		return store.get(ShopServer.start());
	}

	/** The seed's drawn period of goods 12 (the oldest draw of that goods). */
	private static int seedDraw() throws Exception {
		JSONArray draws = null;
		// Pages are read until one answers with a non-200 code, keeping the last page that
		// succeeded.
		for (int page = 0;; page++) { // the oldest draw is on the last page, after other tests' draws
			JSONObject answer = new JSONObject(post("Goods/beforeAnnounce", "goods_id=12&page=" + page));
			if (!answer.getString("code").equals("200")) break;
			draws = answer.getJSONObject("info").getJSONArray("announce_done");
		}
		// The last row of the last page is the oldest draw.
		return draws.getJSONObject(draws.length() - 1).getInt("nper_id");
	}
}
