/*
 * Robolectric tests for the self-help tab's tools. Each test opens a tool with SosTest.click and a
 * grid index, follows it into the screen it starts and checks the result. Three nested shadows,
 * enabled per test with @Config, give device behaviour. CallPermission makes ACTION_CALL fail
 * without CALL_PHONE; Torch records flash modes with their switch times and keeps which camera ids
 * are open; Wallpaper keeps the bitmap set as wallpaper. The @Before collects each MediaPlayer
 * shadow as it is created and gives all media a fixed length. Helpers make picture files, find a
 * view by its text and press a common dialog button.
 */
package cneb.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.activity.FlashLightActivity;
import cneb.app.activity.LostIdentityCardActivity;
import cneb.app.activity.LostIdentityEditActivity;
import cneb.app.activity.LostIdentityPhotoActivity;
import cneb.app.activity.NightSosActivity;
import cneb.app.activity.ScreenShotActivity;
import cneb.app.activity.OneKeySosActivity;
import cneb.app.activity.TabNewsActivity;
import cneb.app.activity.TabSlefHelpActivity;
import cneb.app.activity.VoiceHelpSmsActivity;
import cneb.app.activity.YuyinHelpActivity;
import cneb.app.factory.AppObserverFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-help tab's own tools: 110, the siren, the night light, the flashlight, the lost identity card. */
public class SelfHelpToolsTest extends AppTest {

