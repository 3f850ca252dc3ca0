/*
 * Robolectric tests for the user tab's personal screens, run against ReplacementServer, whose
 * users, SOS reports, comments and images the tests seed and then read back. Small helpers open a
 * screen from a fresh TabUsrActivity and read a RecyclerView's laid-out rows in adapter order.
 * Other helpers scroll a list to its end and tap with a delay so the lists' double-click guard
 * lets the tap through. Each test seeds the server or the local database, drives the screen, then
 * checks both the views and the server's recorded requests and data. The tests share static state
 * (BaseApplication.USER_INFO, Config.isOpenDebugToastLog, the latest toast and dialog), so toasts
 * are reset right before the step whose toasts are counted.
 */
package cneb.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cneb.app.activity.ChangeUserinfoActivity;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.HelpActivity;
import cneb.app.activity.MessageActivity;
import cneb.app.activity.SelfCollectActivity;
import cneb.app.activity.SelfDownloadActivity;
import cneb.app.activity.SelfInfoActivity;
import cneb.app.activity.SelfTracksActivity;
import cneb.app.activity.SosMessageActivity;
import cneb.app.activity.TabUsrActivity;
import cneb.app.activity.VersionActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;
import cneb.server.ReplacementServer;

import com.lidroid.xutils.DbUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal area: the profile, its changes and the portrait, the saved items, my reports and comments, version and help. */
public class PersonalTest extends AppTest {

	/**
	 * Starts a new tab activity each time, clicks the given entry and hands the tab to follow with
	 * the expected screen class, so no state carries over from a tab used earlier in the test.
	 */
	private <T extends Activity> T openFromTab(int entry, Class<T> screen) {
		TabUsrActivity tab = start(TabUsrActivity.class);
		click(tab, entry);
		return follow(tab, screen);
	}

	/** The shown rows of a list (the adapters tag each row with its position), laid out as on the screen. */
	private List<View> rows(Activity a, int list) {
		// Lays the activity out first so the RecyclerView has attached children to count; before a
		// layout pass it has none.
		layout(a, 1920);
		RecyclerView rv = (RecyclerView) a.findViewById(list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			// The refresh header and load-more footer carry no Integer tag, so this filter keeps
			// item rows only.
			if (rv.getChildAt(i).getTag() instanceof Integer) {
				rows.add(rv.getChildAt(i));
			}
		}
		// Child order can differ from adapter order after scrolling and recycling, so rows are
		// sorted by their position tag; children tagged 3, 1, 2 come back as the rows for 1, 2, 3.
		Collections.sort(rows, (x, y) -> (Integer) x.getTag() - (Integer) y.getTag());
		return rows;
	}

	/** How many items a list holds, shown or scrolled away (XRecyclerView adds its refresh header and load-more footer). */
	private int listed(Activity a, int list) {
		// Subtracts the two extra adapter items; an adapter count of 12 means 10 listed items.
		return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount() - 2;
	}

	/** A swipe up to the list's end: it scrolls as far as it can and comes to rest (where XRecyclerView asks for more). */
	private void swipeToEnd(Activity a, RecyclerView list) {
		layout(a, 1920);
		// 100000 pixels is far more than any list here holds, so the scroll stops at the last row.
		list.scrollBy(0, 100000);
		// A programmatic scroll never passes through an idle scroll state, so the idle callback is
		// sent by hand; that is where the list checks whether its end is showing.
		list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
		idle();
	}

	/** A row tap; the lists ignore a tap within half a second of the last (Tools.isFastDoubleClick, on the wall clock). */
	private void tap(View v) throws InterruptedException {
		// 510 ms is just past the half-second window, so every call counts as a fresh tap even
		// when calls come back to back.
		Thread.sleep(510);
		v.performClick();
		idle();
	}

	private void confirmDialog() {
		// The right-hand button of the common dialog confirms; the dialog must be the latest one
		// shown, so call this right after the action that opens it.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
		idle();
	}

	// ---------------------------------------------------------------- profile

	private PopupWindow popup() {
		// The name and portrait screens show their choices in popup windows, and the application
		// shadow keeps the most recent one.
		return shadowOf(app).getLatestPopupWindow();
	}

