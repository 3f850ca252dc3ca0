/*
 * Fetches pages of EmergencyInfo documents over HTTP and shows them in a list with pull-to-refresh
 * and load-more, putting a tip view in the list's place when there is nothing to show.
 * onCreateView builds the list, attaches the listeners and sends the first request. A refresh sets
 * the page counter times back to 0, load-more raises it, and both send their request through
 * initDate. The callbacks stop the list's spinner, clear mList after a successful first page, then
 * parse the response and append its docs to mList, which the adapter reads. A network-change
 * observer is attached in initRecyclerview and detached in onDetach, and it reloads only while the
 * list is still empty.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.AddEmergencyInfoActivity;
import cneb.app.adapter.EmergencyAdapter;
import cneb.app.entity.EmergencyInfo;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EmergencyListFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = EmergencyListFragment.class.getSimpleName();
	public static final String ARG_PAGE = "ARG_PAGE";
	public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";
	private String channelId;
	private EmergencyAdapter adapter;
	private BaseActivity mContext;
	private View mView;
	private XRecyclerView mRecyclerView;
	private int refreshTime = 0;
	/**
	 * Page index sent as the "start" parameter. When it is 0 the request is a refresh, so a
	 * successful response replaces the list; any higher value appends to it.
	 */
	private int times = 0;
	/**
	 * Set from the numPage field of the latest response; load-more stops once times reaches it.
	 */
	private int totalPage = 0;
	/**
	 * The adapter is built on this list and notified after each append.
	 */
	private List<EmergencyInfo.DocsBean> mList = new ArrayList<>();
	private int mPage;
	private String mChannelTitle;

	/**
	 * Packs the page index and the channel's id and name into the arguments, where onCreate reads
	 * them back under the same keys.
	 */
	public static EmergencyListFragment newInstance(int page, NewsChannelTable channelTable) {
		EmergencyListFragment fragment = new EmergencyListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		args.putString(PAGE_CHANNEL_ID, channelTable.getId());
		args.putString("pageTitle", channelTable.getName());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = getArguments().getInt(ARG_PAGE);
		channelId = getArguments().getString(PAGE_CHANNEL_ID);
		mChannelTitle = getArguments().getString("pageTitle");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppObserverFactory.getInstance().detach(mIAppObserver);
	}

	IAppObserver mIAppObserver = new IAppObserver() {
		@Override
		public void update(int type, Object o) {
			// network event: reload if nothing has been shown yet
			if (type == Consts.sNET_CHANGE) {
				LogTools.d(TAG, type);
				// The reload runs only when nothing is shown and a network is present, so a
				// network change never wipes entries that are already listed.
				if (mList.isEmpty() && NetUtil.hasNetwork(mContext)) {
					times = 0;
					initDate();
					showEmptyPage(0);
				}
			}
		}
	};

	/**
	 * Index 0 shows the list and hides the tip. Index 1 shows the tip with no click action.
	 * Indexes 2 and 3 show the tip with a click that checks the network and then reloads the first
	 * page. Any other index only hides the tip.
	 */
	public void showEmptyPage(int pageIndex) {
		LogTools.d(TAG, pageIndex);
		View view = mView.findViewById(R.id.llRootNoWifi);
		switch (pageIndex) {
			case 0:
				if (mRecyclerView.getVisibility() != View.VISIBLE) {
					mRecyclerView.setVisibility(View.VISIBLE);
				}
				if (view.getVisibility() != View.INVISIBLE) {
					view.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:
				if (mRecyclerView.getVisibility() != View.GONE) {
					mRecyclerView.setVisibility(View.GONE);
				}
				view.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tvWifiTips)).setText("网络信号不给力");
				view.setOnClickListener(null);
				break;
			case 2:
				if (mRecyclerView.getVisibility() != View.GONE) {
					mRecyclerView.setVisibility(View.GONE);
				}
				view.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetUtil.hasNetwork(mContext)) {
							ToastUtils.showToast(mContext, R.string.common_net_error);
							return;
						}
						mContext.showLoadingDialog();
						times = 0;
						// With times at 0, a successful response replaces the list instead of
						// appending to it.
						initDate();
					}
				});
				break;
			case 3:
				if (mRecyclerView.getVisibility() != View.GONE) {
					mRecyclerView.setVisibility(View.GONE);
				}
				view.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetUtil.hasNetwork(mContext)) {
							ToastUtils.showToast(mContext, R.string.common_net_error);
							return;
						}
						mContext.showLoadingDialog();
						times = 0;
						initDate();
					}
				});
				break;
			default:
				view.setVisibility(View.INVISIBLE);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_emergency, container, false);
		initRecyclerview();
		initListener();
		initDate();
		return mView;
	}

	private void initDate() {
		OkHttpUtils.get()
				.url("http://api.backend.example:8080/GetPageCollServlet")
				.addParams("TYPE","xr")//寻人启事
				.addParams("start", String.valueOf(times))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						mContext.dismissLoadingDialog();
						// This must run before times is lowered, because the call decides between
						// ending a refresh and ending a load-more by reading times.
						refreshAndLoadMoreComplete(false);
						// A failed next page is asked for again by the next load-more.
						if (times > 0) {
							times--;
						}
						// The reload tip takes the list's place only when nothing is shown yet.
						if (mList.isEmpty()) {
							showEmptyPage(2);
						}
					}

					@Override
					public void onResponse(String response, int id) {
						mContext.dismissLoadingDialog();
						// The first page clears the list before parseAndShowData appends to it, so
						// it replaces the old entries, while later pages are added after them.
						refreshAndLoadMoreComplete(true);
						parseAndShowData(response);
						Log.d(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
					}
				});
	}

	private void refreshAndLoadMoreComplete(boolean isSuccess){
		if (times == 0) {
			if (isSuccess) {
				// The list is cleared only on success, so a failed refresh keeps the entries
				// already shown.
				mList.clear();
			}
			mRecyclerView.refreshComplete();
		} else {
			mRecyclerView.loadMoreComplete();
		}
	}


	private void parseAndShowData(String response) {
		EmergencyInfo mEmergencyInfo = new Gson().fromJson(response, EmergencyInfo.class);
		List<EmergencyInfo.DocsBean> docs = mEmergencyInfo.getDocs();
		// numPage is parsed as a float and then truncated, so for example "3.0" becomes 3.
		totalPage = (int)Float.parseFloat(mEmergencyInfo.getNumPage());
		if (docs == null || docs.isEmpty()) {
			// With no docs, a total of 0 shows tip 3, and an empty list shows tip 2; an empty
			// later page leaves the shown list as it is.
			if(totalPage == 0){
				showEmptyPage(3);
			}else if(mList.isEmpty()){
				showEmptyPage(2);
			}
		} else {
			showEmptyPage(0);
			mList.addAll(docs);
			adapter.notifyDataSetChanged();
		}
	}

	private void initListener() {
		mView.findViewById(R.id.btnAddEnergency).setOnClickListener(this);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				refreshTime++;
				times = 0;
				initDate();
			}

			@Override
			public void onLoadMore() {
				// Worked example with totalPage = 3: times goes 0→1→2→3, so requests with start 1,
				// 2 and 3 follow the first page, and at 3 the list is marked as having no more.
				if (times < totalPage) {
					times++;
					initDate();
				} else {
					mRecyclerView.setNoMore(true);
					ToastUtils.showToast(getActivity(), "已经是最后一页了");
					mRecyclerView.loadMoreComplete();
				}
			}
		});
		if(!NetUtil.hasNetwork(mContext)){
			showEmptyPage(1);
		}
		showEmptyPage(0);
	}

	private void initRecyclerview() {
		// mContext is set here, before initListener and initDate use it, so onCreateView must call
		// this first. The observer attached here is removed in onDetach.
		mContext = (BaseActivity) getActivity();
		AppObserverFactory.getInstance().attach(mIAppObserver);
		mRecyclerView = (XRecyclerView) mView.findViewById(R.id.recyclerview);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// 线性布局管理器
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		// 设置布局管理器
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setRefreshProgressStyle(22);

		mRecyclerView.setLoadingMoreProgressStyle(7);
		mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

		adapter = new EmergencyAdapter(getActivity(), mList, channelId);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setRefreshing(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTools.d(TAG, "requestCode:" + requestCode, "resultCode:" + resultCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddEnergency:
				// Users who are not logged in get a toast, and the add screen is not opened.
				if(!mContext.isLogin()){
					ToastUtils.showToast(mContext, "请登录后再发布寻人启事");
					return;
				}
				Intent intent = new Intent(mContext, AddEmergencyInfoActivity.class);
				mContext.startActivity(intent);
				break;
		}
	}
}
