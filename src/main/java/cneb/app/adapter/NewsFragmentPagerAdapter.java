/*
 * Gives one fragment per channel to a ViewPager through FragmentStatePagerAdapter. getItem picks
 * the fragment class by comparing the channel id with fixed ids, and caches each created fragment
 * in mFragmentLists under that id. destroyItem removes the cache entry for the destroyed page, so
 * a later getItem builds a new instance. setData swaps the list that count, titles and id lookups
 * read from.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cneb.app.BaseFragment;
import cneb.app.entity.NewsChannelTable;
import cneb.app.fragment.AudioListFragment;
import cneb.app.fragment.ChildLostFragment;
import cneb.app.fragment.KepuFragment;
import cneb.app.fragment.OffLineKepuFragment;
import cneb.app.fragment.PageListFragment;
import cneb.app.fragment.RecomListFragment;
import cneb.app.fragment.VideoListFragment;
import cneb.app.fragment.YuJinListFragment;
import cneb.app.utils.LogTools;

import java.util.HashMap;
import java.util.List;

public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private Context mContext;
	private List<NewsChannelTable> mNewsChannelTables;
	/**
	 * Cache from channel id to the fragment made for it; it is public, so other code can reach
	 * live fragments by id.
	 */
	public HashMap<String, BaseFragment> mFragmentLists = new HashMap<>();
	private static final String TAG = NewsFragmentPagerAdapter.class
			.getSimpleName();

	public NewsFragmentPagerAdapter(FragmentManager fm, Context context,
			List<NewsChannelTable> lists) {
		super(fm);
		mContext = context;
		mNewsChannelTables = lists;

	}

	// 设置数据
	public void setData(List<NewsChannelTable> lists) {
		// Only replaces the reference; it does not call notifyDataSetChanged.
		mNewsChannelTables = lists;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The superclass removes the fragment first; eviction is then skipped when the cache or
		// the list is empty.
		super.destroyItem(container, position, object);
		if (mFragmentLists.isEmpty()
				|| mNewsChannelTables == null
				|| mNewsChannelTables.isEmpty()) {
			return;
		}
		// The id is looked up by position in the current list, so the entry removed is the one for
		// whatever channel is now at that position.
		String id = mNewsChannelTables.get(position).getId();
		if (mFragmentLists.get(id) != null) {
			mFragmentLists.remove(id);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {

		String id = mNewsChannelTables.get(position).getId();
		// Fragments get a 1-based page number: position 0 becomes page 1.
		int page = position + 1;
		LogTools.d(TAG, page, id);
		// 避免重复获取Fragment
		if (mFragmentLists.get(id) != null) {
			// A cache hit returns the same instance instead of building a new one.
			return mFragmentLists.get(id);
		}
		// 根据ID创建不同的Fragment
		if (id.equals("T1348647909107")) {
			// 推荐
			RecomListFragment recomListFragment = RecomListFragment
					.newInstance(page, mNewsChannelTables.get(position));
			mFragmentLists.put(id, recomListFragment);
			return recomListFragment;
		} else if (id.equals("T1348650839000")
				|| id.equals("T1379038288239")) {
			// 视频频道
			VideoListFragment videoListFragment = VideoListFragment.newInstance(
					page, mNewsChannelTables.get(position));
			mFragmentLists.put(id, videoListFragment);
			return videoListFragment;
		} else if (id.equals("T1370583240249")) {
			// 音频频道
			AudioListFragment audioListFragment = AudioListFragment.newInstance(
					page, mNewsChannelTables.get(position));
			mFragmentLists.put(id, audioListFragment);
			return audioListFragment;
		} else if (id.equals("T1348649145984")) {
			// 音频频道
			AudioListFragment audioListFragment = AudioListFragment.newInstance(
					page, mNewsChannelTables.get(position));
			mFragmentLists.put(id, audioListFragment);
			return audioListFragment;
		} else if (id.equals("T1399700447917")) {
			// 儿童丢失频道fragment
			ChildLostFragment childLostFragment = ChildLostFragment.newInstance(
					page, mNewsChannelTables.get(position));
			mFragmentLists.put(id, childLostFragment);
			return childLostFragment;

		} else if (id.equals("T1348649079062")) {
			// 预警频道fragment
			YuJinListFragment yujinListFragment = YuJinListFragment.newInstance(
					page, mNewsChannelTables.get(position));
			mFragmentLists.put(id, yujinListFragment);
			return yujinListFragment;
		} else if (id.equals("T1348654151579")
				|| id.equals("T1348650593803")
				|| id.equals("TK1348654225495")
				|| id.equals("TK1349837670307")) {
			// 科普类频道
			KepuFragment kepuFragment = KepuFragment.newInstance(page,
					mNewsChannelTables.get(position).getName(), false);
			mFragmentLists.put(id, kepuFragment);
			return kepuFragment;
		} else if (id.equals("TK1348649776727")) {
			// 離線科普頻道fragment
			OffLineKepuFragment offlineFragment = new OffLineKepuFragment();
			// This replaces the instance created just above, and it is not put in mFragmentLists,
			// so each getItem call for this id builds a new fragment.
			offlineFragment = OffLineKepuFragment
					.newInstance(page,
							mNewsChannelTables.get(position).getName(), false);
			return offlineFragment;
		} else {
			// Any id not matched above gets a PageListFragment.
			PageListFragment pageListFragment = PageListFragment.newInstance(
					page, mNewsChannelTables.get(position));
			mFragmentLists.put(id, pageListFragment);
			return pageListFragment;
		}

	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return mNewsChannelTables.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mNewsChannelTables.get(position).getName();
	}

}
