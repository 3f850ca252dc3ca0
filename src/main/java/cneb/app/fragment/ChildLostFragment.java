/*
 * Shows a paged list of lost-child notices and merges in entries from a second emergency-notice
 * feed. Child pages are fetched first and parsed, then handed to the emergency request. Its
 * response either slots one pending emergency entry among the child rows or appends the pending
 * entries. Both feeds keep separate page counters, and the emergency entries not yet shown wait in
 * mEmergencyInfoLists between requests. A placeholder view takes the list's place when the network
 * is down or a load fails, and a network-change observer reloads page 1 while the list is still
 * empty.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.AddEmergencyInfoActivity;
import cneb.app.adapter.ChildLostAdapter;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.TimeTools;
import cneb.app.utils.ToastUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * A list page that posts no notices itself; its add button opens AddEmergencyInfoActivity once the
 * user is logged in.
 */
public class ChildLostFragment extends BaseFragment {

	private static final String TAG = "ChildLostFragment";
	public static final String ARG_PAGE = "ARG_PAGE";
	public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";

	private View mView;
	private String mChannelId;
	private String mChannelTitle;
	private XRecyclerView mRecyclerView;
	/**
	 * This list is shared with mChildLostAdapter, which gets it in its constructor, so every
	 * change here needs notifyDataSetChanged to show.
	 */
	private List<ChildLostEntity.DatasBean> mList = new ArrayList<>();
	private ChildLostAdapter mChildLostAdapter;
	/**
	 * The child feed is 1-based, while mECurrPage below starts at 0; a refresh resets this counter
	 * to 1.
	 */
	private int mCurrPage = 1;
	private int totalPage = 0;
	private BaseActivity mContext;
	/**
	 * Registered in initRecyclerview and detached in onDetach. It reloads page 1 only when nothing
	 * has been shown yet and the device is online again.
	 */
	IAppObserver mIAppObserver = new IAppObserver() {
		@Override
		public void update(int updateFlag, Object data) {
			// 6: app-wide refresh notification
			if (updateFlag == Consts.sNET_CHANGE) {
				LogTools.d(TAG, updateFlag);
				if (mList.isEmpty() && NetUtil.hasNetwork(mContext)) {
					mCurrPage = 1;
					initDate();
					showEmptyPage(0);
				}
			}
		}
	};
	/**
	 * Emergency entries fetched but not yet put into mList; dealData removes the one it inserts,
	 * and the append paths clear the list.
	 */
	private List<EmergencyInfo.DocsBean> mEmergencyInfoLists;
	/**
	 * Retry budget for the child request while mList is empty. It counts down 3, 2, 1, 0 for four
	 * retries, then at -1 the tap-to-reload page shows. It is never reset here.
	 */
	private int reqTimes = 3;
	private int mECurrPage = 0;
	private int mEmergencyTotalPage = 0;

	public ChildLostFragment() {
	}

	/**
	 * The channel id and name are stored in the arguments so onCreate can read them back after the
	 * fragment is recreated.
	 */
	public static ChildLostFragment newInstance(int page, NewsChannelTable cnrInformationChannel) {
		ChildLostFragment childLostFragment = new ChildLostFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(ARG_PAGE, page);
		bundle.putString(PAGE_CHANNEL_ID, cnrInformationChannel.getId());
		bundle.putString("pageTitle", cnrInformationChannel.getName());
		childLostFragment.setArguments(bundle);
		return childLostFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChannelId = getArguments().getString(PAGE_CHANNEL_ID);
		mChannelTitle = getArguments().getString("pageTitle");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppObserverFactory.getInstance().detach(mIAppObserver);
	}

