/*
 * Robolectric tests of the browsing screens: the Newest grid's countdown and winner, the Find
 * tab's activity list, categories, the ten-yuan zone, and search with its history. Each test
 * renders the app's list rows and compares their texts or ids with the server's answer from info
 * for the same endpoint. It then checks where a tap leads and what a single add or "add all"
 * writes: to the local CartDao list when logged out, or to the server cart when logged in. nperIds
 * and names reduce JSON rows and adapter rows to comparable sets and lists.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.RunningItem;
import com.melnoto.model.WebInfo;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.ClassificationActivity;
import com.melnoto.ui.activity.CommodityDetailActivity;
import com.melnoto.ui.activity.GeneralActivity;
import com.melnoto.ui.activity.SearchActivity;
import com.melnoto.ui.activity.SunSharingActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.fragment.main.NewestFragment;
import com.melnoto.util.AppPrefs;

import shopstub.ShopServer;

public class BrowseTest extends ShopTestCase {

	@Test
	public void newestTabCountsDownThenShowsWinnerAndOpensGoods() throws Exception {
		MainActivity main = startApp();
		// buy returns the id of the period just bought; the Newest grid must list it first.
		int nper = buy(sessionForm("13900139000"), ShopServer.currentNper(12), 100000);
		main.findViewById(R.id.main_tab_rdoBtn_classify).performClick();
		// The grid and its adapter are created asynchronously, so the wait needs both the view and
		// the adapter.
		await(() -> main.findViewById(R.id.mgv_newest) != null
				&& ((GridView) main.findViewById(R.id.mgv_newest)).getAdapter() != null);
		GridView grid = (GridView) main.findViewById(R.id.mgv_newest);

		// the latest sold-out period is announcing: a countdown, no winner yet
		// the first page, each period once (the next page follows it when there is one)
		List<String> shown = new ArrayList<>();
		// A null id passes; any other id may appear only once in the grid.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String id = ((RunningItem) grid.getAdapter().getItem(i)).nper_id;
			assertTrue(id == null || !shown.contains(id));
			shown.add(id);
		}
		// The server's first page must be a prefix of what the grid shows, since rows from a
		// following page can come after it.
		List<String> page = new ArrayList<>(nperIds(info("Goods/theLotteryGoods", "offset=1")));
		assertEquals(page, shown.subList(0, page.size()));
		assertEquals(String.valueOf(nper), shown.get(0));
		// getView with a null convertView builds a fresh row, so the check does not depend on
		// recycled views.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_new_countdown).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_new_announced).getVisibility());

		// a pull to refresh during the countdown keeps one countdown: no reload before it has run out
		Fragment newest = tab(main, NewestFragment.class);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) newest.getView().findViewById(R.id.refreshlayout);
		Adapter before = grid.getAdapter();
		((SwipeRefreshLayout.OnRefreshListener) newest).onRefresh();
		// A refresh counts as done once the adapter object has been replaced and the spinner has
		// stopped.
		await(() -> grid.getAdapter() != before && !refresh.isRefreshing());
		Adapter refreshed = grid.getAdapter();
		// another tab and back again: the countdown goes on
		main.findViewById(R.id.main_tab_rdoBtn_home).performClick();
		main.findViewById(R.id.main_tab_rdoBtn_classify).performClick();
		// The server's countdown for the first row plus 10, idled for three quarters. For example,
		// a 50 s countdown gives 60 and 45 s of idling. In that time there must be no refresh and
		// no new adapter.
		int runsOut = info("Goods/theLotteryGoods", "offset=1").getJSONObject(0).getInt("countdown") + 10;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(runsOut * 3 / 4));
		assertFalse(refresh.isRefreshing());
		assertSame(refreshed, grid.getAdapter());

		// when the countdown has run out the list reloads once and shows the winner; the server draws in real time
		while (info("Goods/theLotteryGoods", "offset=1").getJSONObject(0).getString("luck_num").isEmpty()) {
			Thread.sleep(100);
		}
		// its open time passed, the period drawn over a row that showed its countdown looks as on a new row
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		// Row 0 rendered into a new view and into the view that showed the countdown must agree on
		// the countdown block, so a recycled row keeps no stale countdown visibility.
		View fresh = grid.getAdapter().getView(0, null, grid), recycled = grid.getAdapter().getView(0, row, grid);
		assertEquals(fresh.findViewById(R.id.ll_new_countdown).getVisibility(),
				recycled.findViewById(R.id.ll_new_countdown).getVisibility());
		// The reload may not have landed yet, so row 0 is re-rendered until it shows the announced
		// block.
		await(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_new_announced)
				.getVisibility() == View.VISIBLE);
		JSONObject drawn = info("Goods/theLotteryGoods", "offset=1").getJSONObject(0);
		row = grid.getAdapter().getView(0, null, grid);
		assertEquals("获奖者：" + drawn.getString("nick_name"), text(row, R.id.tv_new_username));
		// The shown number is luckNumBase plus the server's luck_num: with luck_num 5, the text
		// contains luckNumBase + 5.
		assertTrue(text(row, R.id.tv_new_number).contains(
				String.valueOf(com.melnoto.config.Constants.luckNumBase + drawn.getInt("luck_num"))));

		// Tapping the row opens the goods detail for the same period through the commodity_id
		// extra.
		row.findViewById(R.id.rv_newest_quan).performClick();
		assertEquals(String.valueOf(nper),
				follow(main, CommodityDetailActivity.class).getIntent().getStringExtra("commodity_id"));
	}

	@Test
	public void findTabListsActivitiesThatOpenTheirPages() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.main_tab_rdoBtn_news).performClick();
		await(() -> main.findViewById(R.id.lv_activity_list) != null
				&& ((AdapterView<?>) main.findViewById(R.id.lv_activity_list)).getAdapter() != null);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_activity_list);

		// The full activity list from the server, in the order the Find list must show.
		JSONArray activities = info("Goods/activityInfo", "");
		assertEquals(names(activities), names(list.getAdapter(), R.id.tv_activity_name));
		// Taps the second row: position 1 and id 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		WebActivity web = follow(main, WebActivity.class);
		assertEquals(activities.getJSONObject(1).getString("link"),
				((WebInfo) web.getIntent().getSerializableExtra("webinfo")).weburl);

		// The sun-sharing entry opens its screen with type "1".
		main.findViewById(R.id.rl_find_sun).performClick();
		assertEquals("1", follow(main, SunSharingActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void categoryGoodsListAndAddAllToLocalList() throws Exception {
		ClassificationActivity classes = Robolectric.buildActivity(ClassificationActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) classes.findViewById(R.id.mlv_class_list);
		// Categories load asynchronously; each rendered row's tv_class text must match the
		// server's names in order.
		await(() -> list.getAdapter() != null);
		JSONArray cates = info("Goods/cateList", "");
		assertEquals(names(cates), names(list.getAdapter(), R.id.tv_class));

		// The second category opens GeneralActivity with that category's cate_id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		GeneralActivity general = follow(classes, GeneralActivity.class);
		assertEquals(cates.getJSONObject(1).getString("cate_id"), general.getIntent().getStringExtra("cate_id"));
		AdapterView<?> goods = (AdapterView<?>) general.findViewById(R.id.mlv_general_list);
		await(() -> goods.getAdapter() != null);
		JSONArray rows = info("Goods/cateGoods", "cate_id=" + cates.getJSONObject(1).getString("cate_id"));
		assertEquals(names(rows), names(goods.getAdapter(), R.id.tv_search_commodity_name));
		// The header shows the server's row count; for example, 7 rows give 共7件商品.
		assertEquals("共" + rows.length() + "件商品", text(general.getWindow().getDecorView(), R.id.tv_general_commodity));

		// logged out, "add all" puts every listed period into the local list
		general.findViewById(R.id.tv_general_all).performClick();
		// Compared as sets, so the order of the local list does not matter.
		Set<String> local = new HashSet<>();
		for (DetailedInfo d : new CartDao(general).getAllGoods()) {
			local.add(d.getNper_id());
		}
		assertEquals(nperIds(rows), local);

		// the search field leaves the categories for the search screen
		classes.findViewById(R.id.et_classification_search).performClick();
		// The search field opens SearchActivity with type "1" and finishes the category screen.
		assertEquals("1", follow(classes, SearchActivity.class).getIntent().getStringExtra("type"));
		assertTrue(classes.isFinishing());
	}

	@Test
	public void tenYuanZoneAddsOneAndAllToServerListWithBadge() throws Exception {
		signIn(newUser(), "123456");
		String session = AppPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getUserSid();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GeneralActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("cate_id", "");
		intent.putExtra("title", "十元专区");
		// Type "1" with an empty cate_id makes GeneralActivity list the same rows as
		// Goods/tenGoods.
		GeneralActivity zone = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
		AdapterView<?> goods = (AdapterView<?>) zone.findViewById(R.id.mlv_general_list);
		await(() -> goods.getAdapter() != null);
		JSONArray rows = info("Goods/tenGoods", "");
		assertEquals(names(rows), names(goods.getAdapter(), R.id.tv_search_commodity_name));
		for (int i = 0; i < rows.length(); i++) {
			// Every zone row has deposer_type "2" on the server and shows the iv_search_area mark.
			assertEquals("2", rows.getJSONObject(i).getString("deposer_type"));
			assertEquals(View.VISIBLE,
					goods.getAdapter().getView(i, null, goods).findViewById(R.id.iv_search_area).getVisibility());
		}

		// one row: Cart/addCart, the badge shows the server's count
		TextView badge = (TextView) zone.findViewById(R.id.class_img_state);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.btn_search_jiondetail).performClick();
		// The badge is set from the server's answer, so the test waits for it to appear.
		await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		// all rows: Cart/allAddCart
		zone.findViewById(R.id.tv_general_all).performClick();
		// After "add all", the badge equals the number of rows. Row 0 is already in the cart once
		// from the single add.
		await(() -> badge.getText().toString().equals(String.valueOf(rows.length())));
		JSONArray cart = info("Cart/cartList", "session_id=" + session);
		Set<String> server = new HashSet<>();
		String first = rows.getJSONObject(0).getString("nper_id");
		for (int i = 0; i < cart.length(); i++) {
			JSONObject line = cart.getJSONObject(i);
			server.add(line.getString("nper_id"));
			int min = line.getInt("min_times");
			// The first period was added by the single button and again by "add all", so its num
			// is 2 × min_times (min_times 10 gives 20). Every other line has min_times once.
			assertEquals(line.getString("nper_id").equals(first) ? 2 * min : min, line.getInt("num"));
		}
		assertEquals(nperIds(rows), server);
	}

	@Test
	public void searchKeepsHistoryShowsResultsOrNoneAndAddsAll() throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("content", "");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		EditText input = (EditText) search.findViewById(R.id.et_product_text);
		AdapterView<?> history = (AdapterView<?>) search.findViewById(R.id.mlv_product_list);
		AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.mlv_search_list);

		// an empty word is refused
		search.findViewById(R.id.iv_personal_search).performClick();
		// The empty word is refused synchronously, before any request.
		assertEquals("请输入你要搜索的商品名称！", ShadowToast.getTextOfLatestToast());

		// a known word: the server's matches and their count
		input.setText("话费");
		search.findViewById(R.id.iv_personal_search).performClick();
		// Results arrive from the server, so the test waits for the adapter.
		await(() -> results.getAdapter() != null);
		JSONArray rows = info("Goods/search", "title=话费");
		assertEquals(names(rows), names(results.getAdapter(), R.id.tv_search_commodity_name));
		// The count header follows the server's rows; for example, 3 rows give 共找到3件商品.
		assertEquals("共找到" + rows.length() + "件商品", text(search.getWindow().getDecorView(), R.id.tv_product_total));

		// an unknown word, searched with the keyboard's enter key: "no result"
		input.setText("无此商品");
		// An enter-key ACTION_DOWN on the field starts the same search as the search button.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		View none = search.findViewById(R.id.rl_search_result_null);
		await(() -> none.getVisibility() == View.VISIBLE);
		// While the no-result block shows, the results scroll view is gone.
		assertEquals(View.GONE, search.findViewById(R.id.sv_searcj_result).getVisibility());
		assertEquals("没有找到与“无此商品”相关的商品", text(search.getWindow().getDecorView(), R.id.tv_search_result_null));

		// the history, newest first, filtered as you type; a tap searches that word again
		input.setText("");
		// With an empty field, the whole history shows, newest word first.
		assertEquals(List.of("无此商品", "话费"), names(history.getAdapter(), android.R.id.text1));
		// The current cursor is kept to check that typing swaps it for a new query and closes it.
		Cursor shown = ((CursorAdapter) history.getAdapter()).getCursor();
		input.setText("话");
		assertEquals(List.of("话费"), names(history.getAdapter(), android.R.id.text1));
		assertTrue(shown.isClosed()); // the query replaced as you type is closed
		// Tapping a history word runs its search again; the no-result block hides once results
		// arrive.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		await(() -> none.getVisibility() == View.GONE);
		assertEquals(names(rows), names(results.getAdapter(), R.id.tv_search_commodity_name));

		// logged out, "add all" fills the local list
		search.findViewById(R.id.tv_product_all_cart).performClick();
		// Compared as sets, so the order of the local list does not matter.
		Set<String> local = new HashSet<>();
		for (DetailedInfo d : new CartDao(search).getAllGoods()) {
			local.add(d.getNper_id());
		}
		assertEquals(nperIds(rows), local);

		search.findViewById(R.id.tv_product_clear).performClick();
		input.setText("");
		// After the history is cleared, empty text re-queries it and finds no rows.
		assertEquals(0, history.getAdapter().getCount());
	}

	/**
	 * A LinkedHashSet keeps first-seen order; Set.equals compares contents only, so it still
	 * equals a HashSet of the same ids.
	 */
	private static Set<String> nperIds(JSONArray rows) throws Exception {
		Set<String> s = new java.util.LinkedHashSet<>();
		for (int i = 0; i < rows.length(); i++) {
			s.add(rows.getJSONObject(i).getString("nper_id"));
		}
		return s;
	}

	/**
	 * Renders each position into a new view, with null convertView and null parent, and reads the
	 * TextView with the given id. A row without that view throws.
	 */
	private static List<String> names(Adapter adapter, int id) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			l.add(text(adapter.getView(i, null, null), id));
		}
		return l;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
