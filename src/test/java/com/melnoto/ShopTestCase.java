package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.melnoto.network.RequestManager;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.GuidePageActivity;
import com.melnoto.ui.activity.LoginActivity;

import shopstub.ShopServer;

/** Runs the app under Robolectric against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	@BeforeClass
	public static void startServer() {
		ShopServer.start();
	}

	/**
	 * Each test gets the app's request queue anew: the shared one outlives a test's main looper, and
	 * an image answer batched on the old looper would never be delivered. The app's static stack of
	 * Activities starts empty too, as in a new process, so no earlier test's screen is finished in its place.
	 */
	@Before
	public void freshRequestQueue() throws Exception {
		Field instance = RequestManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		RequestManager old = (RequestManager) instance.get(null);
		if (old != null) {
			old.getRequestQueue().stop();
		}
		instance.set(null, null);
		Field stack = ActivityStack.class.getDeclaredField("activityStack");
		stack.setAccessible(true);
		java.util.Stack<?> activities = (java.util.Stack<?>) stack.get(null);
		if (activities != null) {
			activities.clear();
		}
	}

	/** The app sends its API calls, with their sessions and passwords, over https only. */
	@After
	public void noPlainApiCalls() {
		assertEquals(Set.of(), ShopServer.takePlainRoutes());
	}

	private static RequestQueue reachable;

	/** Takes the shop's server out of the app's reach (its connections are refused), or brings it back. */
	public static void offline(boolean off) throws Exception {
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		RequestManager manager = RequestManager.getInstance();
		if (off) {
			reachable = (RequestQueue) queue.get(manager);
			RequestQueue refused = new RequestQueue(new NoCache(),
					new BasicNetwork(new HurlStack(url -> url.replaceFirst("//[^/]+", "//127.0.0.1:9"))));
			refused.start();
			queue.set(manager, refused);
		} else {
			((RequestQueue) queue.get(manager)).stop();
			queue.set(manager, reachable);
		}
	}

	/** Runs the main looper until the condition holds; the server answers on other threads. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the app from the manifest's launcher, through the splash and guide pages, to the main screen. */
	public static MainActivity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melnoto");
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		if (shadowOf(splash).peekNextStartedActivity().getComponent().getClassName()
				.equals(MainActivity.class.getName())) {
			return follow(splash, MainActivity.class);
		}
		GuidePageActivity guide = follow(splash, GuidePageActivity.class);
		await(() -> guide.findViewById(R.id.pager) != null
				&& ((ViewPager) guide.findViewById(R.id.pager)).getAdapter() != null);
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
		guide.findViewById(R.id.done).performClick();
		return follow(guide, MainActivity.class);
	}

	/** The main screen's tab that shows the given page. */
	public static <T extends Fragment> T tab(MainActivity main, Class<T> page) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f != null && f.getChildFragmentManager().getFragments() != null)
				for (Fragment child : f.getChildFragmentManager().getFragments())
					if (page.isInstance(child)) return page.cast(child);
		throw new AssertionError("no " + page.getSimpleName() + " tab");
	}

	/** Logs in through the login screen, as a user would. */
	public static void signIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user_name)).setText(phone);
		((EditText) login.findViewById(R.id.et_user_password)).setText(password);
		login.findViewById(R.id.btn_me_login).performClick();
		await(login::isFinishing);
	}

	private static int users = (int) (System.nanoTime() % 9000);

	/** Registers a new user on the server (balance 0) and answers its phone; the password is 123456. */
	public static String newUser() throws Exception {
		String phone = "1370000" + (1000 + users++ % 9000);
		post("user/getCode", "phone=" + phone + "&type=reg");
		post("user/register", "phone=" + phone + "&password=123456&code=" + ShopServer.smsCode(phone));
		return phone;
	}

	/** Posts a form to the server's API, as test set-up, and answers the body. */
	public static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example/index.php/api/" + path)
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The "info" array of the server's answer to a posted form. */
	public static JSONArray info(String path, String form) throws Exception {
		return new JSONObject(post(path, form)).getJSONArray("info");
	}

	/** The "name" of each row. */
	public static List<String> names(JSONArray rows) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			l.add(rows.getJSONObject(i).getString("name"));
		}
		return l;
	}

	/** Test set-up: a seed user's server session, as form fields. */
	public static String sessionForm(String phone) throws Exception {
		JSONObject login = new JSONObject(post("user/login", "phone=" + phone + "&password=123456&cart_info="));
		return "uid=" + login.getString("uid") + "&session_id=" + login.getString("session_id");
	}

	/** Test set-up: buys up to n shares of the period in one order paid from the balance, through the server's API; answers the period. */
	public static int buy(String auth, int nper, int n) throws Exception {
		post("Cart/addCart", auth + "&nper_id=" + nper + "&num=" + n);
		JSONArray cart = info("Cart/cartList", auth);
		String cartId = null;
		for (int i = 0; i < cart.length(); i++) {
			if (cart.getJSONObject(i).getInt("nper_id") == nper) {
				cartId = cart.getJSONObject(i).getString("cart_id");
			}
		}
		String order = new JSONObject(post("Order/submitOrder", auth + "&cart_id=[" + cartId + "]"))
				.getJSONObject("info").getString("order_id");
		String paid = post("Order/personalPay", auth + "&order_id=" + order);
		assertTrue(paid, paid.contains("\"200\""));
		return nper;
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + ", started " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