	/** The device refuses ACTION_CALL without the call permission, as Android does. */
	@Implements(Instrumentation.class)
	public static class CallPermission extends ShadowInstrumentation {
		@Implementation
		@Override
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
				Activity target, Intent intent, int requestCode, Bundle options) {
			// Only calls are checked; every other start goes on to the normal shadow unchanged.
			if (Intent.ACTION_CALL.equals(intent.getAction())
					&& who.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("Permission Denial: " + intent + " requires " + Manifest.permission.CALL_PHONE);
			}
			return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
		}
	}

	/**
	 * The camera's flash as it is switched, with the time of each switch. As on a device, a camera held by
	 * anyone (this app or another) can't be opened, and a released one can't be used.
	 */
	@Implements(Camera.class)
	public static class Torch extends ShadowCamera {
		/**
		 * These are static, so they must be cleared at the start of a test. Synchronized wrappers
		 * are used because the test reads them while the SOS flashing keeps adding to them.
		 */
		static final List<String> modes = Collections.synchronizedList(new ArrayList<>());
		static final List<Long> times = Collections.synchronizedList(new ArrayList<>());
		static final Set<Integer> held = Collections.synchronizedSet(new HashSet<>());
		private int cameraId;

		@Implementation
		protected static Camera open(int cameraId) {
			// add returns false when the id is already open, so a second open of the same camera
			// throws, as on a device.
			if (!held.add(cameraId)) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// The new camera's shadow records its id so release can free the right entry.
			Camera camera = ShadowCamera.open(cameraId);
			((Torch) Shadow.extract(camera)).cameraId = cameraId;
			return camera;
		}

		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			// A released camera refuses further use instead of returning parameters.
			if (isReleased()) {
				throw new RuntimeException("Camera is being used after Camera.release() was called");
			}
			return super.getParameters();
		}

		@Implementation
		@Override
		protected void release() {
			super.release();
			// Freeing the id lets the camera be opened again.
			held.remove(cameraId);
		}

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters params) {
			super.setParameters(params);
			// Times come from nanoTime, converted to milliseconds, so gaps are measured on a
			// monotonic clock.
			times.add(System.nanoTime() / 1000000);
			modes.add(params.getFlashMode());
		}
	}

	/**
	 * The device's wallpaper service. Robolectric's own WallpaperManager shadow can't load on SDK 35 (it names
	 * an SDK 36 class), so this one keeps the wallpaper that was set.
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
		/**
		 * Static, so a test resets it to null before waiting for a new wallpaper.
		 */
		static Bitmap bitmap;

		@Implementation
		protected int getDesiredMinimumWidth() {
			// Fixed sizes replace the device's values; suggestDesiredDimensions below does
			// nothing.
			return 1080;
		}

		@Implementation
		protected int getDesiredMinimumHeight() {
			return 1920;
		}

		@Implementation
		protected void suggestDesiredDimensions(int width, int height) {
		}

		@Implementation
		protected void setBitmap(Bitmap wallpaper) {
			bitmap = wallpaper;
		}
	}

	/**
	 * Players are in creation order, so get(0) is the first player the app made.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void device() {
		// Every source reports a 3000 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private TabSlefHelpActivity tab() {
		return start(TabSlefHelpActivity.class);
	}

	@Test
	@Config(shadows = CallPermission.class)
	public void emergencyCallDialsOrShowsTheRefusal() {
		TabSlefHelpActivity tab = tab();
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		// Grid index 4 is the 110 call.
		SosTest.click(tab, 4);
		Intent call = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:110"), call.getData());

		// With the permission denied the shadow throws, and the app shows a toast instead of
		// starting the call.
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		SosTest.click(tab, 4);
		assertNull(shadowOf(tab).getNextStartedActivity());
		assertNotNull(toast());
	}

	@Test
	public void sirenPlaysAtFullVolumeAndStopsWithTheVolumePutBack() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 4 is the value the siren must restore.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		ActivityController<TabSlefHelpActivity> screen = Robolectric.buildActivity(TabSlefHelpActivity.class).setup();
		TabSlefHelpActivity tab = screen.get();
		SosTest.click(tab, 2);
		ShadowMediaPlayer siren = players.get(0);
		assertTrue(siren.isReallyPlaying());
		// isLooping is reached by reflection on the shadow.
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(siren, "isLooping"));
		// While the siren plays, the music stream is at its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		SosTest.click(tab, 2);
		assertFalse(siren.isReallyPlaying());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// playing again, then the screen left: the siren ends and the volume is put back
		SosTest.click(tab, 2);
		// Leaving the screen stops the siren and restores 4 without a second tap.
		screen.pause().stop();
		assertFalse(siren.isReallyPlaying());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void nightSosFlashesAtFullBrightness() {
		TabSlefHelpActivity tab = tab();
		SosTest.click(tab, 5);
		NightSosActivity night = follow(tab, NightSosActivity.class);
		WindowManager.LayoutParams window = night.getWindow().getAttributes();
		// Full brightness is 1, and the screen is kept on.
		assertEquals(1f, window.screenBrightness, 0f);
		assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		View light = night.findViewById(R.id.vNightSosLight);
		List<Integer> seen = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			seen.add(((ColorDrawable) light.getBackground()).getColor());
			// Each idle runs the posted colour change, so four reads catch four successive
			// colours.
			idle();
		}
		// white and red in turn, every half second
		assertTrue(seen.containsAll(java.util.Arrays.asList(Color.RED, Color.WHITE)));
		for (int i = 1; i < seen.size(); i++) {
			// No two consecutive reads match, so the light changes on every step.
			assertNotEquals(seen.get(i - 1), seen.get(i));
		}
	}

	@Test
	@Config(shadows = Torch.class)
	public void flashlightTurnsTheTorchOnAndOffAndSignalsSos() throws InterruptedException {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera at id 0 gives the screen a flash to use.
		ShadowCamera.addCameraInfo(0, back);
		Torch.modes.clear();
		Torch.times.clear();
		Torch.held.clear();
		TabSlefHelpActivity tab = tab();
		SosTest.click(tab, 3);
		// Built from the intent the tab started, and kept so the lifecycle can be driven later.
		ActivityController<FlashLightActivity> screen = Robolectric.buildActivity(FlashLightActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup();
		FlashLightActivity flash = screen.get();
		// paused under a dialog-style screen and resumed: the camera it holds stays in use
		screen.pause().resume();
		TextView light = (TextView) flash.findViewById(R.id.tv_flash_light);
		TextView sos = (TextView) flash.findViewById(R.id.tv_sos_flash);
		light.performClick();
		// The last recorded mode shows the torch's current state.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, Torch.modes.get(Torch.modes.size() - 1));
		assertEquals("手电筒：开", light.getText().toString());
		// SOS cannot be tapped while the torch is on.
		assertFalse(sos.isClickable());
		light.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Torch.modes.get(Torch.modes.size() - 1));
		assertEquals("手电筒：关", light.getText().toString());

		Torch.modes.clear();
		Torch.times.clear();
		sos.performClick();
		idle();
		assertEquals("开始SOS闪光", toast());
		assertEquals("SOS闪光中", sos.getText().toString());
		long end = System.currentTimeMillis() + 20000;
		// Flashing runs in real time, so this polls for up to 20 s until 19 switches are recorded.
		while (Torch.modes.size() < 19 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		sos.performClick();
		idle();
		assertEquals("停止SOS闪光", toast());
		assertEquals("SOS闪光", sos.getText().toString());
		// one pass: three short flashes, three long ones, three short ones, then a pause before the next pass
		List<String> modes = new ArrayList<>(Torch.modes.subList(0, 19));
		List<Long> t = new ArrayList<>(Torch.times.subList(0, 19));
		for (int i = 0; i < 19; i++) {
			assertEquals(i % 2 == 0 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF, modes.get(i));
		}
		for (int flashNo = 0; flashNo < 9; flashNo++) {
			// Worked example: flashes 3 to 5 (flashNo / 3 == 1) stay lit at least 400 ms and the
			// rest at least 200. The gap after flash 2 or 5 is at least 500 ms, after flash 8 at
			// least 1300, and otherwise at least 200. These are lower bounds only, because
			// scheduling can add delay.
			long on = t.get(2 * flashNo + 1) - t.get(2 * flashNo), off = t.get(2 * flashNo + 2) - t.get(2 * flashNo + 1);
			assertTrue("flash " + flashNo + " lit " + on, on >= (flashNo / 3 == 1 ? 400 : 200));
			assertTrue("gap after flash " + flashNo + ": " + off, off >= (flashNo == 8 ? 1300 : flashNo % 3 == 2 ? 500 : 200));
		}

		// back after another app took the camera: the screen says so and closes
		screen.pause().stop();
		// Marking id 0 as held makes the reopen on resume fail.
		Torch.held.add(0);
		screen.restart().start().resume();
		assertEquals("没有找到闪光灯，本功能无法使用", toast());
		assertTrue(flash.isFinishing());
	}

	@Test
	public void flashlightWithoutCameraSaysSo() {
		// With no camera info there is no flash to find.
		ShadowCamera.clearCameraInfo();
		TabSlefHelpActivity tab = tab();
		SosTest.click(tab, 3);
		FlashLightActivity flash = follow(tab, FlashLightActivity.class);
		assertEquals("没有找到闪光灯，本功能无法使用", toast());
		assertTrue(flash.isFinishing());
	}

	/** A small picture as a gallery or the crop screen would write it. */
	static File picture(String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// A 60 × 60 blue bitmap is written as JPEG at quality 90, after the parent folders are
		// made.
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static View withText(View view, String text) {
		// Depth-first search that checks the view itself before its children. It returns the first
		// exact text match, or null.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void confirm(boolean left) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// true presses the left button of the latest dialog, false the right one.
		dialog.findViewById(left ? R.id.common_dialog_left : R.id.common_dialog_right).performClick();
		idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = Wallpaper.class)
	public void identityCardIsMadeSavedReopenedAndDeleted() throws IOException {
		TabSlefHelpActivity tab = tab();
		SosTest.click(tab, 6);
		LostIdentityCardActivity card = follow(tab, LostIdentityCardActivity.class);
		withText(card.getWindow().getDecorView(), "创建身份牌").performClick();
		LostIdentityEditActivity edit = follow(card, LostIdentityEditActivity.class);
		((EditText) edit.findViewById(R.id.tv_name)).setText("张三");
		((EditText) edit.findViewById(R.id.tv_phone)).setText("12345");
		((EditText) edit.findViewById(R.id.tv_other_phone)).setText("13900000002");
		edit.findViewById(R.id.tv_bottom_right).performClick();
		// An invalid phone is reported before the missing portrait.
		assertEquals("联系电话不是一个有效号码", toast());
		((EditText) edit.findViewById(R.id.tv_phone)).setText("13900000001");
		edit.findViewById(R.id.tv_bottom_right).performClick();
		assertEquals("亲人头像不能为空", toast());

		// the portrait: picked from the gallery, then cropped
		edit.findViewById(R.id.iv_head_edit).performClick();
		// The dialog's tv_location entry opens the gallery picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_location).performClick();
		Intent gallery = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = picture(app.getExternalFilesDir(null) + "/DCIM/kid.jpg");
		// The picked file comes back as a file: URI, which the screen passes on to the crop step.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), crop.getData());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The cropped picture is written where the crop intent asked.
		File head = picture(cropped.getPath());
		// The crop result carries no data; the screen reads the file it named.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		edit.findViewById(R.id.tv_bottom_right).performClick();

		// the card, and the screenshot of it saved as a picture
		LostIdentityPhotoActivity photo = follow(edit, LostIdentityPhotoActivity.class);
		assertEquals("联系人—张三", ((TextView) photo.findViewById(R.id.tv_contacts)).getText().toString());
		assertEquals("13900000001", ((TextView) photo.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("13900000002", ((TextView) photo.findViewById(R.id.tv_other_phone)).getText().toString());
		ScreenShotActivity shot = follow(photo, ScreenShotActivity.class);
		shot.findViewById(R.id.btnSaveScreenShot).performClick();
		// The saved picture's path comes back in the result under identity_photo.
		String saved = shadowOf(shot).getResultIntent().getStringExtra("identity_photo");
		assertTrue(new File(saved).length() > 0);
		shadowOf(photo).receiveResult(shot.getIntent(), shadowOf(shot).getResultCode(),
				shadowOf(shot).getResultIntent());
		// as wallpaper
		Wallpaper.bitmap = null;
		// The left button sets the picture as wallpaper; waitFor is used because the bitmap
		// arrives later.
		confirm(true);
		waitFor(() -> Wallpaper.bitmap != null);
		// shared
		photo.findViewById(R.id.iv_share).performClick();
		assertEquals("身份牌照片", OnekeyShare.getLastShown().getTitle());

		// the next entry from the tab opens the saved card
		SosTest.click(tab, 6);
		LostIdentityPhotoActivity again = follow(tab, LostIdentityPhotoActivity.class);
		assertEquals("联系人—张三", ((TextView) again.findViewById(R.id.tv_contacts)).getText().toString());
		// Opened from the saved card directly, this screen starts nothing further.
		assertNull(shadowOf(again).getNextStartedActivity());
		// deleted: the portrait and the picture go, and the tab offers a new card
		again.findViewById(R.id.tv_bottom_left).performClick();
		// Confirms the deletion, which returns to the card-creation screen.
		confirm(true);
		follow(again, LostIdentityCardActivity.class);
		assertFalse(head.exists());
		// The portrait and the saved picture are both removed.
		assertFalse(new File(saved).exists());
		SosTest.click(tab, 6);
		follow(tab, LostIdentityCardActivity.class);
	}

	@Test
	@Config(shadows = CallPermission.class)
	public void recommendedPageEntriesOpenTheTools() {
		// Drops the factory's shared instance so this test starts with a fresh one.
		ReflectionHelpers.setStaticField(AppObserverFactory.class, "instance", null);
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// HomeActivity creates the self-help tab first, so it hears the siren entry
		tab();
		TabNewsActivity news = start(TabNewsActivity.class);
		View decor = news.getWindow().getDecorView();
		// Lays the window out at 1080 × 1920 so the grid has a size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
		GridView grid = (GridView) news.findViewById(R.id.gvSelfHelp);
		// The expected screen for each grid position; null marks a position checked by other means
		// below.
		Class<?>[] opens = {FlashLightActivity.class, YuyinHelpActivity.class, null, LostIdentityCardActivity.class,
				VoiceHelpSmsActivity.class, null, NightSosActivity.class, null};
		for (int i = 0; i < opens.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent next = shadowOf(news).getNextStartedActivity();
			if (opens[i] != null) {
				assertEquals(opens[i].getName(), next.getComponent().getClassName());
			} else if (i == 2) {
				assertEquals(Uri.parse("tel:110"), next.getData());
			} else if (i == 5) {
				assertNull(next);
				// Position 5 starts no screen; the siren plays through the tab at full volume.
				assertTrue(players.get(0).isReallyPlaying());
				assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			} else {
				assertNull(next);
				// Any other null position (here 7) needs a login first.
				assertEquals("请先登录", toast());
			}
		}
		loggedIn();
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		// Once logged in, position 7 opens one-key SOS.
		assertEquals(OneKeySosActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}
}
