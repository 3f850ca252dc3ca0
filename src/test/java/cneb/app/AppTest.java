package cneb.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import cneb.app.activity.MyFindPeopleActivity;
import cneb.app.db.NewsChannelCache;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.DBTools;
import cneb.app.utils.SharePersistent;
import cneb.server.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the replacement server (reset before each test), the data the app's start
 * loads (SplashActivity's DBTools.initDBData), and the steps a user or the device takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The user in the server's data file. */
	protected static final String USER_ID = "10001", USER_PHONE = "13800138000", USER_PASSWORD = "123456";

	protected Application app;

	@Before
	public void startApp() {
		// Each test starts from the server's reset state.
		ReplacementServer.start();
		ReplacementServer.reset();
		app = RuntimeEnvironment.getApplication();
		// The channel cache is a singleton, so it would carry one test's channels into the next.
		NewsChannelCache.getInstance().clearAll();
		// the app's observer subject is a static: screens of earlier tests would answer this test's events
		((List<?>) ReflectionHelpers.getField(AppObserverFactory.getInstance(), "mObservers")).clear();
		// DBTools copies the city database to "data/data/cneb.app", which a device resolves from "/" to the
		// app's data folder; the host's working folder is the project, so it is pointed there
		String dataDir = app.getApplicationInfo().dataDir;
		ReflectionHelpers.setStaticField(DBTools.class, "pathStr", dataDir);
		ReflectionHelpers.setStaticField(DBTools.class, "filePath", new File(dataDir, "meituan_cities.db").getPath());
		// A static user left behind would make this test start logged in.
		BaseApplication.USER_INFO = null;
		// my notices' selection mode is a static that only that screen's onDestroy ends
		MyFindPeopleActivity.isSelect = false;
		// the self-help settings are kept in a static preferences object made for the logged-in user
		ReflectionHelpers.setStaticField(BaseApplication.class, "spSelfHelpSetting", null);
		// the device's networks carry their type names (NetUtil.isWifiActive reads them); Robolectric's have none
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		// Runs after the path change so the database is copied into the app's data folder.
		DBTools.initDBData(app);
	}

	/** Stores the server's user as logged in, as LoginActivity does. */
	protected void loggedIn() {
		// These are the keys the app reads; LOGIN_USER_ID is the one the tests check after a real
		// login.
		SharePersistent.getInstance().putString(app, "LOGIN_USER_ID", USER_ID);
		SharePersistent.getInstance().putString(app, "LOGIN_PHONE", USER_PHONE);
		SharePersistent.getInstance().putString(app, "LOGIN_NAME", "应急小王");
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup drives the screen through create, start, resume and visible; idle then runs what
		// they posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app, screen));
	}

	/** The activity that the given one started last, started as the device would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		// Starts a new instance from the intent. It has no link to the caller, so results go back
		// through returnResult.
		return start(expected, next);
	}

	/** Runs what is due on the main looper. */
	protected void idle() {
		// The main looper is paused, so this advances its clock 500 ms and runs whatever falls
		// due, including delayed tasks and countdowns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Lets background work (requests to the server) finish until the condition holds, for ten seconds at most. */
	protected void waitFor(Callable<Boolean> condition) {
		// Measured in real time because server requests run on other threads that the looper clock
		// does not drive.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				// Checked after idle so answers posted back to the main thread are handled first.
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) fail("timed out");
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// fail's AssertionError is an Error, so it passes through unwrapped. Only the
			// condition's exceptions and interrupts are wrapped here.
			throw new AssertionError(e);
		}
	}

	/** Puts the device on one network, "WIFI" or "MOBILE" (named as a device names them), or with null on none. */
	protected void network(String type) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo active = null;
		for (String name : new String[]{"WIFI", "MOBILE"}) {
			int kind = name.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
			boolean on = name.equals(type);
			// Arguments: state, type, subtype, available, connected.
			NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, kind, 0, true, on);
			ReflectionHelpers.setField(info, "mTypeName", name);
			cm.setNetworkInfo(kind, info);
			// With null, or a type other than the two, nothing is connected and there is no active
			// network.
			active = on ? info : active;
		}
		cm.setActiveNetworkInfo(active);
	}

	/** Lays the screen out at the phone's width and the given height, as the device's layout pass does. */
	protected static void layout(Activity screen, int height) {
		View decor = screen.getWindow().getDecorView();
		// 1080 pixels is the phone width every test lays out at.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, height);
	}

	/** The last list request of this TYPE. */
	protected static ReplacementServer.Req last(String type) {
		ReplacementServer.Req last = null;
		for (ReplacementServer.Req r : ReplacementServer.requests()) {
			// Keeps the latest match; null if none.
			if (type.equals(r.params.get("TYPE"))) last = r;
		}
		return last;
	}

	protected void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
