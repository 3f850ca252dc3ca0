/*
 * Checks the launch path from SplashActivity: the permission answer, the five-page guide, the
 * channel screen, HomeActivity with its four tabs, and a second launch that goes straight home. A
 * second test checks that a refused permission ends in a dialog whose negative button closes the
 * splash. launch builds the splash, answers its last permission request with the same result for
 * every permission and lets two seconds of main-looper time pass. Each later activity is built by
 * hand from the intent the previous one started, since Robolectric records started activities
 * without creating them.
 */
package cneb.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cneb.app.activity.HomeActivity;
import cneb.app.activity.SelfConcernActivity;
import cneb.app.activity.SplashActivity;
import cneb.app.activity.TabKepuActivity;
import cneb.app.activity.TabNewsActivity;
import cneb.app.activity.TabSlefHelpActivity;
import cneb.app.activity.TabUsrActivity;
import cneb.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the first launch through the guide and the channel choice, the second launch, a refusal. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SplashActivity launch(int answer) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertNotNull(request);
		// One result per requested permission, all set to the same answer.
		int[] results = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(results, answer);
		if (answer == PackageManager.PERMISSION_GRANTED) {
			// Granting at the application as well keeps later permission checks in line with the
			// answer passed to the callback.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		// Called directly because the shadow records the request but never answers it.
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		idle(2);
		return splash;
	}

	private static void idle(int seconds) {
		// Moves the main looper's clock forward, running every task due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void firstLaunchGoesThroughGuideAndChannelsThenSecondGoesHome() {
		ReplacementServer.start();
		SplashActivity splash = launch(PackageManager.PERMISSION_GRANTED);
		assertEquals(View.GONE, splash.findViewById(R.id.welcome_image).getVisibility());
		ViewPager pager = (ViewPager) splash.findViewById(R.id.guide_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps to the last page with no scroll animation.
		pager.setCurrentItem(4, false);
		idle(1);
		View last = null;
		// Picks the pager child that has a click listener; if several have one, the last in child
		// order wins, and the test assumes at least one exists.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
		}
		last.performClick();
		Intent concern = shadowOf(splash).getNextStartedActivity();
		assertEquals(SelfConcernActivity.class.getName(), concern.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SelfConcernActivity concernActivity = Robolectric.buildActivity(SelfConcernActivity.class, concern).setup().get();
		concernActivity.findViewById(R.id.btnConcernOK).performClick();
		Intent home = shadowOf(concernActivity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		idle(2);
		TabHost tabs = (TabHost) homeActivity.findViewById(R.id.m_tabHost);
		Class<?>[] expected = {TabNewsActivity.class, TabKepuActivity.class, TabSlefHelpActivity.class, TabUsrActivity.class};
		int[] buttons = {R.id.tabNews, R.id.tabKepu, R.id.tabSelfHelp, R.id.tabUser};
		// Walks the tabs from last to first, so every click, starting from the default first tab,
		// switches to a different tab; index i must match both the TabHost's current tab and the
		// class of the hosted activity.
		for (int i = expected.length - 1; i >= 0; i--) {
			homeActivity.findViewById(buttons[i]).performClick();
			idle(1);
			assertEquals(i, tabs.getCurrentTab());
			assertEquals(expected[i], homeActivity.getLocalActivityManager().getCurrentActivity().getClass());
		}

		// After the first run, a fresh splash is expected to lead straight to HomeActivity within
		// two seconds.
		SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(2);
		Intent next = shadowOf(second).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void refusedPermissionsShowTheDialog() {
		SplashActivity splash = launch(PackageManager.PERMISSION_DENIED);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The negative button is expected to close the splash.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(1);
		assertTrue(splash.isFinishing());
	}
}
