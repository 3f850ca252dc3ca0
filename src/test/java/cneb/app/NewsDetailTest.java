/*
 * Follows what the news tab opens, under Robolectric with ReplacementServer answering: article,
 * photo and audio pages that load a web page chosen by item type, with their comments; the comment
 * popup and the standalone comment screen; favourite, offline save and share on a page; the video
 * page with its player, comments and related videos; search paging, history and routing by type;
 * and a push notification opened through MyReceiver. open() starts the news tab once per test,
 * taps a row by its title and returns the intent it started, answering the mobile-network question
 * when that comes first. Pages are checked through the WebView's last loaded URL, toasts, the
 * local database and the last OnekeyShare shown.
 */
package cneb.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.HomeActivity;
import cneb.app.activity.PinglunDialogActivity;
import cneb.app.activity.SearchActivity;
import cneb.app.activity.TabKepuActivity;
import cneb.app.activity.TabNewsActivity;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.factory.AppObserverFactory;
import cneb.app.receiver.MyReceiver;
import cneb.app.widget.CustomToolBar;
import cneb.server.ReplacementServer;
import tcking.github.com.giraffeplayer.GiraffePlayer;

import static cneb.app.NewsTest.rows;
import static cneb.app.NewsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What opens from the news tab: article and video pages, search, and an opened push. */
public class NewsDetailTest extends AppTest {

	/**
	 * Base of the web pages the detail screens load; the item's type picks the page, such as
	 * artiInfo.html, photoInfo.html or audioInfo.html, with the item's data URL appended.
	 */
	private static final String PAGES = "http://uc.newsportal.example:8080/app/";
	/**
	 * Kept across open() calls within a test so every row is opened from the same news screen.
	 */
	private TabNewsActivity mNews;

	@Before
	public void forgetOldScreens() {
		// Clears the observer singleton's static instance so that observers attached by screens of
		// earlier tests are not notified in this one.
		ReflectionHelpers.setStaticField(AppObserverFactory.class, "instance", null);
		// On a mobile network, opening some items first asks about Wi-Fi; open() and the video
		// test answer it with NewsTest.confirmNoWifi.
		network("MOBILE");
	}

	/** Taps the row of this title in the news tab's channel and returns what it starts (after the Wi-Fi question, if asked). */
	private Intent open(String channel, String title) {
		if (mNews == null) {
			mNews = start(TabNewsActivity.class, new Intent(app, TabNewsActivity.class));
		}
		Fragment page = NewsTest.channel(mNews, channel);
		// Rows come from the server, so the test waits until the channel shows this title.
		waitFor(() -> rows(mNews, page.getView()).toString().contains(title));
		NewsTest.row(mNews, page.getView(), title).performClick();
		Intent next = shadowOf(mNews).getNextStartedActivity();
		// No intent yet means the Wi-Fi question was shown instead of the start; confirming it
		// lets the start go through.
		if (next == null) {
			NewsTest.confirmNoWifi();
			next = shadowOf(mNews).getNextStartedActivity();
		}
		return next;
	}