	/** A small JPEG, as the gallery holds one. */
	private File photo() throws IOException {
		// Written under the app's cache directory so a file Uri to it can be handed back as a
		// gallery pick.
		File f = File.createTempFile("photo", ".jpg", app.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** The device's media provider, as far as a camera intent with a file output needs it (the file is scanned into a content Uri). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Only call gives a real answer: a bundle with one fixed content Uri under EXTRA_STREAM,
		 * whatever method is asked for.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as started so it can be registered and called.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Queries and inserts return null, and delete and update report zero rows, because the
			// tests need none of them.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private SelfInfoActivity openProfile() {
		loggedIn();
		SelfInfoActivity info = openFromTab(R.id.llUsrInfo, SelfInfoActivity.class);
		// USER_INFO is filled asynchronously once the profile comes back from the server; waiting
		// keeps the asserts from reading an unfilled screen.
		waitFor(() -> BaseApplication.USER_INFO != null);
		return info;
	}

	@Test
	public void profileShowsTheServersUserAndChangesNameAndGender() {
		// The name is seeded before opening, so the screen can only show it if it read the
		// server's user.
		ReplacementServer.users().get(0).put("name", "老王");
		SelfInfoActivity info = openProfile();
		assertEquals("老王", text(info, R.id.tvSlefName));
		assertEquals("老王", text(info, R.id.tvUserName));
		assertEquals("男", text(info, R.id.tvUserGender));

		click(info, R.id.btnUserName);
		PopupWindow nameWindow = popup();
		EditText name = (EditText) nameWindow.getContentView().findViewById(R.id.new_user_name_input);
		assertEquals("老王", name.getText().toString());
		// An empty name is rejected with a toast and leaves the name as it was.
		name.setText("");
		nameWindow.getContentView().findViewById(R.id.confirm_update_user_name).performClick();
		assertEquals("新昵称不能为空", toast());
		name.setText("应急小李");
		nameWindow.getContentView().findViewById(R.id.confirm_update_user_name).performClick();
		// The name update goes to the server asynchronously; the header field changes only once it
		// has answered.
		waitFor(() -> "应急小李".equals(text(info, R.id.tvSlefName)));
		assertEquals("修改成功", toast());
		assertEquals("应急小李", ReplacementServer.users().get(0).get("name"));

		click(info, R.id.btnUserGender);
		Dialog genders = ShadowDialog.getLatestDialog();
		// Picking the second radio option and confirming stores gender "2" on the server, which
		// the screen shows with the other gender label.
		genders.findViewById(R.id.checkbox_dialog_radio02).performClick();
		genders.findViewById(R.id.checkbox_dialog_right).performClick();
		waitFor(() -> "女".equals(text(info, R.id.tvUserGender)));
		assertEquals("2", ReplacementServer.users().get(0).get("gender"));

		// Clearing the cached user forces the new profile screen to fetch again, so its fields
		// prove the server kept both changes.
		BaseApplication.USER_INFO = null;
		SelfInfoActivity reloaded = start(SelfInfoActivity.class);
		waitFor(() -> BaseApplication.USER_INFO != null);
		assertEquals("应急小李", text(reloaded, R.id.tvSlefName));
		assertEquals("女", text(reloaded, R.id.tvUserGender));
		// The tab header reads the same user, so it shows the new name too.
		assertEquals("应急小李", text(start(TabUsrActivity.class), R.id.tvUsrName));
	}

	@Test
	public void newPortraitFromTheCameraIsCroppedAndUploadedAndTheAlbumGoesToTheCropToo() throws IOException {
		SelfInfoActivity info = openProfile();
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addCategory(Intent.CATEGORY_DEFAULT);
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "com.android.camera";
		cameraApp.activityInfo.name = "com.android.camera.Camera";
		// Registering a camera activity gives the capture intent something to resolve to.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(camera, cameraApp);
		// The public pictures directory is created so a photo file can be made under it.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		// The scanner is registered under the MediaStore authority, so calls the app makes to the
		// media provider get its fixed answer.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

		click(info, R.id.ivSlefHead);
		popup().getContentView().findViewById(R.id.take_photo).performClick();
		Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		assertNotNull(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries no data, so the app has to use the file it named in
		// EXTRA_OUTPUT; the next started activity is the crop on that file.
		shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(new File(crop.getData().getPath()).exists());

		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra, and the app uploads it as the new
		// portrait.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "修改头像成功".equals(toast()));
		// The upload path holds the user id, and the request carries exactly one file part.
		ReplacementServer.Req upload = ReplacementServer.lastRequest("/HEADPT/" + USER_ID + "/ANDROID");
		assertEquals(1, upload.files.size());
		String head = ReplacementServer.users().get(0).get("headPhotohead");
		assertTrue(ReplacementServer.images().containsKey(head.substring(head.indexOf('/', 7))));
		// The app's cached user picks up the new portrait only after a later refresh, hence the
		// wait.
		waitFor(() -> head.equals(BaseApplication.USER_INFO.getHeadPhotohead()));

		click(info, R.id.ivSlefHead);
		popup().getContentView().findViewById(R.id.from_album).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.fromFile(photo());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// A picked album photo also goes to the crop, with the picked Uri as its data.
		assertEquals(picked, shadowOf(info).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void changeUserinfoFromTheProfileUploadsThePortraitAndSavesTheFields() throws IOException {
		SelfInfoActivity info = openProfile();
		click(info, R.id.tvSlefName);
		ChangeUserinfoActivity change = follow(info, ChangeUserinfoActivity.class);
		// These are the seeded user's values from AppTest, read into the form when it opens.
		assertEquals("应急小王", text(change, R.id.text_nick_name));
		assertEquals(USER_PHONE, text(change, R.id.text_phone));
		assertEquals("wang@example.com", text(change, R.id.text_email));

		click(change, R.id.avatar);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1, the second choice, is the album: the asserts below expect a pick intent.
		shadowOf(choose).clickOnItem(1);
		idle();
		Intent pick = shadowOf(change).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		// The portrait is uploaded as soon as it is picked, before the form is confirmed.
		waitFor(() -> ReplacementServer.lastRequest("UploadPhotoServlet") != null && !ReplacementServer.images().isEmpty());
		assertEquals(1, ReplacementServer.lastRequest("UploadPhotoServlet").files.size());

		((EditText) change.findViewById(R.id.text_email)).setText("wang@example");
		click(change, R.id.btn_confirm_update);
		waitFor(() -> "邮箱格式不正确".equals(toast()));
		assertEquals("wang@example.com", ReplacementServer.users().get(0).get("email"));

		((EditText) change.findViewById(R.id.text_nick_name)).setText("王小应");
		((EditText) change.findViewById(R.id.text_email)).setText("xiaoying@example.com");
		click(change, R.id.btn_confirm_update);
		// The form finishes itself only after a successful save, so isFinishing marks the end of
		// the update.
		waitFor(change::isFinishing);
		assertEquals("修改成功", toast());
		Map<String, String> user = ReplacementServer.users().get(0);
		assertEquals("王小应", user.get("name"));
		assertEquals("xiaoying@example.com", user.get("email"));
		String head = user.get("headPhotohead");
		// The saved portrait URL points at the image uploaded when the photo was picked.
		assertTrue(ReplacementServer.images().containsKey(head.substring(head.indexOf('/', 7))));
		assertEquals(USER_ID, ReplacementServer.lastRequest("UpdateUserInfoServlet").params.get("user_id"));
	}

	// ---------------------------------------------------------------- favourites, tracks, downloads

	private static final String QUAKE = "ARTI1488330000101", CRASH = "ARTI1488330000102";
	/**
	 * The two news ids differ only in the last digit; their titles are what the list rows show.
	 */
	private static final String QUAKE_TITLE = "四川九寨沟县发生4.9级地震 暂无人员伤亡报告", CRASH_TITLE = "京港澳高速河北段多车相撞 交通已恢复";

	/** A news item as the lists hand it on. */
	private IndexEntity news(String id, String title) {
		// The URL is built from the id, so a test can tell which item a list opened from the URL
		// alone.
		IndexEntity e = new IndexEntity();
		e.setId(id);
		e.setTitle(title);
		e.setType("arti");
		e.setPageId("PAGE1409369001114938");
		e.setPublishdate("2017-03-01 09:12");
		e.setUrl("http://www.cneb.gov.cn/" + id + ".shtml");
		return e;
	}

	/** DetailActivity opened on a news item, with the Intent the lists build (MsgListFragment.goToDetail). */
	private DetailActivity detail(IndexEntity e) {
		// Copies the item into the DetailEntity extra, the form in which the detail page reads it.
		DetailEntity d = new DetailEntity();
		d.setId(e.getId());
		d.setTitle(e.getTitle());
		d.setType(e.getType());
		d.setPageId(e.getPageId());
		d.setPublishdate(e.getPublishdate());
		d.setUrl(e.getUrl());
		return start(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("DETAIL_URL", e.getUrl())
				.putExtra("DETAIL_ENTITY", d));
	}

	private List<String> titles(Activity a, int list) {
		List<String> out = new ArrayList<>();
		for (View row : rows(a, list)) {
			// Each row's title view; rows come in adapter order, so the list reads top to bottom.
			out.add(((TextView) row.findViewById(R.id.itemRcomTvContentTitle)).getText().toString());
		}
		return out;
	}

	@Test
	public void favouritesListWhatTheDetailPageSavedOpenOneAndDeleteTheTicked() throws Exception {
		// Each item is saved from its own detail page; only the second toast is checked.
		click(detail(news(QUAKE, QUAKE_TITLE)), R.id.detail_collect);
		click(detail(news(CRASH, CRASH_TITLE)), R.id.detail_collect);
		assertEquals("收藏成功", toast());
		SelfCollectActivity collect = openFromTab(R.id.tvUsrCollect, SelfCollectActivity.class);
		// The newest save comes first, so the second item heads the list.
		assertEquals(Arrays.asList(CRASH_TITLE, QUAKE_TITLE), titles(collect, R.id.rvCollects));

		tap(rows(collect, R.id.rvCollects).get(0));
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.cneb.gov.cn/" + CRASH + ".shtml", open.getStringExtra("DETAIL_URL"));

		// The right toolbar button enters edit mode; deleting with nothing ticked only shows a
		// toast.
		click(collect, R.id.toolbar_right_tv);
		click(collect, R.id.btnDel);
		assertEquals("请先选择要删除的内容", toast());
		// In edit mode a row tap ticks the row instead of opening it.
		tap(rows(collect, R.id.rvCollects).get(1));
		click(collect, R.id.btnDel);
		confirmDialog();
		assertEquals(Collections.singletonList(CRASH_TITLE), titles(collect, R.id.rvCollects));
		// The database keeps only the item that was not ticked.
		List<DetailEntity> stored = DbUtils.create(app).findAll(DetailEntity.class);
		assertEquals(1, stored.size());
		assertEquals(CRASH, stored.get(0).getId());
	}

	@Test
	public void tracksListWhatTheListsSavedOpenOneAndDeleteAll() throws Exception {
		// Tracks are written straight through PageTools, the way the news lists record a visit.
		PageTools.saveDetailType(app, news(QUAKE, QUAKE_TITLE), Consts.saveDetailType.TRACKS_TYPE);
		PageTools.saveDetailType(app, news(CRASH, CRASH_TITLE), Consts.saveDetailType.TRACKS_TYPE);
		SelfTracksActivity tracks = openFromTab(R.id.tvUsrTracks, SelfTracksActivity.class);
		assertEquals(Arrays.asList(CRASH_TITLE, QUAKE_TITLE), titles(tracks, R.id.rvCollects));

		tap(rows(tracks, R.id.rvCollects).get(1));
		Intent open = shadowOf(tracks).getNextStartedActivity();
		assertEquals(QUAKE, ((DetailEntity) open.getSerializableExtra("DETAIL_ENTITY")).getId());

		// Select-all outside edit mode only shows a toast asking for edit mode first.
		click(tracks, R.id.btnAllCheck);
		assertEquals("请点击编辑，进入编辑状态", toast());
		click(tracks, R.id.toolbar_right_tv);
		click(tracks, R.id.btnAllCheck);
		click(tracks, R.id.btnDel);
		confirmDialog();
		// With every track deleted, the empty page is shown and the history table is empty.
		assertEquals(View.VISIBLE, tracks.findViewById(R.id.llEmptyPage).getVisibility());
		assertTrue(DbUtils.create(app).findAll(HistoryEntity.class).isEmpty());
	}

	@Test
	public void downloadsListWhatTheDetailPageSavedOpenOneAndDeleteTheTicked() throws Exception {
		for (IndexEntity item : Arrays.asList(news(QUAKE, QUAKE_TITLE), news(CRASH, CRASH_TITLE))) {
			DetailActivity page = detail(item);
			WebView web = (WebView) page.findViewById(R.id.detail_content_layout);
			// Robolectric's WebView loads nothing, so the client's page-finished callback is
			// invoked by hand before the download tap.
			shadowOf(web).getWebViewClient().onPageFinished(web, item.getUrl());
			click(page, R.id.detail_download);
			assertEquals("下载成功", toast());
		}
		SelfDownloadActivity downloads = openFromTab(R.id.tvUsrDownload, SelfDownloadActivity.class);
		assertEquals(Arrays.asList(CRASH_TITLE, QUAKE_TITLE), titles(downloads, R.id.rvCollects));

		tap(rows(downloads, R.id.rvCollects).get(0));
		Intent open = shadowOf(downloads).getNextStartedActivity();
		assertEquals(CRASH, ((DetailEntity) open.getSerializableExtra("DETAIL_ENTITY")).getId());

		click(downloads, R.id.toolbar_right_tv);
		tap(rows(downloads, R.id.rvCollects).get(0));
		click(downloads, R.id.btnDel);
		confirmDialog();
		assertEquals(Collections.singletonList(QUAKE_TITLE), titles(downloads, R.id.rvCollects));
		// The database keeps the unticked older item only.
		List<DownloadEntity> stored = DbUtils.create(app).findAll(DownloadEntity.class);
		assertEquals(1, stored.size());
		assertEquals(QUAKE, stored.get(0).getId());
	}

	// ---------------------------------------------------------------- my SOS reports and my comments

	private void report(String id, String userId, String city, String time) {
		// The description and address are fixed; the id, owner, city and time are what the report
		// tests vary.
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", id);
		r.put("userId", userId);
		r.put("city", city);
		r.put("time", time);
		r.put("infoDesc", "被困电梯，请求救援");
		r.put("userAddress", city + "朝阳路1号");
		ReplacementServer.sosReports().add(r);
	}

	/**
	 * Sorted so the comparison does not depend on the order in which the server keeps its reports.
	 */
	private static List<String> ids(List<Map<String, String>> rows) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> r : rows) {
			out.add(r.get("id"));
		}
		Collections.sort(out);
		return out;
	}

	@Test
	public void mySosReportsListFromTheServerAndDeletedOnesAreGoneFromIt() throws Exception {
		// Logged out, the entry only shows a login toast and starts no activity.
		TabUsrActivity tab = start(TabUsrActivity.class);
		click(tab, R.id.tvUsrSosMessage);
		assertEquals("请先登录", toast());
		assertNull(shadowOf(tab).getNextStartedActivity());

		report("501", USER_ID, "北京市", "2017-03-01 08:00:00");
		report("502", USER_ID, "天津市", "2017-03-02 08:00:00");
		report("503", USER_ID, "上海市", "2017-03-03 08:00:00");
		// Report 504 belongs to another user, so only three rows are expected.
		report("504", "10002", "广州市", "2017-03-03 09:00:00");
		loggedIn();
		SosMessageActivity sos = openFromTab(R.id.tvUsrSosMessage, SosMessageActivity.class);
		waitFor(() -> rows(sos, R.id.rv_sos_list).size() == 3);
		// Rows run newest first, so report 503 leads.
		assertEquals("上海市", ((TextView) rows(sos, R.id.rv_sos_list).get(0).findViewById(R.id.sos_city)).getText());

		click(sos, R.id.sos_msg_edit_btn);
		// Row 1 is report 502, the middle one by time.
		tap(rows(sos, R.id.rv_sos_list).get(1).findViewById(R.id.sos_check));
		click(sos, R.id.sos_msg_del);
		// Toasts are reset right before confirming, so the count below covers only the deletion's
		// toasts.
		ShadowToast.reset();
		confirmDialog();
		waitFor(() -> rows(sos, R.id.rv_sos_list).size() == 2);
		// pids holds only the ticked report's id.
		assertEquals("502", ReplacementServer.lastRequest("AppDelPublishByUserid").params.get("pids"));
		// The other user's report stays on the server.
		assertEquals(Arrays.asList("501", "503", "504"), ids(ReplacementServer.sosReports()));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("删除成功", toast());

		// Row 0 is now report 503.
		tap(rows(sos, R.id.rv_sos_list).get(0).findViewById(R.id.sos_check));
		click(sos, R.id.sos_msg_del);
		confirmDialog();
		waitFor(() -> rows(sos, R.id.rv_sos_list).size() == 1);
		assertEquals(Arrays.asList("501", "504"), ids(ReplacementServer.sosReports()));
		assertEquals("北京市", ((TextView) rows(sos, R.id.rv_sos_list).get(0).findViewById(R.id.sos_city)).getText());
	}

	@Test
	public void myMessagesShowOnlyTheChosenTabsList() {
		report("501", USER_ID, "北京市", "2017-03-01 08:00:00");
		// With no comments on the server only the reports tab has a row, so a non-empty right list
		// would have to come from the other tab.
		ReplacementServer.comments().clear();
		loggedIn();
		MessageActivity messages = start(MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// right, left and right again before the left tab's list has come back: the right tab shows none of it
		ShadowToast.reset();
		for (int tab : new int[]{R.id.message_right_tag, R.id.message_left_tag, R.id.message_right_tag}) {
			messages.findViewById(tab).performClick();
		}
		// The test waits for two toasts so that the late answers of the tab switches have arrived;
		// the left tab's answer must not fill the right tab's list, which stays empty.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void myCommentsListLoadMoreOpenAndDeleteTheTickedOnlyAfterTheServerAnswers() throws Exception {
		// Kept as a Runnable because the server is reset mid-test and has to be seeded again.
		Runnable comments = () -> {
			for (int i = 1; i <= 12; i++) {
				Map<String, String> c = new LinkedHashMap<>();
				c.put("id", "c" + i);
				// the first two on a warning (no picture) and on an audio item
				c.put("pageid", i == 1 ? "ARTI1488330000301" : i == 2 ? "AUDI1488330000501" : QUAKE);
				c.put("userId", USER_ID);
				c.put("content", "评论" + i);
				// Minutes 11 to 22 make each later comment newer, so comment 12 is listed first.
				c.put("creatime", "2017-03-02 10:" + (10 + i) + ":00");
				ReplacementServer.comments().add(c);
			}
		};
		comments.run();
		loggedIn();
		SosMessageActivity sos = openFromTab(R.id.tvUsrSosMessage, SosMessageActivity.class);
		((ViewPager) sos.findViewById(R.id.sos_msg_ViewPager)).setCurrentItem(1);
		// The first page holds ten comments.
		waitFor(() -> listed(sos, R.id.rv_msg_list) == 10);
		assertEquals("评论12", ((TextView) rows(sos, R.id.rv_msg_list).get(0).findViewById(R.id.itemRcomTvContent)).getText());

		RecyclerView list = (RecyclerView) sos.findViewById(R.id.rv_msg_list);
		// a failed next page keeps the shown rows, and is asked for again
		ReplacementServer.fail("AppWordsByNew");
		swipeToEnd(sos, list);
		// The load-more request shows a loading dialog; its closing marks the answer.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// start is 1 for the next page, and it stays 1 when asked again after the failure, so the
		// failed page was not counted as loaded.
		assertEquals("1", ReplacementServer.lastRequest("AppWordsByNew").params.get("start"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(10, listed(sos, R.id.rv_msg_list));
		// reset clears the server's failure and its data, so the comments are seeded again.
		ReplacementServer.reset();
		comments.run();
		swipeToEnd(sos, list);
		// After the retry the list grows from 10 to 14 and start is still 1.
		waitFor(() -> listed(sos, R.id.rv_msg_list) == 14);
		assertEquals("1", ReplacementServer.lastRequest("AppWordsByNew").params.get("start"));
		// the second page is the last (14 comments): no page past it is asked for
		swipeToEnd(sos, list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", ReplacementServer.lastRequest("AppWordsByNew").params.get("start"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(14, listed(sos, R.id.rv_msg_list));
		// one row's view bound to 评论2 (audio), 评论1 (warning), 评论12 (article), then 评论2 again, as the list scrolls
		RecyclerView.Adapter all = list.getAdapter();
		// One holder created for item 11's view type and bound in turn to different kinds of item,
		// so each bind has to undo what the previous kind set.
		RecyclerView.ViewHolder reused = all.onCreateViewHolder(list, all.getItemViewType(11));
		View picture = reused.itemView.findViewById(R.id.llSmallImg), brief = reused.itemView.findViewById(R.id.itemRcomTvContent);
		all.onBindViewHolder(reused, 11);
		all.onBindViewHolder(reused, 12);
		assertEquals(View.VISIBLE, brief.getVisibility());
		// After an audio and then a warning bind, the article keeps its brief but has no small
		// picture.
		assertEquals(View.GONE, picture.getVisibility());
		all.onBindViewHolder(reused, 1);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.VISIBLE, brief.getVisibility());
		// Rebinding to the newest article shows the picture again and hides the play icon an audio
		// bind may show.
		assertEquals(View.GONE, reused.itemView.findViewById(R.id.ivPlayIcon).getVisibility());
		all.onBindViewHolder(reused, 11);
		// Binding back to the audio item leaves the danger-level label empty.
		assertEquals("", ((TextView) reused.itemView.findViewById(R.id.itemDangerLevel)).getText().toString());

		// Scrolling back to the top makes row 0 the newest comment, which is on the first news
		// item.
		list.scrollToPosition(0);
		tap(rows(sos, R.id.rv_msg_list).get(0));
		Intent open = shadowOf(sos).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.cneb.gov.cn/" + QUAKE + ".shtml", open.getStringExtra("DETAIL_URL"));

		click(sos, R.id.sos_msg_edit_btn);
		// Ticks the two newest comments, c12 and c11.
		tap(rows(sos, R.id.rv_msg_list).get(0).findViewById(R.id.cbCheck));
		tap(rows(sos, R.id.rv_msg_list).get(1).findViewById(R.id.cbCheck));
		assertTrue(sos.findViewById(R.id.sos_msg_del).isEnabled());
		click(sos, R.id.sos_msg_del);
		ShadowToast.reset();
		// Confirmed without idling, so the next two asserts see the list before the server
		// answers: still 14 rows and no toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
		assertEquals(14, listed(sos, R.id.rv_msg_list));
		assertEquals(0, ShadowToast.shownToastCount());
		waitFor(() -> listed(sos, R.id.rv_msg_list) == 12);
		// The ticked ids are joined with commas in list order.
		assertEquals("c12,c11", ReplacementServer.lastRequest("AppDelWordsByNew").params.get("pids"));
		assertEquals(12, ReplacementServer.comments().size());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("删除成功", toast());
		// a further deletion sends only the newly ticked
		tap(rows(sos, R.id.rv_msg_list).get(0).findViewById(R.id.cbCheck));
		click(sos, R.id.sos_msg_del);
		confirmDialog();
		waitFor(() -> listed(sos, R.id.rv_msg_list) == 11);
		// Only the newly ticked comment is sent; the earlier ticks are not sent again.
		assertEquals("c10", ReplacementServer.lastRequest("AppDelWordsByNew").params.get("pids"));
	}

	// ---------------------------------------------------------------- version and help

	@Test
	public void versionShowsTheVersionAndTenTapsSwitchTheDebugLogAndHelpShowsTheHelp() {
		VersionActivity version = openFromTab(R.id.tvUsrVersion, VersionActivity.class);
		assertEquals("关于我们", text(version, R.id.base_top_title));
		// The debug button's label ends with the app's version.
		assertTrue(text(version, R.id.btnDebug).endsWith("版本 " + Tools.getVersion(app)));
		// The flag is global, so its old value is saved and restored in finally for the other
		// tests.
		boolean before = Config.isOpenDebugToastLog;
		try {
			Config.isOpenDebugToastLog = false;
			// Nine taps give no toast; the tenth switches the log on and says so.
			for (int i = 0; i < 9; i++) {
				click(version, R.id.btnDebug);
			}
			assertEquals(0, ShadowToast.shownToastCount());
			click(version, R.id.btnDebug);
			assertEquals("打开Toast 调试 log", toast());
			assertTrue(Config.isOpenDebugToastLog);
			// Ten more taps switch it off again.
			for (int i = 0; i < 10; i++) {
				click(version, R.id.btnDebug);
			}
			assertEquals("关闭Toast 调试 log", toast());
			assertFalse(Config.isOpenDebugToastLog);
		} finally {
			Config.isOpenDebugToastLog = before;
		}

		HelpActivity help = openFromTab(R.id.tvUsrHelp, HelpActivity.class);
		assertEquals("帮助", text(help, R.id.base_top_title));
		// The help text is checked by a phrase it contains, not in full.
		assertTrue(text(help, R.id.tvHelpContent).contains("一键求救"));
	}
}
