/*
 * Robolectric tests that drive the account screens as a user would: they type into fields, click
 * views and wait for background requests, then check toasts, view visibility, stored AppPrefs
 * values and the server's own answers to direct posts. The flows are password login with the local
 * cart moving to the server, re-login at app start from stored credentials, the Me tab, SMS-code
 * registration and password reset, and third-party login and binding. Fresh accounts and the app,
 * server and waiting helpers come from the inherited ShopTestCase methods. The small private
 * helpers here wrap view lookup, toast waiting, main-looper idling and the masked phone format.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoto.ui.fragment.main.MeFragment;
import com.melnoto.dao.CartDao;
import com.melnoto.model.DetailedInfo;
import com.melnoto.model.UserInfo;
import com.melnoto.model.WebInfo;
import com.melnoto.types.ProfilePage;
import com.melnoto.types.ShowState;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.BalaceRecordActivity;
import com.melnoto.ui.activity.LoginActivity;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.activity.PersonalActivity;
import com.melnoto.ui.activity.RechargeActivity;
import com.melnoto.ui.activity.ThirdLoginActivity;
import com.melnoto.ui.activity.ThridActvity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.ui.fragment.login.ModifyPasswordFragment;
import com.melnoto.util.AppPrefs;

import shopstub.ShopServer;

public class AccountTest extends ShopTestCase {

	/**
	 * Counter for fresh phone numbers, seeded from the nanosecond clock. Every use post-increments
	 * it, so numbers built from it differ within one run.
	 */
	private static int phones = (int) (System.nanoTime() % 9000);

	/**
	 * Goes through the same AppPrefs instance the app code uses, so values the screens store can
	 * be read back and values set here are seen by the screens.
	 */
	private static AppPrefs prefs() {
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/**
	 * Sets the text directly: text watchers run, but no key events are dispatched.
	 */
	private static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	/**
	 * performClick runs the click listener synchronously. Results of network calls it starts still
	 * have to be awaited.
	 */
	private static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	/**
	 * Does not reset ShadowToast first. A toast with the same text shown before the call satisfies
	 * the wait at once.
	 */
	private static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks and waits for the toast that the click leads to; answers its text. */
	private static String toastOf(View v, int id) {
		// Clearing the toast record first makes the wait below end only on a toast that appears
		// after this click.
		ShadowToast.reset();
		click(v, id);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String toastOf(Activity a, int id) {
		return toastOf(a.getWindow().getDecorView(), id);
	}

	private static void idleSeconds(int s) {
		// Advances the main looper's clock by s seconds and runs every posted task that falls due
		// in that span; idleSeconds(0) runs only tasks that are already due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(s));
	}

	/**
	 * Expected display form of an 11-digit phone: the first three digits, four stars, then the
	 * digits from index 7 on. For example, 13800001234 becomes 138****1234. A string shorter than
	 * seven characters throws.
	 */
	private static String masked(String phone) {
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** Answers whether this session is valid on the server. */
	private static boolean valid(String sid) throws Exception {
		// Uses cart/cartList as a probe. Any code other than "401" counts as a live session,
		// including other error codes.
		return !"401".equals(new JSONObject(post("cart/cartList", "session_id=" + sid)).getString("code"));
	}

	/** Starts the app and opens the Me tab. */
	private static MainActivity meTab() throws Exception {
		MainActivity main = startApp();
		click(main, R.id.main_tab_rdoBtn_me);
		// Runs the work posted by the tab switch, so callers can look up the Me fragment's view
		// right away.
		idleSeconds(0);
		return main;
	}

	/** The login screen sends the local cart along, stores the session, name and balance, and clears the local cart. */
	@Test
	public void loginScreenStoresSessionAndMovesLocalCart() throws Exception {
		// newUser registers a fresh account; the tests sign it in with the password 123456.
		String phone = newUser();
		int nper = ShopServer.currentNper(9);
		CartDao cart = new CartDao(RuntimeEnvironment.getApplication());
		// One local cart row for that period. The 3 it carries must reappear as the server cart
		// line's num after login.
		cart.saveGoods(new DetailedInfo(String.valueOf(nper), "399", "4L 智能电饭煲", "", "0", "1", "1.00", "1", 3, 399));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user_name, phone);
		type(login, R.id.et_user_password, "654321");
		click(login, R.id.btn_me_login);
		// A wrong password keeps the screen open and stores no session; the stored sid is still
		// the empty string.
		awaitToast("密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getUserSid());

		type(login, R.id.et_user_password, "123456");
		click(login, R.id.btn_me_login);
		// Login runs in the background, so the test waits for the screen to finish before reading
		// what was stored.
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		String sid = prefs().getUserSid();
		assertTrue(valid(sid));
		assertEquals(masked(phone), prefs().getUserName());
		assertEquals("0.00", prefs().getBalance());
		// Logging in empties the local cart, and its row now lives on the server under the new
		// session with the same period id and count.
		assertTrue(cart.getAllGoods().isEmpty());
		JSONObject serverCart = info("cart/cartList", "session_id=" + sid)
				.getJSONObject(0);
		assertEquals(nper, serverCart.getInt("nper_id"));
		assertEquals(3, serverCart.getInt("num"));
	}

	/** With a stored account (phone, then a bound QQ identity), the home tab logs in again at start (AccountLogin). */
	@Test
	public void startLogsInAgainWithStoredAccount() throws Exception {
		String phone = newUser();
		// The "stale" sid stands for an outdated session. The wait below ends once the app writes
		// any other sid.
		prefs().setUserSid("stale");
		prefs().setRegistPhone(phone);
		prefs().setPassword("123456");
		// ThirdLogin "0" makes the start-up re-login use the stored phone and password.
		prefs().setThirdLogin("0");
		startApp();
		await(() -> !prefs().getUserSid().equals("stale"));
		assertTrue(valid(prefs().getUserSid()));
		assertEquals(masked(phone), prefs().getUserName());

		// Binds a third-party unionid to the phone account on the server, so a login with that
		// identity reaches the same account.
		post("user/bindingLogin", "type=qq&unionid=start-" + phone + "&phone=" + phone + "&password=123456");
		prefs().setUserSid("stale");
		// Second start: ThirdLogin "1" with a unionid and login type, and the stored phone
		// cleared. The re-login must go through the bound identity and write the account's phone
		// back into prefs.
		prefs().setThirdLogin("1");
		prefs().setUnionid("start-" + phone);
		prefs().setLoginTypeString("qq");
		prefs().setRegistPhone("");
		startApp();
		await(() -> !prefs().getUserSid().equals("stale"));
		assertTrue(valid(prefs().getUserSid()));
		assertEquals(phone, prefs().getRegistPhone());
	}

	/** The Me tab: logged-out form, its own login, name and balance, refresh, the pages it opens; logout from settings. */
	@Test
	public void meTabLogsInShowsAccountOpensPagesAndLogsOut() throws Exception {
		String phone = newUser();
		String avatar = "http://www.shop.example/img/avatar/7.png";
		// The avatar URL bound here comes back on the phone login below and is checked as the
		// stored user picture.
		post("user/bindingLogin", "type=qq&unionid=me-" + phone + "&phone=" + phone + "&password=123456&pic_url=" + avatar);
		MainActivity main = meTab();
		View me = tab(main, MeFragment.class).getView();
		// Logged out, the login form is visible and the account area inside the refresh layout is
		// gone.
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_me_login).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.refreshlayout).getVisibility());

		click(me, R.id.btn_me_login);
		// The empty form is refused synchronously with a toast, so the assertion needs no wait.
		assertEquals(str(R.string.general_et_empty), ShadowToast.getTextOfLatestToast());
		type(me, R.id.et_user_name, phone);
		type(me, R.id.et_user_password, "123456");
		click(me, R.id.btn_me_login);
		await(() -> me.findViewById(R.id.refreshlayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, me.findViewById(R.id.ll_me_login).getVisibility());
		assertEquals(masked(phone), text(me, R.id.tv_me_user_name));
		assertEquals("0.00", text(me, R.id.tv_me_money));
		assertEquals(avatar, prefs().getUserPic());
		// The avatar counts as loaded once the image view holds a BitmapDrawable whose bitmap is
		// 240 pixels wide.
		await(() -> ((ImageView) me.findViewById(R.id.iv_me_head_portrait)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) me.findViewById(R.id.iv_me_head_portrait)).getDrawable()).getBitmap()
						.getWidth() == 240);

		// A change made on the server shows after a pull to refresh (the Me tab logs in again).
		String sid = prefs().getUserSid();
		post("user/modifyNickName", "session_id=" + sid + "&nick_name=刷新后");
		// onRefresh is called directly on the fragment instead of by a swipe gesture.
		tab(main, MeFragment.class).onRefresh();
		await(() -> text(me, R.id.tv_me_user_name).equals("刷新后"));

		// Each row gives the view to click, the activity it must start, the extra key (null for
		// none) and the expected extra value. WebActivity rows compare the weburl field of the
		// WebInfo extra rather than the extra itself.
		Object[][] entries = { { R.id.iv_me_head_portrait, MeActivity.class, "metype", ProfilePage.PERSONAL },
				{ R.id.rl_me_winning, MeActivity.class, "metype", ProfilePage.WINNING },
				{ R.id.rl_me_the_sun, MeActivity.class, "metype", ProfilePage.SUN },
				{ R.id.rl_me_recharge_record, MeActivity.class, "metype", ProfilePage.RECHARGER },
				{ R.id.rl_me_expressive, MeActivity.class, "metype", ProfilePage.EXPRESSIVE },
				{ R.id.me_setting, MeActivity.class, "metype", ProfilePage.SETIING },
				{ R.id.rl_me_balance_record, BalaceRecordActivity.class, "record", ShowState.WHOLE },
				{ R.id.rl_me_arrow, BalaceRecordActivity.class, "record", ShowState.IS },
				{ R.id.rl_me_announced, BalaceRecordActivity.class, "record", ShowState.ANNOUNCED },
				{ R.id.me_recharge, RechargeActivity.class, null, null },
				{ R.id.rl_me_distribution, WebActivity.class, "webinfo", APP.jumpThreeApi },
				{ R.id.me_smallbell, WebActivity.class, "webinfo", prefs().getAbout() } };
		for (Object[] e : entries) {
			click(me, (Integer) e[0]);
			// getNextStartedActivity removes the intent from the shadow's queue, so each click's
			// intent is read once and cannot be mistaken for the next row's.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
			if (e[1] == WebActivity.class) {
				assertEquals(e[3], ((WebInfo) started.getSerializableExtra("webinfo")).weburl);
			} else if (e[2] != null) {
				assertEquals(e[3], started.getSerializableExtra((String) e[2]));
			}
		}
		assertEquals("personal", prefs().getPersonalOrOther());

		click(me, R.id.me_setting);
		// The settings row is clicked again because the loop above only inspected the started
		// intent.
		MeActivity settings = follow(main, MeActivity.class);
		// Re-read because the refresh above logged in again and may have stored a new sid.
		sid = prefs().getUserSid();
		click(settings, R.id.rl_loginout);
		// Logout clears the stored sid, ends that session on the server, closes settings and puts
		// the Me tab back in its logged-out form.
		await(() -> prefs().getUserSid().isEmpty());
		assertFalse(valid(sid));
		assertTrue(settings.isFinishing());
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_me_login).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.refreshlayout).getVisibility());
	}

	/** Register from the login screen: phone check, SMS code and countdown, agreement, password rules; then login works. */
	@Test
	public void registerWithSmsCodeThenLoginWorks() throws Exception {
		// For a non-negative counter, 1000 + n % 9000 lies in 1000..9999, giving an 11-digit
		// phone. For example, n = 42 gives 15800001042.
		String phone = "1580000" + (1000 + phones++ % 9000);
		// Set before the activity starts, so the agreement link has a known URL to compare
		// against.
		prefs().setServiceProvision("http://www.shop.example/page/provision");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_me_regist);
		MeActivity reg = follow(login, MeActivity.class);

		// The agreement link opens WebActivity titled with the app name plus the agreement suffix,
		// pointing at the stored provision URL.
		click(reg, R.id.tv_regist_caluse);
		Intent web = shadowOf(reg).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebInfo info = (WebInfo) web.getSerializableExtra("webinfo");
		assertEquals(str(R.string.app_name) + "注册协议", info.webtitle);
		assertEquals(prefs().getServiceProvision(), info.weburl);

		// A number that fails the app's own format check gets a toast, and no code is requested.
		type(reg, R.id.et_regist_phone, "12800000000");
		assertEquals("手机号格式不正确！", toastOf(reg, R.id.btn_regist_code));
		type(reg, R.id.et_regist_phone, phone);
		assertEquals(str(R.string.general_regist_code_success), toastOf(reg, R.id.btn_regist_code));
		TextView codeButton = (TextView) reg.findViewById(R.id.btn_regist_code);
		assertFalse(codeButton.isEnabled());
		// Right after a code is sent, the button is disabled and already reads 59 plus the seconds
		// suffix.
		assertEquals("59" + str(R.string.general_miao), codeButton.getText().toString());
		// Asks the server for the code it issued to this phone.
		String code = ShopServer.smsCode(phone);

		type(reg, R.id.et_regist_code, code);
		// The register checks surface in this order: password length ("123" is refused), then
		// whether the two passwords match, then the code on the server. Each step corrects only
		// the previous input, so the next message appears.
		type(reg, R.id.et_regist_password, "123");
		type(reg, R.id.et_regist_pwd, "123");
		assertEquals(str(R.string.gemeral_pdw_leght), toastOf(reg, R.id.btn_regist));
		type(reg, R.id.et_regist_password, "reg123456");
		assertEquals("密码不一致！请重新输入！", toastOf(reg, R.id.btn_regist));
		type(reg, R.id.et_regist_pwd, "reg123456");
		type(reg, R.id.et_regist_code, code + "0");
		assertEquals("验证码错误", toastOf(reg, R.id.btn_regist));
		((android.widget.CheckBox) reg.findViewById(R.id.cb_regist_check)).setChecked(false);
		// Unchecking the agreement disables the register button; it is checked again before the
		// final attempt.
		assertFalse(reg.findViewById(R.id.btn_regist).isEnabled());
		((android.widget.CheckBox) reg.findViewById(R.id.cb_regist_check)).setChecked(true);

		// Leaving and coming back keeps the countdown; at its end the button can ask again.
		idleSeconds(10);
		// A second MeActivity built from the same intent models coming back to the screen. It must
		// take up the running countdown rather than start a new one.
		MeActivity again = Robolectric.buildActivity(MeActivity.class, reg.getIntent()).setup().get();
		TextView againButton = (TextView) again.findViewById(R.id.btn_regist_code);
		assertFalse(againButton.isEnabled());
		// After 10 more seconds, the label starts with "4". At one tick per second, 59 - 10 = 49,
		// so the countdown kept running while the first screen was left.
		assertTrue(againButton.getText().toString().startsWith("4"));
		// Sixty more seconds outlasts the remaining countdown. After that, the button is enabled
		// again with its request label.
		idleSeconds(60);
		assertTrue(againButton.isEnabled());
		assertEquals(str(R.string.general_regist_code), againButton.getText().toString());

		// The first screen, reg, submits the registration with the correct code typed back in.
		type(reg, R.id.et_regist_code, code);
		click(reg, R.id.btn_regist);
		await(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The login screen that opened registration is still running, so the new password is tried
		// there.
		type(login, R.id.et_user_name, phone);
		type(login, R.id.et_user_password, "reg123456");
		click(login, R.id.btn_me_login);
		await(login::isFinishing);
		assertEquals(masked(phone), prefs().getUserName());
		assertTrue(valid(prefs().getUserSid()));
	}

	/** Forgot password from the Me tab: SMS code, new password; the Me tab logs in with it and the old one fails. */
	@Test
	public void forgotPasswordSetsNewOneAndMeTabLogsIn() throws Exception {
		String phone = newUser();
		MainActivity main = meTab();
		View me = tab(main, MeFragment.class).getView();
		click(me, R.id.tv_me_forgetpassword);
		MeActivity forget = follow(main, MeActivity.class);

		// A fresh number from the shared counter, not registered, is refused with the
		// not-registered toast.
		type(forget, R.id.et_forget_phone, "1350000" + (1000 + phones++ % 9000));
		assertEquals("该手机号未注册", toastOf(forget, R.id.btn_forget_code));
		type(forget, R.id.et_forget_phone, phone);
		assertEquals(str(R.string.general_regist_code_success), toastOf(forget, R.id.btn_forget_code));
		assertFalse(forget.findViewById(R.id.btn_forget_code).isEnabled());

		// Next with the code and both password fields empty gives the empty-field toast.
		assertEquals(str(R.string.general_et_empty), toastOf(forget, R.id.btn_next));
		type(forget, R.id.et_forget_code, ShopServer.smsCode(phone));
		type(forget, R.id.et_forget_pwd, "new654321");
		// The confirmation differs from the new password by one character, which gives the
		// general_et_agreement toast.
		type(forget, R.id.et_forget_password, "new65432");
		assertEquals(str(R.string.general_et_agreement), toastOf(forget, R.id.btn_next));
		type(forget, R.id.et_forget_password, "new654321");
		click(forget, R.id.btn_next);
		await(forget::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

		// receiveResult hands MainActivity the RESULT_OK the reset screen finished with. The
		// masked name then appearing on the Me tab shows the login that follows.
		shadowOf(main).receiveResult(forget.getIntent(), Activity.RESULT_OK, null);
		await(() -> text(me, R.id.tv_me_user_name).equals(masked(phone)));
		// Posting the old password straight to user/login now answers code "104".
		assertEquals("104", new JSONObject(post("user/login", "phone=" + phone + "&password=123456")).getString("code"));
	}

	/** Modify password opens from the personal page; its code has no form and sends nothing. */
	@Test
	public void modifyPasswordOpensFromPersonalPage() throws Exception {
		// signIn logs in without the screens. The personal page is then opened with the PERSONAL
		// metype, the same extra the Me tab's avatar sends.
		signIn(newUser(), "123456");
		MeActivity personal = Robolectric.buildActivity(MeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeActivity.class).putExtra("metype", ProfilePage.PERSONAL))
				.setup().get();
		click(personal, R.id.rl_personal_passwrod);
		PersonalActivity modify = follow(personal, PersonalActivity.class);
		// The password screen hosts ModifyPasswordFragment in its content container, and the
		// fragment is visible.
		assertTrue(modify.getSupportFragmentManager().findFragmentById(R.id.base_activity_content)
				instanceof ModifyPasswordFragment);
		assertTrue(modify.getSupportFragmentManager().findFragmentById(R.id.base_activity_content).isVisible());
	}

	/** WeChat and QQ on the login screen: not installed; QQ installed ends as the stand-in's cancel. */
	@Test
	public void thirdPartyLoginNotInstalledOrCancelled() throws Exception {
		prefs().setWechatLoginOpen("1"); // as System/systemUrl sets them
		prefs().setQqLoginOpen("1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_wechat).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_qq).getVisibility());
		// Only the two enabled rows show; the third login row stays gone.
		assertEquals(View.GONE, login.findViewById(R.id.rl_login_sina).getVisibility());
		// With neither client app installed, each enabled button refuses with an install toast.
		assertEquals("请安装微信！", toastOf(login, R.id.rl_login_wechat));
		assertEquals("请安装QQ！", toastOf(login, R.id.rl_login_qq));

		// Registering a package under the client's package name in the shadow package manager is
		// enough for the install check to pass.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(login.getPackageManager()).installPackage(qq);
		click(login, R.id.rl_login_qq);
		ThridActvity qqLogin = follow(login, ThridActvity.class);
		// The third-party screen ends with a cancel toast and finishes itself. The login screen
		// stays open, and no session is stored.
		awaitToast("取消登录");
		assertTrue(qqLogin.isFinishing());
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getUserSid());
	}

	/** Binding: a third-party identity binds to an existing account, or creates its own with "direct login". */
	@Test
	public void thirdPartyIdentityBindsOrLogsInDirectly() throws Exception {
		String phone = newUser();
		// Kept running so the test can see that a successful bind finishes the login screen too.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ThirdLoginActivity bind = bindingScreen("qq", "qq-" + phone, "QQ用户");
		type(bind, R.id.et_third_name, phone);
		type(bind, R.id.et_third_password, "123456");
		click(bind, R.id.btn_third_login);
		await(bind::isFinishing);
		// Binding closes the login screen as well, not only the binding screen.
		assertTrue(login.isFinishing());
		assertEquals("1", prefs().getThirdLogin());
		assertEquals("qq", prefs().getLoginTypeString());
		assertEquals(masked(phone), prefs().getUserName());
		assertTrue(valid(prefs().getUserSid()));
		// A new thirdLogin call for the same unionid reports flag "1" and the uid now stored in
		// prefs, so the bind is recorded on the server.
		JSONObject again = new JSONObject(post("user/thirdLogin", "type=qq&unionid=qq-" + phone));
		assertEquals("1", again.getJSONObject("info").getString("flag"));
		assertEquals(prefs().getUserId(), again.getJSONObject("info").getString("uid"));

		ThirdLoginActivity direct = bindingScreen("weixin", "wx-" + phone, "微信用户");
		// Direct login skips the phone form. The resulting account is named after the identity's
		// nickname and has a uid different from the bound account's.
		click(direct, R.id.tv_direct_login);
		await(direct::isFinishing);
		assertEquals("微信用户", prefs().getUserName());
		assertEquals("weixin", prefs().getLoginTypeString());
		assertTrue(valid(prefs().getUserSid()));
		assertFalse(prefs().getUserId().equals(again.getJSONObject("info").getString("uid")));
	}

	/**
	 * Opens ThirdLoginActivity with a UserInfo carrying the given type, unionid and nickname and
	 * an empty head URL, passed as the serializable "third" extra.
	 */
	private static ThirdLoginActivity bindingScreen(String type, String unionid, String nick) {
		UserInfo third = new UserInfo();
		third.setType(type);
		third.setUnionid(unionid);
		third.setNickName(nick);
		third.setHeadUrl("");
		Bundle extras = new Bundle();
		extras.putSerializable("third", third);
		return Robolectric.buildActivity(ThirdLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ThirdLoginActivity.class).putExtras(extras)).setup().get();
	}
}
