/*
 * Gets the main screen from startApp, inherited from ShopTestCase, and asserts that each of the
 * five bottom tab buttons is visible and that the fragment in the base_main_fragment container is
 * showing.
 */
package com.melnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.melnoto.ui.MainActivity;

public class StartTest extends ShopTestCase {

	@Test
	public void launcherLeadsThroughGuideToMainScreenWithFiveTabs() throws Exception {
		MainActivity main = startApp();

		int[] tabs = { R.id.main_tab_rdoBtn_home, R.id.main_tab_rdoBtn_classify, R.id.main_tab_rdoBtn_news,
				R.id.main_tab_rdoBtn_state, R.id.main_tab_rdoBtn_me };
		for (int tab : tabs) {
			assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
		}
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.base_main_fragment).isVisible());
	}
}
