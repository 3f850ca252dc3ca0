/*
 * Robolectric tests that drive the app's screens, services and broadcast receivers through clicks
 * and lifecycle calls. They then check four results: the tags and alias JPushInterface holds, the
 * values in SharePersistent, the requests ReplacementServer recorded, and the activities or
 * services started. Each test starts with push resumed and no tags or alias. The helpers split
 * into three groups: chooseCities, tapCity and tapRow walk the city list; deviceLocated and
 * geocodes give Android a last fix and make a location client's Geocoder name a chosen city;
 * startedService and field read state through shadows and reflection. Tagging and requests finish
 * later than the call that starts them, so the tests poll with waitFor.
 */
package cneb.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cneb.app.activity.BroadcastActivity;
import cneb.app.activity.CityListActivity;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.HomeActivity;
import cneb.app.activity.PushSetActivity;
import cneb.app.activity.TabNewsActivity;
import cneb.app.activity.TabUsrActivity;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.City;
import cneb.app.entity.CityEntity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.service.CtvitService;
import cneb.app.service.LocateService;
import cneb.app.utils.SharePersistent;
import cneb.app.widget.MyLetterListView;
import cneb.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push settings, the user's city as push tag, background location, push messages, the passphrase, start at boot. */
public class PushTest extends AppTest {

	@Before
	public void resetPushAndObservers() throws Exception {
		// JPush state outlives a test, so tags from an earlier test are cleared here; otherwise
		// equality checks on getTags would see leftovers.
		JPushInterface.setTags(app, Collections.<String>emptySet(), null);
		JPushInterface.setAlias(app, null, null);
		// Undoes a stopPush left by the push-off test, since later tests expect push running.
		JPushInterface.resumePush(app);
	}

	@Test
	public void chosenCitiesBecomePushTags() throws Exception {
		TabUsrActivity usr = start(TabUsrActivity.class);
		usr.findViewById(R.id.tvUsrPushSet).performClick();
		// follow takes the PushSetActivity the tap started and runs it, so the screen under test
		// is the one the app itself opened.
		final PushSetActivity pushSet = follow(usr, PushSetActivity.class);
		// automatic location on, nothing located yet: the default city's code
		waitFor(() -> JPushInterface.getTags().contains("1101"));
		// The city lookup is sent with the default city's name as parameter mc, and the label
		// stays 未选择 because tagging the default city does not count as choosing it.
		assertEquals("北京", ReplacementServer.lastRequest("GetJsonServlet").params.get("mc"));
		assertEquals("未选择", text(pushSet, R.id.push_city));

		chooseCities(pushSet, "上海", "广州");
		// Chosen names are joined with 、 in tap order, and the tags become exactly their codes,
		// replacing the default 1101.
		assertEquals("上海、广州", text(pushSet, R.id.push_city));
		assertEquals(tags("3101", "4401"), JPushInterface.getTags());

		// opened again on a located device: the chosen cities stay the tags, and nothing is located
		pushSet.findViewById(R.id.base_top_back).performClick();
		// The device has a fix before the screen reopens, so a null client below shows that
		// location is skipped when cities are chosen, not that it failed.
		deviceLocated();
		PushSetActivity again = start(PushSetActivity.class);
		assertEquals("上海、广州", text(again, R.id.push_city));
		assertEquals(tags("3101", "4401"), JPushInterface.getTags());
		assertNull(field(again, "client"));
	}

