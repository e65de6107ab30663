/*
 * Robolectric tests of the signed-in user's profile screens, run against the shop server the tests
 * post to: each test signs a fresh user in, reaches a page by clicking views, and checks both the
 * widgets and what direct API calls such as user/login answer. Child activities are followed from
 * their parent, finished, and their results handed back with returnResult, so the parent reacts as
 * it would on a device. Several tests read the app preferences' session id or avatar before and
 * after an action to see that the app stored the change. The helpers at the top wrap view lookups,
 * main-looper idling and toast capture.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnoto.ui.fragment.main.MeFragment;
import com.melnoto.model.Address;
import com.melnoto.model.WebInfo;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.AddAddressActivity;
import com.melnoto.ui.activity.MeActivity;
import com.melnoto.ui.activity.NewAddAddessActivity;
import com.melnoto.ui.activity.PersonalActivity;
import com.melnoto.ui.activity.SignActivity;
import com.melnoto.ui.activity.WebActivity;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.FileUtil;
import com.melnoto.util.SignCalendar;

import shopstub.ShopServer;

public class ProfileTest extends ShopTestCase {

	/**
	 * Counter that makes each new phone number in nicknameAndPhoneChangeWithSmsCode distinct; it
	 * starts from the clock modulo 9000, so separate runs most likely start at different numbers,
	 * and each use increments it.
	 */
	private static int phones = (int) (System.nanoTime() % 9000);

	/**
	 * Looked up on every call, so each read sees what the app wrote after the last action.
	 */
	private static AppPrefs prefs() {
		return AppPrefs.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Resolves a string resource with its format arguments, so expected texts follow the app's
	 * resources rather than copied literals.
	 */
	private static String str(int res, Object... args) {
		return RuntimeEnvironment.getApplication().getString(res, args);
	}

	/**
	 * Runs tasks posted to the paused main looper, plus delayed ones due within 200 ms of virtual
	 * time; clicks that post their work need this before their effects show.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, which makes a wrong id fail loudly.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, so watchers see one change per call.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast the click leads to; answers its text. */
	private static String toastOf(Activity a, int id) {
		// Clearing the last toast first keeps a toast from an earlier action from satisfying the
		// wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// The toast may come after a background request, so the click alone is not enough.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result the child activity finished with to the activity that started it. */
	private static void returnResult(Activity from, Activity child) {
		// A result exists only after the child has called finish, so this is checked before
		// anything is handed on.
		assertTrue(child.isFinishing());
		// The child's own start intent is passed so the parent's pending request for it is
		// matched.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Signs a new user in and opens the personal page from the Me tab's avatar. */
	private static MeActivity personalPage(String phone) throws Exception {
		// Every profile page is reached from the Me tab, so the tab is clicked and its content
		// loaded before the avatar is tapped.
		signIn(phone, "123456");
		MainActivity main = startApp();
		main.findViewById(R.id.main_tab_rdoBtn_me).performClick();
		idle();
		main.findViewById(R.id.iv_me_head_portrait).performClick();
		return follow(main, MeActivity.class);
	}

	/**
	 * Logs in with the fixed test password; the tests read uid, user_pic and nick_name from the
	 * answer, and its code: "200" for a good login, "103" for a phone that was changed away and
	 * "104" for a password that was replaced.
	 */
	private static JSONObject login(String phone) throws Exception {
		return new JSONObject(post("user/login", "phone=" + phone + "&password=123456&cart_info="));
	}

	/**
	 * The prompt that only a finished crop brings up; comparing the latest dialog's message with
	 * it tells whether an upload was offered.
	 */
	private static final String CONFIRM = "你要上传选择的图片吗?";

	/** Taps the avatar, picks "相册" and a gallery image; answers the crop request that follows. */
	private static Intent pickAndCrop(MeActivity me) {
		// The chooser item is found by its text in R.array.item, so reordering that array does not
		// break the test.
		me.findViewById(R.id.rl_personal_head_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
				java.util.Arrays.asList(me.getResources().getStringArray(R.array.item)).indexOf("相册"));
		Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
		// The gallery pick comes wrapped in a chooser, so its action is read from the wrapped
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// A fixed media URI answers the pick; what follows is the crop request, not another pick.
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is asked for a 200 pixel wide output, the width the shown avatar is later
		// checked against.
		assertEquals(200, crop.getIntExtra("outputX", 0));
		return crop;
	}

	/** The personal page: nickname, phone and id; an avatar picked from the gallery, cropped, uploaded and shown. */
	@Test
	public void personalPageUploadsCroppedAvatar() throws Exception {
		String phone = newUser();
		MeActivity me = personalPage(phone);
		// The phone number appears twice on the page, and the id shown must be the uid the server
		// reports.
		assertEquals(phone, text(me, R.id.tv_personal_phone));
		assertEquals(phone, text(me, R.id.tv_personal_number));
		assertEquals(login(phone).getString("uid"), text(me, R.id.tv_personal_id));
		assertEquals(prefs().getUserName(), text(me, R.id.tv_personal_nickname));

		// Without a mounted SD card there is no file to crop into: no crop starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// This repeats the steps of pickAndCrop, which cannot be used here because it asserts that
		// a crop starts.
		me.findViewById(R.id.rl_personal_head_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
				java.util.Arrays.asList(me.getResources().getStringArray(R.array.item)).indexOf("相册"));
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertFalse("com.android.camera.action.CROP".equals(shadowOf(me).peekNextStartedActivityForResult().intent.getAction()));
		// The toast says the avatar cannot be saved and asks whether the SD card is mounted.
		assertEquals("无法保存上传的头像，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());

		// Remounting is needed from here on, since the crop's output file lives on external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A cancelled crop offers nothing to upload.
		shadowOf(me).receiveResult(pickAndCrop(me), Activity.RESULT_CANCELED, null);
		// Only the confirm prompt is ruled out; the chooser dialog may still be the latest.
		assertFalse(CONFIRM.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		Intent crop = pickAndCrop(me);
		// The crop app writes the 200x200 square where it was told to.
		Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A solid color gives a valid JPEG whose decoded width the ImageView check can read.
		square.eraseColor(0xff3366cc);
		// The file is written at the path of the crop's EXTRA_OUTPUT URI, where the app expects
		// the result.
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result intent is empty: the app must take the image from the output file, not from
		// the result data.
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals(CONFIRM, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		await(() -> !prefs().getUserPic().isEmpty());

		String pic = prefs().getUserPic();
		// The URL kept locally must be the one the server now returns at login.
		assertEquals(pic, login(phone).getString("user_pic"));
		// The upload is matched byte for byte: the image served at the stored URL must equal one
		// of the files in the app's temp directory.
		File[] sent = new File(FileUtil.getTempDirPath()).listFiles();
		byte[] served;
		try (InputStream in = new URL(pic).openStream()) {
			served = in.readAllBytes();
		}
		boolean match = false;
		for (File f : sent) match |= java.util.Arrays.equals(Files.readAllBytes(f.toPath()), served);
		assertTrue("the server keeps the uploaded JPEG", match);
		ImageView head = me.findViewById(R.id.mi_personal_head);
		// The new avatar counts as shown only when the ImageView holds a bitmap 200 pixels wide,
		// the cropped size.
		await(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	/** Leaving the personal page while the avatar uploads: the new avatar is still kept. */
	@Test
	public void avatarUploadFinishesAfterLeavingThePage() throws Exception {
		String phone = newUser();
		signIn(phone, "123456");
		MainActivity main = startApp();
		main.findViewById(R.id.main_tab_rdoBtn_me).performClick();
		idle();
		main.findViewById(R.id.iv_me_head_portrait).performClick();
		// A controller is built here, instead of following the start, so the page's lifecycle can
		// be driven to destroy.
		ActivityController<MeActivity> page = Robolectric.buildActivity(MeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MeActivity me = page.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent crop = pickAndCrop(me);
		Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One pass of the main looper lets the confirm click start the upload before the page goes
		// away.
		shadowOf(Looper.getMainLooper()).idle();
		page.pause().stop().destroy(); // the user leaves while the upload runs
		await(() -> !prefs().getUserPic().isEmpty());
		// The stored URL must match the server's, so the upload was not dropped with the page.
		assertEquals(login(phone).getString("user_pic"), prefs().getUserPic());
	}

	/** Nickname and phone: empty and short names refused; a wrong SMS code shows the server's message. */
	@Test
	public void nicknameAndPhoneChangeWithSmsCode() throws Exception {
		String phone = newUser();
		MeActivity me = personalPage(phone);

		me.findViewById(R.id.rl_personal_nickname).performClick();
		PersonalActivity nick = follow(me, PersonalActivity.class);
		type(nick, R.id.et_personal_name, "");
		// An empty nickname is refused with the generic empty-field toast, before any request is
		// sent.
		assertEquals(str(R.string.general_et_empty), toastOf(nick, R.id.tv_general_save));
		type(nick, R.id.et_personal_name, "abc");
		nick.findViewById(R.id.tv_general_save).performClick();
		// A three-letter name passes the empty check but is refused with a dialog instead of a
		// toast.
		assertEquals(str(R.string.personal_name_nickname), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(nick, R.id.et_personal_name, "新的昵称");
		nick.findViewById(R.id.tv_general_save).performClick();
		// A good name closes the page only after the server has answered, hence the wait.
		await(nick::isFinishing);
		returnResult(me, nick);
		assertEquals("新的昵称", text(me, R.id.tv_personal_nickname));
		// Checked on both sides: the page's label and the nickname the server returns at login.
		assertEquals("新的昵称", login(phone).getString("nick_name"));

		// Builds an 11-digit number, e.g. with phones at 1234 the digits are "1590000" + 2234 =
		// "15900002234"; the counter moves on each time.
		String newPhone = "1590000" + (1000 + phones++ % 9000);
		me.findViewById(R.id.rl_personal_phone).performClick();
		PersonalActivity change = follow(me, PersonalActivity.class);
		// The phone page opens with the current phone filled in.
		assertEquals(phone, text(change, R.id.et_personal_phone));
		type(change, R.id.et_personal_phone, newPhone);
		assertEquals(str(R.string.general_regist_code_success), toastOf(change, R.id.bt_personal_code));
		// The code button turns off once a code has been sent.
		assertFalse(change.findViewById(R.id.bt_personal_code).isEnabled());
		// A trailing digit makes the code wrong; the page must show the server's message and stay
		// open.
		type(change, R.id.et_personal_code, ShopServer.smsCode(newPhone) + "9");
		assertEquals("验证码错误", toastOf(change, R.id.tv_general_save));
		type(change, R.id.et_personal_code, ShopServer.smsCode(newPhone));
		change.findViewById(R.id.tv_general_save).performClick();
		await(change::isFinishing);
		returnResult(me, change);
		assertEquals(newPhone, text(me, R.id.tv_personal_phone));
		// After the change the new number logs in and the old one gets code "103".
		assertEquals("200", login(newPhone).getString("code"));
		assertEquals("103", login(phone).getString("code"));

		// the stored login follows the new phone: a new start and a Me-tab refresh log in again with it
		String sid = prefs().getUserSid();
		MainActivity main = startApp();
		// Starting the app logs in again with the stored phone, so a new session id shows that the
		// stored login follows the change.
		await(() -> !prefs().getUserSid().equals(sid));
		main.findViewById(R.id.main_tab_rdoBtn_me).performClick();
		idle();
		String restarted = prefs().getUserSid();
		assertFalse(restarted.isEmpty());
		// Refreshing the Me tab logs in once more, which again replaces the session id.
		tab(main, MeFragment.class).onRefresh();
		await(() -> !prefs().getUserSid().equals(restarted));
		assertFalse(prefs().getUserSid().isEmpty());
	}

	/** Password change: a short one shows the server's message; a good one closes the page and the stored login follows it. */
	@Test
	public void passwordChangeKeepsTheStoredLogin() throws Exception {
		String phone = newUser();
		MeActivity me = personalPage(phone);
		me.findViewById(R.id.rl_personal_passwrod).performClick();
		PersonalActivity page = follow(me, PersonalActivity.class);
		type(page, R.id.et_modify_password, "abc");
		// A three-letter password gets the server's message on length (6 to 20 characters) and the
		// page stays open.
		assertEquals("密码长度应为6-20位", toastOf(page, R.id.btn_modify_password));
		assertFalse(page.isFinishing());
		type(page, R.id.et_modify_password, "654321");
		page.findViewById(R.id.btn_modify_password).performClick();
		await(page::isFinishing);
		// The new password logs in, and the old one now gets code "104".
		assertEquals("200", new JSONObject(post("user/login", "phone=" + phone + "&password=654321&cart_info=")).getString("code"));
		assertEquals("104", login(phone).getString("code"));

		String sid = prefs().getUserSid();
		// A restart with the stored credentials must still get a new, non-empty session, so the
		// stored password follows the change.
		startApp();
		await(() -> !prefs().getUserSid().equals(sid));
		assertFalse(prefs().getUserSid().isEmpty());
	}

	/**
	 * Selection callbacks arrive through the main looper; idling twice also runs work that the
	 * first pass posts, such as refilling the next spinner.
	 */
	private static void pick(Spinner s, int position) {
		s.setSelection(position);
		idle();
		idle();
	}

	/** Fills the address form: province, city, district positions from res/raw/citys_weather.xml. */
	private static void fill(AddAddressActivity form, String name, String phone, String detail, int... region) {
		type(form, R.id.et_address_name, name);
		type(form, R.id.et_address_phone, phone);
		type(form, R.id.et_address_region, detail);
		int[] spinners = { R.id.sp_address_province, R.id.sp_address_city, R.id.sp_address_region };
		for (int i = 0; i < region.length; i++) pick((Spinner) form.findViewById(spinners[i]), region[i]);
	}

	private static String row(ListView list, int position) {
		// A fresh row view is built each time (no view to reuse), so it reflects the adapter's
		// data now.
		ViewGroup v = (ViewGroup) list.getAdapter().getView(position, null, list);
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.tv_address_list_name, R.id.tv_address_list_province, R.id.tv_address_list_city,
				R.id.tv_address_list_region, R.id.tv_address_list_detailregion }) {
			b.append(((TextView) v.findViewById(id)).getText()).append(' ');
		}
		// The marker text is added only while the default mark is visible; trim drops the trailing
		// space otherwise, e.g. "张三 广东省 深圳市 南山区 科技园1号 默认" against "张三 广东省 深圳市 南山区 科技园1号".
		return b.append(v.findViewById(R.id.tv_address_list_default).getVisibility() == View.VISIBLE ? "默认" : "")
				.toString().trim();
	}

	/** Addresses: none yet, add with the region pickers, a second as default, edit, delete; the prize picker lists them. */
	@Test
	public void addressesAddEditDeleteAndPick() throws Exception {
		String phone = newUser();
		MeActivity me = personalPage(phone);
		me.findViewById(R.id.rl_personal_address).performClick();
		PersonalActivity page = follow(me, PersonalActivity.class);
		// The add button appears once the empty list has loaded; until then the test cannot tell
		// empty from still loading.
		await(() -> page.findViewById(R.id.bt_add_address).getVisibility() == View.VISIBLE);
		ListView list = page.findViewById(R.id.lv_address_list);
		assertEquals(View.GONE, list.getVisibility());

		page.findViewById(R.id.bt_add_address).performClick();
		AddAddressActivity add = follow(page, AddAddressActivity.class);
		fill(add, "张三", "13712345678", "科技园1号");
		// Saving with no region picked is refused with a toast asking for an address.
		assertEquals("请选择地址", toastOf(add, R.id.tv_address_save));
		fill(add, "张三", "13712345678", "科技园1号", 2, 1, 1);
		// Position 1 in the refilled city list of province 2 must be 深圳市, which shows the city
		// spinner was refilled for the picked province.
		assertEquals("深圳市", ((Spinner) add.findViewById(R.id.sp_address_city)).getSelectedItem().toString());
		add.findViewById(R.id.tv_address_save).performClick();
		await(add::isFinishing);
		returnResult(page, add);
		await(() -> list.getVisibility() == View.VISIBLE);
		// With rows present the big add button hides; later adds go through the title bar's save
		// button.
		assertEquals(View.GONE, page.findViewById(R.id.bt_add_address).getVisibility());
		// The only address is the default, though the default switch was never touched.
		assertEquals("张三 广东省 深圳市 南山区 科技园1号 默认", row(list, 0));

		// An empty name is refused by the server; the form stays open.
		page.findViewById(R.id.tv_general_save).performClick();
		AddAddressActivity second = follow(page, AddAddressActivity.class);
		fill(second, "", "13712345679", "新街口", 3, 0, 2);
		second.findViewById(R.id.tv_address_save).performClick();
		// Lets the refused save's answer arrive before the form is filled again.
		idle();
		fill(second, "李四", "13712345679", "新街口", 3, 0, 2);
		// Turning the switch on makes this second address the default.
		second.findViewById(R.id.st_address_default).performClick();
		second.findViewById(R.id.tv_address_save).performClick();
		await(second::isFinishing);
		returnResult(page, second);
		await(() -> list.getAdapter().getCount() == 2);
		// The default mark moves: the first row loses it and the second shows it.
		assertEquals("张三 广东省 深圳市 南山区 科技园1号", row(list, 0));
		assertEquals("李四 江苏省 南京市 鼓楼区 新街口 默认", row(list, 1));
		// A row recycled from the default one loses its highlight.
		View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertNull(recycled.findViewById(R.id.rl_address_list_all).getBackground());

		// Tapping a row opens the form for editing, filled with that address.
		shadowOf(list).performItemClick(0);
		AddAddressActivity edit = follow(page, AddAddressActivity.class);
		assertEquals("张三", text(edit, R.id.et_address_name));
		fill(edit, "张三丰", "13712345678", "科技园2号", 1, 0, 3);
		edit.findViewById(R.id.tv_address_save).performClick();
		await(edit::isFinishing);
		returnResult(page, edit);
		// The edited row comes back only after the list reloads, hence the wait on its new name.
		await(() -> row(list, 0).startsWith("张三丰"));
		assertEquals("张三丰 北京市 北京市 海淀区 科技园2号", row(list, 0));

		// Row 1 is the default address; deleting it leaves one row, which then shows as the
		// default.
		shadowOf(list).performItemClick(1);
		AddAddressActivity delete = follow(page, AddAddressActivity.class);
		delete.findViewById(R.id.rl_address_delete).performClick();
		await(delete::isFinishing);
		returnResult(page, delete);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("张三丰 北京市 北京市 海淀区 科技园2号 默认", row(list, 0));

		// The prize's address picker lists the same addresses and hands back the one tapped.
		NewAddAddessActivity picker = Robolectric.buildActivity(NewAddAddessActivity.class).setup().get();
		ListView pickList = picker.findViewById(R.id.lv_newaddress_list);
		await(() -> pickList.getAdapter() != null && pickList.getAdapter().getCount() == 1);
		shadowOf(pickList).performItemClick(0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picked Address comes back under the extra key "addess", spelled as the picker writes
		// it.
		assertEquals("张三丰", ((Address) shadowOf(picker).getResultIntent().getSerializableExtra("addess")).name);
	}

	/**
	 * Counts the ImageViews in the calendar's current month page; the test reads this as the
	 * number of signed-day marks, 0 before and 1 after signing.
	 */
	private static int marks(SignCalendar calendar) {
		return count((ViewGroup) calendar.getCurrentView());
	}

	/**
	 * Depth-first: an ImageView counts 1, a group adds its children's counts, any other view adds
	 * 0.
	 */
	private static int count(ViewGroup g) {
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			n += c instanceof ImageView ? 1 : c instanceof ViewGroup ? count((ViewGroup) c) : 0;
		}
		return n;
	}

	/** Daily sign-in from the home page: today marked on the calendar, streak and points; a second sign-in is refused. */
	@Test
	public void dailySignInMarksTodayAndRefusesTwice() throws Exception {
		// An empty session id means no user is signed in, so a sign-in tap only shows a toast.
		prefs().setUserSid("");
		SignActivity out = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertEquals("请先登录！", toastOf(out, R.id.ib_sign_btn));

		signIn(newUser(), "123456");
		MainActivity main = startApp();
		main.findViewById(R.id.rl_lndiana_sign).performClick();
		SignActivity sign = follow(main, SignActivity.class);
		SignCalendar calendar = sign.findViewById(R.id.sc_sign);
		LocalDate today = LocalDate.now();
		// The header shows the current year and month, with 年 and 月 after them.
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(sign, R.id.tv_sign_month));
		Dialog loading = ShadowDialog.getLatestDialog(); // the month's history, which the check-in's answer reads
		await(() -> !loading.isShowing());
		// The streak label starts at 0 days for a new user.
		assertEquals(str(R.string.sign_btn_day, "0"), text(sign, R.id.tv_sign_sumtime));
		assertEquals(0, marks(calendar));

		sign.findViewById(R.id.ib_sign_btn).performClick();
		// Signing in marks exactly one day, sets the streak to 1 and shows 10 points.
		await(() -> marks(calendar) == 1);
		assertEquals(str(R.string.sign_btn_day, "1"), text(sign, R.id.tv_sign_sumtime));
		assertEquals("10", text(sign, R.id.sign_integral));
		assertEquals(str(R.string.sign_btn_titles), text(sign, R.id.tv_sign_title));

		// A second tap shows the already-signed title text as a toast and signs nothing.
		assertEquals(str(R.string.sign_btn_titles), toastOf(sign, R.id.ib_sign_btn));
		// The server's history for this month holds one check-in and a 10 point score.
		JSONObject history = new JSONObject(post("user/checkin_history", "session_id=" + prefs().getUserSid()
				+ "&year=" + today.getYear() + "&month=" + today.getMonthValue()));
		assertEquals(1, history.getJSONArray("history").length());
		assertEquals(10, history.getInt("score_count"));

		// The previous month has no marks for a new user.
		calendar.previousMonth();
		LocalDate before = today.minusMonths(1);
		assertEquals(before.getYear() + "年" + before.getMonthValue() + "月", text(sign, R.id.tv_sign_month));
		idle();
		assertEquals(0, marks(calendar));
	}

	/** Settings: version, cache size and clearing, help and about pages, update check with and without a newer version. */
	@Test
	public void settingsCacheHelpAboutAndUpdate() throws Exception {
		signIn(newUser(), "123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 3 KB file in the temp directory gives the cache a size other than "0M".
		FileUtil.createTempDirectory();
		Files.write(new File(FileUtil.getTempDirPath(), "cached.jpg").toPath(), new byte[3 * 1024]);
		MainActivity main = startApp();
		main.findViewById(R.id.main_tab_rdoBtn_me).performClick();
		idle();
		main.findViewById(R.id.me_setting).performClick();
		MeActivity settings = follow(main, MeActivity.class);
		assertEquals("1.0", text(settings, R.id.tv_setting_code));
		// The size is computed in the background and shown with a K or M suffix.
		await(() -> text(settings, R.id.tv_setting_ceche).endsWith("K") || text(settings, R.id.tv_setting_ceche).endsWith("M"));
		assertFalse(text(settings, R.id.tv_setting_ceche).equals("0M"));
		settings.findViewById(R.id.rl_setting_ceche).performClick();
		// Clearing shows "0M" and must empty the temp directory.
		await(() -> text(settings, R.id.tv_setting_ceche).equals("0M"));
		assertEquals(0, new File(FileUtil.getTempDirPath()).listFiles().length);

		settings.findViewById(R.id.rl_setting_ommonproblem).performClick();
		WebActivity help = follow(settings, WebActivity.class);
		// Help and about open a web page whose URL is the one kept in the preferences.
		assertEquals(prefs().getCommonProblem(), ((WebInfo) help.getIntent().getSerializableExtra("webinfo")).weburl);
		assertTrue(prefs().getCommonProblem().startsWith("http"));
		settings.findViewById(R.id.rl_setting_about).performClick();
		WebActivity about = follow(settings, WebActivity.class);
		assertEquals(prefs().getAbout(), ((WebInfo) about.getIntent().getSerializableExtra("webinfo")).weburl);
		assertTrue(prefs().getAbout().startsWith("http"));

		settings.findViewById(R.id.rl_setting_update).performClick();
		// The dialog first shows the loading text; the check's answer replaces that message.
		await(() -> !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals(str(R.string.general_load)));
		assertEquals(str(R.string.setting_update_no), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The property makes a newer version available to the check; it is set only around the
		// click and the wait and is cleared in finally, so later checks see no update.
		System.setProperty("shop.latestVersion", "2");
		try {
			settings.findViewById(R.id.rl_setting_update).performClick();
			await(() -> !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals(str(R.string.general_load)));
		} finally {
			System.clearProperty("shop.latestVersion");
		}
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，修复了已知问题", shadowOf(update).getMessage());
		// Accepting the update opens the download page through an ACTION_VIEW intent.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().startsWith("http://www.shop.example/"));
	}
}
