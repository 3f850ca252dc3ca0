package cneb.app;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's part that Robolectric leaves out for HomeActivity's tabs (an ActivityGroup with a TabHost):
 * the TabHost and its TabSpec run as on a device, so each tab starts its activity through LocalActivityManager,
 * and that start is not taken for an SDK sandbox one (Robolectric has no sandbox service to ask).
 * Named in robolectric.properties.
 */
public class HostShadows {

	/**
	 * No methods, so every call goes to TabHost's own framework code.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The class is not in the SDK stubs, so it is found by name.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// false: every intent is an ordinary activity start.
			return false;
		}
	}
}
