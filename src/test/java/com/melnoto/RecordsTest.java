/*
 * Robolectric tests of purchase records, wins, prize claiming and share orders, run against the
 * shop server through both the app and direct posts. A one-time class set-up makes the fixed
 * WINNER account buy out two periods of goods 11 and one share of goods 10, waits for the draw,
 * and submits a three-photo share of the second win with a hand-built multipart POST; the period
 * numbers and share id it stores are what the tests look rows up by. Rows are found by their
 * joined visible texts (texts, rows, row, has, rowView), with period() giving the label the app
 * prints for a period. MediaImages answers media store queries with a fixed list of image paths
 * for the photo-wall test, and a second account, LUCKY, collects enough wins to fill several
 * pages.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnoto.config.Constants;
import com.melnoto.model.ImageInfo;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.BalaceRecordActivity;
import com.melnoto.ui.activity.LndianaDetailActivity;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.activity.NewAddAddessActivity;
import com.melnoto.ui.activity.NextCommodityActivity;
import com.melnoto.ui.activity.PersonalCenterActivity;
import com.melnoto.ui.activity.PhotoAlbumActivity;
import com.melnoto.ui.activity.PhotoWallActivity;
import com.melnoto.ui.activity.ShareActivity;
import com.melnoto.ui.activity.ShareDetailedActivity;
import com.melnoto.ui.activity.SunSharingActivity;
import com.melnoto.ui.activity.TitleIndicator;
import com.melnoto.ui.activity.WinningRecordActivity;
import com.melnoto.ui.adapter.WinningRecordAdapter;
import com.melnoto.ui.fragment.personal.WinningRecordFragment;

import shopstub.ShopServer;

public class RecordsTest extends ShopTestCase {

	/**
	 * One account shared by the tests; its wins and shares build up across runs.
	 */
	private static final String WINNER = "13800138000";
	/** Periods of goods 11 (50 shares) the winner bought out and won; a period of goods 10 still open. */
	private static int prizeNper, sharedNper, openNper;
	/** The share order of the second win, shared (with three photos) as set-up. */
	private static String sharedShare;

	@BeforeClass
	public static void drawWins() throws Exception {
		// Returns early when the periods are already set, so the purchases, draw and share happen
		// only once per JVM.
		if (prizeNper != 0) {
			return;
		}
		String[] s = session(WINNER);
		String auth = "session_id=" + s[0] + "&uid=" + s[1];
		// Buying all 50 shares of goods 11's current period completes it, twice, giving two won
		// periods; one share of goods 10 leaves a period open.
		prizeNper = buy(auth, ShopServer.currentNper(11), 50);
		sharedNper = buy(auth, ShopServer.currentNper(11), 50);
		openNper = buy(auth, ShopServer.currentNper(10), 1);
		// Polls every 300 ms for up to 15 s until the draw lists the shared period among the wins.
		long end = System.currentTimeMillis() + 15000;
		// The trailing comma makes the match exact, so period 12 does not match a record of period
		// 123.
		while (!post("Buy/otherWinRecord", "uid=" + s[1]).contains("\"nper_id\":" + sharedNper + ",")) {
			assertTrue("no draw", System.currentTimeMillis() < end);
			Thread.sleep(300);
		}
		String mine = post("Buy/personalShare", auth);
		// [^{}]* keeps the match inside one JSON object, so the share id taken is the one for the
		// shared period.
		sharedShare = find(mine, "\\{\"share_id\":(\\d+),[^{}]*\"nper_id\":" + sharedNper + ",");
		// The boundary is unique per run so it cannot occur inside a field.
		String boundary = "----records" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		// Name and value pairs, read two at a time by the loop below.
		String[] fields = { "session_id", s[0], "uid", s[1], "share_id", sharedShare, "title", "开箱" + sharedNper,
				"content", "很满意，物流也快", "origin", "Android", "ext", "jpg" };
		for (int i = 0; i < fields.length; i += 2) {
			body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n");
		}
		// Three img[] parts with short text bodies give the share its three photos.
		for (int i = 0; i < 3; i++) {
			body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"img[]\"; filename=\"" + i
					+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\nphoto" + i + "\r\n");
		}
		// The closing boundary ends with "--", which ends the multipart body.
		body.append("--" + boundary + "--\r\n");
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example/index.php/api/Buy/submitShare")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Reading the response sends the request; the share must be accepted with code "200".
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":\"200\""));
	}

	/** Logs in through the API: {session_id, uid}. */
	private static String[] session(String phone) throws Exception {
		// Logs in with the fixed test password and takes the session id and numeric uid from the
		// answer.
		String r = post("user/login", "phone=" + phone + "&password=123456&cart_info=");
		return new String[] { find(r, "\"session_id\":\"(\\w+)\""), find(r, "\"uid\":(\\d+)") };
	}

	/** The winner's nickname now. */
	private static String nick() throws Exception {
		// Read from the server each time, so assertions follow the nickname it holds now.
		return find(post("user/login", "phone=" + WINNER + "&password=123456&cart_info="), "\"nick_name\":\"([^\"]*)\"");
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// On no match the failure message shows both the pattern and the whole text.
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	private static String period(int nper) {
		// The label is offset by Constants.nperBase and ends in a space, so with the space that
		// texts adds after each TextView it only matches a whole number: period 12 does not match
		// inside period 123.
		return "期号：" + (Constants.nperBase + nper) + " ";
	}

	/** The texts of the list's rows (each row's TextViews joined), after the list has an adapter. */
	private static List<String> rows(ListView list) {
		// The adapter is set only after the first load, so rows are read once it exists.
		await(() -> list.getAdapter() != null);
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A fresh view per position (no view to reuse) shows the adapter's data as it is now.
			out.add(texts(a.getView(i, null, list)));
		}
		return out;
	}

	private static String texts(View v) {
		// Views that are not visible add nothing, so hidden labels and buttons cannot match.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Buttons are TextViews too, so their labels join the row text.
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static MainActivity meTab(String phone) throws Exception {
		signIn(phone, "123456");
		MainActivity main = startApp();
		main.findViewById(R.id.main_tab_rdoBtn_me).performClick();
		// Runs the tab switch's posted work so the Me tab's views exist before they are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void participationRecordsTabsAndRowActions() throws Exception {
		MainActivity main = meTab(WINNER);
		main.findViewById(R.id.rl_me_balance_record).performClick();
		BalaceRecordActivity records = follow(main, BalaceRecordActivity.class);
		// The first tab lists every period the winner took part in, open and drawn.
		List<String> all = rows(listOf(records, R.id.mlv_personal_list));
		String open = row(all, period(openNper)), won = row(all, period(sharedNper));
		// The open period shows its goods and a total need of 100; the won one shows the winner's
		// current nickname.
		assertTrue(open, open.contains("100元话费充值卡") && open.contains("总需：100人次"));
		assertTrue(won, won.contains("50元购物卡") && won.contains("获奖者：" + nick()));

		// row actions: buy more of the open period, the won goods' next period, my numbers
		ListView list = listOf(records, R.id.mlv_personal_list);
		View openRow = rowView(list, period(openNper)), wonRow = rowView(list, period(sharedNper));
		openRow.findViewById(R.id.btn_lndiana_tacked).performClick();
		// Buying more of the open period passes that period's number as commodity_id.
		assertEquals(String.valueOf(openNper), shadowOf(records).getNextStartedActivity().getStringExtra("commodity_id"));
		wonRow.findViewById(R.id.btn_lndiana_again).performClick();
		// The again button starts its page only after a request, hence the wait.
		await(() -> shadowOf(records).peekNextStartedActivity() != null);
		NextCommodityActivity next = follow(records, NextCommodityActivity.class);
		// Buying again leads to the goods' current period, not the won one.
		assertEquals(String.valueOf(ShopServer.currentNper(11)), next.getIntent().getStringExtra("commodity_id"));
		openRow.findViewById(R.id.tv_search_surplus).performClick();
		LndianaDetailActivity numbers = follow(records, LndianaDetailActivity.class);
		TextView involved = (TextView) numbers.findViewById(R.id.tv_lndiana_involved);
		await(() -> involved.getText().length() > 0);
		// The numbers page reports the single share bought in the open period.
		assertEquals("本期参与：1人次", involved.getText().toString());

		TitleIndicator tabs = (TitleIndicator) records.findViewById(R.id.pagerindicator);
		// Tab 1 lists ongoing periods and tab 2 announced ones, and each must hold only its own
		// kind.
		tabs.getChildAt(1).performClick();
		List<String> ongoing = rows(listOf(records, R.id.mlv_being_list));
		tabs.getChildAt(2).performClick();
		List<String> announced = rows(listOf(records, R.id.mlv_alredy_list));
		assertTrue(ongoing.toString(), has(ongoing, period(openNper)) && !has(ongoing, period(sharedNper)));
		assertTrue(announced.toString(), has(announced, period(sharedNper)) && !has(announced, period(openNper)));
	}

	private static ListView listOf(Activity a, int id) {
		// Lists inside pager fragments are inflated after the activity starts, so the view may be
		// missing at first.
		await(() -> a.findViewById(id) != null);
		return (ListView) a.findViewById(id);
	}

	@Test
	public void winningsAndPrizeClaimThroughAddressDispatchAndReceipt() throws Exception {
		String[] s = session(WINNER);
		// Adds a non-default address (type 0) whose street carries the prize period, so it is
		// unique and can be found again.
		post("user/addressAdd", "session_id=" + s[0] + "&uid=" + s[1] + "&name=李四&phone=13700001111&provice=北京市"
				+ "&provice_id=1&city=北京市&city_id=1&area=朝阳区&area_id=1&address=建国路" + prizeNper + "号&type=0");
		MainActivity main = meTab(WINNER);
		MeActivity wins = openWins(main);
		View row = rowView(listOf(wins, R.id.mlv_winning_addess), period(prizeNper));
		// Before a claim the row's button asks to confirm the delivery address.
		assertEquals("确认收货地址", ((TextView) row.findViewById(R.id.btn_winning_record)).getText().toString());
		row.findViewById(R.id.btn_winning_record).performClick();
		WinningRecordActivity prize = follow(wins, WinningRecordActivity.class);
		TextView chosen = (TextView) prize.findViewById(R.id.tv_winning_addess_name);
		await(() -> chosen.getText().length() > 0);
		// Finds the name of the address whose type is "1", the default one, within a single JSON
		// object.
		String def = find(post("user/addressList", "session_id=" + s[0] + "&uid=" + s[1]),
				"\"name\":\"([^\"]*)\"[^{}]*\"type\":\"1\"");
		assertEquals(def, chosen.getText().toString()); // the default address is offered first

		// choose another address in the picker, then confirm it
		prize.findViewById(R.id.btn_winning_other).performClick();
		// Peeked, not taken, so the picker can still be followed and its result matched to this
		// request.
		Intent pick = shadowOf(prize).peekNextStartedActivityForResult().intent;
		NewAddAddessActivity picker = follow(prize, NewAddAddessActivity.class);
		ListView addresses = listOf(picker, R.id.lv_newaddress_list);
		await(() -> addresses.getAdapter() != null);
		int other = rows(addresses).indexOf(row(rows(addresses), "建国路" + prizeNper + "号"));
		// The item click is given a fresh row view with position and id both set to the index.
		addresses.performItemClick(addresses.getAdapter().getView(other, null, addresses), other, other);
		shadowOf(prize).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("李四", chosen.getText().toString());
		prize.findViewById(R.id.btn_winning_confirm).performClick();
		TextView receiver = (TextView) prize.findViewById(R.id.tv_winning_username);
		await(() -> receiver.getText().length() > 0);
		assertEquals("李四", receiver.getText().toString());
		// After confirming, the page shows the chosen receiver and a waiting-for-dispatch status.
		assertEquals("等待派奖", ((TextView) prize.findViewById(R.id.tv_win_dividend_time)).getText().toString());

		// the prize ships after the server's countdown; the list then offers to confirm receipt
		long end = System.currentTimeMillis() + 10000;
		// Polls every 300 ms for up to 10 s until the server reports prize status "3" for the
		// period.
		while (!post("Buy/personalWinRecord", "session_id=" + s[0] + "&uid=" + s[1])
				.matches(".*\"nper_id\":" + prizeNper + ",[^{}]*\"prize_status\":\"3\".*")) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(300);
		}
		wins = openWins(main);
		row = rowView(listOf(wins, R.id.mlv_winning_addess), period(prizeNper));
		// Once shipped, the row's button turns into confirming receipt.
		assertEquals("确认收货", ((TextView) row.findViewById(R.id.btn_winning_record)).getText().toString());
		row.findViewById(R.id.ll_winnig_item).performClick();
		WinningRecordActivity shipped = follow(wins, WinningRecordActivity.class);
		TextView company = (TextView) shipped.findViewById(R.id.tv_winning_logistics_company);
		await(() -> company.getText().length() > 0);
		assertEquals("物流公司：顺丰速运", company.getText().toString());
		// The shipment page shows the carrier and a waybill number starting with "SF".
		assertTrue(((TextView) shipped.findViewById(R.id.tv_winning_waybill)).getText().toString().startsWith("运单号码：SF"));
		shipped.findViewById(R.id.btn_confirm_take).performClick();
		TextView signed = (TextView) shipped.findViewById(R.id.tv_win_record_sign);
		// Confirming receipt shows the signed label and hides the confirm button.
		await(() -> signed.getVisibility() == View.VISIBLE);
		assertEquals("已签收", signed.getText().toString());
		assertEquals(View.GONE, shipped.findViewById(R.id.btn_confirm_take).getVisibility());
		// A new list must show the signed status in the row too.
		row = rowView(listOf(openWins(main), R.id.mlv_winning_addess), period(prizeNper));
		assertTrue(texts(row).contains("已签收"));
	}

	private static MeActivity openWins(MainActivity main) {
		main.findViewById(R.id.rl_me_winning).performClick();
		MeActivity wins = follow(main, MeActivity.class);
		// The list's adapter is set only after the wins load, so both view and adapter are
		// awaited.
		await(() -> wins.findViewById(R.id.mlv_winning_addess) != null
				&& ((ListView) wins.findViewById(R.id.mlv_winning_addess)).getAdapter() != null);
		return wins;
	}

	@Test
	public void anotherUsersCentreShowsTheirRecordsWinsAndShares() throws Exception {
		// Type "1" opens someone else's share; the test reaches the winner's centre from it.
		ShareDetailedActivity detail = shareDetail("1", sharedShare);
		detail.findViewById(R.id.rl_share_user_name).performClick();
		PersonalCenterActivity centre = follow(detail, PersonalCenterActivity.class);
		assertEquals(nick(), ((TextView) centre.findViewById(R.id.tv_personal_user_name)).getText().toString());
		List<String> records = rows(listOf(centre, R.id.mlv_personal_list));
		// The centre's first tab lists the winner's records, drawn and open alike.
		assertTrue(row(records, period(sharedNper)).contains("获奖者：" + nick()));
		assertTrue(has(records, period(openNper)));
		TitleIndicator tabs = (TitleIndicator) centre.findViewById(R.id.pagerindicator);
		tabs.getChildAt(1).performClick();
		List<String> wins = rows(listOf(centre, R.id.lv_otherwin_list));
		// Tab 1 lists both won periods; tab 2 lists the share with its title and text.
		assertTrue(has(wins, period(prizeNper)) && has(wins, period(sharedNper)));
		tabs.getChildAt(2).performClick();
		List<String> shares = rows(listOf(centre, R.id.lv_othersahre_list));
		assertTrue(row(shares, "开箱" + sharedNper).contains("很满意，物流也快"));
	}

	private static ShareDetailedActivity shareDetail(String type, String shareId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailedActivity.class)
				.putExtra("type", type).putExtra("share_id", shareId);
		ShareDetailedActivity detail = Robolectric.buildActivity(ShareDetailedActivity.class, intent).setup().get();
		// The title is filled only after the share loads from the server.
		await(() -> ((TextView) detail.findViewById(R.id.tv_share_title)).getText().length() > 0);
		return detail;
	}

	@Test
	public void shareOrdersAllAndOneGoodsAndDetail() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.rl_sun_sharing).performClick();
		SunSharingActivity all = follow(main, SunSharingActivity.class);
		ListView list = listOf(all, R.id.mlv_sun_share_list);
		List<String> rows = rows(list);
		String shared = row(rows, "开箱" + sharedNper);
		// The row shows the goods, the share text and the winner's nickname.
		assertTrue(shared, shared.contains("50元购物卡") && shared.contains("很满意，物流也快") && shared.contains(nick()));
		// The row is clicked by position only, with no view.
		list.performItemClick(null, rows.indexOf(shared), 0);
		ShareDetailedActivity detail = follow(all, ShareDetailedActivity.class);
		await(() -> ((TextView) detail.findViewById(R.id.tv_share_title)).getText().length() > 0);
		assertEquals("开箱" + sharedNper, ((TextView) detail.findViewById(R.id.tv_share_title)).getText().toString());
		assertEquals("获奖商品：50元购物卡", ((TextView) detail.findViewById(R.id.tv_share_commodity)).getText().toString());
		// The label is compared without the space that period adds for matching.
		assertEquals(period(sharedNper).trim(), ((TextView) detail.findViewById(R.id.tv_share_period_no)).getText().toString());
		assertEquals("本期参与：50人次", ((TextView) detail.findViewById(R.id.tv_share_period)).getText().toString());
		// The three photos of the set-up share.
		assertEquals(3, ((ListView) detail.findViewById(R.id.mgv_share_img)).getAdapter().getCount());

		// one goods' shares, as the goods page opens them
		List<String> goods = rows(listOf(sunSharing("4", "11"), R.id.mlv_sun_share_list));
		assertTrue(has(goods, "开箱" + sharedNper));
		// Type "4" with a goods id lists only that goods' shares; goods 10 has none and shows an
		// empty toast.
		assertTrue(goods.stream().allMatch(r -> r.contains("50元购物卡")));
		sunSharing("4", "10");
		await(() -> "暂无晒单".equals(ShadowToast.getTextOfLatestToast()));

		// a share the server no longer has: its message, and taps on the user and the goods do nothing
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailedActivity.class)
				.putExtra("type", "1").putExtra("share_id", "999999");
		ShareDetailedActivity gone = Robolectric.buildActivity(ShareDetailedActivity.class, intent).setup().get();
		// A share id the server does not know shows the server's message, and the page keeps no
		// user or goods to open.
		await(() -> "晒单不存在".equals(ShadowToast.getTextOfLatestToast()));
		gone.findViewById(R.id.rl_share_user_name).performClick();
		gone.findViewById(R.id.ll_share_deta_com).performClick();
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	private static SunSharingActivity sunSharing(String type, String share) {
		// The type extra chooses which shares are listed; with type "4" the share extra is read as
		// a goods id, as used above.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunSharingActivity.class)
				.putExtra("type", type).putExtra("share", share);
		return Robolectric.buildActivity(SunSharingActivity.class, intent).setup().get();
	}

	@Test
	public void submitShareWithPhotosPickedOnThePhotoWallAndAlbum() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Five photos in two folders: Camera holds two and Shop three, with .png names on JPEG
		// data; notes.txt sits in Shop but is not in the media list.
		File camera = new File(dir, "DCIM/Camera"), shop = new File(dir, "Pictures/Shop");
		camera.mkdirs();
		shop.mkdirs();
		new File(shop, "notes.txt").createNewFile();
		MediaImages.paths = List.of(jpeg(new File(camera, "a.jpg")), jpeg(new File(camera, "b.png")),
				jpeg(new File(shop, "c.jpg")), jpeg(new File(shop, "d.jpg")), jpeg(new File(shop, "e.png")));
		// Registered under the media store authority, so the app's image queries reach
		// MediaImages.
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		MainActivity main = meTab(WINNER);
		main.findViewById(R.id.rl_me_the_sun).performClick();
		MeActivity mine = follow(main, MeActivity.class);
		ListView list = listOf(mine, R.id.lv_share_list);
		List<String> rows = rows(list);
		String todo = row(rows, period(prizeNper));
		// The prize period's row has no share title yet, so it is still to be shared.
		assertTrue(todo, todo.contains("50元购物卡") && !todo.contains("开箱"));
		list.performItemClick(null, rows.indexOf(todo), 0);
		// Kept for handing the result back later; the wall's new start of the share screen hides
		// the original request.
		int request = shadowOf(mine).peekNextStartedActivityForResult().requestCode;
		// A controller lets the test recreate the share screen and hand it new intents.
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup();
		ShareActivity share = controller.get();
		((TextView) share.findViewById(R.id.tv_the_sun_title)).setText("好运" + prizeNper);
		((TextView) share.findViewById(R.id.et_the_sun_content)).setText("第二次中奖，五张照片");
		// The counter shows the characters left: the 10-character text leaves 100 - 10 = 90.
		assertEquals("90/100", ((TextView) share.findViewById(R.id.composite_number)).getText().toString());
		// a rotation keeps the share page with what was typed, and the photos picked below still reach it
		share = controller.recreate().get();
		assertEquals("好运" + prizeNper, ((TextView) share.findViewById(R.id.tv_the_sun_title)).getText().toString());

		// Back on the wall opens the album; Back there leaves with nothing picked
		share.findViewById(R.id.iv_then_sun_one).performClick();
		ActivityController<PhotoWallActivity> wall = wall(share);
		// Back on the wall opens the album.
		wall.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		PhotoAlbumActivity album = follow(wall.get(), PhotoAlbumActivity.class);
		album.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Back in the album starts the share screen again with no photos, which then toasts that
		// none were chosen.
		controller.newIntent(shadowOf(album).getNextStartedActivity());
		assertEquals("你没有选择任何图片", ShadowToast.getTextOfLatestToast());

		// two of the latest photos fill the tapped slot and the next
		share.findViewById(R.id.iv_then_sun_one).performClick();
		wall = wall(share);
		// The first wall shows the latest photos, all five; cells 0 and 1 fill the tapped slot and
		// the next.
		assertEquals(5, confirm(controller, wall.get(), 0, 1));
		// With two slots filled the third slot appears.
		assertEquals(View.VISIBLE, share.findViewById(R.id.iv_then_sun_three).getVisibility());
		share.findViewById(R.id.btn_the_sun).performClick();
		// Submitting with two photos is refused: a share needs at least 3.
		assertEquals("晒单图片最少3张！", ShadowToast.getTextOfLatestToast());

		// three more from a folder chosen in the album
		share.findViewById(R.id.iv_then_sun_three).performClick();
		wall = wall(share);
		// The wall's left button opens the album, this time to choose a folder.
		wall.get().findViewById(R.id.topbar_left_btn).performClick();
		album = follow(wall.get(), PhotoAlbumActivity.class);
		ListView folders = (ListView) album.findViewById(R.id.photo_album_list);
		// Folder rows join their texts, giving all five recent photos, then Camera with 2 and Shop
		// with 3.
		assertEquals("[最近照片(5) , Camera(2) , Shop(3) ]", rows(folders).toString());
		// Waits for the folder's cover thumbnail before opening it.
		thumbnail(folders.getAdapter().getView(2, null, folders), R.id.select_img_gridView_img);
		folders.performItemClick(null, 2, 2);
		// The album hands the folder to the same wall through a new intent, so the wall's
		// controller receives it.
		wall.newIntent(shadowOf(album).getNextStartedActivity());
		assertEquals("Shop", ((TextView) wall.get().findViewById(R.id.topbar_title_tv)).getText().toString());
		assertEquals(3, confirm(controller, wall.get(), 0, 1, 2)); // the folder's images, not its other files
		// Two earlier photos plus these three fill the five slots, and the screen reports that the
		// maximum is reached.
		assertEquals("已到最大上传图片数量！！", ShadowToast.getTextOfLatestToast());

		// Submitting uploads the five photos and finishes the page with a success toast.
		share.findViewById(R.id.btn_the_sun).performClick();
		await(share::isFinishing);
		assertEquals("上传成功！！", ShadowToast.getTextOfLatestToast());
		// by request code: the wall's hand-on to the share screen hides the request intent from receiveResult
		shadowOf(mine).callOnActivityResult(request, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		await(() -> has(rows(list), "好运" + prizeNper));
		// The new share appears in the list under its typed title and opens the own-share detail,
		// type "0".
		list.performItemClick(null, rows(list).indexOf(row(rows(list), "好运" + prizeNper)), 0);
		ShareDetailedActivity detail = follow(mine, ShareDetailedActivity.class);
		assertEquals("0", detail.getIntent().getStringExtra("type"));
		await(() -> ((TextView) detail.findViewById(R.id.tv_share_title)).getText().length() > 0);
		assertEquals("第二次中奖，五张照片", ((TextView) detail.findViewById(R.id.tv_share_comment)).getText().toString());
		ListAdapter photos = ((ListView) detail.findViewById(R.id.mgv_share_img)).getAdapter();
		assertEquals(5, photos.getCount());
		byte[] served = new URL(((ImageInfo) photos.getItem(4)).img_path).openStream().readAllBytes();
		// A served file starting with bytes FF D8 begins with the JPEG start-of-image marker.
		assertTrue((served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8); // the fifth photo, as a JPEG
	}

	/** The photo wall that a tapped share slot opened. */
	private static ActivityController<PhotoWallActivity> wall(ShareActivity share) {
		// The tapped slot must have started the photo wall.
		Intent intent = shadowOf(share).getNextStartedActivity();
		assertEquals(PhotoWallActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoWallActivity.class, intent).setup();
	}

	/** Checks the wall's cells, confirms, hands the choice to the share screen; answers the wall's image count. */
	private static int confirm(ActivityController<ShareActivity> share, PhotoWallActivity wall, int... cells) {
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		for (int cell : cells) {
			// Each cell's view is built fresh, its thumbnail awaited, then its checkbox set.
			View view = grid.getAdapter().getView(cell, null, grid);
			thumbnail(view, R.id.photo_wall_item_photo);
			((CheckBox) view.findViewById(R.id.photo_wall_item_cb)).setChecked(true);
		}
		// The wall's right button confirms; it starts the share screen, and the test hands that
		// intent on as a new intent.
		wall.findViewById(R.id.topbar_right_btn).performClick();
		share.newIntent(shadowOf(wall).getNextStartedActivity());
		// Counted after confirming: the number of images the wall showed.
		return grid.getAdapter().getCount();
	}

	/** Waits for the photo's own bitmap, decoded at a quarter of its 64 pixels' width, in place of the placeholder. */
	private static void thumbnail(View cell, int id) {
		ImageView photo = (ImageView) cell.findViewById(id);
		// The 64 pixel wide photo is decoded at a quarter scale, 64 / 4 = 16; the cast fails if
		// the drawable is not a BitmapDrawable.
		await(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 16);
	}

	private static String jpeg(File f) throws Exception {
		// Writes a 64 by 48 JPEG whatever the file's extension, and answers its path for the media
		// list.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	/** The device's media store: the images it knows of, by file path. */
	public static class MediaImages extends ContentProvider {
		/**
		 * Static so the test can set the list before the provider is created.
		 */
		static List<String> paths = List.of();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void newUserSeesNoWinsAndNoShares() throws Exception {
		MainActivity main = meTab(newUser());
		main.findViewById(R.id.rl_me_winning).performClick();
		MeActivity wins = follow(main, MeActivity.class);
		// A new user sees the empty-wins view and the empty-shares view, with the share list
		// hidden.
		await(() -> wins.findViewById(R.id.tv_win_record_null).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rl_me_the_sun).performClick();
		MeActivity shares = follow(main, MeActivity.class);
		await(() -> shares.findViewById(R.id.tv_share_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shares.findViewById(R.id.lv_share_list).getVisibility());

		// opened while the server is unreachable, the wins stop loading; a pull to refresh loads them
		offline(true);
		main.findViewById(R.id.rl_me_winning).performClick();
		MeActivity again = follow(main, MeActivity.class);
		SwipeRefreshLayout spinner = (SwipeRefreshLayout) again.findViewById(R.id.refreshlayout);
		await(() -> !spinner.isRefreshing());
		offline(false);
		// A pull to refresh while online reloads, and the empty view comes back.
		winsFragment(again).onRefresh();
		await(() -> again.findViewById(R.id.tv_win_record_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void winsListRetriesAFailedPageAndPagesAgainAfterARefresh() throws Exception {
		// LUCKY is a separate account, so its pile of wins does not change the WINNER rows.
		String auth = sessionForm(LUCKY);
		int all = wins(auth);
		// Each buy of all 10 shares of goods 12's current period completes it and gives one win;
		// with 15 wins already, seven more buys reach 22.
		for (; all < 22; all++) {
			buy(auth, ShopServer.currentNper(12), 10); // a whole period of the 10-share goods: a win
		}
		long end = System.currentTimeMillis() + 20000;
		// Polls every 300 ms for up to 20 s until all the draws are in.
		while (wins(auth) < all) {
			assertTrue("no draw", System.currentTimeMillis() < end);
			Thread.sleep(300);
		}
		int shown = all; // three pages of wins: two come at once, then "load more", then the end
		MainActivity main = meTab(LUCKY);
		MeActivity screen = openWins(main);
		ListView list = listOf(screen, R.id.mlv_winning_addess);
		WinningRecordAdapter first = (WinningRecordAdapter) list.getAdapter();
		// The footer shows while more pages remain.
		await(first::isFooterShown);

		// the third page fails while the server is unreachable; the footer offers it again
		toBottom(list);
		offline(true);
		// Loading the third page offline fails, and the footer returns to its tap-to-load text.
		first.getFooterView().performClick();
		TextView footer = (TextView) first.getFooterView().findViewById(R.id.footview_text);
		await(() -> footer.getText().toString().equals("点击加载更多"));
		offline(false);
		first.getFooterView().performClick();
		// The adapter counts every win plus the footer row.
		await(() -> first.getCount() == shown + 1); // the third page's wins, then the footer
		scrollToEnd(list);
		// Once the end is reached the footer goes and the count equals the wins alone.
		await(() -> !first.isFooterShown() && first.getCount() == shown);

		// after a pull to refresh, scrolling to the bottom loads the third page again
		winsFragment(screen).onRefresh();
		// A refresh installs a new adapter with its footer showing, so paging starts over.
		await(() -> list.getAdapter() != first && ((WinningRecordAdapter) list.getAdapter()).isFooterShown());
		scrollToEnd(list);
		await(() -> list.getAdapter().getCount() == shown + 1);
	}

	/**
	 * Its wins are topped up to 22 by the test that uses it.
	 */
	private static final String LUCKY = "13900139000";

	/** How many periods the user with this session has won. */
	private static int wins(String auth) throws Exception {
		// Counts the win_record_id keys; split with -1 keeps trailing empty parts, so n keys
		// always give n + 1 parts, e.g. 2 keys give 3 parts and an answer of 2.
		return post("Buy/otherWinRecord", auth).split("\"win_record_id\"", -1).length - 1;
	}

	private static WinningRecordFragment winsFragment(MeActivity screen) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof WinningRecordFragment) {
				return (WinningRecordFragment) f;
			}
		}
		// Fails the test when no wins list fragment is attached.
		throw new AssertionError("no wins list");
	}

	/** Scrolls the list to its last row and lays it out, so the rows there are drawn. */
	private static void toBottom(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		// Measuring and laying out at 480 by 800 makes the list place rows at the selected end,
		// footer included.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** Scrolls the list to its bottom, where the scroll stops. */
	private static void scrollToEnd(ListView list) {
		toBottom(list);
		// Calls the list's scroll listener with an idle state, since setting the selection alone
		// does not report a stopped scroll.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String row(List<String> rows, String text) {
		for (String r : rows) {
			if (r.contains(text)) {
				return r;
			}
		}
		// The failure lists all rows, so a missing text is easy to spot.
		throw new AssertionError(text + " not in " + rows);
	}

	private static boolean has(List<String> rows, String text) {
		return rows.stream().anyMatch(r -> r.contains(text));
	}

	private static View rowView(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter, so the view returned is not on screen; clicks
			// on it still run its listeners.
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError(text);
	}
}
