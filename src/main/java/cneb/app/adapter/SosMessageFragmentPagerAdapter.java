/*
 * Supplies a pager with one fragment and title per entry in tabTitles. Position 0 builds a
 * SosListFragment and position 1 a MsgListFragment, each given the 1-based page number. getItem
 * also stores the fragment it has just built, and getFragment returns that stored fragment.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cneb.app.fragment.MsgListFragment;
import cneb.app.fragment.PageListFragment;
import cneb.app.fragment.SosListFragment;
import cneb.app.utils.LogTools;

public class SosMessageFragmentPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = KepuFragmentPagerAdapter.class.getSimpleName();
	private boolean mIsEdit;
	private Context mContext;
	public String[] tabTitles = new String[] {"我 的 求 救", "我 的 消 息" };
	/**
	 * Last fragment built by getItem, which need not be the page currently on screen.
	 */
	private Fragment fragment;
	
	public SosMessageFragmentPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.mContext = context;
	}

	@Override
	public Fragment getItem(int position) {

		LogTools.d(TAG, position, tabTitles[position]);
		// Pages are 1-based, so position 0 becomes page 1 and position 1 becomes page 2.
		int page = position+1;

		if(page==1){
			fragment = SosListFragment.newInstance(page, tabTitles[position]);
		}else if(page==2){
			fragment = MsgListFragment.newInstance(page, "myMsg");
		}else {
			fragment = new PageListFragment();
		}

		return fragment;
	}
	
	public Fragment getFragment(){
		return fragment;
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}
}
