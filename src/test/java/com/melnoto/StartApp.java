package com.melnoto;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melnoto.ui.MainActivity;

/**
 * Starts the app from the manifest's launcher under Robolectric, against the stand-in server, follows
 * its start screens to the main screen and saves that screen as target/screen.png. Not a test: the
 * README's start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ShopTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melnoto");
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		while (!(screen instanceof MainActivity)) {
			Activity current = screen;
			await(() -> org.robolectric.Shadows.shadowOf(current).peekNextStartedActivity() != null
					|| clickDone(current));
			Intent next = org.robolectric.Shadows.shadowOf(current).getNextStartedActivity();
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		Activity main = screen;
		long settle = System.currentTimeMillis() + 4000;
		await(() -> System.currentTimeMillis() > settle);
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Saved " + out.getAbsolutePath() + " showing " + main.getClass().getName());
	}

	/** The guide pages end with their done button, shown on the last page. */
	private static boolean clickDone(Activity activity) {
		View pager = activity.findViewById(R.id.pager);
		if (pager instanceof android.support.v4.view.ViewPager) {
			((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
		}
		View done = activity.findViewById(R.id.done);
		if (done != null && done.getVisibility() == View.VISIBLE) {
			done.performClick();
		}
		return false;
	}
}
