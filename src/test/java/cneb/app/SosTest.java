/*
 * Drives the one-key SOS flow end to end under Robolectric. A test opens the self-help grid and
 * taps its first cell to reach the SOS screen. It fills in contacts, words and address through
 * dialogs, records a voice on a separate screen and sends the report to ReplacementServer, whose
 * stored requests and reports are then checked. Two MediaRecorder shadows stand in for the
 * microphone: one leaves a file behind and one refuses to start, and each test picks one through
 * @Config. Every MediaPlayer the app creates is captured in players, and the @Before method gives
 * the device the GPS fix that the coordinate and map assertions depend on.
 */
package cneb.app;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cneb.app.activity.OneKeySosActivity;
import cneb.app.activity.RecordVoiceActivity;
import cneb.app.activity.SelfInfoActivity;
import cneb.app.activity.TabSlefHelpActivity;
import cneb.app.activity.TabUsrActivity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;
import cneb.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key SOS from the self-help tab: the location, the user, the contacts, words and voice, the upload. */
public class SosTest extends AppTest {

	/** The device's microphone: the recording ends up in the file the recorder was given. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Lets the parent shadow leave its recording state first, so the recorder counts as
			// stopped even if the file write below fails.
			super.stop();
			// getOutputPath is the path the app handed to the recorder, so the app later finds a
			// non-empty file where it expects its recording; the bytes written are the AMR file
			// header.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes());
			} catch (IOException e) {
				// stop() declares no IOException, so a failed write is rethrown unchecked and
				// fails the test instead of being lost.
				throw new IllegalStateException(e);
			}
		}
	}

	/** A microphone the user has not allowed: the source can't be set, and a recorder never started can't be stopped. */
	@Implements(MediaRecorder.class)
	public static class RefusedMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void setAudioSource(int source) {
			// Throwing here is what the app meets when recording is not allowed; the tests expect
			// it to answer with the permission toast.
			throw new RuntimeException("setAudioSource failed.");
		}

