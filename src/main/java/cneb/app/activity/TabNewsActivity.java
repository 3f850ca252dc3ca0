/*
 * Builds the news screen. Channels from NewsChannelCache become tabs through
 * NewsFragmentPagerAdapter, a CustomViewPager and a TabLayout. The toolbar search opens
 * SearchActivity. The right text button opens PushSetActivity and is visible only on the tab whose
 * title matches R.string.yujing. The channel button opens NewsChannelActivity for a result. On
 * RESULT_OK, the list is reread from the cache and the adapter and tabs are rebuilt. The page
 * listener set in initData reads mLlRight, which initTitle sets, so init keeps that order.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.NewsFragmentPagerAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;
import cneb.app.widget.CustomToolBar;
import cneb.app.widget.CustomViewPager;

import java.util.List;

/**
 * 资讯页面
 *
 */
public class TabNewsActivity extends BaseActivity {

	private final static String TAG = "TabNewsActivity";

	private CustomToolBar commToolBar;
	private TabLayout mTabLayout; // 顶部分类导航栏
	private CustomViewPager mViewPager; // 内容详情部分
	private NewsFragmentPagerAdapter mNewsFragmentPagerAdapter;
	private Button mIvAddChannel; // 频道设置按钮
	private LinearLayout mLlRight; // 右边功能选项
	/**
	 * The list the current adapter was built from; it is replaced after each channel edit.
	 */
	private List<NewsChannelTable> mMyNewsChannelTables = null;
	/**
	 * Trimmed title of the last selected page, compared against R.string.yujing.
	 */
	private String mChnnelTitleStr = "";
	
	/**
	 * Request code that marks the return from NewsChannelActivity in onActivityResult.
	 */
	private static final int GO_TO_NEWS_CHANNEL_PAGE = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_news);
		
		init();

	}
	
	
	private void init() {
		initTitle();
		initView();
		initData();
	}
	
	/**
	 * 设置top栏
	 */
	public void initTitle() {
		commToolBar = (CustomToolBar) findViewById(R.id.titleView);
		
		commToolBar.getRightBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_search));
		// The listener sits on the container around the search button, so the whole area responds.
		commToolBar.getLLRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogTools.d(TAG, "\u8df3\u8f6c\u5230\u641c\u7d22\u9875....");
				Intent intent = new Intent();
				intent.setClass(TabNewsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		
		TextView tv = commToolBar.getRightTv();
		if ( tv == null ) {
			return;
		}
		// If the toolbar lacks the right text view or its container, the method returns and the
		// push-settings button gets no listener.
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.location_icon));
		
		mLlRight = commToolBar.getllRightTv();
		if ( mLlRight == null ) {
			return;
		}
		
		mLlRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a second tap in quick succession so PushSetActivity is not started
				// twice.
				if( Tools.isFastDoubleClick() ) {
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(TabNewsActivity.this, PushSetActivity.class);
				startActivity(intent);
			}
		});
		
		
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		this.mTabLayout = (TabLayout) findViewById(R.id.tabs);
		this.mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
		this.mIvAddChannel = (Button) findViewById(R.id.ivAddChannel);
		
		this.mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Scrollable mode lets a long channel list scroll sideways instead of squeezing every tab.
		this.mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		
		// 进入频道设置
		this.mIvAddChannel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(TabNewsActivity.this, NewsChannelActivity.class);
				// The result is handled in onActivityResult under GO_TO_NEWS_CHANNEL_PAGE.
				startActivityForResult(intent, GO_TO_NEWS_CHANNEL_PAGE);
				
			}
		});
	}
	
	
	private void initData() {
		// A failure while loading channels or building the adapter is caught and printed; the page
		// listener below is still attached.
		try {
			mMyNewsChannelTables = NewsChannelCache.getInstance().getMyNewsChannelTables();
			mNewsFragmentPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager() , this, mMyNewsChannelTables);
			mViewPager.setAdapter(mNewsFragmentPagerAdapter);
			mTabLayout.setupWithViewPager(mViewPager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The title is trimmed so surrounding spaces do not break the equality check
				// below.
				mChnnelTitleStr =  mNewsFragmentPagerAdapter.getPageTitle(position).toString().trim();
				LogTools.d(TAG, position, mChnnelTitleStr);
				
				// For example, selecting the tab titled with the yujing string shows the
				// push-settings button, and any other tab hides it; visibility is changed only
				// when it differs.
				if( !TextUtils.isEmpty(mChnnelTitleStr) && mChnnelTitleStr.equals( Tools.getStr(TabNewsActivity.this, R.string.yujing) )  ) {
					if( mLlRight.getVisibility() != View.VISIBLE ) {
						mLlRight.setVisibility( View.VISIBLE );
					}
				} else{
					if( mLlRight.getVisibility() != View.GONE ) {
						mLlRight.setVisibility( View.GONE );
					}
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
		LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);
		// Any other result, such as a cancel, keeps the current adapter and channels.
		if( resultCode == Activity.RESULT_OK && requestCode == GO_TO_NEWS_CHANNEL_PAGE ) {
			// 重新读取频道数据
			mMyNewsChannelTables = NewsChannelCache.getInstance().getMyNewsChannelTables();
			// Swiping is disabled for an empty or single-channel list and enabled for two or more.
			if( mMyNewsChannelTables.isEmpty()  || mMyNewsChannelTables.size() ==1  ) {
				mViewPager.setPagingEnabled(false);
			} else {
				mViewPager.setPagingEnabled(true);
			}
			mNewsFragmentPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager() , this, mMyNewsChannelTables);
			// A fresh adapter replaces the old one, and setupWithViewPager then rebuilds the tabs
			// from the new titles.
			mViewPager.setAdapter(mNewsFragmentPagerAdapter);
			mTabLayout.setupWithViewPager(mViewPager);
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void bindListener(View view) {
	
	}

}