	private static String loaded(DetailActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.detail_content_layout)).getLastLoadedUrl();
	}

	/** The texts the page shows (laid out). */
	private static List<String> shown(android.app.Activity page) {
		// Laid out 4000 pixels tall so the comment rows below the web page are created and their
		// texts can be read.
		layout(page, 4000);
		return texts(page.getWindow().getDecorView());
	}

	private static int icon(android.app.Activity page, int id) {
		// Reads which drawable resource the ImageView was given, which tells the pressed favourite
		// icon from the plain one.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void articlePagesLoadTheirTypesPageWithItsComments() {
		Intent intent = open("突发", "四川九寨沟县发生4.9级地震 暂无人员伤亡报告");
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		DetailActivity article = start(DetailActivity.class, intent);
		// An "arti" item loads artiInfo.html with its article URL as dataurl.
		assertEquals(PAGES + "artiInfo.html?dataurl=http://www.cneb.gov.cn/ARTI1488330000101.shtml", loaded(article));
		waitFor(() -> shown(article).contains("希望灾区群众平安！"));
		// The comment request is keyed by the id taken from the article URL.
		assertEquals("ARTI1488330000101", ReplacementServer.lastRequest("GetLiuYansServlet").params.get("pageid"));
		assertTrue(shown(article).containsAll(Arrays.asList("突发", "应急小王", "2017-03-01 10:05:00")));
		// a link to another site opens in the browser; the site's own page opens in place and back returns from it
		WebView web = (WebView) article.findViewById(R.id.detail_content_layout);
		String first = loaded(article), next = PAGES + "artiInfo.html?dataurl=http://www.cneb.gov.cn/ARTI1488330000102.shtml";
		// A history entry lets goBack happen later, so the first back press can go back inside the
		// WebView.
		shadowOf(web).pushEntryToHistory(first);
		// Returning true means the WebView does not load the outside link itself; an ACTION_VIEW
		// intent hands it to a browser and the page stays on its first URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/quake.html"));
		Intent browser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/quake.html", browser.getDataString());
		assertEquals(first, loaded(article));
		// A URL under PAGES is loaded in the same WebView instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertEquals(next, loaded(article));
		shadowOf(web).pushEntryToHistory(next);
		// With history present the first back press goes back in the WebView and the screen stays;
		// the second one finishes it.
		article.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(article.isFinishing());
		article.onBackPressed();
		assertTrue(article.isFinishing());

		DetailActivity photo = start(DetailActivity.class, open("突发", "湖南怀化山体滑坡 12户群众紧急转移"));
		// A photo item uses photoInfo.html and, with no comments on the server, shows the
		// no-comment text.
		assertEquals(PAGES + "photoInfo.html?dataurl=http://www.cneb.gov.cn/ARTI1488330000103.shtml", loaded(photo));
		waitFor(() -> shown(photo).contains("暂时没有相关评论"));

		DetailActivity audio = start(DetailActivity.class, open("音频", "国家应急广播:冬季用电安全"));
		assertEquals(PAGES + "audioInfo.html?dataurl=http://www.cneb.gov.cn/AUDI1488330000502.shtml&pageId=PAGE1429505041487497",
				loaded(audio));
		assertTrue(shown(audio).contains("国家应急广播"));
		// Audio items also pass their pageId, and their page hides the download button.
		assertEquals(View.GONE, audio.findViewById(R.id.detail_download).getVisibility());
	}

	@Test
	public void aNewCommentReachesTheServerAndTheList() {
		loggedIn();
		Intent intent = open("突发", "京港澳高速河北段多车相撞 交通已恢复");
		DetailActivity article = start(DetailActivity.class, intent);
		// Waits for the empty comment list, so the post below is compared against a page that had
		// none.
		waitFor(() -> shown(article).contains("暂时没有相关评论"));
		article.findViewById(R.id.detail_pinglun_btn).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View window = popup.getContentView();
		window.findViewById(R.id.window_pinglun_ok).performClick();
		assertEquals("请输入评论内容", toast());
		// a draft closed with cancel is there again when the box reopens
		((EditText) window.findViewById(R.id.pinglun_content)).setText("愿伤员");
		window.findViewById(R.id.btnCancel).performClick();
		article.findViewById(R.id.detail_pinglun_btn).performClick();
		popup = shadowOf(app).getLatestPopupWindow();
		window = popup.getContentView();
		assertEquals("愿伤员", ((EditText) window.findViewById(R.id.pinglun_content)).getText().toString());
		((EditText) window.findViewById(R.id.pinglun_content)).setText("愿伤员早日康复");
		window.findViewById(R.id.window_pinglun_ok).performClick();
		waitFor(() -> "评论成功".equals(toast()));
		assertFalse(popup.isShowing());
		// The server keeps comments in arrival order, so the last one is the one just posted.
		Map<String, String> comment = ReplacementServer.comments().get(ReplacementServer.comments().size() - 1);
		assertEquals("ARTI1488330000102", comment.get("pageid"));
		assertEquals(USER_ID, comment.get("userId"));
		assertEquals("愿伤员早日康复", comment.get("content"));

		// A fresh page for the same intent fetches comments again and now lists the new one
		// instead of the empty text.
		DetailActivity again = start(DetailActivity.class, intent);
		waitFor(() -> shown(again).contains("愿伤员早日康复"));
		assertTrue(shown(again).contains("应急小王"));
		assertFalse(shown(again).contains("暂时没有相关评论"));
	}

	@Test
	public void theCommentWindowPostsToItsArticleAndCancelPostsNothing() {
		loggedIn();
		DetailEntity article = new DetailEntity();
		article.setId("ARTI1488330000102");
		// PinglunDialogActivity takes the article it comments on from the DETAIL_ENTITY extra.
		Intent intent = new Intent(app, PinglunDialogActivity.class).putExtra("DETAIL_ENTITY", article);
		PinglunDialogActivity cancelled = start(PinglunDialogActivity.class, intent);
		((EditText) cancelled.findViewById(R.id.pinglun_content)).setText("愿伤员早日康复");
		click(cancelled, R.id.btnCancel);
		assertTrue(cancelled.isFinishing());
		// Without that extra, submitting gives the failure toast and no LiuYanServlet request is
		// made.
		PinglunDialogActivity none = start(PinglunDialogActivity.class);
		((EditText) none.findViewById(R.id.pinglun_content)).setText("愿伤员早日康复");
		click(none, R.id.window_pinglun_ok);
		assertEquals("评论失败，请稍后再试", toast());
		assertNull(ReplacementServer.lastRequest("LiuYanServlet"));

		PinglunDialogActivity posted = start(PinglunDialogActivity.class, intent);
		((EditText) posted.findViewById(R.id.pinglun_content)).setText("愿伤员早日康复");
		click(posted, R.id.window_pinglun_ok);
		// On success the window finishes itself, and the success toast is shown.
		waitFor(posted::isFinishing);
		assertEquals("评论成功", toast());
		Map<String, String> comment = ReplacementServer.comments().get(ReplacementServer.comments().size() - 1);
		assertEquals(Arrays.asList("ARTI1488330000102", "愿伤员早日康复"), Arrays.asList(comment.get("pageid"), comment.get("content")));
	}

	@Test
	public void favouriteComesAndGoesAndOfflineSaveAndShareUseThePage() throws Exception {
		loggedIn();
		DetailActivity article = start(DetailActivity.class, open("突发", "广东茂名一化工厂起火 消防全力扑救"));
		DbUtils db = DbUtils.create(app);
		View collect = article.findViewById(R.id.detail_collect);
		collect.performClick();
		assertEquals("收藏成功", toast());
		// A favourite is a DetailEntity row keyed by the article id; removing the favourite
		// deletes the row.
		DetailEntity favourite = db.findById(DetailEntity.class, "ARTI1488330000104");
		assertEquals("广东茂名一化工厂起火 消防全力扑救", favourite.getTitle());
		assertEquals(R.drawable.collection_image_pressed, icon(article, R.id.detail_collect));
		// A second screen for the same intent also shows the pressed icon while the favourite is
		// stored.
		assertEquals(R.drawable.collection_image_pressed, icon(start(DetailActivity.class, article.getIntent()), R.id.detail_collect));
		collect.performClick();
		assertEquals("已取消收藏", toast());
		assertNull(db.findById(DetailEntity.class, "ARTI1488330000104"));
		assertEquals(R.drawable.collection_image, icon(article, R.id.detail_collect));

		View download = article.findViewById(R.id.detail_download);
		// Before the page reports that it finished loading, a save only shows the in-progress
		// toast and stores no DownloadEntity.
		download.performClick();
		assertEquals("正在下载…", toast());
		assertNull(db.findById(DownloadEntity.class, "ARTI1488330000104"));
		// the page has loaded (the WebView's part: Robolectric's WebView fetches nothing)
		WebView web = (WebView) article.findViewById(R.id.detail_content_layout);
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(article));
		// After onPageFinished the save stores a DownloadEntity, and a second save is refused with
		// its own toast.
		download.performClick();
		assertEquals("下载成功", toast());
		assertEquals("广东茂名一化工厂起火 消防全力扑救", db.findById(DownloadEntity.class, "ARTI1488330000104").getTitle());
		download.performClick();
		assertEquals("已经下载过了", toast());

		article.findViewById(R.id.detail_share).performClick();
		OnekeyShare share = OnekeyShare.getLastShown();
		assertEquals("广东茂名一化工厂起火 消防全力扑救", share.getTitle());
		// The shared link is the loaded page URL with &isShare=1 appended; text and image come
		// from the article's data.
		assertEquals(loaded(article) + "&isShare=1", share.getUrl());
		assertEquals("火情发生后，消防部门调集多支救援力量赶赴现场，暂无人员伤亡。", share.getText());
		assertEquals("http://www.cneb.gov.cn/img/ARTI1488330000104.jpg", share.getImageUrl());
	}

	@Test
	public void videoPagePlaysShowsCommentsAndOpensRelatedVideosInTurn() throws Exception {
		mNews = start(TabNewsActivity.class, new Intent(app, TabNewsActivity.class));
		Fragment channel = NewsTest.channel(mNews, "视频");
		TextView head = (TextView) channel.getView().findViewById(R.id.ivHeadVideoTitle);
		waitFor(() -> "地震自救互救知识".equals(head.getText().toString()));
		channel.getView().findViewById(R.id.ivheadVideo).performClick();
		NewsTest.confirmNoWifi();
		Intent intent = shadowOf(mNews).getNextStartedActivity();
		assertEquals("VIDE1488330000401", intent.getStringExtra("DETAIL_ID"));
		// left before the answer arrives: nothing is made to play
		ActivityController<VideoDetailActivity> left = Robolectric.buildActivity(VideoDetailActivity.class, intent).create().start().resume();
		// The screen is left and destroyed while its request is still under way.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// Once OkHttp's dispatcher reports no running call the late answer has been handled, and
		// player must still be null.
		waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
		assertNull(ReflectionHelpers.getField(left.get(), "player"));

		VideoDetailActivity video = start(VideoDetailActivity.class, intent);
		TextView title = (TextView) video.findViewById(R.id.tv_video_title);
		waitFor(() -> "地震自救互救知识".equals(title.getText().toString()));
		// player is a private field, so it is read by reflection.
		GiraffePlayer player = ReflectionHelpers.getField(video, "player");
		assertEquals("http://uc.news-portal.example:8080/video/VIDE1488330000401.mp4", player.getUrl());
		assertTrue(player.isPlaying());
		assertTrue(shown(video).containsAll(Arrays.asList("很实用的自救知识。", "应急小王", "2017-02-28 13:20:00")));
		// The four related slots are filled in the server's order.
		int[] related = {R.id.tv_title_1, R.id.tv_title_2, R.id.tv_title_3, R.id.tv_title_4};
		String[] expected = {"火灾逃生演示", "溺水急救方法", "心肺复苏操作要领", "台风来临如何防范"};
		for (int i = 0; i < related.length; i++) {
			assertEquals(expected[i], ((TextView) video.findViewById(related[i])).getText().toString());
		}

		video.findViewById(R.id.detail_collect).performClick();
		assertEquals("收藏成功", toast());
		assertNotNull(DbUtils.create(app).findById(DetailEntity.class, "VIDE1488330000401"));
		video.findViewById(R.id.detail_collect).performClick();
		assertNull(DbUtils.create(app).findById(DetailEntity.class, "VIDE1488330000401"));
		video.findViewById(R.id.detail_share).performClick();
		assertEquals("地震自救互救知识", OnekeyShare.getLastShown().getTitle());
		assertEquals(player.getUrl(), OnekeyShare.getLastShown().getUrl());

		// Opening a related video asks about Wi-Fi, starts a new video screen for its id, finishes
		// this one and records the opened video in history.
		video.findViewById(R.id.item_video_1).performClick();
		NewsTest.confirmNoWifi();
		Intent next = shadowOf(video).getNextStartedActivity();
		assertEquals("VIDE1488330000402", next.getStringExtra("DETAIL_ID"));
		assertTrue(video.isFinishing());
		assertNotNull(DbUtils.create(app).findById(HistoryEntity.class, "VIDE1488330000402"));
		VideoDetailActivity second = start(VideoDetailActivity.class, next);
		TextView secondTitle = (TextView) second.findViewById(R.id.tv_video_title);
		waitFor(() -> "火灾逃生演示".equals(secondTitle.getText().toString()));
		assertEquals(View.VISIBLE, second.findViewById(R.id.tv_no_comment).getVisibility());
		// The second video's related list includes the first video.
		assertEquals("地震自救互救知识", ((TextView) second.findViewById(R.id.tv_title_1)).getText().toString());
	}

	@Test
	public void searchPagesItsResultsKeepsItsHistoryAndOpensEachType() {
		mNews = start(TabNewsActivity.class, new Intent(app, TabNewsActivity.class));
		((CustomToolBar) mNews.findViewById(R.id.titleView)).getLLRightBtn().performClick();
		SearchActivity search = follow(mNews, SearchActivity.class);
		View content = search.findViewById(R.id.rvSearch);
		EditText box = (EditText) search.findViewById(R.id.etSearch);
		// An empty keyword is refused with a toast.
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("搜索内容不能为空", toast());
		box.setText("地震");
		search.findViewById(R.id.btnSearch).performClick();
		// The first page has 10 rows and is fetched with start 0; scrolling to the end fetches
		// start 1 and adds 3 more, 13 in all.
		waitFor(() -> rows(search, content).size() == 10);
		assertEquals("地震", last("KWORD").params.get("QSTR"));
		assertEquals("0", last("KWORD").params.get("start"));
		NewsTest.scrollToEnd(search, content);
		waitFor(() -> rows(search, content).size() == 13);
		assertEquals("1", last("KWORD").params.get("start"));
		// Row 11 belongs to the second page; startsWith checks that its text begins with that
		// title.
		NewsTest.startsWith("云南大理发生4.3级地震 交通通信正常|", rows(search, content).get(11));

		NewsTest.row(search, content, "四川九寨沟县发生4.9级地震 暂无人员伤亡报告").performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// Audio results open DetailActivity with type "audi", while video results open
		// VideoDetailActivity.
		NewsTest.row(search, content, "应急广播：地震避险常识").performClick();
		Intent audio = shadowOf(search).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals("audi", ((DetailEntity) audio.getSerializableExtra("DETAIL_ENTITY")).getType());
		NewsTest.row(search, content, "地震自救互救知识").performClick();
		Intent video = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		// one row's view bound to the audio item, the video, an article, then the audio again, as the list scrolls
		XRecyclerView rv = NewsTest.list(content);
		int[] at = new int[3];
		String[] titles = {"应急广播：地震避险常识", "地震自救互救知识", "四川九寨沟县发生4.9级地震 暂无人员伤亡报告"};
		for (int i = 0; i < 3; i++) at[i] = rv.getChildViewHolder(NewsTest.row(search, content, titles[i])).getLayoutPosition();
		RecyclerView.Adapter all = rv.getAdapter();
		// One holder rebound to the audio item, the video, an article and the audio again must
		// reset what each type shows: the brief stays visible, the play icon is hidden for the
		// article, and the danger level is blank on the audio item.
		RecyclerView.ViewHolder reused = all.onCreateViewHolder(rv, all.getItemViewType(at[0]));
		View brief = reused.itemView.findViewById(R.id.itemRcomTvContent);
		all.onBindViewHolder(reused, at[0]);
		all.onBindViewHolder(reused, at[1]);
		assertEquals(View.VISIBLE, brief.getVisibility());
		all.onBindViewHolder(reused, at[2]);
		assertEquals(View.VISIBLE, brief.getVisibility());
		assertEquals(View.GONE, reused.itemView.findViewById(R.id.ivPlayIcon).getVisibility());
		all.onBindViewHolder(reused, at[0]);
		assertEquals("", ((TextView) reused.itemView.findViewById(R.id.itemDangerLevel)).getText().toString());
		TextView title = (TextView) start(VideoDetailActivity.class, video).findViewById(R.id.tv_video_title);
		waitFor(() -> "地震自救互救知识".equals(title.getText().toString()));

		// A keyword holding & must reach the server unchanged as QSTR; with no results the empty
		// page shows and the list becomes INVISIBLE.
		box.setText("火山&海啸");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> search.findViewById(R.id.viewEmptyPage).getVisibility() == View.VISIBLE);
		assertEquals("火山&海啸", last("KWORD").params.get("QSTR"));
		assertEquals(View.INVISIBLE, content.getVisibility());

		// the next search page offers the keywords searched, newest first
		SearchActivity next = start(SearchActivity.class);
		// The history popup shows as the screen starts; its content is measured and laid out by
		// hand so the ListView creates its rows.
		PopupWindow history = shadowOf(app).getLatestPopupWindow();
		assertTrue(history.isShowing());
		ListView words = (ListView) history.getContentView().findViewById(R.id.searchHistoryListView);
		layout(next, 1920);
		history.getContentView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		history.getContentView().layout(0, 0, 1080, 1920);
		// Newest first: the second keyword searched sits above the first.
		assertEquals(Arrays.asList("火山&海啸", "地震"), Arrays.asList(texts(words.getChildAt(0)).get(0), texts(words.getChildAt(1)).get(0)));
		// Choosing a keyword fills the search box and closes the popup.
		words.performItemClick(words.getChildAt(1), 1, 1);
		assertEquals("地震", ((EditText) next.findViewById(R.id.etSearch)).getText().toString());
		assertFalse(history.isShowing());

		// the science tab opens the same search
		TabKepuActivity science = start(TabKepuActivity.class, new Intent(app, TabKepuActivity.class));
		((CustomToolBar) science.findViewById(R.id.titleView)).getRightBtn().performClick();
		follow(science, SearchActivity.class);
	}

	@Test
	public void anOpenedPushEndsInItsArticleWhateverItsLink() {
		// Each pair is a pushed link and the article URL it must end in: a direct article URL,
		// then two short links the app resolves through the server.
		String[][] pushes = {
				{"http://www.cneb.gov.cn/ARTI1488330000102.shtml", "http://www.cneb.gov.cn/ARTI1488330000102.shtml"},
				{"http://dwz.cn/5Qm2Xa", "http://www.cneb.gov.cn/ARTI1488330000104.shtml"},
				{"http://t.cn/RiKz9Ab", "http://www.cneb.gov.cn/ARTI1488330000101.shtml"}};
		for (String[] push : pushes) {
			Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
			opened.putExtra(JPushInterface.EXTRA_ALERT, "突发事件提醒");
			opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"link\":\"" + push[0] + "\"}");
			// The receiver is called directly with an opened-notification intent; it starts
			// HomeActivity, which in turn starts the article.
			new MyReceiver().onReceive(app, opened);
			Intent home = shadowOf(app).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			HomeActivity homeActivity = start(HomeActivity.class, home);
			Intent[] article = new Intent[1];
			waitFor(() -> {
				// Home can start other screens too, so every started intent is drained and the
				// DetailActivity one kept.
				for (Intent i; (i = shadowOf(homeActivity).getNextStartedActivity()) != null; ) {
					if (i.getComponent().getClassName().equals(DetailActivity.class.getName())) article[0] = i;
				}
				return article[0] != null;
			});
			// The article's URL is the resolved one, and its title is the push's alert text.
			DetailEntity entity = (DetailEntity) article[0].getSerializableExtra("DETAIL_ENTITY");
			assertEquals(push[1], entity.getUrl());
			assertEquals("突发事件提醒", entity.getTitle());
			DetailActivity page = start(DetailActivity.class, article[0]);
			assertEquals(PAGES + "artiInfo.html?dataurl=" + push[1], loaded(page));
		}
		// a push without a link opens the home screen and no article
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"link\":\"\"}");
		new MyReceiver().onReceive(app, opened);
		HomeActivity home = start(HomeActivity.class, shadowOf(app).getNextStartedActivity());
		// With an empty link, no DetailActivity is among the intents home started.
		for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
			assertFalse(i.getComponent().getClassName().equals(DetailActivity.class.getName()));
		}
		// The two short links went to two different resolving endpoints, under the parameter names
		// tinyurl and url_short.
		assertEquals("http://dwz.cn/5Qm2Xa", ReplacementServer.lastRequest("query.php").params.get("tinyurl"));
		assertEquals("http://t.cn/RiKz9Ab", ReplacementServer.lastRequest("expand.json").params.get("url_short"));
	}
}
