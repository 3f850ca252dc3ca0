/*
 * Covers the voice-help screen, reached from the second self-help cell, and the SMS help screen,
 * reached from the eighth. The tests play the preset voice, record and name a new one, write a
 * text, choose presets in a menu dialog, check the full-screen view and compose an SMS from
 * dictated speech. Every MediaPlayer the app creates is collected in players, and every source is
 * reported as 3000 ms long, so advancing the main looper decides when playback ends. Screens
 * opened for a result are picked up with follow, and their results are fed back by hand with
 * receiveResult.
 */
package cneb.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cneb.app.activity.ShowHelpActivity;
import cneb.app.activity.TabSlefHelpActivity;
import cneb.app.activity.VoiceEmergencyContactActivity;
import cneb.app.activity.VoiceHelpSmsActivity;
import cneb.app.activity.YuyinEditDialogActivity;
import cneb.app.activity.YuyinHelpActivity;
import cneb.app.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice help: the preset voice and text, new ones, the choice of presets, the full screen; help by SMS. */
public class VoiceHelpTest extends AppTest {

	/**
	 * Newest player last; each test instance starts with an empty list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void device() {
		// Every source lasts 3000 ms and is ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The user waits a moment before the next tap (the screen ignores taps within a second of each other). */
	private static void later() {
		ReflectionHelpers.setStaticField(Tools.class, "sLastClickTime", 0L);
	}

	private static void idle(int ms) {
		// Advances the main looper by milliseconds, unlike the seconds used elsewhere.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private YuyinHelpActivity openVoiceHelp() {
		TabSlefHelpActivity tab = start(TabSlefHelpActivity.class);
		SosTest.click(tab, 1);
		return follow(tab, YuyinHelpActivity.class);
	}

	private ShadowMediaPlayer lastPlayer() {
		return players.get(players.size() - 1);
	}

	@Test
	@Config(shadows = SosTest.Microphone.class)
	public void voiceHelpPlaysPresetsRecordsWritesChoosesAndShowsFullScreen() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		YuyinHelpActivity help = openVoiceHelp();
		assertEquals("请救救我！", text(help, R.id.yuyin_view1_text));
		// 5/40: the preset text has five characters of the forty allowed.
		assertEquals("5/40", text(help, R.id.yuyin_view1_number));
		assertEquals("请救救我！", text(help, R.id.yuyin_view2_title));
		// the preset voice plays, and the play area takes taps again once it has ended
		View play = help.findViewById(R.id.yuyin_content_view2);
		later();
		play.performClick();
		assertTrue(lastPlayer().isReallyPlaying());
		assertEquals(R.raw.helpme, lastPlayer().getSourceResId());
		// While the voice plays, the play area takes no taps.
		assertFalse(play.isClickable());
		ShadowMediaPlayer preset = lastPlayer();
		// 3500 ms runs past the 3000 ms duration, so playback has completed.
		idle(3500);
		assertTrue(play.isClickable());
		assertEquals(ShadowMediaPlayer.State.END, preset.getState()); // released once played

		// a new recording, named
		help.findViewById(R.id.yuyin_right_btn).performClick();
		View record = help.findViewById(R.id.yuyin_voice_layout);
		later();
		// The long click starts recording, 3200 ms pass, and a bare ACTION_UP event ends the
		// press; obtain takes the down time, event time, action, x, y and meta state.
		record.performLongClick();
		idle(3200);
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("录音完毕", toast());
		assertEquals(View.VISIBLE, help.findViewById(R.id.yuyin_voice_save).getVisibility());
		later();
		// A plain tap on the same layout now plays the new recording; its data source is kept for
		// comparison with the full-screen player.
		record.performClick();
		DataSource recorded = lastPlayer().getDataSource();
		idle(100);
		assertTrue(lastPlayer().isReallyPlaying());
		help.findViewById(R.id.yuyin_voice_save).performClick();
		YuyinEditDialogActivity name = follow(help, YuyinEditDialogActivity.class);
		((EditText) name.findViewById(R.id.yuyin_window_edit)).setText("楼道求救");
		name.findViewById(R.id.yuyin_window_save).performClick();
		// Hands the naming screen's answer back to the voice-help screen.
		shadowOf(help).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("保存成功", toast());

		// a new text
		help.findViewById(R.id.yuyin_left_btn).performClick();
		((EditText) help.findViewById(R.id.yuyin_edit)).setText("我在3号楼电梯里");
		// 8/40: the new text has eight characters.
		assertEquals("8/40", text(help, R.id.yuyin_text_number));
		help.findViewById(R.id.yuyin_save_btn).performClick();
		assertEquals("保存成功", toast());

