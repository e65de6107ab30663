/*
 * UI tests for the distribution pages, the Me tab's web page, the splash ad page and the push
 * receiver, run in Robolectric against the server reached through ShopTestCase. Most tests sign in
 * a fresh user, open an activity, click a view and use open or follow to start the activity the
 * click requested. open also checks which fragment the new host shows in base_activity_content.
 * Views filled from server answers are checked only once await sees them filled, because the
 * requests finish asynchronously.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.melnoto.gt.PushDemoReceiver;
import com.melnoto.network.RequestManager;
import com.melnoto.types.ProfilePage;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.activity.PersonalAllActivity;
import com.melnoto.ui.activity.PersonalCSuccessActivity;
import com.melnoto.ui.activity.PersonalConverActivity;
import com.melnoto.ui.activity.PersonalCoreActivity;
import com.melnoto.ui.activity.PersonalSeeRecordActivity;
import com.melnoto.ui.activity.PersonalSuccessActivity;
import com.melnoto.ui.activity.PersonalTwoActivity;
import com.melnoto.ui.activity.SplashActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.fragment.dis.PersonalAddNumberFragment;
import com.melnoto.ui.fragment.dis.PersonalCSuccessFragment;
import com.melnoto.ui.fragment.dis.PersonalCenterFragment;
import com.melnoto.ui.fragment.dis.PersonalConvertFragment;
import com.melnoto.ui.fragment.dis.PersonalEDFragment;
import com.melnoto.ui.fragment.dis.PersonalEDSFragment;
import com.melnoto.ui.fragment.dis.PersonalEFFragment;
import com.melnoto.ui.fragment.dis.PersonalEMFragment;
import com.melnoto.ui.fragment.dis.PersonalEPFragment;
import com.melnoto.ui.fragment.dis.PersonalEPRecordFragment;
import com.melnoto.ui.fragment.dis.PersonalEPSuccessFragment;
import com.melnoto.ui.fragment.dis.PersonalERFragment;
import com.melnoto.ui.fragment.dis.PersonalExpressiveFragment;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.QrCodePopupWindow;
import com.melnoto.util.SharePopup;

public class DistributionTest extends ShopTestCase {

	/**
	 * The Robolectric application, used as the context for intents, preferences and broadcasts.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A page of MeActivity as the app opens it: DIS from the success pages, EXPRESSIVE from the Me tab. */
	private static MeActivity openMe(ProfilePage page) {
		// The ProfilePage goes in the "metype" extra, and setup() takes the activity through
		// creation to a resumed, visible state before it is returned.
		return Robolectric.buildActivity(MeActivity.class,
				new Intent(app(), MeActivity.class).putExtra("metype", page)).setup().get();
	}

	/** Clicks a view of the activity and starts the activity it opened, checking the page it shows. */
	private static <T extends FragmentActivity> T open(Activity from, int viewId, Class<T> host, Class<?> page) {
		from.findViewById(viewId).performClick();
		T next = follow(from, host);
		// Checking the fragment as well as the activity class catches a host that opens on the
		// wrong page.
		assertTrue(page.isInstance(next.getSupportFragmentManager().findFragmentById(R.id.base_activity_content)));
		return next;
	}

	@Test
	public void centreShowsTheUsersSpreadInfoAndItsPopups() throws Exception {
		signIn(newUser(), "123456");
		AppPrefs prefs = AppPrefs.getInstance(app());
		MeActivity centre = openMe(ProfilePage.DIS);
		TextView name = centre.findViewById(R.id.tv_personal_name);
		// A filled name is the sign that the spread information has arrived; the other fields are
		// read only after it.
		await(() -> name.getText().length() > 0);

		assertEquals(prefs.getUserName(), name.getText().toString());
		// A freshly created user has no balance, so the text shows zero.
		assertEquals("余额：0.00元", ((TextView) centre.findViewById(R.id.tv_personal_balance)).getText().toString());
		assertEquals("推广ID：" + prefs.getUserId(),
				((TextView) centre.findViewById(R.id.tv_personal_extension_id)).getText().toString());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_core_promote).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_core_register).getVisibility());

		// Each link shows its own popup; the share popup is dismissed before the QR click so that
		// only the QR popup is left showing when it is checked.
		centre.findViewById(R.id.rl_personal_fx_link).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof SharePopup && share.isShowing());
		share.dismiss();
		centre.findViewById(R.id.rl_personal_fx_qrcode).performClick();
		PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(qr instanceof QrCodePopupWindow && qr.isShowing());
	}

	@Test
	public void centreOfAnExpiredSessionStaysEmpty() throws Exception {
		signIn(newUser(), "123456");
		// Replacing the stored session makes the spread request carry a session the server never
		// issued.
		AppPrefs.getInstance(app()).setUserSid("expired");
		// A one-element array lets the lambda set the flag; |= keeps it true once any finished
		// request's URL ends in spread/index.
		boolean[] answered = { false };
		RequestQueue.RequestFinishedListener<Object> spread = request -> answered[0] |= request.getUrl().endsWith("spread/index");
		RequestManager.getInstance().getRequestQueue().addRequestFinishedListener(spread);
		MeActivity centre = openMe(ProfilePage.DIS);
		await(() -> answered[0]);
		// The request queue is a shared singleton, so the listener is removed to keep it from
		// outliving this test.
		RequestManager.getInstance().getRequestQueue().removeRequestFinishedListener(spread);
		// An empty name and a hidden promote row show that the page stays unfilled after the
		// failed answer.
		assertEquals("", ((TextView) centre.findViewById(R.id.tv_personal_name)).getText().toString());
		assertEquals(View.GONE, centre.findViewById(R.id.ll_core_promote).getVisibility());
	}

	@Test
	public void centreAndAccountsPagesOpenTheirPages() throws Exception {
		signIn(newUser(), "123456");
		MeActivity centre = openMe(ProfilePage.DIS);

		// Each chain goes form page, then confirm, then success page, then back to MeActivity
		// showing the centre fragment.
		PersonalConverActivity convert = open(centre, R.id.btn_personal_conver, PersonalConverActivity.class,
				PersonalConvertFragment.class);
		PersonalCSuccessActivity converted = open(convert, R.id.btn_conver_confirm, PersonalCSuccessActivity.class,
				PersonalCSuccessFragment.class);
		open(converted, R.id.btn_conver_see, MeActivity.class, PersonalCenterFragment.class);

		PersonalAllActivity withdraw = open(centre, R.id.btn_personal_withdrawals, PersonalAllActivity.class,
				PersonalEPFragment.class);
		PersonalSuccessActivity withdrawn = open(withdraw, R.id.btn_ep_confirm, PersonalSuccessActivity.class,
				PersonalEPSuccessFragment.class);
		open(withdrawn, R.id.btn_ep_see, MeActivity.class, PersonalCenterFragment.class);

		// These four rows share PersonalCoreActivity as host and differ only in the fragment it
		// shows.
		open(centre, R.id.rl_ex_model, PersonalCoreActivity.class, PersonalEMFragment.class);
		open(centre, R.id.rl_ex_regist, PersonalCoreActivity.class, PersonalERFragment.class);
		open(centre, R.id.rl_ex_friends, PersonalCoreActivity.class, PersonalEFFragment.class);
		PersonalCoreActivity detail = open(centre, R.id.rl_ex_detailed, PersonalCoreActivity.class,
				PersonalEDFragment.class);
		open(detail, R.id.rl_ed_consume, PersonalTwoActivity.class, PersonalEDSFragment.class);

		MeActivity accounts = openMe(ProfilePage.EXPRESSIVE);
		// The accounts page of a new user lists three rows.
		assertEquals(3, ((ListView) accounts.findViewById(R.id.mlv_experssive_list)).getAdapter().getCount());
		open(accounts, R.id.ll_experssinve_add, PersonalAllActivity.class, PersonalAddNumberFragment.class);
		open(accounts, R.id.btn_experssive_promptly, PersonalAllActivity.class, PersonalEPFragment.class);
		open(accounts, R.id.btn_experssinve_record, PersonalSeeRecordActivity.class, PersonalEPRecordFragment.class);
	}

	@Test
	public void meTabOpensTheDistributionWebPage() throws Exception {
		signIn(newUser(), "123456");
		MainActivity main = startApp();
		main.findViewById(R.id.main_tab_rdoBtn_me).performClick();
		// Idling the main looper runs the tab switch, so the distribution row exists before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_me_distribution).performClick();
		WebActivity web = follow(main, WebActivity.class);

		assertEquals("分销推广", ((TextView) web.findViewById(R.id.tv_web_name)).getText().toString());
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.wv_web_show));
		String url = page.getLastLoadedUrl();
		// The URL is jumpThreeApi with origin=android and the signed-in session appended; the
		// parameter name is checked exactly as the app sends it.
		assertEquals(APP.jumpThreeApi + "?origin=android&seesion_id=" + AppPrefs.getInstance(app()).getUserSid(), url);
		// The page is then really fetched over java.net.URL, and its body must contain the same
		// title text, so the served page has to be reachable.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("分销推广"));
		}

		web.findViewById(R.id.iv_web_dot).performClick();
		// The dot button reloads the page once.
		assertEquals(1, page.getReloadInvocations());
		page.setCanGoBack(true);
		// When the web view can go back, the back key is consumed, goBack is called once and the
		// activity stays open.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(web.isFinishing());
		// The return button finishes the activity in any case.
		web.findViewById(R.id.iv_web_return).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void splashAdPageGoesBackToTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView ad = splash.findViewById(R.id.iv_splash_img);
		// The ad is clicked only once it has a click listener.
		await(ad::hasOnClickListeners);
		ad.performClick();
		WebActivity web = follow(splash, WebActivity.class);
		// No one signs in here, so the session parameter ends the URL empty.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.wv_web_show)).getLastLoadedUrl()
				.endsWith("/page/activity/1?origin=android&seesion_id="));

		web.findViewById(R.id.iv_web_return).performClick();
		// Leaving the splash ad's page starts MainActivity as well as finishing, and the two
		// preference values set on the way out are checked as they stand.
		assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
		assertEquals("0", AppPrefs.getInstance(app()).getSplashActivity());
		assertEquals("1", AppPrefs.getInstance(app()).getJump());
	}

	@Test
	public void pushMessageIsLoggedAndClientIdStored() {
		// Both broadcasts use the same action; the "action" extra selects the kind: 10001 carries
		// payload bytes with task and message ids, 10002 carries a client id.
		Intent message = new Intent("com.igexin.sdk.action.melnoto");
		message.putExtra("action", 10001);
		message.putExtra("payload", "您参与的商品已揭晓".getBytes(StandardCharsets.UTF_8));
		message.putExtra("taskid", "t1");
		message.putExtra("messageid", "m1");
		app().sendBroadcast(message);
		Intent clientId = new Intent("com.igexin.sdk.action.melnoto");
		clientId.putExtra("action", 10002);
		clientId.putExtra("clientid", "cid-0001");
		app().sendBroadcast(clientId);
		// Idling the main looper delivers the broadcasts before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();

		// The payload is logged as UTF-8 text followed by a newline.
		assertTrue(PushDemoReceiver.messageLog.toString().contains("您参与的商品已揭晓\n"));
		// The client id is stored under "cid" in the SP_YYG preferences.
		assertEquals("cid-0001", app().getSharedPreferences("SP_YYG", Context.MODE_PRIVATE).getString("cid", ""));
	}
}
