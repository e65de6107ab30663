package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnoto.ui.MainActivity;
import com.melnoto.ui.activity.GuidePageActivity;

public class StartTest extends ShopTestCase {

	@Test
	public void launcherLeadsThroughGuideToMainScreenWithFiveTabs() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melnoto");
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		GuidePageActivity guide = follow(splash, GuidePageActivity.class);
		await(() -> guide.findViewById(R.id.pager) != null
				&& ((ViewPager) guide.findViewById(R.id.pager)).getAdapter() != null);
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
		guide.findViewById(R.id.done).performClick();
		MainActivity main = follow(guide, MainActivity.class);

		int[] tabs = { R.id.main_tab_rdoBtn_home, R.id.main_tab_rdoBtn_classify, R.id.main_tab_rdoBtn_news,
				R.id.main_tab_rdoBtn_state, R.id.main_tab_rdoBtn_me };
		for (int tab : tabs) {
			assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
		}
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.base_main_fragment).isVisible());
	}
}
