/*
 * Shows one news channel as a refreshable, paged list and opens a detail screen when an item is
 * tapped. The creating code passes the channel name and id through newInstance, and onCreate reads
 * them back. onActivityCreated sets up the list, the adapter and the loading listener, then makes
 * the first request. reqData picks a request URL from the channel id and sends it with either
 * RefreshCallBack or LoadMoreCallback. Those callbacks and an app-wide observer share mRecomList,
 * mCurrPage and mTotalPage. showEmptyPage switches between the list, the network-error panel and
 * the no-region panel.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.PushSetActivity;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.adapter.PageListAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容频道
 */
public class PageListFragment extends BaseFragment {
    private static final String TAG = PageListFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onCreate; "pageTitle" is used as a
     * literal key in both places and again as an extra in the detail Intent.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";

    /**
     * Read from ARG_PAGE in onCreate; nothing else in this class reads it.
     */
    private int mPage;
    private View mView;
    private HttpUtils mHttpUtils;
    /**
     * Host activity, cast in onActivityCreated; the callbacks use it for the loading dialog and
     * the observer uses it for network checks, so neither may run before that cast.
     */
    private BaseActivity mContext;
    /**
     * One instance of each callback is created and reused for every request, so the two kinds of
     * request never share a handler.
     */
    private RefreshCallBack mRefreshCallBack;
    private LoadMoreCallback mLoadMoreCallback;
    private XRecyclerView mRecyclerView;
    private PageListAdapter mPageListAdapter;

    private String mChannelId;
    private String mChannelTitle;

    /**
     * The adapter is given this same list instance, and the callbacks call notifyDataSetChanged
     * after changing it; refresh replaces its contents, while load-more appends to them.
     */
    public ArrayList<IndexEntity> mRecomList = new ArrayList<>();

    /**
     * Stays -1 until a response sets it, so onLoadMore's equality test cannot match before the
     * first answer arrives.
     */
    private int mTotalPage = -1;// 分页的总页数
    /**
     * Zero-based page index sent as start; onLoadMore increments it, refresh resets it to 0, and a
     * failed load-more decrements it again.
     */
    private int mCurrPage = 0;//当前页