		// the presets: one text and one voice
		help.findViewById(R.id.yuyin_yushe_layout).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) menu.findViewById(R.id.yuyin_menu);
		assertEquals(4, rows.getAdapter().getCount());
		// Tapping row 3 on its own gets the one-preset-per-type toast, and exit then leaves the
		// menu open.
		rows.performItemClick(null, 3, 3);
		assertEquals("每种类型下只能有一条预设", toast());
		menu.findViewById(R.id.window_menu_exit).performClick();
		assertTrue(menu.isShowing());
		// After rows 0, 1 and 2, exit closes the menu and the screen shows the new text and
		// recording.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 1);
		rows.performItemClick(null, 2, 2);
		menu.findViewById(R.id.window_menu_exit).performClick();
		assertFalse(menu.isShowing());
		assertEquals("我在3号楼电梯里", text(help, R.id.yuyin_view1_text));
		assertEquals("8/40", text(help, R.id.yuyin_view1_number));
		assertEquals("楼道求救", text(help, R.id.yuyin_view2_title));
		assertEquals("3", text(help, R.id.yuyin_view2_text));

		// full screen: the chosen text shown, the chosen voice played
		help.findViewById(R.id.yuyin_help_btn).performClick();
		ShowHelpActivity show = follow(help, ShowHelpActivity.class);
		assertEquals("我在3号楼电梯里", text(show, R.id.showhelp_text_title));
		assertEquals("楼道求救", text(show, R.id.showhelp_voice_title));
		// Full screen plays the same source that was recorded earlier.
		assertEquals(recorded, lastPlayer().getDataSource());
		assertTrue(lastPlayer().isReallyPlaying());
	}

	@Test
	public void presetsStayAsTheyWereOnTheNextVisit() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		YuyinHelpActivity help = openVoiceHelp();
		((EditText) help.findViewById(R.id.yuyin_edit)).setText("我在地下车库");
		help.findViewById(R.id.yuyin_save_btn).performClick();
		// the next visit: still the preset text and voice
		YuyinHelpActivity next = openVoiceHelp();
		assertEquals("请救救我！", text(next, R.id.yuyin_view1_text));
		later();
		next.findViewById(R.id.yuyin_content_view2).performClick();
		assertEquals(R.raw.helpme, lastPlayer().getSourceResId());
		// the saved text chosen as the preset, and kept so
		next.findViewById(R.id.yuyin_yushe_layout).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) menu.findViewById(R.id.yuyin_menu);
		// Rows 0 and 2 choose the saved text; the third visit must still show it.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 2, 2);
		menu.findViewById(R.id.window_menu_exit).performClick();
		assertEquals("我在地下车库", text(openVoiceHelp(), R.id.yuyin_view1_text));
	}

	@Test
	public void voiceHelpRefusesWhatItCannotUse() {
		YuyinHelpActivity help = openVoiceHelp();
		// no microphone permission: it is asked for, nothing plays or records
		later();
		help.findViewById(R.id.yuyin_content_view2).performClick();
		// With no microphone permission, a tap asks for it and creates no player.
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(players.isEmpty());
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// a press shorter than a second keeps no recording
		help.findViewById(R.id.yuyin_right_btn).performClick();
		View record = help.findViewById(R.id.yuyin_voice_layout);
		later();
		record.performLongClick();
		idle(500);
		// The press lasts only 500 ms, so no save button appears.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.INVISIBLE, help.findViewById(R.id.yuyin_voice_save).getVisibility());
		// texts: none, or too long
		help.findViewById(R.id.yuyin_left_btn).performClick();
		help.findViewById(R.id.yuyin_save_btn).performClick();
		assertEquals("请输入内容", toast());
		((EditText) help.findViewById(R.id.yuyin_edit)).setText("救命救命救命救命救命救命救命救命救命救命救命救命救命救命救命救命救命救命救命救命救命");
		help.findViewById(R.id.yuyin_save_btn).performClick();
		assertEquals("内容超过40字，请删减", toast());
		// presets: none chosen
		help.findViewById(R.id.yuyin_yushe_layout).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) menu.findViewById(R.id.yuyin_menu);
		// Rows 0 and 1 on their own don't count as a choice, so exit refuses and the menu stays
		// open.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 1);
		menu.findViewById(R.id.window_menu_exit).performClick();
		assertEquals("请您选择预设条目", toast());
		assertTrue(menu.isShowing());
		// a recording's name can't be empty
		YuyinEditDialogActivity name = start(YuyinEditDialogActivity.class);
		name.findViewById(R.id.yuyin_window_save).performClick();
		assertEquals("请输入内容", toast());
		assertFalse(name.isFinishing());
	}

	private VoiceHelpSmsActivity openSms() {
		TabSlefHelpActivity tab = start(TabSlefHelpActivity.class);
		// Position 7 is the SMS help cell.
		SosTest.click(tab, 7);
		return follow(tab, VoiceHelpSmsActivity.class);
	}

	/** Fills the contact screen the SMS screen opened and hands its answer back. */
	private void contact(VoiceHelpSmsActivity sms, String name, String phone) {
		// Picks up the contact screen the SMS screen just started; the caller must have triggered
		// it first.
		VoiceEmergencyContactActivity edit = follow(sms, VoiceEmergencyContactActivity.class);
		((EditText) edit.findViewById(R.id.et_name)).setText(name);
		((EditText) edit.findViewById(R.id.et_phone)).setText(phone);
		edit.findViewById(R.id.bt_complete).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(sms).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void smsHelpComposesTheDictatedTextForTheContacts() {
		VoiceHelpSmsActivity sms = openSms();
		// with no contact yet, Send asks for one
		sms.findViewById(R.id.bt_send).performClick();
		VoiceEmergencyContactActivity first = follow(sms, VoiceEmergencyContactActivity.class);
		((EditText) first.findViewById(R.id.et_name)).setText("妈妈");
		((EditText) first.findViewById(R.id.et_phone)).setText("1390000");
		first.findViewById(R.id.bt_complete).performClick();
		assertEquals("您输入的手机号码无效\n请重新填写", toast());
		assertFalse(first.isFinishing());
		((EditText) first.findViewById(R.id.et_phone)).setText("13900000001");
		// The field formats a typed number in groups of 3, 4 and 4 digits.
		assertEquals("139 0000 0001", ((EditText) first.findViewById(R.id.et_phone)).getText().toString());
		first.findViewById(R.id.bt_complete).performClick();
		shadowOf(sms).receiveResult(first.getIntent(), shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		assertEquals("妈妈", text(sms, R.id.contact_call_1));
		sms.findViewById(R.id.contact_call_2).performClick();
		// A five-character name comes back as its first four characters, two on each line.
		contact(sms, "爸爸爸爸爸", "13900000002");
		assertEquals("爸爸\n爸爸", text(sms, R.id.contact_call_2));

		sms.findViewById(R.id.bt_send).performClick();
		assertEquals("要发送的短信内容为空", toast());
		// dictation: the recogniser's part is played here
		sms.findViewById(R.id.voice_start).performClick();
		// Takes the listener the screen registered, so the test plays the recogniser's callbacks
		// itself.
		RecognizerListener listener = SpeechRecognizer.getRecognizer().getRecognizerListener();
		listener.onBeginOfSpeech();
		// Each result lists words under ws, each word's candidates under cw with the text in w.
		// The first result gives 我被困在 and 地下车库, the second, flagged last, gives ，请报警, and the
		// screen is expected to join them in order.
		listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"我被困在\"}]},{\"cw\":[{\"w\":\"地下车库\"}]}]}"), false);
		listener.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"，请报警\"}]}]}"), true);
		listener.onEndOfSpeech();
		// Lets 15.5 seconds of main-looper time pass before the text is checked.
		idle(15500);
		assertEquals("我被困在地下车库，请报警", text(sms, R.id.et_voice_result));
		sms.findViewById(R.id.bt_send).performClick();
		Intent message = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, message.getAction());
		assertEquals("vnd.android-dir/mms-sms", message.getType());
		// Both numbers go into one address extra, joined by "; ".
		assertEquals("13900000001; 13900000002", message.getStringExtra("address"));
		assertEquals("我被困在地下车库，请报警", message.getStringExtra("sms_body"));
		// dictated again, then the dialog closed: the message stays as it was
		sms.findViewById(R.id.voice_start).performClick();
		listener.onBeginOfSpeech();
		listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"算了\"}]}]}"), true);
		listener.onEndOfSpeech();
		// Closing the dialog drops the new dictation.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
		idle(15500);
		assertEquals("我被困在地下车库，请报警", text(sms, R.id.et_voice_result));

		// the contacts are kept for next time
		VoiceHelpSmsActivity again = openSms();
		assertEquals("妈妈", text(again, R.id.contact_call_1));
		assertEquals("爸爸\n爸爸", text(again, R.id.contact_call_2));
	}
}
