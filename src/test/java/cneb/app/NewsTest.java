package cneb.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cneb.app.activity.DetailActivity;
import cneb.app.activity.FlashLightActivity;
import cneb.app.activity.HomeActivity;
import cneb.app.activity.NewsChannelActivity;
import cneb.app.activity.NightSosActivity;
import cneb.app.activity.SelfConcernActivity;
import cneb.app.activity.TabNewsActivity;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.db.NewsChannelCache;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.DBTools;
import cneb.app.utils.Tools;
import cneb.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab (TabNewsActivity, HomeActivity's first tab) against the replacement server: each channel's list,
 * the channels' management, and the channels followed on first use.
 */
public class NewsTest extends AppTest {

	private TabNewsActivity mNews;

	@Before
	public void forgetOldScreens() {
		// the observers of earlier tests' screens stay in the singleton otherwise
		ReflectionHelpers.setStaticField(AppObserverFactory.class, "instance", null);
		// A click in an earlier test may have set this within the wall-clock window that makes the
		// app ignore a tap, so the first tap here would be dropped.
		ReflectionHelpers.setStaticField(Tools.class, "sLastClickTime", 0L);
		// Each test starts online on a mobile network, so the video and audio rows ask the "not on
		// Wi-Fi" question. Tests that go offline call network(null) themselves.
		network("MOBILE");
	}

	/** Selects the channel's tab in TabNewsActivity (started as HomeActivity starts it) and returns its page. */
	private Fragment channel(String name) {
		if (mNews == null) {
			mNews = start(TabNewsActivity.class, new Intent(app, TabNewsActivity.class));
		}
		return channel(mNews, name);
	}

	private void layout(int height) {
		layout(mNews, height);
	}

	private List<String> rows(Fragment page) {
		return rows(mNews, page.getView());
	}

	private void scrollToEnd(Fragment page) {
		scrollToEnd(mNews, page.getView());
	}

	private View row(Fragment page, String text) {
		return row(mNews, page.getView(), text);
	}

	private void tapRow(Fragment page, String text) {
		row(page, text).performClick();
		layout(1920);
	}

	/** The list's foot says that nothing more comes. */
	private boolean saysNoMore(Fragment page) {
		// The foot row exists only once laid out, hence the tall layout; afterwards the window is
		// set back to screen size.
		layout(60000);
		boolean no = texts(list(page.getView())).contains("没有更多了");
		layout(1920);
		return no;
	}

	/** The list's foot says that it is loading the next page. */
	private boolean loading(Fragment page) {
		// No relayout here: after scrollToEnd the foot is already in the 1920 px window.
		return texts(list(page.getView())).contains("正在加载...");
	}

	/** The list's head says that it is refreshing. */
	private boolean refreshing(Fragment page) {
		// The head row, like the foot, exists only once laid out.
		layout(60000);
		boolean r = texts(list(page.getView())).contains("正在刷新...");
		layout(1920);
		return r;
	}

	/** Taps the tip shown in place of the page's list; the list loads again under the loading dialog, which closes. */
	private void reload(Fragment page, int tapped, int rows) {
		page.getView().findViewById(tapped).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog is checked again only after the rows arrive, so it must stay open until then.
		waitFor(() -> rows(page).size() == rows);
		assertNull(tip(page));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The tip shown in place of the page's list, or null when the list shows. */
	private static String tip(Fragment page) {
		View tip = page.getView().findViewById(R.id.llRootNoWifi);
		// The tip's text may span lines, e.g. "网络信号不给力\n点击重新加载".
		return tip.getVisibility() == View.VISIBLE ? ((TextView) tip.findViewById(R.id.tvWifiTips)).getText().toString() : null;
	}

	private static int badge(View row) {
		// The resource the badge background was created from, so colours compare as drawable ids.
		return shadowOf(row.findViewById(R.id.itemDangerLevel).getBackground()).getCreatedFromResId();
	}

	private int requests(String path, String key, String value) {
		int n = 0;
		for (ReplacementServer.Req r : ReplacementServer.requests()) {
			// With a null key every request to the path counts. With a key, value must not be
			// null, since value.equals is called on it.
			if (r.path.endsWith(path) && (key == null || value.equals(r.params.get(key)))) n++;
		}
		return n;
	}

	private Intent nextStarted() {
		// Robolectric hands each started intent out once: successive calls return successive
		// starts, and null when nothing was started since the last call.
		return shadowOf(mNews).getNextStartedActivity();
	}

	// the steps below are shared with NewsDetailTest

	/** Selects the channel's tab and returns its page. */
	static Fragment channel(TabNewsActivity news, String name) {
		TabLayout tabs = (TabLayout) news.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
				tabs.getTabAt(i).select();
				// Half a second lets the selected page be created and attached before the
				// fragments are searched.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				for (Fragment f : news.getSupportFragmentManager().getFragments()) {
					// The page is matched by its pageTitle argument, not by tab position;
					// fragments without arguments are passed over. If the tab is found but no page
					// matches, the search goes on through the later tabs and ends in the
					// AssertionError.
					if (f.getArguments() != null && name.equals(f.getArguments().getString("pageTitle"))) return f;
				}
			}
		}
		throw new AssertionError("no channel " + name);
	}

	/** The (first) list in the view. */
	static XRecyclerView list(View v) {
		// Depth-first, so the first list in child order wins. Returns null when there is none, and
		// the callers then fail on a null list.
		if (v instanceof XRecyclerView) return (XRecyclerView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				XRecyclerView found = list(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts of each row of the view's list (all rows laid out), its headers and indicator rows left out. */
	static List<String> rows(Activity host, View page) {
		// A RecyclerView has children only for rows it has laid out, so the host is made 60000 px
		// tall to lay out every row. It goes back to 1920 so later scrolls act on a screen-sized
		// window.
		layout(host, 60000);
		XRecyclerView rv = list(page);
		List<String> rows = new ArrayList<>();
		// A list that is not visible, as when the tip shows in its place, gives no rows.
		for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			// View types from 10000 up are the list's head, foot and indicator rows. A row's texts
			// are joined with "|", e.g. "title|突发|2017-03-01 09:12".
			if (rv.getChildViewHolder(row).getItemViewType() < 10000) rows.add(String.join("|", texts(row)));
		}
		layout(host, 1920);
		return rows;
	}

	/** The shown texts under the view. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		texts(v, out);
		return out;
	}

	private static void texts(View v, List<String> out) {
		// Hidden subtrees are skipped whole, and empty TextViews are left out.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The user scrolls the view's list to its end. */
	static void scrollToEnd(Activity host, View page) {
		layout(host, 1920);
		// 100000 px is past the end of any list here. The three seconds let the scroll finish and
		// the load-more it sets off start.
		list(page).smoothScrollBy(0, 100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The row of the view's list whose texts contain the given text (all rows laid out). */
	static View row(Activity host, View page, String text) {
		layout(host, 60000);
		XRecyclerView rv = list(page);
		for (int i = 0; i < rv.getChildCount(); i++) {
			if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	/** Confirms the "not on Wi-Fi" question asked before playing. */
	static void confirmNoWifi() {
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void startsWith(String start, String row) {
		assertTrue(row, row.startsWith(start));
	}

	static void endsWith(String end, String row) {
		assertTrue(row, row.endsWith(end));
	}

	@Test
	public void recommendedListPagesToItsEndAndOffersSelfHelp() {
		Fragment page = channel("推荐");
		waitFor(() -> rows(page).size() == 10);
		ReplacementServer.Req first = last("new");
		// The followed pages are sent comma-joined in one parameter.
		assertEquals("PAGE1409369001114938,PAGE1409368985486924,PAGE1409368873582889", first.params.get("pageId"));
		assertEquals("all", first.params.get("tag"));
		startsWith("四川九寨沟县发生4.9级地震 暂无人员伤亡报告|", rows(page).get(0));
		endsWith("|突发|2017-03-01 09:12", rows(page).get(0));

		scrollToEnd(page);
		waitFor(() -> rows(page).size() == 20);
		startsWith("北京五环路部分路段今晚施工封闭|", rows(page).get(12));
		scrollToEnd(page);
		waitFor(() -> rows(page).size() == 24);
		startsWith("广州市气象台发布雷雨大风红色预警|", rows(page).get(23));
		// one page past the end comes back empty; after it the list asks for nothing more
		scrollToEnd(page);
		waitFor(() -> "3".equals(last("new").params.get("start")));
		scrollToEnd(page);
		// Four requests: three pages of rows (10, 10 and 4) and the empty one past them. The last
		// scroll asks for nothing.
		assertEquals(4, requests("GetPageCollServlet", "TYPE", "new"));
		assertEquals(24, rows(page).size());

		GridView selfHelp = (GridView) page.getView().findViewById(R.id.gvSelfHelp);
		// Cell 7 starts nothing without a login and only asks for one; this test never calls
		// loggedIn().
		selfHelp.performItemClick(selfHelp.getChildAt(0), 0, 0);
		assertEquals(FlashLightActivity.class.getName(), nextStarted().getComponent().getClassName());
		selfHelp.performItemClick(selfHelp.getChildAt(6), 6, 6);
		assertEquals(NightSosActivity.class.getName(), nextStarted().getComponent().getClassName());
		selfHelp.performItemClick(selfHelp.getChildAt(7), 7, 7);
		assertNull(nextStarted());
		assertEquals("请先登录", toast());
	}

	@Test
	public void nationalAndLocalNewsShowTheirRowsAndOpenTheirItems() throws Exception {
		Fragment national = channel("突发");
		waitFor(() -> rows(national).size() == 10);
		scrollToEnd(national);
		waitFor(() -> rows(national).size() == 12);
		startsWith("北京朝阳区一居民楼燃气泄漏 居民安全疏散|", rows(national).get(11));
		scrollToEnd(national);
		// The third page, start 2, comes back empty, so the row count stays 12.
		waitFor(() -> "2".equals(last("tf").params.get("start")));
		assertEquals(12, rows(national).size());
		assertTrue(saysNoMore(national));
		// a pull from the top starts again from the first page
		list(national.getView()).refresh();
		waitFor(() -> rows(national).size() == 10);
		assertEquals("0", last("tf").params.get("start"));
		assertFalse(saysNoMore(national));

		// the photo item opens the article page; opening it is kept in the tracks
		tapRow(national, "湖南怀化山体滑坡 12户群众紧急转移");
		Intent article = nextStarted();
		assertEquals(DetailActivity.class.getName(), article.getComponent().getClassName());
		DetailEntity entity = (DetailEntity) article.getSerializableExtra("DETAIL_ENTITY");
		assertEquals("ARTI1488330000103", entity.getId());
		assertEquals("phoa", entity.getType());
		assertEquals("突发", article.getStringExtra("pageTitle"));
		// Opening an item stores a history row keyed by the item's id.
		assertNotNull(DbUtils.create(app).findById(HistoryEntity.class, "ARTI1488330000103"));

		Fragment local = channel("本地");
		waitFor(() -> rows(local).size() == 4);
		ReplacementServer.Req req = last("bd");
		assertEquals("POST", req.method);
		assertEquals("北京市", req.params.get("QSTR"));
		startsWith("视频：北京环卫工人连夜除雪保畅通|", rows(local).get(3));
		// a video opens the video page with its id, and the page loads it
		tapRow(local, "视频：北京环卫工人连夜除雪保畅通");
		Intent video = nextStarted();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		// Robolectric does not launch started activities, so the video page is started here from
		// the intent.
		VideoDetailActivity player = start(VideoDetailActivity.class, video);
		TextView title = (TextView) player.findViewById(R.id.tv_video_title);
		waitFor(() -> title.getText().toString().equals("视频：北京环卫工人连夜除雪保畅通"));
		assertEquals("VIDE1488330000206", ReplacementServer.lastRequest("AppVideoDatile").params.get("hideId"));
	}

	@Test
	public void warningsShowTheChosenCitiesWithColourBadges() throws Exception {
		Fragment page = channel("预警");
		waitFor(() -> rows(page).size() == 3);
		ReplacementServer.Req req = last("yj");
		assertEquals("10", req.params.get("rows"));
		assertEquals("北京市", req.params.get("QSTR"));
		startsWith("北京市气象台发布大风蓝色预警|", rows(page).get(0));
		assertEquals(R.drawable.news_type_blue, badge(row(page, "北京市气象台发布大风蓝色预警")));
		assertEquals(R.drawable.news_type_yellow, badge(row(page, "北京市气象台发布道路结冰黄色预警")));
		assertEquals(R.drawable.news_type_orange, badge(row(page, "北京市发布空气重污染橙色预警")));
		assertEquals("预警", ((TextView) row(page, "北京市发布空气重污染橙色预警").findViewById(R.id.itemDangerLevel)).getText());

		scrollToEnd(page);
		waitFor(() -> saysNoMore(page));
		assertEquals("1", last("yj").params.get("start"));
		assertEquals(3, rows(page).size());

		tapRow(page, "北京市气象台发布道路结冰黄色预警");
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("ARTI1488330000302", ((DetailEntity) detail.getSerializableExtra("DETAIL_ENTITY")).getId());
		assertEquals("预警", detail.getStringExtra("pageTitle"));
		assertNotNull(DbUtils.create(app).findById(HistoryEntity.class, "ARTI1488330000302"));
	}

	@Test
	public void videosFollowTheChosenTagAndOpenAfterTheWifiQuestion() {
		Fragment page = channel("视频");
		TextView headTitle = (TextView) page.getView().findViewById(R.id.ivHeadVideoTitle);
		waitFor(() -> rows(page).size() == 4);
		assertEquals("地震自救互救知识", headTitle.getText().toString());
		assertEquals("火灾逃生演示", rows(page).get(0));
		assertNull(last("yjsp").params.get("pageids"));
		scrollToEnd(page); // a load-more asks for the next page, which is empty
		waitFor(() -> "1".equals(last("yjsp").params.get("start")));

		ViewGroup tags = (ViewGroup) page.getView().findViewById(R.id.staticFlowLayout);
		assertEquals("儿童安全", texts(tags.getChildAt(1)).get(0));
		tags.getChildAt(1).performClick();
		waitFor(() -> rows(page).size() == 1);
		assertEquals("PAGE1481608282066845", last("yjsp").params.get("pageids"));
		assertEquals("0", last("yjsp").params.get("start"));
		assertEquals("地震自救互救知识", headTitle.getText().toString());
		assertEquals("台风来临如何防范", rows(page).get(0));
		// the next page keeps to the tag
		scrollToEnd(page);
		waitFor(() -> "1".equals(last("yjsp").params.get("start")));
		assertEquals("PAGE1481608282066845", last("yjsp").params.get("pageids"));

		tapRow(page, "台风来临如何防范");
		assertNull(nextStarted());
		confirmNoWifi();
		Intent video = nextStarted();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("VIDE1488330000405", video.getStringExtra("DETAIL_ID"));
		assertEquals("视频", video.getStringExtra("pageTitle"));
	}

	@Test
	public void audioFollowsTheChosenTagAndOpensAfterTheWifiQuestion() {
		Fragment page = channel("音频");
		waitFor(() -> rows(page).size() == 2);
		assertEquals("0", last("GSYP").params.get("start"));
		startsWith("国家应急广播:防汛抗旱提示|", rows(page).get(0));
		// the one page is the last: no page past it is asked for
		scrollToEnd(page);
		waitFor(() -> !loading(page));
		assertEquals("0", last("GSYP").params.get("start"));

		View tag = ((cneb.app.widget.TagContainerLayout) page.getView().findViewById(R.id.audioTFilterTags)).getTagViewList().get(1);
		assertEquals("应急知识", ((TextView) tag).getText().toString());
		tag.performClick();
		// the list is laid out again before the reply comes (as when a row's picture arrives): nothing old shows
		assertEquals(0, rows(page).size());
		waitFor(() -> rows(page).size() == 3);
		assertEquals("0", last("yp").params.get("start"));
		startsWith("应急广播:地震避险常识|", rows(page).get(0));

		tapRow(page, "应急广播:高温防暑提示");
		confirmNoWifi();
		Intent audio = nextStarted();
		assertEquals(DetailActivity.class.getName(), audio.getComponent().getClassName());
		DetailEntity entity = (DetailEntity) audio.getSerializableExtra("DETAIL_ENTITY");
		assertEquals("AUDI1488330000504", entity.getId());
		assertEquals("audi", entity.getType());
		assertEquals("PAGE1429505172664510", entity.getPageId());
	}

	@Test
	public void lostChildrenMergeTheRecentMissingPersonAndPageToTheEnd() throws InterruptedException {
		// Glide is a static: the photos earlier tests loaded would come from its caches, not the server
		ReflectionHelpers.setStaticField(Glide.class, "glide", null);
		// Glide's clearDiskCache must not run on the main thread. join() makes the cache empty
		// before the page loads.
		Thread clear = new Thread(() -> Glide.get(app).clearDiskCache());
		clear.start();
		clear.join();
		// rowBoundAgainBeforeAPhotoComes later lets this refused photo through.
		ReplacementServer.fail("child43.jpg");
		Fragment page = channel("寻人");
		// 11 rows: ten children (size 10) and the one missing person merged among them.
		waitFor(() -> rows(page).size() == 11);
		assertEquals("1", ReplacementServer.lastRequest("lists.php").params.get("page"));
		assertEquals("10", ReplacementServer.lastRequest("lists.php").params.get("size"));
		List<String> rows = rows(page);
		startsWith("王小明|", rows.get(0));
		endsWith("|公安部发布|寻找中", rows.get(0));
		// the missing person lost 1.5 hours ago goes between the children modified 1 and 2 hours ago
		startsWith("孙志强|身高1米60", rows.get(1));
		endsWith("|应急寻人", rows.get(1));
		// the missing person's photo is asked for at its own address
		waitFor(() -> ReplacementServer.lastRequest("xr105.jpg") != null);
		assertEquals("/upload/xr105.jpg", ReplacementServer.lastRequest("xr105.jpg").path);
		startsWith("李欣怡|", rows.get(2));
		startsWith("张浩然|", rows.get(3));
		startsWith("吴雨桐|", rows.get(10));
		// offline, a pull and a load-more only say so, and leave the list to page on once back online
		network(null);
		list(page.getView()).refresh();
		scrollToEnd(page);
		assertEquals("网络不可用，请检查网络设置", toast());
		network("MOBILE");

		scrollToEnd(page);
		// 13 rows: 11 and the two children of page 2.
		waitFor(() -> rows(page).size() == 13);
		assertEquals("2", ReplacementServer.lastRequest("lists.php").params.get("page"));
		startsWith("孙佳怡|", rows(page).get(12));
		// after the children, the missing persons still waiting
		scrollToEnd(page);
		// 17 rows: 13 and four missing persons.
		waitFor(() -> rows(page).size() == 17);
		startsWith("李桂兰|", rows(page).get(13));
		startsWith("赵秀英|", rows(page).get(16));
		assertEquals("1", last("xr").params.get("start"));
		scrollToEnd(page);
		waitFor(() -> "已经是最后一页了".equals(toast()));
		rowBoundAgainBeforeAPhotoComes(page);

		// the missing persons' request failing, a pull shows the first children afresh and the next page adds its own
		ReplacementServer.fail("GetPageCollServlet");
		list(page.getView()).refresh();
		waitFor(() -> rows(page).size() == 10);
		scrollToEnd(page);
		// 12 rows: ten children and two more, with no missing persons.
		waitFor(() -> rows(page).size() == 12);
		startsWith("孙佳怡|", rows(page).get(11));
		// one page of children: the missing persons follow them, the children stay
		ReplacementServer.reset();
		@SuppressWarnings("unchecked")
		List<Object> children = (List<Object>) ((java.util.Map<String, Object>) ReflectionHelpers.getStaticField(ReplacementServer.class, "data")).get("children");
		// Drops the 11th and 12th children, leaving exactly one page of ten. The rows below are
		// then 11 (ten children and one merged missing person) and 15 (and four missing persons).
		children.subList(10, 12).clear();
		list(page.getView()).refresh();
		waitFor(() -> rows(page).size() == 11);
		scrollToEnd(page);
		waitFor(() -> rows(page).size() == 15);
		startsWith("王小明|", rows(page).get(0));
		startsWith("李桂兰|", rows(page).get(11));
	}

	/**
	 * 王小明's row bound to 张浩然 (whose photo the server refused until now) and at once to 王小明 again, as a fast
	 * scroll binds a row's view: 张浩然's photo, when it comes, is not drawn on 王小明's row.
	 */
	private void rowBoundAgainBeforeAPhotoComes(Fragment page) {
		XRecyclerView rv = list(page.getView());
		// Positions are read while every row is laid out, before scrollToPosition shrinks the
		// window.
		int zhang = rv.getChildViewHolder(row(page, "张浩然")).getLayoutPosition();
		int wang = rv.getChildViewHolder(row(page, "王小明")).getLayoutPosition();
		rv.scrollToPosition(wang);
		idle(); // laid out as the window shows it, 王小明's row on it
		RecyclerView.ViewHolder reused = rv.findViewHolderForLayoutPosition(wang);
		View photo = reused.itemView.findViewById(R.id.ivLostChildPhoto);
		// 王小明's own photo must be drawn first, or the later comparison would hold trivially.
		waitFor(() -> photo.getBackground() != null);
		aWhile(); // the refused photo is given up
		// From here the photo refused so far is served.
		ReplacementServer.reset();
		// Binding straight through the adapter mimics a recycled view rebound twice before a load
		// completes.
		rv.getAdapter().onBindViewHolder(reused, zhang);
		rv.getAdapter().onBindViewHolder(reused, wang);
		Drawable shown = photo.getBackground();
		assertNotNull(shown);
		waitFor(() -> ReplacementServer.lastRequest("child43.jpg") != null);
		// Gives the now-served photo time to arrive and, wrongly placed, be drawn.
		aWhile();
		assertSame(shown, photo.getBackground());
	}

	/** Lets a second of background work pass. */
	private void aWhile() {
		// Wall clock, not Robolectric's clock: the photo loads run on real background threads.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void withoutNetworkEachChannelShowsTheTipUntilTheNetworkComesBack() {
		network(null);
		for (String name : new String[]{"本地", "预警", "视频", "音频", "寻人"}) {
			Fragment page = channel(name);
			assertEquals(name, "网络信号不给力", tip(page));
			assertEquals(name, View.GONE, list(page.getView()).getVisibility());
		}
		assertNull(last("bd"));
		assertNull(last("yj"));
		assertNull(last("yjsp"));
		assertNull(last("GSYP"));
		assertNull(ReplacementServer.lastRequest("lists.php"));
		Fragment local = channel("本地");
		list(local.getView()).refresh();
		assertEquals("网络不可用，请检查网络设置", toast());
		assertNull(last("bd"));

		network("MOBILE");
		// Tells the app that the network is back; changing the network state alone does not notify
		// it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> rows(local).size() == 4);
		assertNull(tip(local));
	}

	@Test
	public void emptyPagesKeepTheShownRowsOrSayThereIsNothing() {
		Fragment recommended = channel("推荐");
		waitFor(() -> rows(recommended).size() == 10);
		// With no items the pull's reply is empty; with lists.php failing the lost-children page
		// has nothing either.
		ReplacementServer.items().clear();
		ReplacementServer.fail("lists.php");
		list(recommended.getView()).refresh();
		// Two requests: the first load and the pull.
		waitFor(() -> requests("GetPageCollServlet", "TYPE", "new") == 2);
		// the pull comes to its end, so the list can be pulled again
		waitFor(() -> !refreshing(recommended));
		Fragment audio = channel("音频"), video = channel("视频"), warnings = channel("预警"), lost = channel("寻人");
		waitFor(() -> tip(audio) != null && tip(video) != null && tip(warnings) != null && tip(lost) != null);
		assertEquals("网络信号不给力\n点击重新加载", tip(audio));
		// the empty reply left the recommended rows as they were
		assertEquals(10, rows(recommended).size());

		// a tap on each tip loads the list again
		ReplacementServer.reset();
		reload(audio, R.id.llRootNoWifi, 2);
		reload(video, R.id.llRootNoWifi, 4);
		// The warnings page's tip is tapped at llMainNoWifi, not at llRootNoWifi as on the other
		// pages.
		reload(warnings, R.id.llMainNoWifi, 3);
		long now = SystemClock.uptimeMillis();
		// The lost-children tip reacts to a touch down, so a click would not reload it.
		lost.getView().findViewById(R.id.llRootNoWifi).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> rows(lost).size() == 11);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void firstUseFollowsTheChosenChannelsAndTheRecommendedListCarriesThem() {
		loggedIn();
		ReplacementServer.fail("child43.jpg");
		Intent intent = new Intent(app, SelfConcernActivity.class);
		// Marks the channel choice as first use; on confirming, HomeActivity starts.
		intent.putExtra("sIsFirstUseApp", true);
		SelfConcernActivity concern = start(SelfConcernActivity.class, intent);
		GridView grid = (GridView) concern.findViewById(R.id.gvChannel);
		layout(concern, 1920);
		assertEquals("寻人", texts(grid.getChildAt(2)).get(0));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		concern.findViewById(R.id.btnConcernOK).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(concern).getNextStartedActivity().getComponent().getClassName());
		// The followed channels reach the server asynchronously.
		waitFor(() -> ReplacementServer.focus().get(USER_ID) != null);
		List<String> followed = Arrays.asList(ReplacementServer.focus().get(USER_ID).split(","));
		// Four pages: the three the recommended list asked for before and the one chosen here.
		assertEquals(4, followed.size());
		assertTrue(followed.containsAll(Arrays.asList("PAGE1409369001114938", "PAGE1409368985486924",
				"PAGE1409368873582889", "PAGE1446173422783934")));

		// the news tab's recommended list now asks for those pages and puts the lost children of the last day in it
		Fragment page = channel("推荐");
		// 13 rows: ten news rows and three lost children placed among them.
		waitFor(() -> rows(page).size() == 13);
		assertTrue(last("new").params.get("pageId").contains("PAGE1446173422783934"));
		// The recommended list asks for up to 50 children.
		assertEquals("50", ReplacementServer.lastRequest("lists.php").params.get("size"));
		List<String> rows = rows(page);
		startsWith("王小明|身穿红色羽绒服", rows.get(3));
		endsWith("|寻找中", rows.get(3));
		startsWith("李欣怡|", rows.get(7));
		startsWith("张浩然|", rows.get(11));
		startsWith("四川九寨沟县发生4.9级地震", rows.get(0));
		tapRow(page, "王小明");
		Intent child = nextStarted();
		assertEquals("http://findchild.cneb.gov.cn/findChild/detail_h5.html?keyId=41", child.getStringExtra("DETAIL_URL"));
		rowBoundAgainBeforeAPhotoComes(page);
	}

	@Test
	public void channelsAddedRemovedAndMovedBecomeTheNewsTabs() {
		mNews = start(TabNewsActivity.class, new Intent(app, TabNewsActivity.class));
		mNews.findViewById(R.id.ivAddChannel).performClick();
		// The channel screen is started for a result; receiveResult below hands its result back,
		// since Robolectric does not.
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(mNews).getNextStartedActivityForResult();
		NewsChannelActivity channels = start(NewsChannelActivity.class, forResult.intent);
		GridView mine = (GridView) channels.findViewById(R.id.userGridView);
		GridView others = (GridView) channels.findViewById(R.id.otherGridView);
		// Edit mode lets a tap move a cell between the grids. The second press below leaves it
		// before closing.
		channels.findViewById(R.id.btnEdit).performClick();
		idle();
		tapCell(channels, others, "自然灾害");
		tapCell(channels, mine, "广播");
		// a long press on 社会安全 and a drag onto 本地's cell
		layout(channels, 1920);
		int from = cell(mine, "社会安全"), to = cell(mine, "本地");
		View dragged = mine.getChildAt(from), target = mine.getChildAt(to);
		// The down comes first so the grid knows where the drag starts when the long press
		// arrives.
		touch(mine, MotionEvent.ACTION_DOWN, dragged);
		mine.getOnItemLongClickListener().onItemLongClick(mine, dragged, from, from);
		touch(mine, MotionEvent.ACTION_MOVE, target);
		touch(mine, MotionEvent.ACTION_UP, target);
		idle();
		channels.findViewById(R.id.btnEdit).performClick();
		channels.findViewById(R.id.btnClose).performClick();
		assertTrue(channels.isFinishing());

		shadowOf(mNews).receiveResult(forResult.intent, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
		idle();
		// 社会安全 now stands before 本地, 广播 is gone, and 自然灾害 is appended last.
		List<String> expected = Arrays.asList("推荐", "社会安全", "本地", "突发", "预警", "寻人", "视频", "音频", "动画", "公共卫生", "自然灾害");
		assertEquals(expected, tabs(mNews));
		// the old channels' pages are let go, not kept beside the new ones
		int recommended = 0;
		for (Fragment f : mNews.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getArguments() != null && "推荐".equals(f.getArguments().getString("pageTitle"))) recommended++;
		}
		assertEquals(1, recommended);
		// the next start of the app reads the same channels back
		NewsChannelCache.getInstance().clearAll();
		DBTools.initDBData(app);
		assertEquals(expected, tabs(start(TabNewsActivity.class, new Intent(app, TabNewsActivity.class))));
	}

	private static List<String> tabs(TabNewsActivity news) {
		TabLayout tabs = (TabLayout) news.findViewById(R.id.tabs);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
		return names;
	}

	private static int cell(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains(name)) return i;
		}
		throw new AssertionError("no cell " + name);
	}

	/** Taps the grid's cell of this name, after a pause as a user makes, and lets its move finish. */
	private void tapCell(Activity host, GridView grid, String name) {
		// the pause: the grid ignores a tap within 600 ms of the last (by the wall clock)
		ReflectionHelpers.setStaticField(Tools.class, "sLastClickTime", 0L);
		layout(host, 1920);
		int i = cell(grid, name);
		grid.performItemClick(grid.getChildAt(i), i, i);
		// Two seconds let the cell's move finish before the next tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void touch(GridView grid, int action, View cell) {
		long now = SystemClock.uptimeMillis();
		// Cell coordinates are relative to the grid, so this is the cell's centre in the grid's
		// own space.
		MotionEvent event = MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
		grid.dispatchTouchEvent(event);
		event.recycle();
	}
}
