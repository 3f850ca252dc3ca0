/*
 * Drives the missing-person flow of the news tab under Robolectric, with ReplacementServer
 * answering: a notice row in the fifth channel opens its web page, where a clue, a favourite and a
 * share are checked; a logged-in user fills the publish form, picks and crops a photo and
 * publishes; and the user tab lists that user's notices, where rows are chosen and deleted.
 * Helpers collect a RecyclerView's rows after forcing a tall layout and read their texts.
 * Assertions compare toasts, started intents, local database rows and the parameters
 * ReplacementServer recorded.
 */
package cneb.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.activity.AddEmergencyInfoActivity;
import cneb.app.activity.EmergencyDetailActivity;
import cneb.app.activity.MyFindPeopleActivity;
import cneb.app.activity.TabNewsActivity;
import cneb.app.activity.TabUsrActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.utils.SharePersistent;
import cneb.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Missing persons: the notices in the 寻人 channel and their page, publishing a notice, my notices. */
public class MissingPersonTest extends AppTest {

	/** The rows a RecyclerView shows once its screen is laid out, those holding the given view. */
	private static List<View> rows(Activity screen, int recyclerId, int rowPart) {
		// A RecyclerView only creates child views for the height it is given, so the screen is
		// laid out 4000 pixels tall to get every row of a short list as a child.
		layout(screen, 4000);
		List<View> rows = new ArrayList<>();
		RecyclerView list = (RecyclerView) screen.findViewById(recyclerId);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Keeps only children that contain rowPart, which skips headers, footers and rows of
			// another kind.
			if (list.getChildAt(i).findViewById(rowPart) != null) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The 寻人 channel of the news tab. */
	private TabNewsActivity lostChannel() {
		TabNewsActivity news = start(TabNewsActivity.class);
		ViewPager pager = (ViewPager) news.findViewById(R.id.view_pager);
		// Page index 4 is the 寻人 channel; false switches without the scroll animation, so the page
		// is current at once.
		pager.setCurrentItem(4, false);
		idle();
		return news;
	}

	private List<View> noticeRows(TabNewsActivity news) {
		List<View> out = new ArrayList<>();
		// The channel's list can hold other kinds of item; only rows whose itemTable1 label is
		// "应急寻人" are notices.
		for (View row : rows(news, R.id.recyclerview, R.id.itemTable1)) {
			if (text(row, R.id.itemTable1).equals("应急寻人")) {
				out.add(row);
			}
		}
		return out;
	}

	@Test
	public void lostChannelShowsANoticeWhosePageTakesCluesFavouriteAndShare() {
		loggedIn();
		TabNewsActivity news = lostChannel();
		// Rows arrive only after the server answers, so the test waits for the first notice row
		// before reading it.
		waitFor(() -> !noticeRows(news).isEmpty());
		View notice = noticeRows(news).get(0);
		assertEquals("孙志强", text(notice, R.id.itemLostChildName));
		assertEquals("身高1米60，穿蓝白校服，背黑色书包", text(notice, R.id.itemLostChildContent));
		notice.findViewById(R.id.rltEmerDetail).performClick();
		EmergencyDetailActivity page = follow(news, EmergencyDetailActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wb_webWiew);
		// The notice page is a web page carrying the notice's pid, here 105, in its query string.
		assertEquals("http://uc.newsportal.example:8080/app/searchPerInfo.jsp?pid=105", shadowOf(web).getLastLoadedUrl());

		// a clue
		page.findViewById(R.id.detail_pinglun_btn).performClick();
		// The clue box is a PopupWindow rather than an activity, so it is fetched from the
		// application's shadow.
		PopupWindow clue = shadowOf(app).getLatestPopupWindow();
		clue.getContentView().findViewById(R.id.window_pinglun_ok).performClick();
		// Submitting an empty box is refused with a toast.
		assertEquals("请输入评论内容", toast());
		((EditText) clue.getContentView().findViewById(R.id.pinglun_content)).setText("今天下午在望京地铁站见过他");
		clue.getContentView().findViewById(R.id.window_pinglun_ok).performClick();
		waitFor(() -> "评论成功".equals(toast()));
		ReplacementServer.Req sent = ReplacementServer.lastRequest("/LiuYanServlet");
		// The clue is posted as a comment: pageid is the notice's pid and user_id the logged-in
		// user.
		assertEquals("105", sent.params.get("pageid"));
		assertEquals(USER_ID, sent.params.get("user_id"));
		assertEquals("今天下午在望京地铁站见过他", sent.params.get("content"));
		assertFalse(clue.isShowing());

		// favourite, on then off
		page.findViewById(R.id.detail_collect).performClick();
		assertEquals("收藏成功", toast());
		DetailEntity kept;
		// findById declares a checked exception that this test method does not, so any failure is
		// rethrown as an AssertionError.
		try {
			kept = DbUtils.create(app).findById(DetailEntity.class, "105");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertEquals("孙志强", kept.getTitle());
		// A second tap on the same button removes the favourite again.
		page.findViewById(R.id.detail_collect).performClick();
		assertEquals("已取消收藏", toast());

		// share
		page.findViewById(R.id.detail_share).performClick();
		OnekeyShare shared = OnekeyShare.getLastShown();
		assertEquals("寻人启事", shared.getTitle());
		assertEquals("http://uc.newsportal.example:8080/app/searchPerInfo.jsp?pid=105", shared.getUrl());
	}

	@Test
	public void noticeIsPublishedThenListedInMyNoticesAndDeleted() throws IOException {
		// Not logged in yet, so publishing is refused with a toast and no screen is started.
		TabNewsActivity news = lostChannel();
		news.findViewById(R.id.btnAddEnergency).performClick();
		assertEquals("请登录后再发布寻人启事", toast());
		assertNull(shadowOf(news).getNextStartedActivity());
		loggedIn();
		// After login the city list is fetched into preferences; the form depends on it, and the
		// origop sent below comes from it.
		waitFor(() -> !SharePersistent.getInstance().get(app, "sCITY_LIST_KEY").isEmpty());
		news.findViewById(R.id.btnAddEnergency).performClick();
		AddEmergencyInfoActivity add = follow(news, AddEmergencyInfoActivity.class);
		((EditText) add.findViewById(R.id.et_name)).setText("刘小红");
		add.findViewById(R.id.rb_woman).performClick();
		((EditText) add.findViewById(R.id.et_adress)).setText("北京市西城区西单");
		((EditText) add.findViewById(R.id.et_describe)).setText("身高1米20，穿红色外套");
		((EditText) add.findViewById(R.id.et_contacts_name)).setText("刘先生");
		((EditText) add.findViewById(R.id.et_contacts_phone)).setText("13900000003");
		// Publishing stays unclickable until a photo has been uploaded, as the check after the
		// upload shows.
		assertFalse(add.findViewById(R.id.bt_pulic).isClickable());

		// the photo: picked, cropped, uploaded
		add.findViewById(R.id.civ_Head).performClick();
		// The choice dialog's tv_location entry is the one that sends ACTION_PICK.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_location).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = SelfHelpToolsTest.picture(app.getExternalFilesDir(null) + "/DCIM/xiaohong.jpg");
		// Returning the picked file makes the screen start a crop whose EXTRA_OUTPUT names where
		// the result goes; a picture is written at that path before the crop result comes back
		// with no data.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(add).getNextStartedActivity();
		SelfHelpToolsTest.picture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> "上传头像成功".equals(toast()));
		// Exactly one image reached the server; its key is kept to match the headPhoto of the
		// published notice.
		assertEquals(1, ReplacementServer.images().size());
		String photo = ReplacementServer.images().keySet().iterator().next();
		assertTrue(add.findViewById(R.id.bt_pulic).isClickable());

		// published, after a phone number that isn't one
		((EditText) add.findViewById(R.id.et_contacts_phone)).setText("1390000");
		// A seven-digit number is refused with a toast and the field is cleared, so the full
		// number is typed again before the second tap.
		add.findViewById(R.id.bt_pulic).performClick();
		assertEquals("手机号不存在", toast());
		assertEquals("", ((EditText) add.findViewById(R.id.et_contacts_phone)).getText().toString());
		((EditText) add.findViewById(R.id.et_contacts_phone)).setText("13900000003");
		add.findViewById(R.id.bt_pulic).performClick();
		waitFor(() -> "发布成功，等待审核，您可以在我的寻人中查看".equals(toast()));
		assertTrue(add.isFinishing());
		Map<String, String> notice = ReplacementServer.notices().get(0);
		assertEquals("刘小红", notice.get("pName"));
		// The woman radio button is sent as pSex "2".
		assertEquals("2", notice.get("pSex"));
		assertEquals("北京市西城区西单", notice.get("lostAddress"));
		assertEquals("身高1米20，穿红色外套", notice.get("feature"));
		assertEquals("13900000003", notice.get("contactphone"));
		assertEquals("北京市", notice.get("origop"));
		assertTrue(notice.get("headPhoto").endsWith(photo));
		assertEquals(USER_ID, notice.get("userId"));

		// my notices: this one and two published earlier, the last without a photo
		for (String[] pidAndName : new String[][]{{"900", "刘大明", notice.get("headPhoto")}, {"901", "刘小明", ""}}) {
			Map<String, String> earlier = new LinkedHashMap<>(notice);
			earlier.put("pid", pidAndName[0]);
			earlier.put("pName", pidAndName[1]);
			earlier.put("headPhoto", pidAndName[2]);
			ReplacementServer.notices().add(0, earlier);
		}
		TabUsrActivity me = start(TabUsrActivity.class);
		me.findViewById(R.id.tvUsrFindPeople).performClick();
		MyFindPeopleActivity mine = follow(me, MyFindPeopleActivity.class);
		waitFor(() -> rows(mine, R.id.xrecyclerview, R.id.tvName).size() == 3);
		List<View> rows = rows(mine, R.id.xrecyclerview, R.id.tvName);
		assertEquals("刘小红", text(rows.get(0), R.id.tvName));
		// Gender is shown as "女性" followed by a space.
		assertEquals("女性 ", text(rows.get(0), R.id.tvGender));
		assertEquals("刘大明", text(rows.get(1), R.id.tvName));
		// a row's view that showed a photo, bound again to the notice without one, shows none of it
		RecyclerView list = (RecyclerView) mine.findViewById(R.id.xrecyclerview);
		RecyclerView.Adapter all = list.getAdapter();
		// A holder created apart from the list stands for a reused row view: bound first to
		// position 1, a notice with a photo, then to position 3, the notice added with an empty
		// headPhoto, it must fall back to the placeholder.
		RecyclerView.ViewHolder reused = all.onCreateViewHolder(list, all.getItemViewType(1));
		ImageView head = (ImageView) reused.itemView.findViewById(R.id.ivUsrHead);
		all.onBindViewHolder(reused, 1);
		// The photo loads asynchronously, so the wait is for any drawable other than
		// missing_upload_photo.
		waitFor(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.missing_upload_photo);
		all.onBindViewHolder(reused, 3);
		assertEquals(R.drawable.missing_upload_photo, shadowOf(head.getDrawable()).getCreatedFromResId());
		// a row opens the notice's page
		rows.get(0).findViewById(R.id.rltDetail).performClick();
		EmergencyDetailActivity page = follow(mine, EmergencyDetailActivity.class);
		assertEquals("http://uc.newsportal.example:8080/app/searchPerInfo.jsp?pid=" + notice.get("pid"),
				shadowOf((WebView) page.findViewById(R.id.wb_webWiew)).getLastLoadedUrl());

		// deleting needs the edit state and a choice
		mine.findViewById(R.id.btn_Del).performClick();
		assertEquals("请点击编辑，进入编辑状态", toast());
		// Deleting outside the edit state only gives a toast; tv_cancle is the button that enters
		// the edit state here, after which an empty choice gets its own toast.
		mine.findViewById(R.id.tv_cancle).performClick();
		mine.findViewById(R.id.btn_Del).performClick();
		assertEquals("没有选择要删除的内容", toast());
		// one chosen, then all, then none again
		rows(mine, R.id.xrecyclerview, R.id.tvName).get(0).findViewById(R.id.rltDetail).performClick();
		mine.findViewById(R.id.btnAllCheck).performClick();
		// After all-check has chosen every row, tapping rows 0, 2 and 1 unchooses each of them,
		// leaving none.
		for (int i : new int[]{0, 2, 1}) {
			rows(mine, R.id.xrecyclerview, R.id.tvName).get(i).findViewById(R.id.rltDetail).performClick();
		}
		// the first two chosen; the one left shows its own name
		for (View row : rows(mine, R.id.xrecyclerview, R.id.tvName).subList(0, 2)) {
			row.findViewById(R.id.rltDetail).performClick();
		}
		mine.findViewById(R.id.btn_Del).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		sure.findViewById(R.id.common_dialog_left).performClick();
		waitFor(() -> "删除2项".equals(toast()));
		// The chosen pids go in one request, comma-joined in row order: the new notice, then 900.
		assertEquals(notice.get("pid") + ",900", ReplacementServer.lastRequest("/AppSearchPersonDel").params.get("pid"));
		// Only 901 is left, both on the server and on the screen.
		assertEquals("901", ReplacementServer.notices().get(0).get("pid"));
		assertEquals(1, ReplacementServer.notices().size());
		rows = rows(mine, R.id.xrecyclerview, R.id.tvName);
		assertEquals(1, rows.size());
		assertEquals("刘小明", text(rows.get(0), R.id.tvName));
	}

	/**
	 * Without login the user tab refuses my notices with a toast and starts nothing.
	 */
	@Test
	public void myNoticesNeedLogin() {
		TabUsrActivity me = start(TabUsrActivity.class);
		me.findViewById(R.id.tvUsrFindPeople).performClick();
		assertEquals("请先登录", toast());
		assertNull(shadowOf(me).getNextStartedActivity());
	}
}
