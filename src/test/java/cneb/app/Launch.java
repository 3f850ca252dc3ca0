package cneb.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cneb.app.activity.SplashActivity;
import cneb.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: starts the replacement server, starts SplashActivity,
 * grants the runtime permissions as a user taps "allow", and follows each activity started next as the
 * device would, saving a screenshot of each screen to target/screens/. The taps on the last guide page and
 * on SelfConcernActivity's button are the first-launch user's.
 * Run it with: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private final File mDir = new File("target/screens");
	private int mShot;

	@Test
	public void launch() throws Exception {
		// Started before any activity is built, so the server is already answering when the
		// screens below start.
		ReplacementServer.start();
		mDir.mkdirs();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Null when the splash asked for no permission; then nothing is granted and its result
		// callback is never called.
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		if (request != null) {
			// Granting on the application first makes later permission checks agree with the
			// results passed to the callback.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			// One PERMISSION_GRANTED per requested permission, in the same order and of the same
			// length as the request.
			int[] granted = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
		// Two seconds of main-looper time, so delayed work posted by the splash runs before the
		// guide is read.
		idle(2);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.guide_pager);
		int pages = pager.getAdapter().getCount();
		for (int i = 0; i < pages; i++) {
			// False skips the smooth scroll, so the page is current at once and the shot shows it.
			pager.setCurrentItem(i, false);
			idle(1);
			shot(splash, "guide" + (i + 1));
		}
		// Of the pager's attached children, the last one with a click listener is kept; if none
		// has one, the click below throws NullPointerException.
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
		}
		last.performClick();
		Activity concern = follow(splash);
		concern.findViewById(R.id.btnConcernOK).performClick();
		Activity home = follow(concern);
		android.widget.RadioButton[] tabs = {
				(android.widget.RadioButton) home.findViewById(R.id.tabKepu),
				(android.widget.RadioButton) home.findViewById(R.id.tabSelfHelp),
				(android.widget.RadioButton) home.findViewById(R.id.tabUser),
				(android.widget.RadioButton) home.findViewById(R.id.tabNews) };
		for (android.widget.RadioButton tab : tabs) {
			tab.performClick();
			idle(2);
			// Named after the tab's resource entry name, e.g. "HomeActivity_tabKepu".
			shot(home, "HomeActivity_" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(tab.getId()));
		}
	}

	/** Starts the activity that the given one asked for, as the device would, and saves its screen. */
	private Activity follow(Activity from) throws Exception {
		// Idles first, so a start posted to the looper is recorded before it is read; if nothing
		// was started, next is null and the test fails there.
		idle(1);
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Three seconds for the new screen's delayed and loaded content before its shot.
		idle(3);
		shot(activity, activity.getClass().getSimpleName());
		return activity;
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A decor view that was never laid out has width 0, and createBitmap throws on a zero
		// size, so it is laid out at 1080x1920 first.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Files are numbered in the order taken, two digits; the first shot is 01_guide1.png.
		File file = new File(mDir, String.format("%02d_%s.png", ++mShot, name));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}
}