	/**
	 * Switches between the list and the llRootNoWifi placeholder. Case 0 shows the list, 1 shows a
	 * poor-signal note with no tap action, 2 and 3 show the same note with tap-to-reload, and 4 or
	 * any other value only hides the placeholder.
	 */
	public void showEmptyPage(int page) {
		LogTools.d(TAG, page);
		View llRootNoWifi = mView.findViewById(R.id.llRootNoWifi);
		switch (page) {
		case 0:
			if (mRecyclerView.getVisibility() != View.VISIBLE) {
				mRecyclerView.setVisibility(View.VISIBLE);
			}
			if (llRootNoWifi.getVisibility() != View.INVISIBLE) {
				llRootNoWifi.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:// 1网络条件不太好
			if (mRecyclerView.getVisibility() != View.GONE) {
				mRecyclerView.setVisibility(View.GONE);
			}
			llRootNoWifi.setVisibility(View.VISIBLE);
			((TextView) llRootNoWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力");
			llRootNoWifi.setOnClickListener(null);
			break;
		case 2:
			if (mRecyclerView.getVisibility() != View.GONE) {
				mRecyclerView.setVisibility(View.GONE);
			}
			llRootNoWifi.setVisibility(View.VISIBLE);
			((TextView) llRootNoWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
			// Returning true while offline consumes the touch. Once online it shows the loading
			// dialog and reloads from page 1.
			llRootNoWifi.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!NetUtil.hasNetwork(mContext)) {
						ToastUtils.showToast(mContext, R.string.common_net_error);
						return true;
					}
					mContext.showLoadingDialog();
					mCurrPage = 1;
					initDate();
					return false;
				}
			});
			break;
		case 3:
			if (mRecyclerView.getVisibility() != View.GONE) {
				mRecyclerView.setVisibility(View.GONE);
			}
			llRootNoWifi.setVisibility(View.VISIBLE);
			((TextView) llRootNoWifi.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
			llRootNoWifi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetUtil.hasNetwork(mContext)) {
						ToastUtils.showToast(mContext, R.string.common_net_error);
						return;
					}
					mContext.showLoadingDialog();
					mCurrPage = 1;
					initDate();
				}
			});
			break;
		// Unlike case 0, this leaves the list's visibility as it was.
		case 4:
		default:
			llRootNoWifi.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * The order matters here: initRecyclerview assigns mContext and mRecyclerView, which
	 * initListener and initDate both use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_child_lost, container, false);

		initRecyclerview();
		initListener();
		initDate();

		return mView;
	}

	/**
	 * While offline it shows the placeholder without making a request.
	 */
	private void initDate() {

		if (!NetUtil.hasNetwork(mContext)) {
			showEmptyPage(1);
			return;
		}
		reqLostChildData();

	}

	private void initListener() {
		mView.findViewById(R.id.btnAddEnergency).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mContext.isLogin()) {
					ToastUtils.showToast(mContext, "请登录后再发布寻人启事");
					return;
				}
				Intent intent = new Intent(mContext, AddEmergencyInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		// A refresh restarts the child feed at page 1. The emergency counter is reset later, in
		// parseLoastChildData, once page 1 has rows.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

				if (!NetUtil.hasNetwork(mContext)) {
					mRecyclerView.refreshComplete();
					ToastUtils.showToast(mContext, R.string.common_net_error);
					return;
				}
				mCurrPage = 1;
				reqLostChildData();

			}

			@Override
			public void onLoadMore() {

				if (!NetUtil.hasNetwork(mContext)) {
					mRecyclerView.loadMoreComplete();
					ToastUtils.showToast(mContext, R.string.common_net_error);
					return;
				}

				// Load-more pages through the child feed first, then through the remaining
				// emergency pages with no child rows, then reports that nothing is left.
				if (mCurrPage < totalPage) {
					++mCurrPage;
					reqLostChildData();
				} else {// 儿童信息已经加载完了。这时需要网络加载下其他紧急寻人数据，这时也需要判定下是否加载完了？因此又涉及到两种数据不同的总页数
					if (mECurrPage < mEmergencyTotalPage) {
						++mECurrPage;
						getEmergentcyList(new ArrayList<ChildLostEntity.DatasBean>());
					} else {
						mRecyclerView.setNoMore(true);
						ToastUtils.showToast(getActivity(), "已经是最后一页了");
						mRecyclerView.loadMoreComplete();

					}
				}

			}
		});

		if (!NetUtil.hasNetwork(mContext)) {
			showEmptyPage(1);
		}
		showEmptyPage(0);
	}

	private void initRecyclerview() {

		// This must run before anything calls mContext, including the observer and the network
		// checks.
		mContext = (BaseActivity) getActivity();
		AppObserverFactory.getInstance().attach(mIAppObserver);

		mRecyclerView = (XRecyclerView) mView.findViewById(R.id.recyclerview);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setLoadingMoreProgressStyle(7);
		mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
		// The adapter gets the channel id too, so its rows can tell which channel they belong to.
		mChildLostAdapter = new ChildLostAdapter(getActivity(), mList, mChannelId);
		mRecyclerView.setAdapter(mChildLostAdapter);

		mRecyclerView.setRefreshing(true);

	}

	/**
	 * Asks for 10 child rows of page mCurrPage. On success, control passes to parseLoastChildData,
	 * which may go on to getEmergentcyList.
	 */
	private void reqLostChildData() {
		OkHttpUtils.get().url("http://igongyiad.cnr.cn/daguai/lists.php?").addParams("page", String.valueOf(mCurrPage)).addParams("size", String.valueOf(10))
				.addParams("jsonp", "do").build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						mContext.dismissLoadingDialog();
						refreshAndLoadMoreComplete(false);
						// It retries only when nothing has been shown yet. A failed load-more just
						// ends the loading spinner.
						if (mList.isEmpty()) {
							if (reqTimes < 0) {
								showEmptyPage(2);
							} else {
								--reqTimes;
								reqLostChildData();
							}
						}
					}

					@Override
					public void onResponse(String response, int id) {
						mContext.dismissLoadingDialog();
						// On page 1 the refresh is left open, so that getEmergentcyList can clear
						// mList right before the new rows go in.
						if (mCurrPage != 1) {
							refreshAndLoadMoreComplete(true);
						}

						parseLoastChildData(response);

						Log.d(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
					}
				});
	}

	/**
	 * On page 1, isClearList empties mList before the refresh spinner stops, so a refresh replaces
	 * the old rows. On later pages only the load-more spinner is stopped.
	 */
	private void refreshAndLoadMoreComplete(boolean isClearList) {
		if (mCurrPage == 1) {
			if (isClearList) {
				mList.clear();
			}
			mRecyclerView.refreshComplete();

		} else {
			mRecyclerView.loadMoreComplete();
		}
	}

	/**
	 * Picks one of several paths. Page 1 fetches emergency page 0 and merges. A later page merges
	 * with the pending entries, or fetches a further emergency page if none are pending. An empty
	 * page shows a placeholder or falls back to the emergency feed.
	 */
	private void parseLoastChildData(String response) {
		LogTools.d(TAG, mCurrPage, response);
		// strip the JSONP wrapper
		if (!TextUtils.isEmpty(response) && response.endsWith(")") && response.length() > 1) {
			// This drops the first character and everything from the last ")" on; for example
			// "(abc)" becomes "abc".
			response = response.substring(1, response.lastIndexOf(")"));
		}
		Gson gson = new Gson();
		ChildLostEntity childLostEntity = gson.fromJson(response, ChildLostEntity.class);
		List<ChildLostEntity.DatasBean> datas = childLostEntity.getDatas();
		// The page count is parsed as a float and cut down to an int, so "3.0" gives 3 and "2.7"
		// gives 2.
		totalPage = (int) Float.parseFloat(childLostEntity.getPagesum());
		if (datas != null && !datas.isEmpty()) {// 正确返回，将其加载进rv控件中
			if (mCurrPage == 1) {
				mECurrPage = 0;
				getEmergentcyList(datas);
			} else {
				// With nothing pending, the next emergency page is fetched first, so these rows
				// can be merged against it.
				if (mEmergencyInfoLists == null || mEmergencyInfoLists.isEmpty()) {
					++mECurrPage;
					getEmergentcyList(datas);
					return;
				}
				List<ChildLostEntity.DatasBean> list = dealData(datas);
				showEmptyPage(0);
				mList.addAll(list);
				mChildLostAdapter.notifyDataSetChanged();
			}

		} else {// 如果 datas为空或者空列表

			// Zero pages means the feed has no notices at all, so the tap-to-reload page is shown.
			if (totalPage == 0) {
				showEmptyPage(3);
				return;
			}

			if (mList.isEmpty()) {
				showEmptyPage(2);
			} else {
				// With no more child rows, every pending emergency entry is appended in its stored
				// order.
				if (mEmergencyInfoLists != null && !mEmergencyInfoLists.isEmpty()) {
					for (EmergencyInfo.DocsBean emergencyInfoBean : mEmergencyInfoLists) {
						ChildLostEntity.DatasBean datasBean = buildLostChildByEmergency(emergencyInfoBean);
						mList.add(datasBean);
					}
					mEmergencyInfoLists.clear();
					mChildLostAdapter.notifyDataSetChanged();
				} else {
					List<ChildLostEntity.DatasBean> list = new ArrayList<>();
					++mECurrPage;
					getEmergentcyList(list);
				}
			}

		}

	}

	/**
	 * Fetches the emergency page at mECurrPage. datasBeanList holds child rows still waiting to be
	 * shown. It is empty when only the emergency feed is being paged.
	 */
	private void getEmergentcyList(final List<ChildLostEntity.DatasBean> datasBeanList) {
		OkHttpUtils.get().url("http://uc.emergency.example:8080/GetPageCollServlet").addParams("TYPE", "xr").addParams("start", String.valueOf(mECurrPage)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// If the emergency request fails, the waiting child rows still get shown
						// without any emergency entries merged in; on page 1 they replace the list.
						refreshAndLoadMoreComplete(!datasBeanList.isEmpty());
						if (!datasBeanList.isEmpty()) {
							showEmptyPage(0);
							mList.addAll(datasBeanList);
							mChildLostAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onResponse(String response, int id) {

						// Child rows clear mList on page 1 before the merged rows are added,
						// replacing the previous contents on refresh; paging through entries alone
						// (no child rows) keeps the list.
						refreshAndLoadMoreComplete(!datasBeanList.isEmpty());
						parseEmergencyData(datasBeanList, response);

						LogTools.d(TAG, "获取寻人数据", response);
					}
				});
	}

	/**
	 * 尝试解析数据
	 * 
	 * @param response
	 */
	private void parseEmergencyData(List<ChildLostEntity.DatasBean> datasBeanList, String response) {

		Gson gson = new Gson();
		EmergencyInfo emergencyInfoBean = gson.fromJson(response, EmergencyInfo.class);
		// The emergency page count, like totalPage, is truncated, so "4.0" gives 4.
		mEmergencyTotalPage = (int) Double.parseDouble(emergencyInfoBean.getNumPage());
		// Paging through entries alone, the entries still waiting come before the new page's.
		if (datasBeanList.isEmpty() && mEmergencyInfoLists != null && emergencyInfoBean.getDocs() != null) {
			emergencyInfoBean.getDocs().addAll(0, mEmergencyInfoLists);
		}
		// If the response has no docs, this becomes null, which later code treats as nothing
		// pending.
		mEmergencyInfoLists = emergencyInfoBean.getDocs();

		// With child rows, at most one emergency entry is merged and the rest stay pending for
		// later pages.
		if (!datasBeanList.isEmpty()) {

			List<ChildLostEntity.DatasBean> list = dealData(datasBeanList);
			mList.addAll(list);

		} else {

			if (mEmergencyInfoLists != null && !mEmergencyInfoLists.isEmpty()) {
				for (EmergencyInfo.DocsBean docsBean : mEmergencyInfoLists) {
					ChildLostEntity.DatasBean datasBean = buildLostChildByEmergency(docsBean);
					mList.add(datasBean);

				}
				mEmergencyInfoLists.clear();
				mChildLostAdapter.notifyDataSetChanged();
				return;
			} else {
				// The emergency feed has nothing left either, so load-more is turned off.
				mRecyclerView.setNoMore(true);
				ToastUtils.showToast(getActivity(), "已经是最后一页了");
				mRecyclerView.loadMoreComplete();

			}

		}

		showEmptyPage(0);
		mChildLostAdapter.notifyDataSetChanged();

	}

	/**
	 * @param dataList
	 * @return 儿童中心已发布的信息列表与紧急寻人中的部分信息（再满足某些时间因素后）
	 */
	private List<ChildLostEntity.DatasBean> dealData(List<ChildLostEntity.DatasBean> dataList) {
		// Null or empty input is returned as it is.
		if (dataList == null || dataList.isEmpty()) {
			return dataList;
		}

		String lastGmtModified = dataList.get(dataList.size() - 1).getGmtModified();

		if (mEmergencyInfoLists == null || mEmergencyInfoLists.isEmpty()) {
			return dataList;
		}
		// When TimeTools.compareDate returns false for the first pending entry's lost time against
		// the last row's modified time, the rows are returned unmerged.
		if (!TimeTools.compareDate(mEmergencyInfoLists.get(0).getLostTime(), lastGmtModified)) {
			return dataList;
		}
		List<ChildLostEntity.DatasBean> resultList = new ArrayList<>();
		Iterator<EmergencyInfo.DocsBean> iterator = mEmergencyInfoLists.iterator();
		// only the first emergency entry is merged into the list
		if (iterator.hasNext()) {
			EmergencyInfo.DocsBean emergencyInfoBean = iterator.next();
			String lostTime = emergencyInfoBean.getLostTime();
			boolean inserted = false;

			for (int i = 0; i < dataList.size(); i++) {
				// The entry goes in front of the first row for which compareDate is true, and only
				// once. For rows A, B, C where it first holds at B, the result is A, E, B, C.
				if (inserted || !TimeTools.compareDate(lostTime, dataList.get(i).getGmtModified())) {
					resultList.add(dataList.get(i));
				} else {
					resultList.add(buildLostChildByEmergency(emergencyInfoBean));
					resultList.add(dataList.get(i));
					inserted = true;
				}
			}

			// Only an entry that was actually placed leaves the pending list, so it is not shown
			// twice.
			if (inserted) {
				iterator.remove();
			}
		}

		return resultList;
	}

	/**
	 * Wraps an emergency entry as a child row so the same adapter can show it, and keeps the
	 * original entry on the row.
	 */
	@NonNull
	private ChildLostEntity.DatasBean buildLostChildByEmergency(EmergencyInfo.DocsBean emergencyInfoBean) {
		ChildLostEntity.DatasBean datasBean = new ChildLostEntity.DatasBean();
		datasBean.setId(emergencyInfoBean.getId());
		datasBean.setCase_id(emergencyInfoBean.getPid());
		datasBean.setChild_name(emergencyInfoBean.getPName());
		// A sex value of "1" maps to "M", and any other value maps to "F".
		datasBean.setChild_sex(emergencyInfoBean.getPSex().equals("1") ? "M" : "F");
		List<String> imgUrlList = new ArrayList<>();
		imgUrlList.add(emergencyInfoBean.getHeadPhoto());
		datasBean.setChild_img_url(imgUrlList);
		datasBean.setLostTime(emergencyInfoBean.getLostTime());
		datasBean.setLostLocation(emergencyInfoBean.getLostAddress());
		datasBean.setChannelPageId("T1399700447917");
		datasBean.setEnergencyInfoBean(emergencyInfoBean);
		datasBean.setChild_description(emergencyInfoBean.getFeature());
		return datasBean;
	}
}
