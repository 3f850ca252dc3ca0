/*
 * Holds the news channel lists in memory, plus the recommendation-page settings built from them.
 * The full list is loaded lazily from the NewsChannelTable table through DbUtils. The "my" list
 * holds the type 1 channels, and the "other" list holds the rest minus any id already in "my".
 * Each list is built only while it is empty, so the clear methods force a rebuild on the next get.
 * A fixed map links recommendation page ids to channel ids; the user's followed recommended
 * channels are kept in a per-user file and, when asked, posted to a server as page ids.
 */
package cneb.app.db;

import android.text.TextUtils;

import cneb.app.BaseActivity;
import cneb.app.BaseApplication;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsChannelCache {
	public static NewsChannelCache sInstance = new NewsChannelCache();
	private static final String TAG = NewsChannelCache.class.getSimpleName();
	/**
	 * The getters return these list objects themselves, so a caller that changes a returned list
	 * changes the cache.
	 */
	private List<NewsChannelTable> mAllNewsChannelTables = new ArrayList<NewsChannelTable>();
	private List<NewsChannelTable> mMyNewsChannelTables = new ArrayList<NewsChannelTable>();
	private List<NewsChannelTable> mOtherNewsChannelTables = new ArrayList<NewsChannelTable>();
	/**
	 * Maps page id to channel id and is filled on first lookup by createRecommFocusChannelSrc;
	 * more than one page id may map to the same channel.
	 */
	private HashMap<String, String> mRcommFoucusChannel = new HashMap<String, String>();

	private NewsChannelCache() {

	}

	/**
	 * sInstance is already created by its initializer, so this null check only matters if the
	 * public field has been set to null.
	 */
	public static NewsChannelCache getInstance() {
		if (sInstance == null) {
			synchronized (NewsChannelCache.class) {
				if (sInstance == null) {
					sInstance = new NewsChannelCache();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Description: 从数据库中加载所有的新闻频道数据
	 */
	public List<NewsChannelTable> getAllNewsChannelTables() {
		// An empty list is treated as not loaded, so a table with no rows is queried again on
		// every call; otherwise the database is read once until clear or clearAll runs.
		if (mAllNewsChannelTables.isEmpty()) {
			try {
				mAllNewsChannelTables = DbUtils.create(
						BaseApplication.getInstance()).findAll(
						NewsChannelTable.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mAllNewsChannelTables;
	}

	/**
	 * Description: 根据频道id获取频道实体
	 * 
	 * @param channelId
	 */
	public NewsChannelTable getNewsChannelTableByChnnelId(String channelId) {
		mAllNewsChannelTables = getAllNewsChannelTables();
		// Linear scan by id; returns null when no channel matches, which includes a null
		// channelId.
		for (NewsChannelTable nt : mAllNewsChannelTables) {
			if (nt.getId().equals(channelId))
				return nt;
		}
		return null;
	}

	public List<NewsChannelTable> getMyNewsChannelTables() {
		// Built from the full list only when empty; once saveMyNewsChannelTables has filled it,
		// the saved order and contents are kept instead of the type flag.
		if (mMyNewsChannelTables.isEmpty()) {
			mAllNewsChannelTables = getAllNewsChannelTables();
			for (NewsChannelTable nt : mAllNewsChannelTables) {
				if (nt.getType() == 1) {
					mMyNewsChannelTables.add(nt);
				}
			}
		}
		return mMyNewsChannelTables;
	}

	/**
	 * Description: 获取其他新闻频道
	 */
	public List<NewsChannelTable> getOtherNewsChannelTables() {
		// For example, with A of type 1, B and C of other types, and "my" saved as [A, C], the
		// first pass yields [B, C]; the id check then removes C, leaving [B].
		if (mOtherNewsChannelTables.isEmpty()) {
			mAllNewsChannelTables = getAllNewsChannelTables();
			for (NewsChannelTable nt : mAllNewsChannelTables) {
				if (nt.getType() != 1) {
					mOtherNewsChannelTables.add(nt);
				}
			}

			// Makes sure the "my" list exists before it is used to drop duplicates, so at build
			// time "other" holds no channel id that is also in "my".
			mMyNewsChannelTables = getMyNewsChannelTables();
			for (NewsChannelTable nt : mMyNewsChannelTables) {
				Iterator<NewsChannelTable> iter = mOtherNewsChannelTables
						.iterator();
				while (iter.hasNext()) {
					NewsChannelTable nc = iter.next();
					if (nt.getId().equals(nc.getId())) {
						iter.remove();
					}
				}
			}
		}
		return mOtherNewsChannelTables;
	}

	/**
	 * Description: 保存所有的频道
	 * 
	 * @param nList
	 */
	public void saveAllNewsChannelTables(List<NewsChannelTable> nList) {
		// Replaces the contents in place rather than swapping in the given list, so references
		// already handed out by the getters see the new channels.
		if (!mAllNewsChannelTables.isEmpty()) {
			mAllNewsChannelTables.clear();
		}
		mAllNewsChannelTables.addAll(nList);
	}

	/**
	 * Description: 清除缓存
	 */
	public void clear() {
		mAllNewsChannelTables.clear();
		mMyNewsChannelTables.clear();
		mOtherNewsChannelTables.clear();
	}

	/**
	 * Description: 保存新增频道信息
	 * 
	 * @param nt
	 */
	public void saveAllNewsChannelTables(NewsChannelTable nt) {
		mAllNewsChannelTables.add(nt);
	}

	/**
	 * Description: 保存新增频道信息到指定位置
	 * 
	 * @param position
	 * @param nt
	 */
	public void saveAllNewsChannelTables(int position, NewsChannelTable nt) {
		// position must lie within 0..size, as List.add(int, E) requires, or an
		// IndexOutOfBoundsException is thrown.
		mAllNewsChannelTables.add(position, nt);
	}

	/**
	 * Description: 保存我的频道信息
	 * 
	 * @param myNt
	 */
	public void saveMyNewsChannelTables(List<NewsChannelTable> myNt) {
		if (!mMyNewsChannelTables.isEmpty()) {
			mMyNewsChannelTables.clear();
		}
		mMyNewsChannelTables.addAll(myNt);
	}

	/**
	 * Description: 保存新增我的频道信息
	 * 
	 * @param myNt
	 */
	public void saveMyNewsChannelTables(NewsChannelTable myNt) {
		mMyNewsChannelTables.add(myNt);
	}

	/**
	 * Description: 保存新增我的频道信息到指定位置
	 * 
	 * @param position
	 * @param myNt
	 */
	public void saveMyNewsChannelTables(int position, NewsChannelTable myNt) {
		mMyNewsChannelTables.add(position, myNt);
	}

	/**
	 * Description: 保存其他新闻频道信息
	 * 
	 * @param otherNt
	 */
	public void saveOtherNewsChannelTables(List<NewsChannelTable> otherNt) {
		if (!mOtherNewsChannelTables.isEmpty()) {
			mOtherNewsChannelTables.clear();
		}
		mOtherNewsChannelTables.addAll(otherNt);
	}

	/**
	 * Description: 保存新增其他新闻频道信息
	 * 
	 * @param otherNt
	 */
	public void saveOtherNewsChannelTables(NewsChannelTable otherNt) {
		mOtherNewsChannelTables.add(otherNt);
	}

	/**
	 * Description: 保存新增其他新闻频道信息到指定位置
	 * 
	 * @param position
	 * @param otherNt
	 */
	public void saveOtherNewsChannelTables(int position,
			NewsChannelTable otherNt) {
		mOtherNewsChannelTables.add(position, otherNt);
	}

	/**
	 * Empties only the "my" list; the next getMyNewsChannelTables call rebuilds it from the type 1
	 * channels.
	 */
	public void clearMyNewsChannelTables() {
		mMyNewsChannelTables.clear();
	}

	public void clearOtherNewsChannelTables() {
		mOtherNewsChannelTables.clear();
	}

	public void clearAll() {
		mAllNewsChannelTables.clear();
		mMyNewsChannelTables.clear();
		mOtherNewsChannelTables.clear();
	}

	/**
	 * Description: 生成推荐页面映射频道
	 */
	private void createRecommFocusChannelSrc() {
		// Two pairs of page ids share a channel id, so the reverse lookup in getPageIdByChannelId
		// can return more than one page id.
		mRcommFoucusChannel.put("PAGE1409368985486924", "T1348648141035");
		mRcommFoucusChannel.put("PAGE1409369001114938", "T1348648141035");
		mRcommFoucusChannel.put("PAGE1409368873582889", "T1348649079062");
		mRcommFoucusChannel.put("PAGE1446173422783934", "T1399700447917");
		mRcommFoucusChannel.put("PAGE1446169709812398", "T1348650839000");
		mRcommFoucusChannel.put("PAGE1429505041487497", "T1370583240249");
		mRcommFoucusChannel.put("PAGE1429505172664510", "T1370583240249");
		mRcommFoucusChannel.put("PAGE1446172170267758", "T1379038288239");
		mRcommFoucusChannel.put("PAGE1446256179934398", "T1348654151579");
		mRcommFoucusChannel.put("PAGE1446256449922875", "T1348650593803");
		mRcommFoucusChannel.put("PAGE1446188697537187", "TK1348654225495");
		mRcommFoucusChannel.put("PAGE1446255552328891", "TK1349837670307");
	}

	/**
	 * Description: 根据推荐页面id获取其映射的频道id
	 * 
	 * @param pageId
	 *            页面id
	 */
	public String getChannelIdByPageId(String pageId) {
		if (TextUtils.isEmpty(pageId))
			new NullPointerException("传入pageId为null");

		// Page ids not present in the map yield null.
		if (mRcommFoucusChannel.isEmpty())
			createRecommFocusChannelSrc();

		return mRcommFoucusChannel.get(pageId);
	}

	/**
	 * Description: 根据页面id获取频道子实体
	 * 
	 * @param pageId
	 */
	public NewsChannelTable getChannelTableByPageId(String pageId) {
		if (TextUtils.isEmpty(pageId))
			new NullPointerException("传入pageId为null");

		if (mRcommFoucusChannel.isEmpty())
			createRecommFocusChannelSrc();

		// An unknown page id gives a null channel id, which matches no channel, so null is
		// returned.
		String channelId = mRcommFoucusChannel.get(pageId);
		return getNewsChannelTableByChnnelId(channelId);
	}

	/**
	 * Description: 根据推荐频道id获取其映射的页面id
	 * 
	 * @param channelId
	 *            频道id
	 */
	public String getPageIdByChannelId(String channelId) {
		if (TextUtils.isEmpty(channelId))
			new NullPointerException("传入channelId为null");

		if (mRcommFoucusChannel.isEmpty())
			createRecommFocusChannelSrc();

		Set<java.util.Map.Entry<String, String>> pageSet = mRcommFoucusChannel
				.entrySet();
		String pageIds = "";
		// Joins every page key mapped to the channel in HashMap iteration order. For example,
		// T1370583240249 returns PAGE1429505041487497 and PAGE1429505172664510 joined by a comma,
		// in either order. A channel with no mapped page returns an empty string.
		for (java.util.Map.Entry<String, String> entry : pageSet) {
			if (entry.getValue().equals(channelId)) {
				pageIds += entry.getKey() + ",";
			}
		}

		// 去除最后一个逗号
		if (pageIds.endsWith(",")) {
			pageIds = pageIds.substring(0, pageIds.length() - 1);
		}
		return pageIds;
	}

	/**
	 * Description: 获取关注的推荐频道页面id，以逗号相隔
	 * 
	 * @param baseActivity
	 */
	public String getRecomConcernedPageIds(BaseActivity baseActivity) {
		List<NewsChannelTable> recomConcernChannels = getRecomConcernChannels(baseActivity);
		String pageIds = "";
		for (NewsChannelTable nt : recomConcernChannels) {
			// Only channels marked selected contribute, and each adds all of its mapped page ids.
			if (nt.isSelect()) {
				String channelId = nt.getId();
				String pageIdByChannelId = getPageIdByChannelId(channelId);
				LogTools.d(TAG, "获取已关注的推荐频道，频道Id:" + channelId + "=====频道页面："
						+ pageIdByChannelId);
				pageIds += pageIdByChannelId + ",";
			}
		}

		// 去除最后一个逗号
		if (pageIds.endsWith(",")) {
			pageIds = pageIds.substring(0, pageIds.length() - 1);
		}
		return pageIds;
	}

	/**
	 * Description: 获取推荐关注频道（本地存储）
	 * 
	 * @param baseActivity
	 */
	public List<NewsChannelTable> getRecomConcernChannels(
			BaseActivity baseActivity) {
		// The file name is the logged-in user id followed by a fixed suffix, so each user has a
		// separate stored list.
		String sUserId = SharePersistent.getInstance().getString(baseActivity,
				"LOGIN_USER_ID", "");
		List<NewsChannelTable> caches = (ArrayList<NewsChannelTable>) FileUtils
				.readFromFile(baseActivity, sUserId
						+ "USR_RECOM_CONCERN_CHANNEL.json");

		// With no stored list, a default is built from all channels: two ids start selected and
		// six ids are left out. The result is written to the file and read back, so the caller
		// gets what was stored.
		if (caches == null || caches.isEmpty()) {
			List<NewsChannelTable> allNewsChannelTables = NewsChannelCache
					.getInstance().getAllNewsChannelTables();
			List<NewsChannelTable> allNt = new ArrayList<NewsChannelTable>();
			for (NewsChannelTable nt : allNewsChannelTables) {
				if (nt.getId().equals("T1348648141035")
						|| nt.getId().equals("T1348649079062")) {
					// setSelect acts on the channel objects held in the full channel cache, so the
					// flag is visible there as well.
					nt.setSelect(true);
				}

				// 剔除不参与推荐关注的频道
				if (!nt.getId().equals("T1348649580692")
						&& !nt.getId().equals("T1348650839000")
						&& !nt.getId().equals("T1370583240249")
						&& !nt.getId().equals("T1379038288239")
						&& !nt.getId().equals("T1348647909107")
						&& !nt.getId().equals("TK1348649776727")) {
					allNt.add(nt);
				}
			}
			FileUtils.writeToFile(baseActivity, sUserId
					+ "USR_RECOM_CONCERN_CHANNEL.json", allNt);
			LogTools.d(TAG, "用户id:" + sUserId, "本地缓存中没有推荐页关注频道",
					"关注频道条数：" + allNt.size());
			return (ArrayList<NewsChannelTable>) FileUtils.readFromFile(
					baseActivity, sUserId
							+ "USR_RECOM_CONCERN_CHANNEL.json");
		}

		LogTools.d(TAG, "用户id:" + sUserId, "从本地缓存中读取关注频道", "关注频道条数："
				+ caches.size());

		// 从缓存中去除频道 T1399700447918
		for (NewsChannelTable nt : caches) {
			if (nt.getId().equals("T1399700447918")) {
				caches.remove(nt);
				break;
			}
		}

		return caches;
	}

	/**
	 * Description: 保存推荐关注本地及服务器
	 * 
	 * @param baseActivity
	 * @param recomConcernChannels
	 * @param submitToServer
	 */
	public void saveRecomConcernChannels(BaseActivity baseActivity,
			List<NewsChannelTable> recomConcernChannels, boolean submitToServer) {
		String sUserId = SharePersistent.getInstance().getString(baseActivity,
				"LOGIN_USER_ID", "");
		// 更新本地缓存
		FileUtils.writeToFile(baseActivity, sUserId
				+ "USR_RECOM_CONCERN_CHANNEL.json",
				recomConcernChannels);
		// 当前已登录且需要提交，则提交服务器保存
		if (baseActivity.isLogin() && submitToServer)
			submitRecomChannelSer(sUserId, recomConcernChannels);
	}

	/**
	 * Description:提交推荐频道页面至服务器
	 * 
	 * @param sUserId
	 *            用户Id
	 * @param recomChannels
	 *            关注频道集合
	 */
	public void submitRecomChannelSer(String sUserId,
			List<NewsChannelTable> recomChannels) {
		String pageId;
		StringBuilder sb = new StringBuilder();
		// Uses the same page-id join as getRecomConcernedPageIds, built with a StringBuilder.
		for (NewsChannelTable nt : recomChannels) {
			if (nt.isSelect()) {
				pageId = getPageIdByChannelId(nt.getId());
				sb.append(pageId);
				sb.append(",");
			}
		}
		String strPageIds = sb.toString();
		if (strPageIds.endsWith(",")) {
			strPageIds = strPageIds.substring(0, strPageIds.length() - 1);
		}
		LogTools.d(TAG, "提交推荐关注频道用户ID:" + sUserId + "提交频道页（PageId）:"
				+ strPageIds);

		// The POST runs asynchronously through HttpUtils, with markId set to the user id and pids
		// to the joined page ids. The callbacks only log, so the local file is left as written
		// even if the request fails.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("markId", sUserId);
		params.addBodyParameter("pids", strPageIds);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://uc.channelservice.example:8080/AppAddfocus?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogTools.e(TAG, "----添加推荐页关注失败------->");
						error.printStackTrace();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogTools.d(TAG, "--添加推荐关注频道成功--------->" + responseInfo.result);
					}

				});
	}
}
