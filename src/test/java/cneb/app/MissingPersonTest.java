package cneb.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Missing persons: the notices in the 寻人 channel and their page, publishing a notice, my notices. */
public class MissingPersonTest extends AppTest {

	/** The rows a RecyclerView shows once its screen is laid out, those holding the given view. */
	private static List<View> rows(Activity screen, int recyclerId, int rowPart) {
		View decor = screen.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 4000);
		List<View> rows = new ArrayList<>();
		RecyclerView list = (RecyclerView) screen.findViewById(recyclerId);
		for (int i = 0; i < list.getChildCount(); i++) {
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
		pager.setCurrentItem(4, false);
		idle();
		return news;
	}

	private List<View> noticeRows(TabNewsActivity news) {
		List<View> out = new ArrayList<>();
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
		waitFor(() -> !noticeRows(news).isEmpty());
		View notice = noticeRows(news).get(0);
		assertEquals("孙志强", text(notice, R.id.itemLostChildName));
		assertEquals("身高1米60，穿蓝白校服，背黑色书包", text(notice, R.id.itemLostChildContent));
		notice.findViewById(R.id.rltEmerDetail).performClick();
		EmergencyDetailActivity page = follow(news, EmergencyDetailActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wb_webWiew);
		assertEquals("http://uc.newsportal.example:8080/app/searchPerInfo.jsp?pid=105", shadowOf(web).getLastLoadedUrl());

		// a clue
		page.findViewById(R.id.detail_pinglun_btn).performClick();
		PopupWindow clue = shadowOf(app).getLatestPopupWindow();
		clue.getContentView().findViewById(R.id.window_pinglun_ok).performClick();
		assertEquals("请输入评论内容", toast());
		((EditText) clue.getContentView().findViewById(R.id.pinglun_content)).setText("今天下午在望京地铁站见过他");
		clue.getContentView().findViewById(R.id.window_pinglun_ok).performClick();
		waitFor(() -> "评论成功".equals(toast()));
		ReplacementServer.Req sent = ReplacementServer.lastRequest("/LiuYanServlet");
		assertEquals("105", sent.params.get("pageid"));
		assertEquals(USER_ID, sent.params.get("user_id"));
		assertEquals("今天下午在望京地铁站见过他", sent.params.get("content"));
		assertFalse(clue.isShowing());

		// favourite, on then off
		page.findViewById(R.id.detail_collect).performClick();
		assertEquals("收藏成功", toast());
		DetailEntity kept;
		try {
			kept = DbUtils.create(app).findById(DetailEntity.class, "105");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertEquals("孙志强", kept.getTitle());
		page.findViewById(R.id.detail_collect).performClick();
		assertEquals("已取消收藏", toast());

		// share
		page.findViewById(R.id.detail_share).performClick();
		OnekeyShare shared = OnekeyShare.getLastShown();
		assertEquals("寻人启事", shared.getTitle());
		assertEquals("http://uc.newsportal.example:8080/app/searchPerInfo.jsp?pid=105", shared.getUrl());
	}
}
