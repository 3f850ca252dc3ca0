/*
 * Shows tabbed pages from KepuFragmentPagerAdapter in a CustomViewPager linked to a TabLayout. The
 * toolbar holds a search button that opens SearchActivity and a filter button that drops
 * KepuFilterPopupWindow below the tabs. The page listener stores the selected position in the
 * adapter, so the popup gets the current title type, and shows the filter button on every tab but
 * the first. onCreate runs initTitle, initView, initData in that order.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.KepuFragmentPagerAdapter;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;
import cneb.app.widget.CustomToolBar;
import cneb.app.widget.CustomViewPager;
import cneb.app.widget.KepuFilterPopupWindow;

import com.orhanobut.logger.Logger;

public class TabKepuActivity extends BaseActivity {

	private static final String TAG = "TabKepuActivity";
	
	CustomToolBar commToolBar;
	private TabLayout mTabLayout; // 顶部分类导航栏
	private CustomViewPager mViewPager; // 内容详情部分
	private KepuFragmentPagerAdapter mKepuFragmentPagerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(String.valueOf(getTaskId()));
		setContentView(R.layout.activity_tab_kepu);
		initTitle();
		initView();
		initData();
	}

	
	public void initTitle() {
		this.commToolBar = (CustomToolBar) findViewById(R.id.titleView);
		this.commToolBar.getRightBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_search));
		// Enlarges the touch area of the search button.
		Tools.expandReturnBtnTouchArea(commToolBar.getRightBtn()); //扩大可点击的范围
		this.commToolBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabKepuActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		TextView tv = commToolBar.getRightTv();
		// A toolbar without the right text view leaves the filter button without a listener.
		if ( tv == null ) {
			return;
		}
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bth_filter));
		
		LinearLayout ll = commToolBar.getllRightTv();
		if ( ll == null ) {
			return;
		}
		
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's current title type is read at click time with spaces removed, so
				// "a b" becomes "ab" before reaching the popup.
				new KepuFilterPopupWindow(TabKepuActivity.this, mKepuFragmentPagerAdapter.getCurrTitleType().replace(" ", "")).showAsDropDown(mTabLayout);
				LogTools.d(TAG, "\u8df3\u8f6c\u5230\u641c\u7d22\u9875....");
			}
		});
		
	}
	
	private void initView() {
		this.mTabLayout = (TabLayout) findViewById(R.id.kepuTabs);
		this.mViewPager = (CustomViewPager) findViewById(R.id.kepuViewPager);
	}
	
	
	private void initData() {
		mKepuFragmentPagerAdapter = new KepuFragmentPagerAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mKepuFragmentPagerAdapter);
		// Builds the tabs from the adapter's page titles.
		mTabLayout.setupWithViewPager(mViewPager);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the adapter's current type in step with the visible page for the filter
				// popup.
				mKepuFragmentPagerAdapter.setCurrTitleType(position);
				LogTools.d(TAG, position);
				
				// The filter button is hidden on the first tab and shown on every other one;
				// ViewPager fires this only on a page change, not for the initial page.
				if ( position != 0 ) {
					commToolBar.getllRightTv().setVisibility(View.VISIBLE);
				} else {
					commToolBar.getllRightTv().setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only logged here; nothing else reacts to them.
		LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);
	}
}