    /**
     * channel must be non-null, because its name and id are copied into the arguments; onCreate
     * depends on those arguments being present, so the fragment should be built here rather than
     * with the constructor.
     */
    public static PageListFragment newInstance(int page, NewsChannelTable channel) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("pageTitle", channel.getName());
        args.putString(PAGE_CHANNEL_ID, channel.getId());
        PageListFragment fragment = new PageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getArguments() is used without a null check, which is why the fragment must come from
     * newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString(PAGE_CHANNEL_ID);
        mChannelTitle = getArguments().getString("pageTitle");
    }

    /**
     * Runs after onCreateView, so mView is already inflated when the list is looked up below.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = (BaseActivity) getActivity();
        // Registers the observer for network and location events; it stays registered until
        // onDetach detaches it.
        AppObserverFactory.getInstance().attach(mIAppObserver);

        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvPageList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // 修改样式
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        // 加载数据
        mHttpUtils = new HttpUtils();
        mRefreshCallBack = new RefreshCallBack();
        mLoadMoreCallback = new LoadMoreCallback();

        // Pull-to-refresh always goes back to page 0, and a refresh without network ends the
        // spinner at once, so it does not keep spinning.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LogTools.d(TAG, "下拉刷新数据...");
                if (NetUtil.hasNetwork(mContext)) {
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                } else {
                    mRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                }
            }

            @Override
            public void onLoadMore() {
                int currTotalSize = mRecomList.size();
                // Stops paging when the current page has reached the total. For example, with
                // numPage 2, load-more asks for start 1 and then 2, and the next pull only
                // completes.
                if (mCurrPage == mTotalPage) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    LogTools.d(TAG, "加载更多数据...");
                    // The page is advanced before the request; LoadMoreCallback.onFailure undoes
                    // this step so the same page is asked for again.
                    mCurrPage++;
                    reqData(mCurrPage, mLoadMoreCallback);
                }
            }
        });

        mPageListAdapter = new PageListAdapter(getActivity(), mRecomList);
        mRecyclerView.setAdapter(mPageListAdapter);
        // The first load is triggered explicitly at the end of this method rather than through
        // this refresh state.
        mRecyclerView.setRefreshing(false);

        // 点击
        mPageListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                LogTools.d(TAG, "点击位置：" + position);
                IndexEntity entity = (IndexEntity) data;
                // The tapped item is saved with PageTools before the detail screen is opened.
                PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);
                Intent intent = new Intent();
                intent.putExtra("DETAIL_URL",entity.getUrl());
                intent.putExtra("DETAIL_ID", entity.getId());

                // Copies the list item's fields into a DetailEntity that travels as an extra,
                // alongside the separate URL and id extras.
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setBrief(entity.getBrief());
                detailEntity.setId(entity.getId());
                detailEntity.setPublishdate(entity.getPublishdate());
                detailEntity.setTitle(entity.getTitle());
                detailEntity.setUrl(entity.getUrl());
                detailEntity.setImgUrl(entity.getImgUrl());
                detailEntity.setType(entity.getType());
                intent.putExtra("DETAIL_ENTITY", detailEntity);
                intent.putExtra("pageTitle", mChannelTitle);
                String type = entity.getType();
                // Only the exact type "vide" opens the video screen; a null, empty or other type
                // opens the plain detail screen.
                if (!TextUtils.isEmpty(type) && (type.equals("vide"))) {
                    intent.setClass(getActivity(), VideoDetailActivity.class);
                } else {
                    intent.setClass(getActivity(), DetailActivity.class);
                }
                startActivity(intent);

                LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(), "publishdate:" + entity.getPublishdate(), "title:" + entity.getTitle()
                    , "url:" + entity.getUrl(), "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(), "isBigImg:" + entity.isBigImg(), "pageId:" + entity.getPageId());
            }
        });

        // The location switch defaults to on when it was never saved.
        boolean locationState = SharePersistent.getInstance().getBoolean(getActivity(), "isAutoLocation", true);
        // The local channel with location off shows the set-up panel and sends no request at all.
        if (mChannelId.equals("T1348649580692") && !locationState) {// 本地频道且定位关闭
            LogTools.e(TAG, "定位是关闭的：" + locationState);
            showEmptyPage(4);
        } else {
            // The list is shown first, then replaced by the no-network panel (state 1, without a
            // retry click) if there is no connection.
            showEmptyPage(0);
            if (!NetUtil.hasNetwork(mContext)) {
                showEmptyPage(1);
            } else {
                reqData(0, mRefreshCallBack);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is the root that showEmptyPage and onActivityCreated search for child views.
        mView = inflater.inflate(R.layout.fragment_page_list, container, false);
        return mView;
    }

    /**
     * 分页查询
     *
     * @param start 起始页  0 开始
     */
    public void reqData(int start, RequestCallBack callBack) {
        LogTools.d(TAG, start, mChannelId);
        // Stays empty unless one of the branches below sets it.
        String httpUrl = "";
        String params = "&start=" + start;
        LogTools.d(TAG, params);
        // The local channel sends the stored city, defaulting to the Beijing string; it is passed
        // through Tools.ChangeUTF8Str before being appended as QSTR. Any exception here is only
        // printed.
        if (mChannelId.equals("T1348649580692")) {// 本地频道
            try {
                String strCity = SharePersistent.getInstance().getString(getActivity(), "loca_city", "北京市");
                strCity = Tools.ChangeUTF8Str(strCity);
                httpUrl = "http://news.example:8080/GetPageCollServlet?TYPE=bd&start=" + start + "&QSTR=" + strCity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mChannelId.equals("T1348648141035")) {
            httpUrl = "http://news.example:8080/GetPageCollServlet?TYPE=tf&start=" + start;
        } else if (mChannelId.equals("TK1351233117091")) {
            // These two channels return without sending a request, so no callback runs for them.
            return;
        } else if (mChannelId.equals("TK1356600029035")) {
            return;
        }
        // POST with every parameter in the query string; the callback passed by the caller decides
        // whether the result replaces or extends the list.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, callBack);
        LogTools.d(TAG, start, mChannelId, httpUrl);
    }

    /**
     * Pairs with the attach in onActivityCreated, so the factory drops this fragment's observer
     * once it leaves the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    /**
     * Receives app-wide events and only acts on two action codes; any other action is ignored.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int action, Object data) {
            switch (action) {
                case Consts.sNET_CHANGE:// 列表为空时重新加载
                    LogTools.d(TAG, action);
                    // Reloads after a network change only when nothing has been shown yet, so a
                    // list that is already filled is not refreshed by connectivity changes.
                    if (mRecomList.isEmpty() && NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                        showEmptyPage(0);
                    }
                    break;
                case Consts.sSET_LOCA:// 本地频道：按定位开关刷新
                    // Location changes matter only to the local channel; other channels leave the
                    // switch without doing anything.
                    if (!mChannelId.equals("T1348649580692")) {
                        return;
                    }
                    boolean locationState = SharePersistent.getInstance().getBoolean(getActivity(), "isAutoLocation", true);
                    LogTools.e(TAG, "本地频道", "是否开启定位" + locationState);
                    // Switching location off empties the list and resets paging to its initial
                    // values, so a later refresh starts from page 0 with an unknown total.
                    if (locationState == false) {
                        mRecomList.clear();
                        mCurrPage = 0;
                        mTotalPage = -1;
                        showEmptyPage(4);
                    } else {
                        // Turning location back on reloads from page 0 and shows the list area
                        // while the request is in flight.
                        try {
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                            showEmptyPage(0);
                        } catch (JSONException e) {
                            if (locationState == false) {
                                showEmptyPage(4);
                            } else {
                                mCurrPage = 0;
                                reqData(mCurrPage, mRefreshCallBack);
                                showEmptyPage(0);
                            }
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /****************************************************************************************************************************
     *                                                    内部类
     ***************************************************************************************************************************/
    class RefreshCallBack extends RequestCallBack<String> {
        /**
         * Handles page-0 results. The first thing it does is close the loading dialog and the pull
         * spinner, so those are cleared even when the body turns out to be unusable.
         */
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogTools.d(TAG, "刷新数据成功...", mChannelId, responseInfo.result);
            mContext.dismissLoadingDialog();
            mRecyclerView.refreshComplete();// 关闭刷新
            // A body that is not JSON, or a page count that is not a number, keeps the previous
            // total; the list below then comes back empty.
            try {
                // A numPage such as "3.0" is parsed as a double and truncated to 3. A missing or
                // empty numPage sets the total to the current page, which is 0 on refresh, so the
                // next load-more stops at once.
                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                //获取分页总页数
                if (jsonObject.getString("numPage") != null && !jsonObject.getString("numPage").equals(""))
                    mTotalPage = Double.valueOf(jsonObject.getString("numPage")).intValue();
                else
                    mTotalPage = mCurrPage;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The item list is parsed again from the raw body by JsonParser, independently of the
            // page-count parse above.
            List<IndexEntity> reqData = JsonParser.getIndexData(responseInfo.result);
            if (reqData == null || reqData.isEmpty()) {
                // An empty answer with a total of 0 means the channel has no content, so the list
                // stays visible but empty (state 3). Otherwise an empty list gets the retry panel,
                // and an already filled list is left as it was.
                if (mTotalPage == 0) {
                    showEmptyPage(3);
                } else if (mRecomList.isEmpty()) {
                    showEmptyPage(2);
                }
                return;
            }
            // Only a non-empty result replaces the old items; clearing happens here, after the
            // check, so an empty response never wipes a visible list.
            showEmptyPage(0);// 隐藏
            mRecomList.clear();
            mRecomList.addAll(reqData);
            mPageListAdapter.notifyDataSetChanged();
        }

        /**
         * On failure the dialog and spinner are closed. The retry panel appears only if nothing is
         * on screen, so existing items stay visible after a failed refresh.
         */
        @Override
        public void onFailure(HttpException e, String s) {
            LogTools.d(TAG, mChannelId, "刷新数据失败...", s);
            mContext.dismissLoadingDialog();
            // 完成刷新
            mRecyclerView.refreshComplete();
            // 加载无网络布局
            if (mRecomList.isEmpty()) {
                showEmptyPage(2);
            }
            e.printStackTrace();
        }
    }

    /**
     * Handles pages after the first; results are appended, never replacing what refresh loaded.
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Ends the load-more indicator before parsing, so it closes even if the body cannot be
            // read.
            mRecyclerView.loadMoreComplete();
            LogTools.d(TAG, mChannelId, "分页加载数据成功...", responseInfo.result);
            List<IndexEntity> reqData;
            // As in refresh, a body that is not JSON or a bad page count keeps the previous total.
            try {
                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                //获取分页总页数
                if (jsonObject.getString("numPage") != null && !jsonObject.getString("numPage").equals(""))
                    mTotalPage = Double.valueOf(jsonObject.getString("numPage")).intValue();
                else
                    mTotalPage = mCurrPage;
            } catch (Exception e) {
                e.printStackTrace();
            }

            reqData = JsonParser.getIndexData(responseInfo.result);
            // An empty page marks the list as having no more items, which ends further load-more
            // attempts from the list view.
            if (reqData == null || reqData.isEmpty()) {
                mRecyclerView.setNoMore(true);
                mPageListAdapter.notifyDataSetChanged();
                return;
            }
            mRecomList.addAll(reqData);
            mPageListAdapter.notifyDataSetChanged();
        }

        /**
         * mCurrPage was incremented before the request; stepping it back here means the next pull
         * asks for the same page again instead of skipping it.
         */
        @Override
        public void onFailure(HttpException e, String s) {
            mCurrPage--;
            LogTools.d(TAG, mChannelId, "分页获取数据失败...", s);
            mRecyclerView.loadMoreComplete();
            e.printStackTrace();
        }
    }

    /**
     * Takes 0 for the list, 1 for no network, 2 for the network-error panel with a tap-to-retry
     * handler, 3 for no content (same visibility as 0), and 4 for the location/city prompt. Views
     * are looked up from mView on each call, so it must not run before onCreateView.
     */
    public void showEmptyPage(int state) {
        LogTools.d(TAG, state);
        // The no-network panel is hidden with INVISIBLE, while the empty panel uses GONE.
        View noWifiView = mView.findViewById(R.id.llRootNoWifi);
        View emptyView = mView.findViewById(R.id.llEmptyPage);
        switch (state) {
            case 0:// 显示列表
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (noWifiView.getVisibility() != View.INVISIBLE) {
                    noWifiView.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:// 显示无网络
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                noWifiView.setVisibility(View.VISIBLE);
                ((TextView) noWifiView.findViewById(R.id.tvWifiTips)).setText("网络信号不给力");
                // State 1 clears any retry listener left over from state 2, so tapping does
                // nothing until the network panel is shown with state 2.
                noWifiView.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
                break;
            case 2:// 显示网络错误
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                noWifiView.setVisibility(View.VISIBLE);
                noWifiView.setEnabled(true);
                ((TextView) noWifiView.findViewById(R.id.tvWifiTips)).setText("网络信号不给力\n点击重新加载");
                // The retry handler restores the list, shows the loading dialog and refreshes from
                // page 0; RefreshCallBack dismisses that dialog on both success and failure.
                noWifiView.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetUtil.hasNetwork(mContext)) {
                            showEmptyPage(0);
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(mCurrPage, mRefreshCallBack);
                        } else {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        }
                    }
                });
                break;
            case 3:// 暂无内容
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (noWifiView.getVisibility() != View.INVISIBLE) {
                    noWifiView.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:// 没有选择地区
                // State 4 sets all three views directly, without the visibility checks used by the
                // other states.
                mRecyclerView.setVisibility(View.INVISIBLE);
                noWifiView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);

                TextView textView = (TextView) emptyView.findViewById(R.id.tv_type);
                textView.setText("没有开启定位或选择城市");
                Button bottomBtn = ((Button) emptyView.findViewById(R.id.btnBottom));
                bottomBtn.setText("点我设置");
                // Sends the user to PushSetActivity; after location is turned on there, a location
                // event is handled by the observer above.
                bottomBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PushSetActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Unknown states only hide the network panel and leave the list and empty panel as
            // they were.
            default:
                noWifiView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
