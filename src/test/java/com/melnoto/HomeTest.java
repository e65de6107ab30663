/*
 * Robolectric tests for the home tab and the screens around it: splash and guide pages, the
 * banner, ticker, newest strip and goods grid filled from the server, sorting and paging, adding
 * goods to the list, fragment restoration after recreation, the entry rows, and the win notice and
 * update dialog at start-up. Expected values are fetched with the same server calls the app makes
 * (post returns the raw answer, info its array), so tests follow whatever the seeded server holds.
 * Helpers at the end read card texts, fetch goods details, find the update dialog and reach the
 * banner pager through nested fragments. Several tests buy through the 13900139000 account, which
 * changes the server state later calls see.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnoto.ui.fragment.main.LndianaFragment;
import com.melnoto.config.Constants;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.WebInfo;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.ClassificationActivity;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.activity.GeneralActivity;
import com.melnoto.ui.activity.GuidePageActivity;
import com.melnoto.ui.activity.NextCommodityActivity;
import com.melnoto.ui.activity.SearchActivity;
import com.melnoto.ui.activity.SignActivity;
import com.melnoto.ui.activity.SplashActivity;
import com.melnoto.ui.activity.SunSharingActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.fragment.main.MainFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.LJAdverView;

import shopstub.ShopServer;

public class HomeTest extends ShopTestCase {

	@Test
	public void launcherShowsHomeFilledFromServerCatalogue() throws Exception {
		MainActivity main = startApp();
		GridView grid = (GridView) main.findViewById(R.id.mgv_lidana);
		GridView strip = (GridView) main.findViewById(R.id.mgv_lndiana_new);
		LJAdverView ticker = (LJAdverView) main.findViewById(R.id.lv_lndiana_infos);
		ViewPager banner = pager(main);
		// All four widgets are filled by separate requests, so the checks wait until every one has
		// arrived.
		await(() -> grid.getAdapter() != null && strip.getAdapter() != null && ticker.getChildCount() > 0
				&& banner.getAdapter() != null);

		// System/systemUrl: the config is stored, the "latest announced" strip is switched on
		JSONObject config = new JSONObject(post("System/systemUrl", ""));
		AppPrefs prefs = AppPrefs.getInstance(main);
		assertEquals(config.getString("common_problem"), prefs.getCommonProblem());
		assertEquals(config.getInt("base_issue_num"), prefs.getNperId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_new_all).getVisibility());
		// The strip shows one cell per entry of theLotteryGoods_2.
		assertEquals(info("Goods/theLotteryGoods_2", "").length(), strip.getAdapter().getCount());

		// banner: the seed's banners plus the two padding pages
		assertEquals(info("Goods/homeCarouse", "origin=Android").length() + 2, banner.getAdapter().getCount());
		// ticker: the latest winner
		JSONObject winner = info("Goods/scrollText", "").getJSONObject(0);
		assertEquals(winner.getString("goods_name"),
				text(ticker.getChildAt(0), R.id.tv_congratulations_commodity));

		// goods grid: the first page by popularity, with progress
		JSONArray goods = info("Goods/homeGoodsInfo", "type=hot&offset=0");
		assertEquals(goods.length(), grid.getAdapter().getCount());
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			View card = grid.getAdapter().getView(i, null, grid);
			assertEquals(g.getString("name"), text(card, R.id.tv_commodity_introduce));
			// Math.floor returns a double, so a progress of 0.456 becomes 45.0 and the text must
			// end in "45.0%".
			assertTrue(text(card, R.id.tv_commodity_schedule).endsWith(Math.floor(g.getDouble("progress") * 100) + "%"));
			ProgressBar bar = (ProgressBar) card.findViewById(R.id.pb_commodity_progressbar);
			// The bar's maximum is the period's total shares and its progress the shares taken.
			assertEquals(g.getInt("sum_times"), bar.getMax());
			assertEquals(g.getInt("participant_num"), bar.getProgress());
			// The ten-share badge shows only when deposer_type is "2".
			assertEquals(g.getString("deposer_type").equals("2") ? View.VISIBLE : View.GONE,
					card.findViewById(R.id.iv_commodity_ten).getVisibility());
		}
	}

	@Test
	public void splashAdOpensItsPageAndGuidePagesLeadToMainScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView ad = (ImageView) splash.findViewById(R.id.iv_splash_img);
		// The listener is set only after the ad image has arrived, so the click waits for it.
		await(() -> shadowOf(ad).getOnClickListener() != null);
		ad.performClick();
		WebActivity web = follow(splash, WebActivity.class);
		// The page opened is the url field of the guide-image answer's info object.
		assertEquals(new JSONObject(post("system/app_index_guide_img", "origin=android")).getJSONObject("info")
				.getString("url"), ((WebInfo) web.getIntent().getSerializableExtra("webinfo")).weburl);
		// back from the ad's page goes on to the main screen
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// follow fails unless the back key started MainActivity.
		follow(web, MainActivity.class);

		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.pager);
		await(() -> pages.getAdapter() != null);
		View done = guide.findViewById(R.id.done);
		// The done button stays hidden on page index 1 and shows on index 2.
		pages.setCurrentItem(1);
		assertEquals(View.GONE, done.getVisibility());
		pages.setCurrentItem(2);
		assertEquals(View.VISIBLE, done.getVisibility());
		// swiping past the last page also ends the guide
		pages.setCurrentItem(3);
		assertTrue(guide.isFinishing());
		follow(guide, MainActivity.class);
	}

	@Test
	public void bannerAndTickerTapsOpenGoodsPageAndSearch() throws Exception {
		MainActivity main = startApp();
		ViewPager banner = pager(main);
		LJAdverView ticker = (LJAdverView) main.findViewById(R.id.lv_lndiana_infos);
		await(() -> banner.getAdapter() != null && ticker.getChildCount() > 0);

		// the pager holds the current banner and its neighbours: together, all three seed banners
		Set<String> opened = new HashSet<>();
		// Each click's intent is taken with getNextStartedActivity, so the next iteration reads
		// only its own click's intent.
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			String target = intent.getComponent().getClassName();
			opened.add(target);
			if (target.equals(CommodityDetailActivity.class.getName())) {
				// A goods banner opens the current period from ShopServer.currentNper(1).
				assertEquals(String.valueOf(ShopServer.currentNper(1)), intent.getStringExtra("commodity_id"));
			} else if (target.equals(WebActivity.class.getName())) {
				assertTrue(((WebInfo) intent.getSerializableExtra("webinfo")).weburl.endsWith("/page/activity/1"));
			} else {
				assertEquals("2", intent.getStringExtra("type"));
				assertEquals("话费", intent.getStringExtra("content"));
			}
		}
		// Comparing sets needs all three targets and no other.
		assertEquals(Set.of(CommodityDetailActivity.class.getName(), WebActivity.class.getName(),
				SearchActivity.class.getName()), opened);

		ticker.getChildAt(0).performClick();
		CommodityDetailActivity detail = follow(main, CommodityDetailActivity.class);
		// The ticker's first row opens the nper_id of the first scrollText entry.
		assertEquals(info("Goods/scrollText", "").getJSONObject(0).getString("nper_id"),
				detail.getIntent().getStringExtra("commodity_id"));
	}

	@Test
	public void sortTabsAndPagingReloadTheGrid() throws Exception {
		// The purchase happens before the app starts, so the strip loads with an entry that counts
		// down.
		buy(sessionForm("13900139000"), ShopServer.currentNper(12), 100000); // the strip counts down
		MainActivity main = startApp();
		GridView grid = (GridView) main.findViewById(R.id.mgv_lidana);
		GridView strip = (GridView) main.findViewById(R.id.mgv_lndiana_new);
		await(() -> grid.getAdapter() != null && strip.getAdapter() != null);
		View scroll = main.findViewById(R.id.sv_lndiana_goudong);
		Fragment home = tab(main, LndianaFragment.class);

		// a pull to refresh while the strip counts down keeps one countdown: no reload before it has run out
		Object stripBefore = strip.getAdapter();
		((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
		await(() -> strip.getAdapter() != stripBefore
				&& !((SwipeRefreshLayout) home.getView().findViewById(R.id.refreshlayout)).isRefreshing());
		Object stripRefreshed = strip.getAdapter();
		// runsOut is the smallest positive countdown plus ten; with countdowns 0, 40 and 25 it is
		// 35.
		int runsOut = Integer.MAX_VALUE;
		JSONArray announcing = info("Goods/theLotteryGoods_2", "");
		for (int i = 0; i < announcing.length(); i++) {
			int c = announcing.getJSONObject(i).getInt("countdown");
			if (c > 0) runsOut = Math.min(runsOut, c + 10);
		}
		assertTrue("the strip counts down", runsOut < Integer.MAX_VALUE);
		// Idling three quarters of that span, 35 * 3 / 4 = 26 seconds with integer division, stays
		// short of when the strip's countdown could run out.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(runsOut * 3 / 4));
		// Twenty rounds of idling with 50 ms sleeps, about a second, let any background answer
		// post back to the main thread before the identity check.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The strip must still hold the adapter from the refresh: nothing reloaded it in that
		// span.
		assertTrue(strip.getAdapter() == stripRefreshed);

		// scrolling to the bottom loads the next page
		List<String> hot = names(info("Goods/homeGoodsInfo", "type=hot&offset=0"));
		hot.addAll(names(info("Goods/homeGoodsInfo", "type=hot&offset=10")));
		scrollToBottom(scroll);
		await(() -> names(grid).equals(hot));

		// "total" sorts down, then up; each new order pages again, on scroll or from the "load more" row
		main.findViewById(R.id.rl_lndiana_demand).performClick();
		List<String> desc = names(info("Goods/homeGoodsInfo", "type=total_desc&offset=0"));
		await(() -> names(grid).equals(desc));
		desc.addAll(names(info("Goods/homeGoodsInfo", "type=total_desc&offset=10")));
		scrollToBottom(scroll);
		await(() -> names(grid).equals(desc));

		// pull to refresh: the first page of the same order again, with a new sale
		int sold = detail(buy(sessionForm("13900139000"), ShopServer.currentNper(7), 1)).getInt("participant_num");
		((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
		List<String> refreshed = names(info("Goods/homeGoodsInfo", "type=total_desc&offset=0"));
		// Both the order and that card's progress must match, so a refresh that reused old data
		// would not pass.
		int row = refreshed.indexOf(detail(ShopServer.currentNper(7)).getString("name"));
		await(() -> names(grid).equals(refreshed) && ((ProgressBar) grid.getAdapter().getView(row, null, grid)
				.findViewById(R.id.pb_commodity_progressbar)).getProgress() == sold);

		main.findViewById(R.id.rl_lndiana_demand).performClick();
		List<String> asc = names(info("Goods/homeGoodsInfo", "type=total_asc&offset=0"));
		await(() -> names(grid).equals(asc));
		asc.addAll(names(info("Goods/homeGoodsInfo", "type=total_asc&offset=10")));
		// The load-more row pages on like a scroll does, and it must be hidden once the second
		// page is in.
		main.findViewById(R.id.ll_lndiana_load).performClick();
		await(() -> names(grid).equals(asc));
		assertEquals(View.GONE, main.findViewById(R.id.ll_lndiana_load).getVisibility());
	}

	/** Drags the scroll view's content up, past its end. */
	private static void scrollToBottom(View scroll) {
		// All events share one timestamp: a press at y 400, eleven moves from 300 down to -29700
		// in steps of 3000, and a release at -30000, dragging well past the end of the content.
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 300; y > -30000; y -= 3000) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -30000, 0));
	}

	@Test
	public void cardOpensOpenPeriodAndAddsToListLoggedOutThenIn() throws Exception {
		MainActivity main = startApp();
		GridView grid = (GridView) main.findViewById(R.id.mgv_lidana);
		await(() -> grid.getAdapter() != null);
		JSONObject first = info("Goods/homeGoodsInfo", "type=hot&offset=0").getJSONObject(0);
		String nper = first.getString("nper_id");

		// The first child of the grid is the card of the first hot entry read above.
		View card = grid.getChildAt(0);
		card.findViewById(R.id.rv_commodity_quan).performClick();
		// The activity starts only after work that may be asynchronous, so the test waits for the
		// intent before following it.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		NextCommodityActivity next = follow(main, NextCommodityActivity.class);
		assertEquals(nper, next.getIntent().getStringExtra("commodity_id"));

		// logged out: the local list
		card.findViewById(R.id.btn_lndiana_jiondetail).performClick();
		boolean saved = false;
		for (DetailedInfo d : new CartDao(main).getAllGoods()) {
			saved |= d.getNper_id().equals(nper);
		}
		assertTrue(saved);

		// logged in: the server's list, and the list tab's badge
		String phone = newUser();
		signIn(phone, "123456");
		String session = AppPrefs.getInstance(main).getUserSid();
		// The server count is read before the click so the test can check the exact increase.
		int before = cartCount(session, nper);
		card.findViewById(R.id.btn_lndiana_jiondetail).performClick();
		TextView badge = (TextView) main.findViewById(R.id.main_tab_img_state);
		// The badge showing is the sign that the server's list was updated.
		await(() -> badge.getVisibility() == View.VISIBLE);
		// One click adds the goods' min_times shares to the period's count.
		assertEquals(before + first.getInt("min_times"), cartCount(session, nper));
		// The badge shows how many entries the list has, not how many shares.
		assertEquals(String.valueOf(info("Cart/cartList", "session_id=" + session).length()), badge.getText().toString());
	}

	/** The count of this period in the user's list on the server. */
	private static int cartCount(String session, String nper) throws Exception {
		JSONObject r = new JSONObject(post("Cart/cartList", "session_id=" + session));
		JSONArray cart = r.optJSONArray("info");
		for (int i = 0; cart != null && i < cart.length(); i++) {
			if (cart.getJSONObject(i).getString("nper_id").equals(nper)) {
				return cart.getJSONObject(i).getInt("num");
			}
		}
		return 0;
	}

	@Test
	public void recreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
		startApp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Switching tab first means a second tab fragment exists before the recreate.
		controller.get().findViewById(R.id.main_tab_rdoBtn_state).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys the activity and builds a new one from its saved state.
		controller.recreate(); // e.g. a rotation
		shadowOf(Looper.getMainLooper()).idle();
		Set<Class<?>> tabs = new HashSet<>();
		int shown = 0;
		for (Fragment f : controller.get().getSupportFragmentManager().findFragmentById(R.id.base_main_fragment)
				.getChildFragmentManager().getFragments()) {
			// Null entries in the fragment list are skipped.
			if (f == null) continue;
			// Set.add returns false for a class already seen, so a duplicated tab fails with its
			// class name as the message.
			assertTrue(f.getClass().getName(), tabs.add(f.getClass()));
			shown += f.isHidden() ? 0 : 1;
		}
		// Exactly one tab fragment may be visible after restoration.
		assertEquals(1, shown);
	}

	@Test
	public void entryRowsOpenTheirScreensAndMoreOpensNewestTab() throws Exception {
		MainActivity main = startApp();
		await(() -> ((GridView) main.findViewById(R.id.mgv_lndiana_new)).getAdapter() != null);

		// Parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.rl_lndiana_class, R.id.rl_lndiana_area, R.id.iv_lndiana_search, R.id.rl_sun_sharing,
				R.id.rl_lndiana_peroblem, R.id.rl_lndiana_sign };
		Class<?>[] screens = { ClassificationActivity.class, GeneralActivity.class, SearchActivity.class,
				SunSharingActivity.class, WebActivity.class, SignActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The general area and search screens are both opened with type "1".
			if (screens[i] == GeneralActivity.class) {
				assertEquals("1", intent.getStringExtra("type"));
			} else if (screens[i] == SearchActivity.class) {
				assertEquals("1", intent.getStringExtra("type"));
			} else if (screens[i] == WebActivity.class) {
				// The problem row opens the common-problem URL saved from the system config.
				assertEquals(AppPrefs.getInstance(main).getCommonProblem(),
						((WebInfo) intent.getSerializableExtra("webinfo")).weburl);
			}
		}

		// More opens MainFragment in base_main_content with the classify tab checked; back removes
		// it, leaving the content slot empty.
		main.findViewById(R.id.tv_new_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment more = main.getSupportFragmentManager().findFragmentById(R.id.base_main_content);
		assertTrue(more instanceof MainFragment);
		assertTrue(((RadioButton) more.getView().findViewById(R.id.main_tab_rdoBtn_classify)).isChecked());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.base_main_content));
	}

	@Test
	public void winnerStartingTheAppSeesWinNoticeAndUpdateDialog() throws Exception {
		String phone = "13900139000";
		// the user buys a whole fresh period of the 10-share goods, so wins it
		if (detail(ShopServer.currentNper(12)).getInt("participant_num") > 0) {
			buy(sessionForm(phone), ShopServer.currentNper(12), 10);
		}
		int won = ShopServer.currentNper(12);
		buy(sessionForm(phone), ShopServer.currentNper(12), 10);
		// detailQuietly is used because the condition cannot throw checked exceptions; the drawn
		// details are read only once status is "3".
		await(() -> detailQuietly(won).optString("status").equals("3"));
		JSONObject drawn = detail(won);
		signIn(phone, "123456");
		// The property is set only around this start and cleared in finally, so it never reaches
		// other tests.
		System.setProperty("shop.latestVersion", "99");
		try {
			MainActivity main = startApp();
			await(() -> updateDialog() != null
					&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			assertEquals(drawn.getString("name"), text(popup.getContentView(), R.id.tv_tips_comnmae));
			// The shown number is Constants.luckNumBase plus the period's luck_num, added as
			// integers.
			assertTrue(text(popup.getContentView(), R.id.tv_tips_number)
					.contains(String.valueOf(Constants.luckNumBase + drawn.getInt("luck_num"))));
			assertTrue(updateDialog().isShowing());
		} finally {
			System.clearProperty("shop.latestVersion");
		}
	}

	/**
	 * Returns the first shown AlertDialog with the new-version title, or null while there is none.
	 */
	private static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "发现新版本".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
				return d;
			}
		}
		return null;
	}

	private static JSONObject detail(int nper) throws Exception {
		return new JSONObject(post("Goods/goodsDetail", "nper_id=" + nper)).getJSONObject("info");
	}

	/**
	 * Wraps detail's checked exceptions so it can be called inside await conditions.
	 */
	private static JSONObject detailQuietly(int nper) {
		try {
			return detail(nper);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds each row's view with getView, so every adapter row is read, not only rows laid out on
	 * screen; gives an empty list before the adapter exists.
	 */
	private static List<String> names(GridView grid) {
		List<String> l = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			l.add(text(grid.getAdapter().getView(i, null, grid), R.id.tv_commodity_introduce));
		}
		return l;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The home tab is the first child fragment of base_main_fragment; its banner fragment sits in
	 * fragment_cycle_viewpager_content, and the pager is that fragment's first root child.
	 */
	private static ViewPager pager(MainActivity main) {
		ViewGroup root = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.base_main_fragment)
				.getChildFragmentManager().getFragments().get(0).getChildFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content).getView();
		return (ViewPager) root.getChildAt(0);
	}
}