	@Test
	public void pushOffStopsPushAndLocationOffStopsTheBackgroundService() throws Exception {
		// The controller is kept so this same instance can later be paused, stopped and destroyed.
		ActivityController<PushSetActivity> first = Robolectric.buildActivity(PushSetActivity.class).setup();
		PushSetActivity pushSet = first.get();
		SwitchCompat push = (SwitchCompat) pushSet.findViewById(R.id.switcher1);
		assertTrue(push.isChecked());
		// Turning the switch off stops JPush and stores isPushOn as false; the read defaults to
		// true, so a key that was never written would fail the check.
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(app));
		assertFalse(SharePersistent.getInstance().getBoolean(app, "isPushOn", true));
		// closed before a city is located: its location client stops
		first.pause().stop().destroy();
		// The field is read after destroy to show that the client created on open was stopped, not
		// merely left unused.
		assertFalse(((LocationClient) field(pushSet, "client")).isStarted());
		// the screen opens again with push off
		PushSetActivity again = start(PushSetActivity.class);
		assertFalse(((SwitchCompat) again.findViewById(R.id.switcher1)).isChecked());
		((SwitchCompat) again.findViewById(R.id.switcher1)).performClick();
		// Turning the switch back on resumes push.
		assertFalse(JPushInterface.isPushStopped(app));

		((SwitchCompat) again.findViewById(R.id.switcher2)).performClick();
		// switcher2 is automatic location. Turning it off stores false and stops LocateService;
		// the check takes the next entry of the stopped-service queue.
		assertFalse(SharePersistent.getInstance().getBoolean(app, "isAutoLocation", true));
		assertEquals(LocateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(((LocationClient) field(again, "client")).isStarted());
	}

