/*
 * Drives the account screens through Robolectric against ReplacementServer. Each test opens a
 * screen, types and clicks as a user would, waits for the server round trips, then checks what the
 * screen shows and what the server stored. SMS codes are read back from the server, and the
 * results of screens started for a result are handed back by hand, in the order the screens
 * finish.
 */
package cneb.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import cneb.app.activity.CompleteRegisterActivity;
import cneb.app.activity.FindPwdActivity;
import cneb.app.activity.LoginActivity;
import cneb.app.activity.PreRegisterActivity;
import cneb.app.activity.SelfInfoActivity;
import cneb.app.activity.TabUsrActivity;
import cneb.app.activity.UpdatePwdActivity;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;
import cneb.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the personal tab: register, log in and out, find a lost password, change the password. */
public class AccountTest extends AppTest {

	/**
	 * A phone with no user in the server's data, so registering it succeeds.
	 */
	private static final String NEW_PHONE = "13912345678";

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The message of the CommonDialog shown last (BaseActivity.showToastDlg). */
	private String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when no dialog has been shown or the dialog has no message view, so callers
		// call equals on the literal.
		TextView msg = d == null ? null : (TextView) d.findViewById(R.id.common_dialog_msg);
		return msg == null ? null : msg.getText().toString();
	}

	/** Hands the finished screen's result back to the one that started it for a result. */
	private void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// The finished screen's own intent stands for the request, and its result code and data
		// are read from its shadow.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// idle lets the caller's onActivityResult work run before the test reads its views.
		idle();
	}

	private LoginActivity openLogin() {
		TabUsrActivity tab = start(TabUsrActivity.class);
		// The tab shows this label only while no one is logged in.
		assertEquals("登录 / 注册", text(tab, R.id.tvUsrName));
		click(tab, R.id.llUsrInfo);
		return follow(tab, LoginActivity.class);
	}

	/** Logs in on the login screen as the user would, and waits for it to close. */
	private void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.etLoginPhone, phone);
		type(login, R.id.etLoginPwd, password);
		click(login, R.id.btnLogin);
		// Login goes to the server off the main thread, so the test polls until the screen closes.
		waitFor(login::isFinishing);
		assertEquals("登录成功", toast());
	}

	@Test
	public void registersWithTheServersCodeAndComesBackToLoginWithThePhone() {
		LoginActivity login = openLogin();
		click(login, R.id.tvToRegister);
		final PreRegisterActivity pre = follow(login, PreRegisterActivity.class);
		type(pre, R.id.etPrePhone, NEW_PHONE);
		click(pre, R.id.btnPreGetSmsCode);
		// The code is read from the server, as a user would read it from the SMS.
		waitFor(() -> ReplacementServer.smsCode(NEW_PHONE) != null);
		type(pre, R.id.etPreSmsCode, ReplacementServer.smsCode(NEW_PHONE));
		click(pre, R.id.btnPreNext);
		// Checking the code is a server request, so the next screen starts only after the server
		// answers.
		waitFor(() -> shadowOf(pre).peekNextStartedActivity() != null);
		CompleteRegisterActivity complete = follow(pre, CompleteRegisterActivity.class);
		assertEquals(NEW_PHONE, text(complete, R.id.tvRegisterPhone));
		assertFalse("the verifying screen waits for the registration", pre.isFinishing());

		type(complete, R.id.etRegisterPwd, "abcd1234");
		type(complete, R.id.etRegisterAgainPwd, "abcd1234");
		click(complete, R.id.btnRegisterFinish);
		waitFor(complete::isFinishing);
		// Index 0 holds the user from the server's data, so the new user is the second.
		Map<String, String> user = ReplacementServer.users().get(1);
		assertEquals(NEW_PHONE, user.get("mobile"));
		assertEquals("abcd1234", user.get("password"));

		// Results go back innermost first. The verifying screen finishes when it gets the
		// registration's result, and its own result then carries the phone to the login screen.
		returnResult(pre, complete);
		returnResult(login, pre);
		assertEquals(NEW_PHONE, text(login, R.id.etLoginPhone));
		logIn(login, NEW_PHONE, "abcd1234");
		assertEquals(user.get("userId"), SharePersistent.getInstance().getString(app, "LOGIN_USER_ID", ""));
		// A newly started tab reads the stored login, and its name field shows the new user's
		// phone.
		assertEquals(NEW_PHONE, text(start(TabUsrActivity.class), R.id.tvUsrName));
	}

	@Test
	public void registrationRefusesAWrongCodeAndARegisteredPhone() {
		PreRegisterActivity pre = start(PreRegisterActivity.class);
		type(pre, R.id.etPrePhone, NEW_PHONE);
		click(pre, R.id.btnPreGetSmsCode);
		waitFor(() -> ReplacementServer.smsCode(NEW_PHONE) != null);
		// the phone edited while the 60 seconds run: no new code until they are over
		type(pre, R.id.etPrePhone, NEW_PHONE);
		assertFalse(pre.findViewById(R.id.btnPreGetSmsCode).isEnabled());
		// Moving the main looper's clock forward 60 seconds runs the whole countdown at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(pre.findViewById(R.id.btnPreGetSmsCode).isEnabled());
		assertEquals("重新获取", text(pre, R.id.btnPreGetSmsCode));
		// Picks a code that differs from the real one, whatever the server sent.
		String wrong = ReplacementServer.smsCode(NEW_PHONE).equals("111111") ? "222222" : "111111";
		type(pre, R.id.etPreSmsCode, wrong);
		click(pre, R.id.btnPreNext);
		waitFor(() -> "验证码错误".equals(dialogMessage()));
		// No screen was started, so the flow stays on the verifying step.
		assertNull(shadowOf(pre).getNextStartedActivity());

		PreRegisterActivity again = start(PreRegisterActivity.class);
		// USER_PHONE belongs to the server's user, so even after a valid code the server refuses
		// to register it.
		type(again, R.id.etPrePhone, USER_PHONE);
		click(again, R.id.btnPreGetSmsCode);
		waitFor(() -> ReplacementServer.smsCode(USER_PHONE) != null);
		type(again, R.id.etPreSmsCode, ReplacementServer.smsCode(USER_PHONE));
		click(again, R.id.btnPreNext);
		waitFor(() -> "该手机号已注册".equals(dialogMessage()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void logsInWithTheRightPasswordShowsTheUserAndLogsOut() {
		LoginActivity login = openLogin();
		click(login, R.id.btnLogin);
		assertEquals("请输入手机号", toast());
		type(login, R.id.etLoginPhone, USER_PHONE);
		click(login, R.id.btnLogin);
		assertEquals("请输入密码", toast());
		// Both empty-field checks run before any request, so the server saw no login.
		assertNull(ReplacementServer.lastRequest("appLogin"));

		type(login, R.id.etLoginPwd, "654321");
		click(login, R.id.btnLogin);
		// A wrong password leaves the screen open and no one logged in.
		waitFor(() -> "密码错误，请重新输入".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(Tools.isLogin(app));

		type(login, R.id.etLoginPwd, USER_PASSWORD);
		click(login, R.id.btnLogin);
		waitFor(login::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals(USER_ID, SharePersistent.getInstance().getString(app, "LOGIN_USER_ID", ""));

		TabUsrActivity tab = start(TabUsrActivity.class);
		assertEquals("应急小王", text(tab, R.id.tvUsrName));
		click(tab, R.id.llUsrInfo);
		SelfInfoActivity info = follow(tab, SelfInfoActivity.class);
		// The profile fills its fields from the personalInfo answer, so the test waits for that
		// request first.
		waitFor(() -> ReplacementServer.lastRequest("personalInfo") != null);
		assertEquals("应急小王", text(info, R.id.tvSlefName));
		assertEquals("男", text(info, R.id.tvUserGender));
		click(info, R.id.btnLogout);
		// The right button of the confirmation dialog confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
		idle();
		assertTrue(info.isFinishing());
		assertFalse(Tools.isLogin(app));
		// Logging out clears the stored login and the cached user info.
		assertNull(BaseApplication.USER_INFO);
		assertEquals("登录 / 注册", text(start(TabUsrActivity.class), R.id.tvUsrName));
	}

	@Test
	public void findsALostPasswordWithTheServersCodeAndTheNewOneLogsIn() {
		LoginActivity login = openLogin();
		click(login, R.id.tvFindPwd);
		final FindPwdActivity find = follow(login, FindPwdActivity.class);
		type(find, R.id.etPhone, USER_PHONE);
		click(find, R.id.btnGetVerifyCode);
		waitFor(() -> ReplacementServer.smsCode(USER_PHONE) != null);
		// Typing the same phone again during the countdown keeps the code button disabled.
		type(find, R.id.etPhone, USER_PHONE);
		assertFalse(find.findViewById(R.id.btnGetVerifyCode).isEnabled());
		String code = ReplacementServer.smsCode(USER_PHONE);
		type(find, R.id.etVerifyCode, code.equals("111111") ? "222222" : "111111");
		click(find, R.id.btnNext);
		waitFor(() -> "验证码错误".equals(dialogMessage()));
		// After a wrong code the new-password form stays hidden.
		assertEquals(View.GONE, find.findViewById(R.id.llModifyPwd).getVisibility());

		type(find, R.id.etVerifyCode, code);
		click(find, R.id.btnNext);
		waitFor(() -> find.findViewById(R.id.llModifyPwd).getVisibility() == View.VISIBLE);
		assertEquals("请重新填写密码", text(find, R.id.tvContentTitle));
		type(find, R.id.etNewPwd, "new12");
		type(find, R.id.etAgainNewPwd, "new12");
		click(find, R.id.btnFinish);
		// The length check runs on the device before any request, so there is no wait here.
		assertEquals("密码格式错误,请输入8-20位密码", dialogMessage());
		type(find, R.id.etNewPwd, "newpass88");
		type(find, R.id.etAgainNewPwd, "newpass88");
		click(find, R.id.btnFinish);
		waitFor(find::isFinishing);
		assertEquals("密码修改成功，请重新登录", toast());

		// The server now refuses the old password, and the new one logs in.
		type(login, R.id.etLoginPhone, USER_PHONE);
		type(login, R.id.etLoginPwd, USER_PASSWORD);
		click(login, R.id.btnLogin);
		waitFor(() -> "密码错误，请重新输入".equals(toast()));
		logIn(login, USER_PHONE, "newpass88");
	}

	@Test
	public void changesThePasswordFromTheProfileWithTheModifyRules() {
		// Stores the login directly, without going through the login screen.
		loggedIn();
		TabUsrActivity tab = start(TabUsrActivity.class);
		click(tab, R.id.llUsrInfo);
		SelfInfoActivity info = follow(tab, SelfInfoActivity.class);
		click(info, R.id.btnUpdatePwd);
		UpdatePwdActivity update = follow(info, UpdatePwdActivity.class);

		click(update, R.id.btnUpdatePwdFinish);
		assertEquals("请输入原密码", toast());
		type(update, R.id.etOldPwd, USER_PASSWORD);
		type(update, R.id.etNewPwd, "abc_12345");
		type(update, R.id.etAgainNewPwd, "abc_12345");
		click(update, R.id.btnUpdatePwdFinish);
		assertEquals("您输入的密码包含特殊字符,请重新输入", dialogMessage());
		// The refusal also empties the new-password field.
		assertEquals("", text(update, R.id.etNewPwd));
		type(update, R.id.etNewPwd, "abcd1234");
		type(update, R.id.etAgainNewPwd, "abcd4321");
		click(update, R.id.btnUpdatePwdFinish);
		assertEquals("两次填写的密码不一致,请重新填写", dialogMessage());
		// Every refusal so far was made on the device, so no update request reached the server.
		assertNull(ReplacementServer.lastRequest("UpdateUserInfoServlet"));

		// A wrong old password passes the checks on the device and is refused by the server.
		type(update, R.id.etOldPwd, "000000");
		type(update, R.id.etNewPwd, "abcd1234");
		type(update, R.id.etAgainNewPwd, "abcd1234");
		click(update, R.id.btnUpdatePwdFinish);
		waitFor(() -> "原密码不正确".equals(toast()));
		type(update, R.id.etOldPwd, USER_PASSWORD);
		click(update, R.id.btnUpdatePwdFinish);
		waitFor(update::isFinishing);
		assertEquals("修改成功", toast());
		// The server's user now has the new password.
		assertEquals("abcd1234", ReplacementServer.users().get(0).get("password"));
	}
}
