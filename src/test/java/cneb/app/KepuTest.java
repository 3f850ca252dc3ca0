/*
 * Tests the science tab screen by screen. Helpers open a tab and lay the screen out at phone size,
 * find each category's page fragment by its title argument, bind the list's rows straight from the
 * adapter, and send a drawn finger to page or to refresh. Requests are checked in
 * ReplacementServer's log by path and category, and each test sets up its own network loss or
 * server failures.
 */
package cneb.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cneb.app.activity.DetailActivity;
import cneb.app.activity.OffLineWebViewActivity;
import cneb.app.activity.SearchActivity;
import cneb.app.activity.TabKepuActivity;
import cneb.app.entity.HistoryEntity;
import cneb.app.factory.ActivityFacory;
import cneb.app.widget.CustomToolBar;
import cneb.app.widget.TagContainerLayout;
import cneb.server.ReplacementServer;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The science tab (HomeActivity's second tab): categories from getKpInfo, the filter, offline knowledge, search. */
public class KepuTest extends AppTest {

	/**
	 * In these tests, index 0 opens the offline page, 1 the "自然灾害" category and 3 "公共卫生".
	 */
	private TabKepuActivity openTab(int tab) {
		return select(start(TabKepuActivity.class), tab);
	}

	private TabKepuActivity select(TabKepuActivity activity, int tab) {
		((TabLayout) activity.findViewById(R.id.kepuTabs)).getTabAt(tab).select();
		idle();
		// Selecting a tab changes which page is shown, so the screen is measured and laid out
		// again before rows are read or swiped.
		layout(activity, 1920);
		return activity;
	}

	private static View page(TabKepuActivity activity, String title) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Every fragment must carry a titleType argument; if no page has the title, the test
			// fails.
			if (title.equals(f.getArguments().getString("titleType"))) return f.getView();
		}
		throw new AssertionError("no page " + title);
	}

	private static XRecyclerView list(TabKepuActivity activity, String title) {
		return (XRecyclerView) page(activity, title).findViewById(R.id.rvKepu);
	}

	/** The rows' views as the list binds them (the refresh, header and load-more rows left out). */
	@SuppressWarnings("unchecked")
	private static List<View> rows(XRecyclerView rv) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < a.getItemCount(); i++) {
			int type = a.getItemViewType(i);
			if (type >= 10000) continue;
			// Holders are made and bound here instead of being read from the laid-out children, so
			// rows off screen count too.
			RecyclerView.ViewHolder h = a.onCreateViewHolder(rv, type);
			a.onBindViewHolder(h, i);
			rows.add(h.itemView);
		}
		return rows;
	}

	private static List<String> titles(XRecyclerView rv) {
		List<String> out = new ArrayList<>();
		for (View row : rows(rv)) {
			TextView t = (TextView) row.findViewById(R.id.itemRcomTvContentTitle);
			// Online rows and offline rows use different title views, so the offline id is tried
			// when the online one is absent.
			if (t == null) t = (TextView) row.findViewById(R.id.tvOffLineTitle);
			out.add(t.getText().toString());
		}
		return out;
	}

	/** The last getKpInfo request for this category, or null. */
	private static ReplacementServer.Req asked(String type) {
		List<ReplacementServer.Req> all = ReplacementServer.requests();
		// Searching from the end gives the latest matching request.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.endsWith("getKpInfo") && type.equals(all.get(i).params.get("type"))) return all.get(i);
		}
		return null;
	}

	/** A finger drawn over the list, up (to the end: load more) or down (at the top: pull to refresh). */
	private void swipe(TabKepuActivity activity, View list, boolean up) {
		layout(activity, 1920);
		long t = SystemClock.uptimeMillis();
		// An up swipe runs from 70% to 20% of the height and a down swipe the other way; on a 1000
		// px list that is 700 to 200.
		float x = list.getWidth() / 2f, from = list.getHeight() * (up ? 0.7f : 0.2f), to = list.getHeight() * (up ? 0.2f : 0.7f);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		// Five moves 20 ms apart give the list a drag it can follow before the finger lifts at 120
		// ms.
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
		idle();
	}

	/** Whether the list shows its "正在加载..." row. */
	private static boolean loading(TabKepuActivity activity, XRecyclerView rv) {
		layout(activity, 1920);
		ArrayList<View> found = new ArrayList<>();
		rv.findViewsWithText(found, "正在加载...", View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) return true;
		}
		return false;
	}

	@Test
	public void categoryShowsRowsThenNextPageUpToTotalAndRefreshes() {
		TabKepuActivity activity = openTab(1);
		XRecyclerView rv = list(activity, "自然灾害");
		waitFor(() -> titles(rv).size() == 10);
		// start counts pages, not items: 0 for the first page, 1 for the next.
		assertEquals("0", asked("自然灾害").params.get("start"));
		assertEquals("地震来临时如何避险", titles(rv).get(0));

		swipe(activity, rv, true);
		// The category holds 13 items, so the second page adds three.
		waitFor(() -> titles(rv).size() == 13);
		assertEquals("1", asked("自然灾害").params.get("start"));
		assertEquals("台风过境后的注意事项", titles(rv).get(12));
		ReplacementServer.Req last = asked("自然灾害");
		swipe(activity, rv, true);
		idle();
		// With all 13 shown, another swipe sends no request: the last request is still the same
		// object.
		assertSame(last, asked("自然灾害"));

		// Pull to refresh needs the list at its top.
		rv.scrollToPosition(0);
		swipe(activity, rv, false);
		waitFor(() -> titles(rv).size() == 10);
		assertEquals("0", asked("自然灾害").params.get("start"));

		// a last page of one item shows it too
		ReplacementServer.items().removeIf(it -> it.get("title").toString().startsWith("遭遇泥石流") || it.get("title").toString().startsWith("台风过境"));
		swipe(activity, rv, true);
		waitFor(() -> titles(rv).size() == 11);
		assertEquals("山体滑坡的前兆与避险", titles(rv).get(10));
	}

	@Test
	public void filterNarrowsTheOpenCategoryFromItsFirstPage() {
		TabKepuActivity activity = start(TabKepuActivity.class);
		View filter = ((CustomToolBar) activity.findViewById(R.id.titleView)).getllRightTv();
		assertEquals(View.GONE, filter.getVisibility()); // none on the offline tab
		select(activity, 1);
		XRecyclerView rv = list(activity, "自然灾害");
		waitFor(() -> titles(rv).size() == 10);
		swipe(activity, rv, true);
		// A second page is loaded first, to show that the filter starts again from page 0.
		waitFor(() -> titles(rv).size() == 13);

		filter.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView choices = (ListView) popup.getContentView().findViewById(R.id.kepuFilterListView);
		// The choice is found by its text and clicked as the list would click it.
		for (int i = 0; i < choices.getCount(); i++) {
			View row = choices.getAdapter().getView(i, null, choices);
			if ("台风".equals(((TextView) row.findViewById(R.id.kepu_item_text)).getText().toString())) {
				choices.performItemClick(row, i, i);
			}
		}
		popup.getContentView().findViewById(R.id.kepuFilterOk).performClick();
		// Only the two matching items remain; the popup closes and the page shows the chosen
		// filter.
		waitFor(() -> titles(rv).size() == 2);
		assertEquals("台风", asked("自然灾害").params.get("keyword"));
		assertEquals("0", asked("自然灾害").params.get("start"));
		assertEquals(java.util.Arrays.asList("台风预警信号的含义", "台风过境后的注意事项"), titles(rv));
		assertEquals("分类:  台风", ((TextView) page(activity, "自然灾害").findViewById(R.id.tvKepuFilter)).getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void itemOpensDetailAndIsKeptInHistory() throws Exception {
		TabKepuActivity activity = openTab(1);
		XRecyclerView rv = list(activity, "自然灾害");
		waitFor(() -> titles(rv).size() == 10);
		rows(rv).get(2).performClick();
		DetailActivity detail = follow(activity, DetailActivity.class);
		// The detail screen gets the item's link in DETAIL_URL and loads it in its WebView.
		assertEquals("http://www.cneb.gov.cn/KEPU1488330000603.shtml", detail.getIntent().getStringExtra("DETAIL_URL"));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.detail_content_layout)).getLastLoadedUrl().endsWith("KEPU1488330000603.shtml"));
		// Opening an item stores it in the history table, under the id taken from its link.
		assertEquals("台风预警信号的含义", DbUtils.create(app).findById(HistoryEntity.class, "KEPU1488330000603").getTitle());
	}

	@Test
	public void searchOpensSearchScreen() {
		TabKepuActivity activity = openTab(0);
		((CustomToolBar) activity.findViewById(R.id.titleView)).getRightBtn().performClick();
		follow(activity, SearchActivity.class);
	}

	@Test
	public void offlineTagNarrowsTheOfflineList() {
		TabKepuActivity activity = openTab(0);
		XRecyclerView rv = list(activity, "离线科普");
		// The offline list is filled without a server request, so there is no wait here.
		assertEquals(8, titles(rv).size());
		TagContainerLayout tags = (TagContainerLayout) page(activity, "离线科普").findViewById(R.id.kepuFilterTab);
		tag(tags, "飞机/沉船事故").performClick();
		assertEquals(java.util.Arrays.asList("飞机紧急迫降时的自救", "飞机客舱失火时的逃生"), titles(rv));
		// The all tag's text includes its spaces, and tapping it brings back all eight items.
		tag(tags, "  全 部  ").performClick();
		assertEquals(8, titles(rv).size());
	}

	private static View tag(TagContainerLayout tags, String text) {
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (text.equals(((TextView) tags.getChildAt(i)).getText().toString())) return tags.getChildAt(i);
		}
		throw new AssertionError("no tag " + text);
	}

	@Test
	public void offlineItemOpensWithItsContentThroughTheBridge() throws Exception {
		TabKepuActivity activity = openTab(0);
		XRecyclerView rv = list(activity, "离线科普");
		// The row is picked by its title, so the test does not depend on the list's order.
		rows(rv).get(titles(rv).indexOf("飞机紧急迫降时的自救")).performClick();
		OffLineWebViewActivity web = follow(activity, OffLineWebViewActivity.class);
		assertEquals("飞机紧急迫降时的自救", ((TextView) web.findViewById(R.id.base_top_title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.h5WebView);
		// The offline page is a local asset, and its script needs JavaScript.
		assertEquals("file:///android_asset/offline_kepu.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// what the page's script reads from window.activityFacory.getOffLineKePuJson()
		JSONObject item = new JSONObject(((ActivityFacory) shadowOf(view).getJavascriptInterface("activityFacory")).getOffLineKePuJson());
		assertEquals("飞机紧急迫降时的自救", item.getString("title"));
		assertEquals("防冲击姿势", item.getJSONArray("ch2").getJSONObject(0).getString("title"));
		assertTrue(item.getJSONArray("ch2").getJSONObject(1).getString("content").startsWith("飞机停稳后"));
	}

	@Test
	public void noNetworkShowsOfflineItemsOrTheNoNetworkPageUntilTheNetworkReturns() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the category shows offline items and the health page shows its
		// no-network view; no request is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		TabKepuActivity activity = openTab(1);
		XRecyclerView nature = list(activity, "自然灾害");
		assertEquals(java.util.Arrays.asList("地震来了怎么办", "震后自救与互救", "台风来临前的准备", "遭遇龙卷风时的避险", "野外迷路怎么办", "雷雨天气户外避险"), titles(nature));
		View health = page(select(activity, 3), "公共卫生");
		assertEquals(View.VISIBLE, health.findViewById(R.id.llRootNoWifi).getVisibility());
		assertEquals("网络信号不给力", ((TextView) health.findViewById(R.id.tvWifiTips)).getText().toString());
		assertNull(asked("自然灾害"));

		rows(nature).get(0).performClick();
		OffLineWebViewActivity web = follow(activity, OffLineWebViewActivity.class);
		// An offline row opens the offline reader, even inside an online category.
		assertEquals("地震来了怎么办", ((TextView) web.findViewById(R.id.base_top_title)).getText().toString());

		shadowOf(cm).setActiveNetworkInfo(network);
		// After the network is restored, the connectivity broadcast makes both pages ask the
		// server again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> titles(list(activity, "公共卫生")).size() == 1 && titles(nature).size() == 10);
		assertEquals("流感高发季节如何预防", titles(list(activity, "公共卫生")).get(0));
		// The no-network view is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, health.findViewById(R.id.llRootNoWifi).getVisibility());
		assertEquals("地震来临时如何避险", titles(nature).get(0));
	}

	@Test
	public void failedRequestsFallBackToOfflineItemsAndAskThePageAgain() {
		ReplacementServer.fail("getKpInfo");
		TabKepuActivity activity = openTab(1);
		XRecyclerView nature = list(activity, "自然灾害");
		// A failed first page falls back to the six offline items.
		waitFor(() -> titles(nature).size() == 6);
		assertEquals("地震来了怎么办", titles(nature).get(0));

		ReplacementServer.reset();
		swipe(activity, nature, false);
		waitFor(() -> titles(nature).size() == 10);
		// This time the next page fails: the loading row goes away and the ten rows stay.
		ReplacementServer.fail("getKpInfo");
		swipe(activity, nature, true);
		waitFor(() -> !loading(activity, nature));
		assertEquals("1", asked("自然灾害").params.get("start"));
		assertEquals(10, titles(nature).size());

		ReplacementServer.reset();
		swipe(activity, nature, true);
		// The retry asks for page 1 again, so the failed page is not skipped.
		waitFor(() -> titles(nature).size() == 13);
		assertEquals("1", asked("自然灾害").params.get("start"));
	}
}
