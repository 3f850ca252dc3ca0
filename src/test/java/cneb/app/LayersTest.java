/*
 * Checks the app's layers below the screens under Robolectric, without starting any activity:
 * JsonParser on small payloads of each shape, the login flag kept in SharePersistent, PageTools
 * and DBTools writing through xUtils DbUtils, and attach and detach on the AppObserverFactory
 * singleton. Each test takes the Robolectric application from setUp and reads back what the code
 * under test stored, either from the same preferences or from a DbUtils opened on that
 * application.
 */
package cneb.app;

import android.app.Application;

import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cneb.app.db.NewsChannelCache;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.entity.UserInfoEntity;
import cneb.app.factory.AppObserverFactory;
import cneb.app.factory.CacheFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.utils.DBTools;
import cneb.app.utils.JsonParser;
import cneb.app.utils.PageTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The layers below the screens: parsing, the logged-in state, the stores and the observer. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

	private Application mApp;

	/**
	 * Robolectric gives each test a fresh application, so stores reached through mApp start empty;
	 * the first assert of loginStateFollowsTheStoredUser relies on that.
	 */
	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
	}

	@Test
	public void jsonParserReadsEachShape() {
		// One index item inside a docs array; numPage is present, but only the item's fields are
		// checked.
		List<IndexEntity> items = JsonParser.getIndexData("{\"numPage\":2,\"docs\":[{\"id\":\"A1\",\"pageId\":\"P1\","
				+ "\"title\":\"暴雨\",\"url\":\"u\",\"imgUrl\":\"i\",\"type\":\"arti\",\"bigImg\":true}]}");
		assertEquals(1, items.size());
		assertEquals("暴雨", items.get(0).getTitle());
		assertEquals("P1", items.get(0).getPageId());
		assertTrue(items.get(0).isBigImg());
		// Input that is not JSON gives an empty list rather than an exception.
		assertTrue(JsonParser.getIndexData("not json").isEmpty());
		assertEquals("北京", JsonParser.getHelpData("{\"docs\":[{\"id\":\"1\",\"city\":\"北京\",\"title\":\"t\"}]}").get(0).getCity());
		assertEquals("u2", JsonParser.getKepuData("{\"numFound\":1,\"docs\":[{\"id\":\"k\",\"url\":\"u2\"}]}").get(0).getUrl());
		assertEquals("好", JsonParser.getPinglunListData("{\"docs\":[{\"content\":\"好\",\"creator\":\"c\"}]}").get(0).getContent());
		UserInfoEntity user = (UserInfoEntity) JsonParser.getUserInfoData("{\"userId\":\"7\",\"name\":\"张三\",\"gender\":\"1\"}").get(0);
		assertEquals("张三", user.getName());
		// A user object with none of the fields still yields a one-element list whose only element
		// is null.
		assertNull(JsonParser.getUserInfoData("{}").get(0));
		assertEquals("0", JsonParser.getLiuyanData("{\"result\":0}"));
		// getLiuyanData hands back the result code as text, so 0 gives "0" and -1 gives something
		// else.
		assertFalse("0".equals(JsonParser.getLiuyanData("{\"result\":-1}")));
		assertEquals("1101", JsonParser.getCityId("{\"mc\":{\"name\":\"北京市\",\"id\":\"1101\"}}"));
		// getChangeInfoData maps result 0 to an empty string and a failing result to its code,
		// here "-1".
		assertEquals("", JsonParser.getChangeInfoData("{\"result\":0}"));
		assertEquals("-1", JsonParser.getChangeInfoData("{\"result\":-1}"));
		// parseIatResult joins the w of each cw across the ws array in order, "今天" then "下雨".
		assertEquals("今天下雨", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"今天\"}]},{\"cw\":[{\"w\":\"下雨\"}]}]}"));
	}

	@Test
	public void loginStateFollowsTheStoredUser() {
		assertFalse(Tools.isLogin(mApp));
		// Storing a user id under LOGIN_USER_ID makes isLogin true, and removing it through remore
		// makes it false again.
		SharePersistent.getInstance().putString(mApp, "LOGIN_USER_ID", "10001");
		assertTrue(Tools.isLogin(mApp));
		SharePersistent.getInstance().remore(mApp, "LOGIN_USER_ID");
		assertFalse(Tools.isLogin(mApp));
	}

	@Test
	public void pageToolsSavesTrackFavouriteAndDownload() throws Exception {
		// A stored user id is needed because the history row carries it, checked below through
		// getLoginUserId.
		SharePersistent.getInstance().putString(mApp, "LOGIN_USER_ID", "10001");
		IndexEntity item = new IndexEntity();
		item.setId("ARTI1");
		item.setTitle("台风预警");
		item.setImgUrl("http://img/1.png");
		// Tracks and favourites are each saved twice for the same id, yet the counts below expect
		// one row each, so a repeated save does not add a second row.
		PageTools.saveDetailType(mApp, item, Consts.saveDetailType.TRACKS_TYPE);
		PageTools.saveDetailType(mApp, item, Consts.saveDetailType.TRACKS_TYPE);
		PageTools.saveDetailType(mApp, item, Consts.saveDetailType.COLLECT_TYPE);
		PageTools.saveDetailType(mApp, item, Consts.saveDetailType.COLLECT_TYPE);
		PageTools.saveDetailType(mApp, item, Consts.saveDetailType.DOWNLOAD_TYPE);
		DbUtils db = DbUtils.create(mApp);
		List<HistoryEntity> tracks = db.findAll(HistoryEntity.class);
		assertEquals(1, tracks.size());
		assertEquals("http://img/1.png", tracks.get(0).getImgurl());
		assertEquals("10001", tracks.get(0).getLoginUserId());
		List<DetailEntity> favourites = db.findAll(DetailEntity.class);
		assertEquals(1, favourites.size());
		assertEquals("台风预警", favourites.get(0).getTitle());
		// Downloads are keyed by the item's id, so findById with "ARTI1" finds the saved one.
		assertEquals("ARTI1", db.findById(DownloadEntity.class, "ARTI1").getId());
	}

	@Test
	public void dbToolsLoadsChannelsAndOfflineScience() throws Exception {
		// Channel rows come from the news_channel_id array; every id ends up either among the
		// user's channels (type 1) or among the others (type 2), with the two lists together as
		// long as the array.
		DBTools.initDBData(mApp);
		NewsChannelCache cache = NewsChannelCache.getInstance();
		String[] ids = mApp.getResources().getStringArray(R.array.news_channel_id);
		assertEquals(ids.length, DbUtils.create(mApp).findAll(NewsChannelTable.class).size());
		List<NewsChannelTable> mine = cache.getMyNewsChannelTables();
		List<NewsChannelTable> others = cache.getOtherNewsChannelTables();
		assertEquals(ids.length, mine.size() + others.size());
		// The split follows the id prefix: ids starting with TK are type 2, all the rest type 1.
		for (NewsChannelTable table : mine) {
			assertEquals(1, table.getType());
			assertFalse(table.getId().startsWith("TK"));
		}
		for (NewsChannelTable table : others) {
			assertEquals(2, table.getType());
			assertTrue(table.getId().startsWith("TK"));
		}
		// initDBData also fills CacheFactory's offline science list.
		assertFalse(CacheFactory.getInstance().getOffLineKepuData().isEmpty());
	}

	@Test
	public void observerGetsEventsOnlyWhileAttached() {
		final List<Object> seen = new ArrayList<Object>();
		IAppObserver observer = new IAppObserver() {
			@Override
			public void update(int id, Object data) {
				seen.add(id + ":" + data);
			}
		};
		AppObserverFactory.getInstance().attach(observer);
		AppObserverFactory.getInstance().notifyAppObservers(6, "net");
		// Detaching before the second notify means only event 6 is recorded; the data reaches
		// update as given, hence "6:net".
		AppObserverFactory.getInstance().detach(observer);
		AppObserverFactory.getInstance().notifyAppObservers(7, "gone");
		assertEquals(1, seen.size());
		assertEquals("6:net", seen.get(0));
	}
}