		@Implementation
		@Override
		protected void stop() {
			// The app's later stop call arrives with the recorder never started, so it gets the
			// IllegalStateException a real MediaRecorder throws in that state; the test expects
			// the app to carry on and report that there is no recording.
			if (getState() != STATE_RECORDING) throw new IllegalStateException();
			super.stop();
		}
	}

	/**
	 * Filled by the create listener in creation order, so the last entry is always the newest
	 * player; each test instance starts with an empty list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void device() {
		// Every data source is reported as 3000 ms long and ready with no delay, so playing needs
		// no real audio file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.908);
		fix.setLongitude(116.397);
		// Stamped with the current time so the fix's age is zero when the screen reads it.
		fix.setTime(System.currentTimeMillis());
		// Latitude 39.908 and longitude 116.397 feed the degree-minute-second text and the map
		// checks in the first test.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private OneKeySosActivity openSos() {
		TabSlefHelpActivity tab = start(TabSlefHelpActivity.class);
		click(tab, 0);
		return follow(tab, OneKeySosActivity.class);
	}

	static void click(TabSlefHelpActivity tab, int position) {
		GridView grid = (GridView) tab.findViewById(R.id.selfhelp_list);
		// The adapter builds a fresh cell for the position; performItemClick hands it to the
		// grid's item click listener, with the position also used as the row id.
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
	}

	/** Types into the save_dialog the screen just opened and confirms it. */
	private void fillDialog(String text) {
		// Relies on the last tap having opened a dialog; if none opened, an older dialog would be
		// filled instead.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_savename)).setText(text);
		dialog.findViewById(R.id.tv_ok).performClick();
		// Runs what the confirm posted to the main looper before the caller checks the screen.
		idle();
	}

	@Test
	@Config(shadows = Microphone.class)
	public void sosSendsLocationUserContactsWordsVoiceAndAddress() {
		loggedIn();
		// User 0 gets a head photo path, and the test later waits until the server has seen a
		// request for that path.
		ReplacementServer.users().get(0).put("headPhoto", "/img/head10001.png");
		ReplacementServer.users().get(0).put("headPhotohead", "http://uc.example:8080/img/head10001.png");
		OneKeySosActivity sos = openSos();
		// The name shows up only after the screen has heard from the server, hence waitFor rather
		// than a direct check.
		waitFor(() -> text(sos, R.id.tv_name).equals("应急小王"));
		// 116.397 gives 116 degrees; 0.397 × 60 = 23.82 gives 23 minutes, and 0.82 × 60 = 49.2
		// gives 49 seconds. 39.908 gives 39 degrees, 54.48 gives 54 minutes and 28.8 gives 28
		// seconds, so each part is cut, not rounded.
		assertEquals("东经：116 ° 23 ′ 49 ″   北纬：39 ° 54 ′ 28 ″ ", text(sos, R.id.tv_lon_lat));
		MapView map = (MapView) sos.findViewById(R.id.bmapView);
		assertEquals(39.908, map.getMap().getLocationData().latitude, 1e-9);
		waitFor(() -> ReplacementServer.lastRequest("/img/head10001.png") != null);
		waitFor(() -> !map.getMap().getOverlays().isEmpty());
		// The head-photo marker is expected 0.0012 degrees north of the fix, at latitude 39.9092.
		assertEquals(39.908 + 0.0012, ((Marker) map.getMap().getOverlays().get(0)).getPosition().latitude, 1e-9);

		sos.findViewById(R.id.tv_click_contact).performClick();
		Dialog contacts = ShadowDialog.getLatestDialog();
		((EditText) contacts.findViewById(R.id.et_contact1)).setText("妈妈");
		((EditText) contacts.findViewById(R.id.et_number1)).setText("13900000001");
		((EditText) contacts.findViewById(R.id.et_contact2)).setText("爸爸");
		// Contact 2 has a name but no number, so the dialog refuses with a toast and stays open.
		contacts.findViewById(R.id.tv_ok).performClick();
		assertEquals("请您补全紧急联系人信息", toast());
		((EditText) contacts.findViewById(R.id.et_contact2)).setText("");
		// With contact 2 cleared, one complete contact is enough for the dialog to accept.
		contacts.findViewById(R.id.tv_ok).performClick();
		idle();
		assertEquals("紧急联系人:\r\n妈妈: 13900000001", text(sos, R.id.tv_emergency_contact));
		sos.findViewById(R.id.tv_emergency_contact).performClick();
		contacts = ShadowDialog.getLatestDialog();
		// Reopening the dialog by tapping the shown contacts brings back what was saved.
		assertEquals("妈妈", ((EditText) contacts.findViewById(R.id.et_contact1)).getText().toString());
		((EditText) contacts.findViewById(R.id.et_contact1)).setText("妈妈");
		((EditText) contacts.findViewById(R.id.et_number1)).setText("13900000001");
		((EditText) contacts.findViewById(R.id.et_contact2)).setText("爸爸");
		((EditText) contacts.findViewById(R.id.et_number2)).setText("13900000002");
		contacts.findViewById(R.id.tv_ok).performClick();
		idle();
		assertEquals("紧急联系人: \r\n妈妈: 13900000001\r\n爸爸: 13900000002", text(sos, R.id.tv_emergency_contact));
		sos.findViewById(R.id.tv_click_word).performClick();
		fillDialog("我被困在电梯里");
		sos.findViewById(R.id.tv_click_address).performClick();
		fillDialog("北京市东城区某小区3号楼");

		sos.findViewById(R.id.tv_click_voice).performClick();
		RecordVoiceActivity record = follow(sos, RecordVoiceActivity.class);
		// The first tap starts recording and the second stops it, which runs Microphone.stop and
		// leaves the file.
		record.findViewById(R.id.iv_record).performClick();
		record.findViewById(R.id.iv_record).performClick();
		record.findViewById(R.id.iv_play).performClick();
		assertTrue(players.get(players.size() - 1).isReallyPlaying());
		record.findViewById(R.id.btn_save).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.et_savename)).setText(" 求救录音 ");
		// The name has spaces at both ends, and the file is later found as 求救录音.amr, so the name
		// is trimmed before saving.
		name.findViewById(R.id.tv_ok).performClick();
		idle();
		assertTrue(record.isFinishing());
		// Robolectric does not deliver a finished activity's result by itself, so the record
		// screen's result code and intent are passed to the SOS screen here, against the intent
		// the SOS screen started.
		shadowOf(sos).receiveResult(shadowOf(sos).getNextStartedActivityForResult().intent, shadowOf(record).getResultCode(),
				shadowOf(record).getResultIntent());

		sos.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "上传成功！".equals(toast()));
		Map<String, String> report = ReplacementServer.sosReports().get(0);
		assertEquals("我被困在电梯里", report.get("infoDesc"));
		// Contacts are sent as name:number pairs joined by commas, without the spaces of the
		// on-screen list.
		assertEquals("妈妈:13900000001,爸爸:13900000002", report.get("userinfo"));
		assertEquals("北京市东城区某小区3号楼", report.get("userAddress"));
		assertEquals("116.397", report.get("longitude"));
		assertEquals("39.908", report.get("latitude"));
		assertEquals("2", report.get("type"));
		assertEquals(USER_ID, report.get("userId"));
		// the saved voice is found under its name and plays while the SOS goes out
		ShadowMediaPlayer player = players.get(players.size() - 1);
		String saved = Tools.getExtranlCnebFilePath() + "/cneb2016/sosarm/求救录音.amr";
		assertTrue(new File(saved).exists());
		// The newest player must be reading exactly the saved file.
		assertEquals(DataSource.toDataSource(saved), player.getDataSource());
		assertTrue(player.isReallyPlaying());

		// another user who logs in on this phone after a logout starts without these settings; the first one gets them back
		TabUsrActivity usr = start(TabUsrActivity.class);
		click(usr, R.id.llUsrInfo);
		click(follow(usr, SelfInfoActivity.class), R.id.btnLogout);
		// Confirms the logout dialog through its right-hand button.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
		// Writing the login keys straight into storage makes user 10002 the logged-in user without
		// a server login.
		SharePersistent.getInstance().putString(app, "LOGIN_USER_ID", "10002");
		SharePersistent.getInstance().putString(app, "LOGIN_NAME", "应急小李");
		OneKeySosActivity other = openSos();
		assertEquals("", text(other, R.id.tv_emergency_words));
		assertEquals("", text(other, R.id.tv_address));
		loggedIn();
		assertEquals("我被困在电梯里", text(openSos(), R.id.tv_emergency_words));
	}

	@Test
	@Config(shadows = RefusedMicrophone.class)
	public void aRefusedMicrophoneRecordsNothing() {
		loggedIn();
		OneKeySosActivity sos = openSos();
		sos.findViewById(R.id.tv_click_voice).performClick();
		RecordVoiceActivity record = follow(sos, RecordVoiceActivity.class);
		// This tap runs into the refused setAudioSource.
		record.findViewById(R.id.iv_record).performClick();
		assertEquals("没有录音权限，请在设置中允许录音", toast());
		// This second tap reaches the refused stop; the test only needs the app to survive it.
		record.findViewById(R.id.iv_record).performClick();
		record.findViewById(R.id.btn_save).performClick();
		assertEquals("没有可用的录音", toast());
	}

	@Test
	public void refusedUploadsAreShownAsRefused() {
		loggedIn();
		OneKeySosActivity sos = openSos();
		// nothing to report: the server refuses
		sos.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "上传失败！".equals(toast()));
		sos.findViewById(R.id.tv_click_word).performClick();
		fillDialog("我被困在电梯里");
		// a user the server does not know
		SharePersistent.getInstance().putString(app, "LOGIN_USER_ID", "99999");
		sos.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "您还没有登录，请先登录!".equals(toast()));
		// no network: nothing is sent, and the answer RequestTask puts in its place has no result
		int sent = ReplacementServer.requests().size();
		// A null active network puts the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sos.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "服务器异常，上传失败!".equals(toast()));
		// The request count taken before going offline must not grow.
		assertEquals(sent, ReplacementServer.requests().size());
		assertTrue(ReplacementServer.sosReports().isEmpty());
	}

	@Test
	@Config(shadows = Microphone.class)
	public void sosNeedsLoginAndARecording() throws IOException {
		TabSlefHelpActivity tab = start(TabSlefHelpActivity.class);
		// Not logged in: the SOS cell only shows a toast and starts no screen.
		click(tab, 0);
		assertEquals("请先登录", toast());
		assertNull(shadowOf(tab).getNextStartedActivity());

		loggedIn();
		OneKeySosActivity sos = openSos();
		// Tapping the voice label before anything was recorded reports that the file is missing.
		sos.findViewById(R.id.tv_emergency_voice).performClick();
		assertEquals("找不到该录音文件，请重新录入。", toast());
		sos.findViewById(R.id.tv_click_voice).performClick();
		// Built through a controller rather than follow, so the test can drive this screen's
		// lifecycle below.
		ActivityController<RecordVoiceActivity> screen = Robolectric.buildActivity(RecordVoiceActivity.class,
				shadowOf(sos).getNextStartedActivity()).setup();
		RecordVoiceActivity record = screen.get();
		record.findViewById(R.id.btn_save).performClick();
		assertEquals("没有可用的录音", toast());
		record.findViewById(R.id.iv_record).performClick();
		record.findViewById(R.id.btn_save).performClick();
		assertEquals("请先停止录音", toast());
		// left while recording and back: that recording is gone, and the screen offers to record again
		screen.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, record.findViewById(R.id.iv_record).getVisibility());
		assertEquals(View.INVISIBLE, record.findViewById(R.id.iv_play).getVisibility());
		record.findViewById(R.id.btn_save).performClick();
		assertEquals("没有可用的录音", toast());
		record.findViewById(R.id.iv_record).performClick();
		record.findViewById(R.id.iv_record).performClick();
		// a recording the player can't read: it isn't shown as playing
		String recorded = ReflectionHelpers.getField(record, "mSavaPath");
		ShadowMediaPlayer.addException(DataSource.toDataSource(recorded), new IOException("Prepare failed."));
		ImageView play = (ImageView) record.findViewById(R.id.iv_play);
		play.performClick();
		// The play button keeps its play drawable, and the player that failed to prepare has been
		// released.
		assertEquals(R.drawable.record_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		record.findViewById(R.id.btn_save).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.et_savename)).setText("  ");
		// A name of spaces alone counts as empty.
		name.findViewById(R.id.tv_ok).performClick();
		assertEquals("文件名不能为空", toast());
		// a name the file can't be given: not saved, the dialog stays for another name
		((EditText) name.findViewById(R.id.et_savename)).setText("楼道/求救");
		name.findViewById(R.id.tv_ok).performClick();
		assertEquals("保存失败", toast());
		assertTrue(name.isShowing());
		assertFalse(record.isFinishing());
		// The unsaved recording is still on disk after the failed save.
		assertTrue(new File(recorded).exists());

		// the recording screen that the system brings back after the app's process ended (its statics gone) saves the voice's name
		ReflectionHelpers.setStaticField(BaseApplication.class, "spSelfHelpSetting", null);
		// Started directly, not from the SOS screen, as the system would bring it back.
		RecordVoiceActivity restored = start(RecordVoiceActivity.class);
		restored.findViewById(R.id.iv_record).performClick();
		restored.findViewById(R.id.iv_record).performClick();
		restored.findViewById(R.id.btn_save).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_savename)).setText("求救录音");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(restored.isFinishing());
		// The SOS screen shows the name the restored screen saved.
		assertEquals("求救录音", text(openSos(), R.id.tv_emergency_voice));
	}
}
