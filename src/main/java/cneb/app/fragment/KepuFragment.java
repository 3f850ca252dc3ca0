/*
 * Shows one category tab of science entries as a pull-to-refresh, paged list, fetching each page
 * on a worker thread and applying the result through a Handler keyed by refresh or load-more. The
 * space-stripped tab title drives the request type, the stored filter key and which cached offline
 * list is shown without network. mKepuLists is the one list the adapter draws from: refresh
 * replaces it, load-more appends, offline loading swaps in cached entries, each followed by an
 * adapter notify. An app-wide observer, attached in onCreateView and detached in onDetach,
 * refetches when this tab's filter changes or the network returns.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.OffLineWebViewActivity;
import cneb.app.adapter.KepuAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.KePuEntity;
import cneb.app.entity.OffLineKePu;
import cneb.app.entity.OnClickOffLineKePu;
import cneb.app.factory.AppObserverFactory;
import cneb.app.factory.CacheFactory;
import cneb.app.interfaces.IAppObserver;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//科普列表页
public class KepuFragment extends BaseFragment {

    private static final String TAG = "KepuFragment";
    private BaseActivity mContext;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String TITLE_TYPE = "titleType";
    //是否关键词搜索
    public static final String IS_KEYWORD_SEARCH = "is_keyword_search";

    private int mPage;
    private String mPageTitle;
    private XRecyclerView mRecyclerView;
    private KepuAdapter mTabKepuAdapter;
    /**
     * Items the adapter shows; every change is made in place on this list and then the adapter is
     * notified.
     */
    private List<KePuEntity> mKepuLists = new ArrayList<>();
    /**
     * Cached entries last loaded for offline use; the network-change branch compares its size with
     * mKepuLists to judge whether the shown list is still offline data.
     */
    private List<KePuEntity> mOffLineKepuLists = new ArrayList<>();

    /**
     * Value sent as the start parameter: reset to 0 on refresh, raised by one before each
     * load-more, lowered by one in the handler's default branch.
     */
    private int mCurrPage = 0; //当前页面
    private static final int sRefresh = 1; //刷新
    private static final int sLoadMore = 2; //加载更多

    /**
     * Server total from the last parsed numFound; at -1 the load-more end check (list size equals
     * total) cannot match.
     */
    private int mNumFound = -1;
    private HttpUtils mHttpUtils;

    private View mView;
    private View rltKepuFilter;
    private TextView tvKepuFilter;
    /**
     * Decoded filter key from preferences, empty when none is set; when non-empty it is sent as
     * the keyword and an empty refresh shows state 3 instead of falling back to offline data.
     */
    private String mSearchFilter;
    private List<String> mSearchFilterList;

    /**
     * When false the stored filter is never read, filter-change events are ignored and no keyword
     * is sent.
     */
    private boolean mIsKeyWordSearch = true;
    /**
     * 获取科普数据的handler
     */
    private Handler handler = new Handler() {
        // Created with the no-argument Handler constructor, so it runs on the looper of the thread
        // that builds the fragment; the worker thread in reqData posts its result here so views
        // are only touched on that thread.
        public void handleMessage(android.os.Message msg) {
            String jsonData;
            switch (msg.what) {
                case sRefresh: //刷新数据
                    jsonData = (String) msg.obj;
                    // Closes the loading dialog that the click-to-reload path in showEmptyPage
                    // opens before its refresh.
                    mContext.dismissLoadingDialog();
                    try {
                        JSONObject root = JSON.parseObject(jsonData);
                        // A missing or non-numeric numFound throws inside the try and leaves the
                        // previous total in place.
                        mNumFound = Integer.valueOf(root.getString("numFound")); //总条数
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecyclerView.refreshComplete();
                    // A null or empty parse result goes to the else branch below.
                    List<KePuEntity> kepuLists = JsonParser.getKepuData(jsonData);
                    LogTools.d(TAG, "刷新数据成功...", mNumFound, jsonData);
                    if (kepuLists != null && !kepuLists.isEmpty()) {
                        if (kepuLists.size() < 1) {
                            if (mKepuLists.isEmpty()) {
                                if (TextUtils.isEmpty(mSearchFilter)) {
                                    showEmptyPage(0);
                                    String title = mPageTitle.replace(" ", "");
                                    addOffLineData(title);
                                    mTabKepuAdapter.notifyDataSetChanged();
                                } else {
                                    showEmptyPage(3);
                                }
                            }
                            return;
                        }
                        // A successful refresh replaces the whole list, so offline or stale
                        // entries go away; e.g. 12 cached items are replaced by the 20 items of
                        // the first page.
                        mKepuLists.clear();
                        mKepuLists.addAll(kepuLists);
                        mTabKepuAdapter.notifyDataSetChanged();
                    } else {
                        // An empty refresh keeps whatever is already shown; only with nothing
                        // shown does it fall back: cached offline data for an unfiltered tab, or
                        // state 3 when a filter produced no results.
                        if (mKepuLists.isEmpty()) {
                            if (TextUtils.isEmpty(mSearchFilter)) {
                                showEmptyPage(0);
                                String title = mPageTitle.replace(" ", "");
                                addOffLineData(title);
                                mTabKepuAdapter.notifyDataSetChanged();
                            } else {
                                showEmptyPage(3);
                            }
                        }
                    }
                    break;

                case sLoadMore: //加载更多
                    jsonData = (String) msg.obj;
                    // As in refresh, a failed request (null, already reported as a failure) or a
                    // bad numFound keeps the previous total.
                    try {
                        JSONObject root = JSON.parseObject(jsonData);
                        mNumFound = Integer.valueOf(root.getString("numFound")); //总条数
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecyclerView.loadMoreComplete();
                    LogTools.d(TAG, "分页加载数据成功...", jsonData);
                    List<KePuEntity> more = JsonParser.getKepuData(jsonData);
                    if (more != null && !more.isEmpty()) {
                        // Never true after the non-empty check above, so a page of any size, a
                        // last page of one item too, is appended.
                        if (more.size() < 1) {
                            return; //如果获取的数据源少于一条则放弃追加
                        }
                        // Load-more appends to the end, so positions of items already shown do not
                        // change.
                        mKepuLists.addAll(more);
                        mTabKepuAdapter.notifyDataSetChanged();
                    }
                    break;

                default: //获取数据失败
                    // Any message code other than refresh or load-more undoes the page step and
                    // stops both spinners so the user can pull again.
                    mCurrPage--; //获取数据失败，页码减一
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    LogTools.d(TAG, "分页获取数据失败...");
                    break;
            }
        }

        ;
    };

    /**
     * Values go into the arguments bundle rather than fields so the fragment can be re-created
     * with them.
     */
    public static KepuFragment newInstance(int page, String title, boolean isKeyWordSearch) {
        LogTools.d(TAG, page, title);
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(TITLE_TYPE, title);
        args.putBoolean(IS_KEYWORD_SEARCH, isKeyWordSearch);
        KepuFragment fragment = new KepuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance with a non-null title, since the title is
        // dereferenced below.
        mPage = getArguments().getInt(ARG_PAGE);
        mPageTitle = getArguments().getString(TITLE_TYPE);
        mIsKeyWordSearch = getArguments().getBoolean(IS_KEYWORD_SEARCH);

        // Without network the offline list is filled before any view exists, so the adapter built
        // in onCreateView starts with the cached entries.
        String title = mPageTitle.replace(" ", "");
        if (!NetUtil.hasNetwork(getActivity())) {
            addOffLineData(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tab_kepu, container, false);
        mContext = (BaseActivity) getActivity();

        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvKepu);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        rltKepuFilter = mView.findViewById(R.id.rltKepuFilter);
        tvKepuFilter = (TextView) mView.findViewById(R.id.tvKepuFilter);
        // HttpUtils instance is created here, but requests go through NetUtil on a plain thread in
        // reqData.
        mHttpUtils = new HttpUtils();
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (NetUtil.hasNetwork(mContext)) {
                    //下拉刷新重置当前的页码为0
                    mCurrPage = 0;
                    reqData(sRefresh, mCurrPage);
                } else {
                    mRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                }
            }

            @Override
            public void onLoadMore() {
                if (!NetUtil.hasNetwork(mContext)) {
                    mRecyclerView.loadMoreComplete();
                    return;
                }
                // Paging stops once the shown count equals the server total, e.g. 40 of numFound
                // 40; while the total is still -1 this never matches.
                if (mKepuLists.size() == mNumFound) {
                    mRecyclerView.loadMoreComplete(); //表示数据已加载完毕
                    return;
                }
                // The counter moves before the request is sent, and the handler's default branch
                // moves it back on failure.
                mCurrPage++;
                reqData(sLoadMore, mCurrPage);
            }
        });
        mTabKepuAdapter = new KepuAdapter(mContext, mKepuLists);
        mRecyclerView.setAdapter(mTabKepuAdapter);
        mRecyclerView.setRefreshing(false);
        // The filter is read once when the view is built, which also sets the filter bar's text
        // and visibility; later changes arrive through the observer.
        if (mIsKeyWordSearch) {
            getSearchFilterList();
        }

        /**
         * -------------------
         * Adapter列表项点击事件
         * -------------------
         */
        mTabKepuAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                LogTools.d(TAG, "点击位置：" + position);
                KePuEntity bean = (KePuEntity) data;
                // Entries from the offline cache carry an OffLineKePu and open the offline web
                // view with its id, title and ch2 passed as JSON; online entries are saved to
                // history and open the detail page.
                OffLineKePu entity = bean.getOffLineKePu();
                if (entity != null) {
                    OnClickOffLineKePu onClickOffLineKePu = new OnClickOffLineKePu();
                    onClickOffLineKePu.setId(entity.getId1());
                    onClickOffLineKePu.setTitle(entity.getTitle1());
                    onClickOffLineKePu.setCh2(entity.getCh2());
                    Gson gson = new Gson();
                    String json = gson.toJson(onClickOffLineKePu).toString();
                    LogTools.d(TAG, "点击事件" + position, entity.getId1(), entity.getTitle1(), json);
                    Intent intent = new Intent();
                    intent.putExtra("TO_OFFLINE_KEPU_DETAIL", json);
                    intent.setClass(getActivity(), OffLineWebViewActivity.class);
                    startActivity(intent);

                } else {
                    //存储数据到数据库
                    HistoryEntity history = new HistoryEntity();
                    history.setId(bean.getId());
                    history.setTitle(bean.getTitle());
                    history.setBrief(bean.getBrief());
                    history.setPublishdate(bean.getPublishdate());
                    history.setPageId(bean.getPageId());
                    if (bean.getImgUrl() != null && !"".equals(bean.getImgUrl())) {
                        history.setImgurl(bean.getImgUrl());
                    }
                    history.setUrl(bean.getUrl());
                    // Each click creates a DbUtils and saves one history row; a DbException is
                    // only printed and navigation to the detail page still happens.
                    DbUtils dbUtils = DbUtils.create(getActivity());
                    try {
                        dbUtils.save(history);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    String url = bean.getUrl();
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("DETAIL_URL", url);
                    //传递到到详情页的category
                    DetailEntity detailEntity = new DetailEntity();
                    detailEntity.setBrief(bean.getBrief());
                    detailEntity.setId(bean.getId());
                    detailEntity.setPublishdate(bean.getPublishdate());
                    detailEntity.setTitle(bean.getTitle());
                    detailEntity.setUrl(bean.getUrl());
                    detailEntity.setImgUrl(bean.getImgUrl());
                    detailEntity.setType("5");
                    intent.putExtra("DETAIL_ENTITY", detailEntity);
                    intent.putExtra("pageTitle", mPageTitle);
                    startActivity(intent);
                    LogTools.d(TAG, "跳转详情页", "brief" + bean.getBrief(), "id:" + bean.getId(), "publishdate:" + bean.getPublishdate(), "title:" + bean.getTitle(), "url:" + bean.getUrl(), "type:" + bean.getType(), "imgUrl:" + bean.getImgUrl());
                }
            }
        });
        // Paired with the detach in onDetach, so events are received from view creation until the
        // fragment leaves its activity.
        AppObserverFactory.getInstance().attach(mIAppObserver);
        // Starts in the list state; the offline check below may switch to the no-network panel.
        showEmptyPage(0);
        //检测到没有网络时直接返回View
        if (!NetUtil.hasNetwork(mContext)) {
            // Both gestures stay off until the network-change event turns them back on.
            mRecyclerView.setPullRefreshEnabled(false); //下拉刷新
            mRecyclerView.setLoadingMoreEnabled(false); //加载更多
            // The no-network panel shows only when no cached entries were loaded, which happens
            // for titles other than the two with offline data.
            if (mKepuLists.isEmpty()) {
                showEmptyPage(1);
            }
            return mView;
        }
        // With network the first page is requested at once, starting from row 0.
        reqData(sRefresh, 0);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int cmd, Object data) {
            switch (cmd) {
                case Consts.sUpadteKepuFilterSuc: //分类条件改变
                    // Each tab gets the same event; only the one whose space-stripped title equals
                    // the event data reacts, the same title form used in the preference key.
                    if (!mIsKeyWordSearch) return;
                    String changedTitle = String.valueOf(data);
                    String title = mPageTitle.replace(" ", "");
                    if (title.equals(changedTitle)) {
                        //重新获取分类信息
                        if (mKepuLists != null && !mKepuLists.isEmpty()) {
                            // Clearing first matters: the refresh branch only falls back to
                            // offline data or state 3 when mKepuLists is empty, so old results
                            // would otherwise stay on screen.
                            mKepuLists.clear();
                            mTabKepuAdapter.notifyDataSetChanged();
                        }
                        if (mOffLineKepuLists != null && !mOffLineKepuLists.isEmpty()) {
                            mOffLineKepuLists.clear();
                        }
                        // Must run before reqData, since it sets mSearchFilter, which reqData
                        // reads to add the keyword.
                        getSearchFilterList();
                        LogTools.d(TAG, "修改筛选条件成功...", cmd, changedTitle, "当前页的标题：" + mPageTitle, "筛选条件：" + mSearchFilter);
                        //重新获取数据，从第一页开始
                        mCurrPage = 0;
                        reqData(sRefresh, mCurrPage);
                    }
                    break;

                case Consts.sNET_CHANGE: //网络状态改变
                    LogTools.d(TAG, cmd);
                    if (NetUtil.hasNetwork(mContext)) {
                        mRecyclerView.setPullRefreshEnabled(true); //下拉刷新
                        mRecyclerView.setLoadingMoreEnabled(true); //刷新更多
                        // Refetches when nothing is shown or the shown count equals the offline
                        // count, taken as still showing cached data; e.g. 12 shown with 12 cached
                        // triggers a refresh, while 20 online items are kept.
                        if (mKepuLists.isEmpty() || mOffLineKepuLists.size() == mKepuLists.size()) { //数据源为空，或者为离线数据
                            mCurrPage = 0;
                            reqData(sRefresh, mCurrPage);
                            showEmptyPage(0);
                        }
                    } else {
                        // Offline fallback applies only to an unfiltered tab with nothing shown,
                        // so online results already loaded stay visible.
                        if (TextUtils.isEmpty(mSearchFilter) && mKepuLists.isEmpty()) { //没有网络且无数据时加载离线数据
                            String pageTitle = mPageTitle.replace(" ", "");
                            addOffLineData(pageTitle);
                            mTabKepuAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    //获取筛选项选择的条件
    private List<String> getSearchFilterList() {
        // Reads the preference named KP_FIRST_CLASS plus the space-stripped title, URL-decodes it
        // into mSearchFilter and shows it in the filter bar; the returned list splits on commas,
        // e.g. "a,b" gives [a, b].
        List<String> list = new ArrayList<>();
        String key = SharePersistent.getInstance().getString(getActivity(), "KP_FIRST_CLASS" + mPageTitle.replace(" ", ""), "");
        if (TextUtils.isEmpty(key)) { //未设置筛选条件
            tvKepuFilter.setText("");
            rltKepuFilter.setVisibility(View.GONE);
            mSearchFilter = "";
            return list;
        }
        rltKepuFilter.setVisibility(View.VISIBLE);
        try { //解码
            key = URLDecoder.decode(key, "utf-8");
            mSearchFilter = key;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (key.contains(",")) { //如果包含分隔符
            tvKepuFilter.setText("分类:  " + key);
            String[] strArr = key.split(",");
            // Arrays.asList returns a fixed-size list backed by the split array, so callers cannot
            // add to it.
            return Arrays.asList(strArr);
        } else {
            list.add(key);
            tvKepuFilter.setText("分类:  " + key);
        }
        return list;
    }

    /**
     * 请求科普数据
     * @param what 刷新或加载更多
     * @param startRow 开始位置
     */
    public void reqData(final int what, int startRow) {
        String kind = "";
        String type = mPageTitle.replace(" ", "");
        // One tab title is sent under a different type name than the one displayed.
        if (!TextUtils.isEmpty(type) && type.equals("事故灾难")) {
            type = "事故灾害";
        }
        LogTools.d(TAG, mPageTitle, type);
        try { //编码
            // If encoding throws, kind stays empty and the request goes out with an empty type.
            kind = URLEncoder.encode(type, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        /**
         * 网络请求参数；
         type=类型                       
         rows=每页条目数量                     
         start=开始位置
         */
        String params;
        // The keyword is added only when keyword search is on and a filter is set; otherwise the
        // type and start are the only filled values.
        if (!mIsKeyWordSearch) {
            params = "type=" + kind + "&rows=" + "&start=" + startRow;
        } else {
            if (TextUtils.isEmpty(mSearchFilter)) {
                params = "type=" + kind + "&rows=" + "&start=" + startRow;
            } else {
                params = "type=" + kind + "&keyword=" + mSearchFilter + "&rows=" + "&start=" + startRow;
            }
        }
        LogTools.d(TAG, mPageTitle, type, params);
        // Copied to a final local so the anonymous Runnable can capture it.
        final String data = params;
        // Each call starts its own thread and posts one message whose code is the mode passed in,
        // so handleMessage picks the refresh or load-more branch that matches the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = NetUtil.httpClientStream(data, "http://kepu.example:8080/getKpInfo", handler);
                LogTools.d(TAG, "http://kepu.example:8080/getKpInfo", data);
                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 显示空白页
     * @param state(0代表显示列表,1代表显示没WiFi 2代表显示点击加载)
     */
    public void showEmptyPage(int state) {
        LogTools.d(TAG, state);
        View rootView = mView.findViewById(R.id.llRootNoWifi);
        // State 3 lays out the same as state 0; any value not listed only hides the no-network
        // panel and leaves the list as it is.
        switch (state) {
            case 0: //显示列表
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (rootView.getVisibility() != View.INVISIBLE) {
                    rootView.setVisibility(View.INVISIBLE);
                }
                break;

            case 1: //网络信号不给力
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                rootView.setVisibility(View.VISIBLE);
                TextView tvWifiTips = (TextView) rootView.findViewById(R.id.tvWifiTips);
                tvWifiTips.setText("网络信号不给力");
                // Removes any retry listener left from state 2, so tapping the panel in this state
                // does nothing.
                rootView.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
                break;

            case 2: //点击重新加载
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                rootView.setVisibility(View.VISIBLE);
                TextView tvWifiTips1 = (TextView) rootView.findViewById(R.id.tvWifiTips);
                tvWifiTips1.setText("网络信号不给力\n点击重新加载");
                rootView.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Network is checked again on tap; with it, the list is shown and a
                        // refresh from row 0 starts under a loading dialog that the refresh branch
                        // closes.
                        if (NetUtil.hasNetwork(mContext)) {
                            showEmptyPage(0);
                            mContext.showLoadingDialog();
                            mCurrPage = 0;
                            reqData(sRefresh, mCurrPage);
                        } else {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                        }
                    }
                });
                break;

            case 3: //无搜索结果
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (rootView.getVisibility() != View.INVISIBLE) {
                    rootView.setVisibility(View.INVISIBLE);
                }
                break;

            default: //默认--隐藏状态
                rootView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Replaces both lists with cached entries for the two titles that have offline data; any other
     * title leaves both empty. It does not notify the adapter, so callers that run after the
     * adapter exists do that themselves.
     */
    private void addOffLineData(String title) {
        mKepuLists.clear();
        mOffLineKepuLists.clear();
        if (title.equals("事故灾难")) {
            mOffLineKepuLists.addAll(CacheFactory.getInstance().getAccidentKepuData());
        } else if (title.equals("自然灾害")) {
            mOffLineKepuLists.addAll(CacheFactory.getInstance().getNatureDisasertKepuData());
        }
        mKepuLists.addAll(mOffLineKepuLists);
    }
}