	@Test
	public void cityListShowsLocatedAndHotCitiesIndexesAndSearchesByPinyin() throws Exception {
		deviceLocated();
		// the first fix comes before the list has drawn its header row
		ActivityController<CityListActivity> opened = Robolectric.buildActivity(CityListActivity.class, cityListIntent()).create();
		CityListActivity cities = opened.get();
		// Must come after create, when mLocationClient exists, and before start.
		geocodes(cities, "mLocationClient", "杭州市");
		opened.start();
		// Each idle lets posted work run; the fix is handled between start and postCreate, as the
		// comment above requires.
		idle();
		opened.postCreate(null).resume().visible();
		idle();
		idle();
		ListView list = (ListView) cities.findViewById(R.id.list_view);
		// Row 0 is the located-city row and shows the geocoded name with its 市.
		assertEquals("杭州市", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lng_city)).getText().toString());
		View firstHot = list.getAdapter().getView(1, null, list);
		// Row 1 opens the hot-city section; its header keeps the three leading spaces the adapter
		// writes.
		assertEquals("   热门城市", ((TextView) firstHot.findViewById(R.id.alpha)).getText().toString());
		assertEquals("上海", ((TextView) firstHot.findViewById(R.id.name)).getText().toString());

		MyLetterListView letters = (MyLetterListView) cities.findViewById(R.id.MyLetterListView01);
		// Worked example: with a strip 540 px high, 540 × 3.5 / 27 = 70, the middle of the fourth
		// band (60 to 80), which is C.
		float letterC = letters.getHeight() * 3.5f / 27; // "#", A..Z: C is the 4th
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letterC, 0));
		// The touch moves the list's selection to the C section, whose first city is chongqing.
		assertEquals("chongqing", ((City) list.getSelectedItem()).getPinyi());

		((EditText) cities.findViewById(R.id.etSearch)).setText("guang");
		// Typing the pinyin "guang" narrows the list to the single row 广州.
		assertEquals(1, list.getAdapter().getCount());
		tapRow(list, 0);
		assertEquals("已选中1项", toast());
		cities.findViewById(R.id.btnConfirmCity).performClick();
		// Confirming returns result code 2 with the located city name, and stores the chosen
		// cities as JSON under cityList, each with its name and code.
		assertEquals(2, shadowOf(cities).getResultCode());
		assertEquals("杭州市", shadowOf(cities).getResultIntent().getStringExtra("curr_city_name"));
		List<CityEntity> chosen = JSON.parseArray(SharePersistent.getInstance().getString(app, "cityList", ""), CityEntity.class);
		assertEquals(1, chosen.size());
		assertEquals("广州", chosen.get(0).getName());
		assertEquals("4401", chosen.get(0).getId());
	}

	@Test
	public void atMostThreeCitiesAreChosen() {
		CityEntity beijing = new CityEntity();
		beijing.setName("北京");
		beijing.setId("1101");
		Intent intent = cityListIntent();
		// 北京 arrives already chosen, so two taps reach the limit of three.
		intent.putExtra("to_city_list", new ArrayList<CityEntity>(Collections.singletonList(beijing)));
		CityListActivity cities = start(CityListActivity.class, intent);
		tapCity(cities, "上海");
		tapCity(cities, "广州");
		assertEquals("已选中3项", toast());
		tapCity(cities, "深圳");
		// A fourth city is refused with a toast and the count stays three.
		assertEquals("所选城市不能大于3", toast());
		tapCity(cities, "上海"); // taking one off is allowed at three
		assertEquals("已选中2项", toast());
		cities.findViewById(R.id.btnConfirmCity).performClick();
		List<CityEntity> chosen = JSON.parseArray(SharePersistent.getInstance().getString(app, "cityList", ""), CityEntity.class);
		// After 上海 is taken off, the stored list holds 北京 then 广州.
		assertEquals(Arrays.asList("北京", "广州"), Arrays.asList(chosen.get(0).getName(), chosen.get(1).getName()));
	}

	@Test
	public void chosenCitiesFilterTheWarningsAndTheRecommendations() {
		TabNewsActivity news = warningsOpen();
		// Before any choice, the warnings request (yj) asks for 北京市 in QSTR.
		assertEquals("北京市", last("yj").params.get("QSTR"));

		news.findViewById(R.id.llRightTv).performClick();
		PushSetActivity pushSet = follow(news, PushSetActivity.class);
		chooseCities(pushSet, "上海", "广州");
		// Clears the recorded requests so the wait below sees only the request made after
		// returning.
		ReplacementServer.reset();
		pushSet.findViewById(R.id.base_top_back).performClick();
		waitFor(() -> last("yj") != null);
		// Each chosen city is sent with 市 appended, joined by commas.
		assertEquals("上海市,广州市", last("yj").params.get("QSTR"));

		((ViewPager) news.findViewById(R.id.view_pager)).setCurrentItem(0, false);
		// Lets the page switch settle before its list is refreshed.
		idle();
		((XRecyclerView) news.findViewById(R.id.rvRecom)).refresh();
		// The pull-to-refresh sends the recommendations request (new) whose tag parameter is
		// checked.
		waitFor(() -> last("new") != null);
		// automatic location on: the located city (none yet: 北京) and the chosen ones
		assertEquals("北京,上海,广州", last("new").params.get("tag"));
	}

	@Test
	public void homeTagsTheLocatedCityAndStartsBackgroundLocation() throws Exception {
		deviceLocated();
		// Only create runs so locationClient exists and can be primed before start.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
		geocodes(home.get(), "locationClient", "上海市");
		home.start().postCreate(null).resume().visible();
		// Polls until the tags are exactly the located city's code.
		waitFor(() -> JPushInterface.getTags().equals(tags("3101")));
		assertEquals("上海", ReplacementServer.lastRequest("GetJsonServlet").params.get("mc"));
		// loca_city keeps the geocoded name with 市, while LOCATE_CITY keeps it without.
		assertEquals("上海市", SharePersistent.getInstance().getString(app, "loca_city", ""));
		assertEquals("上海", SharePersistent.getInstance().getString(app, "LOCATE_CITY", ""));
		// With automatic location on, the home screen also starts the background LocateService.
		assertNotNull(startedService(LocateService.class));
	}

	@Test
	public void homeWithoutAutomaticLocationTagsTheStoredCity() {
		SharePersistent.getInstance().putBoolean(app, "isAutoLocation", false);
		// Automatic location is off and the stored city is 广州市, so no fix is involved.
		SharePersistent.getInstance().putString(app, "LOCATE_CITY", "广州市");
		start(HomeActivity.class);
		waitFor(() -> JPushInterface.getTags().equals(tags("4401")));
		// Here loca_city gets the name without 市, derived from the stored LOCATE_CITY.
		assertEquals("广州", SharePersistent.getInstance().getString(app, "loca_city", ""));
		// Nothing starts LocateService when automatic location is off.
		assertNull(startedService(LocateService.class));
	}

	@Test
	public void backgroundLocationTagsTheLocatedCityOncePerCycle() throws Exception {
		// no location at the start: nothing is looked up or tagged
		start(HomeActivity.class);
		idle();
		// Without a fix, no lookup is sent and the tag set stays empty.
		assertNull(ReplacementServer.lastRequest("GetJsonServlet"));
		assertTrue(JPushInterface.getTags().isEmpty());

		// The service is built from the very intent HomeActivity used, then given one start
		// command (flags 0, start id 1).
		ServiceController<LocateService> started = Robolectric.buildService(LocateService.class, startedService(LocateService.class))
				.create().startCommand(0, 1);
		final LocateService service = started.get();
		deviceLocated();
		waitFor(() -> field(service, "locationClient") != null); // the first cycle, a second after the start
		// The Geocoder is primed only once the cycle has created its client.
		geocodes(service, "locationClient", "深圳市");
		waitFor(() -> JPushInterface.getTags().equals(tags("4403")));
		assertEquals("深圳", ReplacementServer.lastRequest("GetJsonServlet").params.get("mc"));
		assertEquals("深圳", SharePersistent.getInstance().getString(app, "LOCATE_CITY", ""));
		// After tagging, the cycle stops its client, so each cycle locates once.
		assertFalse(((LocationClient) field(service, "locationClient")).isStarted());
		started.destroy();
	}

	@Test
	public void pushMessagesAreReceivedAndNetworkChangesReachTheLists() {
		// Registration, a custom message and a received notification arrive in turn.
		app.sendBroadcast(jpush(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a"));
		app.sendBroadcast(jpush(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "消息"));
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_ALERT, "北京市气象台发布大风蓝色预警"));
		idle();
		// None of these three opens a screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		warningsOpen();
		// Clears the recorded requests so the wait below needs a new warnings request.
		ReplacementServer.reset();
		// A connectivity change makes the open warnings list ask again.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor(() -> last("yj") != null);
	}

	@Test
	public void openedNotificationOpensTheArticleThroughHome() {
		String link = "http://www.cneb.gov.cn/ARTI1488330000111.shtml";
		// The extras JSON gives type 0 and the article link.
		app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_ALERT, "上海地铁2号线设备故障 部分区段临时停运")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"link\":\"" + link + "\"}"));
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an
		// activity, as from a receiver.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Home started with that intent passes the article on to DetailActivity.
		HomeActivity home = start(HomeActivity.class, opened);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(link, detail.getStringExtra("DETAIL_URL"));
		DetailEntity article = (DetailEntity) detail.getSerializableExtra("DETAIL_ENTITY");
		// The article id is the link's file name without .shtml, here ARTI1488330000111.
		assertEquals("ARTI1488330000111", article.getId());
		assertEquals("上海地铁2号线设备故障 部分区段临时停运", article.getTitle());
	}

	@Test
	public void passphraseOfThreeCharactersBecomesTheAlias() {
		TabUsrActivity usr = start(TabUsrActivity.class);
		usr.findViewById(R.id.tvUsrBroadcast).performClick();
		BroadcastActivity broadcast = follow(usr, BroadcastActivity.class);
		EditText input = (EditText) broadcast.findViewById(R.id.broadcast_input);
		// Two characters are refused: a toast shows, no alias is set and the screen stays open.
		input.setText("12");
		broadcast.findViewById(R.id.broadcast_ok_btn).performClick();
		idle();
		assertEquals("口令必须是3位数字", toast());
		assertNull(JPushInterface.getAlias());
		assertFalse(broadcast.isFinishing());

		input.setText("123");
		broadcast.findViewById(R.id.broadcast_ok_btn).performClick();
		idle();
		// Three digits become the JPush alias, a toast confirms it and the screen finishes.
		assertEquals("123", JPushInterface.getAlias());
		assertEquals("设置成功", toast());
		assertTrue(broadcast.isFinishing());
	}

	@Test
	public void bootAndMountedStorageStartTheService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The boot broadcast starts CtvitService.
		assertEquals(CtvitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Robolectric registers the manifest's receivers by their actions only, so the storage's file: URI stays off
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		idle();
		assertEquals(CtvitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** In the push settings, taps 选择城市, picks the cities in the city list, confirms and comes back. */
	private void chooseCities(PushSetActivity pushSet, String... names) {
		// Opens the city list for choosing.
		pushSet.findViewById(R.id.llAddOrDel).performClick();
		// Peeked rather than taken, so follow can still consume the intent; it is kept to be
		// handed back with the result.
		Intent pick = shadowOf(pushSet).peekNextStartedActivity();
		CityListActivity cities = follow(pushSet, CityListActivity.class);
		for (String name : names) {
			tapCity(cities, name);
		}
		cities.findViewById(R.id.btnConfirmCity).performClick();
		// Confirming finishes the list; the result is read from its shadow.
		assertTrue(cities.isFinishing());
		// Returns the result to the push screen as Android would for the request that opened the
		// list.
		shadowOf(pushSet).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		idle();
	}

	/** The Intent PushSetActivity builds for the city list, with nothing chosen yet. */
	private Intent cityListIntent() {
		return new Intent(app, CityListActivity.class).putExtra("isPush", true)
				.putExtra("to_city_list", new ArrayList<CityEntity>());
	}

	/** Taps the first row of the city list showing this name. */
	private static void tapCity(CityListActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Starts at row 1 to skip the located-city row. Only the first matching row is tapped, and
		// no match fails the test.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((City) list.getAdapter().getItem(i)).getName())) {
				tapRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void tapRow(ListView list, int position) {
		// The row's position is passed as its id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The news tab of a user who keeps the channels 推荐 and 预警, on 预警 once its list was asked for. */
	private TabNewsActivity warningsOpen() {
		List<NewsChannelTable> mine = new ArrayList<NewsChannelTable>();
		for (NewsChannelTable channel : NewsChannelCache.getInstance().getMyNewsChannelTables()) {
			// Only these two channels are kept, in stored order, so 预警 lands on page 1.
			if (channel.getName().equals("推荐") || channel.getName().equals("预警")) mine.add(channel);
		}
		NewsChannelCache.getInstance().saveMyNewsChannelTables(mine);
		TabNewsActivity news = start(TabNewsActivity.class);
		ViewPager pager = (ViewPager) news.findViewById(R.id.view_pager);
		assertEquals("预警", pager.getAdapter().getPageTitle(1).toString());
		pager.setCurrentItem(1, false);
		// Returns only after the warnings list has sent its first request.
		waitFor(() -> last("yj") != null);
		return news;
	}

	/** Android knows where the device is: location allowed, a last fix. */
	private void deviceLocated() {
		// Both location permissions are granted, the GPS provider is on and a last fix exists.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// The fix carries the current time so it reads as recent.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The Geocoder of the location client in the owner's field names this city for the fix. */
	private static void geocodes(Object owner, String clientField, String city) throws Exception {
		// Two reflective reads reach the Geocoder inside the location client; the client's class
		// must declare mGeocoder.
		Geocoder geocoder = (Geocoder) field(field(owner, clientField), "mGeocoder");
		Address address = new Address(Locale.SIMPLIFIED_CHINESE);
		address.setLocality(city);
		// The shadow Geocoder returns this one address for any lookup, and its locality is the
		// city name the app reads.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
	}

	/** A broadcast as the JPush service sends it to the app. */
	private static Intent jpush(String action) {
		// The package category lets the manifest's receiver match the broadcast.
		return new Intent(action).addCategory("cneb.app");
	}

	/** The last service of this class the app started, or null. */
	private Intent startedService(Class<?> service) {
		Intent found = null;
		// Drains the whole started-service queue and keeps the last match, so a later call on the
		// same queue finds nothing.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			if (service.getName().equals(next.getComponent().getClassName())) found = next;
		}
		return found;
	}

	private static Set<String> tags(String... tags) {
		return new HashSet<String>(Arrays.asList(tags));
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class and not its superclasses; a missing
		// name throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
