/*
 * Supplies the five pages of a tabbed pager. Position 0 is an OffLineKepuFragment and positions 1
 * to 4 are KepuFragment instances, one per title. Each page gets pageType position + 1 and its
 * title, and is cached in mFragmentSp so that getItem hands back the same fragment until
 * destroyItem drops it. mTitleType holds whichever title getPageTitle or setCurrTitleType last
 * set.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import cneb.app.BaseFragment;
import cneb.app.fragment.KepuFragment;
import cneb.app.fragment.OffLineKepuFragment;
import cneb.app.utils.LogTools;

/**
 * 
 * @ClassName: KepuFragmentPagerAdapter
 * @Description: 科普Fragment、离线列表Fragment适配器
 *
 */
public class KepuFragmentPagerAdapter extends FragmentStatePagerAdapter {
	
	private static final String TAG = KepuFragmentPagerAdapter.class.getSimpleName();
	
	public String[] tabTitles = {"离线科普","自然灾害","事故灾难","公共卫生","社会安全"};
	public String mTitleType;
	/**
	 * Fragments keyed by page position. getItem adds entries and destroyItem removes them.
	 */
	private SparseArray<BaseFragment> mFragmentSp = new SparseArray<BaseFragment>();
	
	private Context mContext;

	public KepuFragmentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the cache entry is dropped, so the next getItem for this position builds a new
		// fragment.
		if(mFragmentSp.size() > 0){
			mFragmentSp.remove(position);
		}
		
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {
		LogTools.d(TAG, position, tabTitles[position]);
		
		// For example, position 2, "事故灾难", gives pageType 3.
		int pageType = position + 1; //1-5
		Fragment fragment = null;
		
		// The offline page is picked by its title, which is at index 0.
		if (tabTitles[position].equals("离线科普")) {
			if (mFragmentSp.get(position) == null) {
				OffLineKepuFragment offLineFragment = OffLineKepuFragment.newInstance(pageType, tabTitles[position], true);
				mFragmentSp.put(position, offLineFragment);
				fragment = offLineFragment;
			} else {
				fragment = mFragmentSp.get(position);
			}
			
		} else {
			if (mFragmentSp.get(position) == null) {
				KepuFragment kepuFragment = KepuFragment.newInstance(pageType, tabTitles[position], true);
				mFragmentSp.put(position, kepuFragment);
				fragment = kepuFragment;
			} else {
				fragment = mFragmentSp.get(position);
			}
		}

		return fragment;
	}

	@Override
	public int getCount() {

		return tabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		// 获取当前FRAGMENT TITLE
		mTitleType = tabTitles[position];
		
		return mTitleType;
	}
	
	/**
	 * Null until getPageTitle or setCurrTitleType has run. After that it is the title of the last
	 * position either was given, since each getPageTitle call overwrites it.
	 */
	public String getCurrTitleType(){
		
		return mTitleType;
	}
	
	public void setCurrTitleType(int position) {
		// 更新FRAGMENT TITLE
		mTitleType = tabTitles[position];
	}
}
