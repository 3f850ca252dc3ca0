/*
 * Shows a pull-to-refresh, paged list of emergency items filtered by the user's chosen cities, and
 * opens a detail screen when an item is tapped. onCreateView builds the XRecyclerView and its
 * adapter over the shared mYuJinList, builds cityKeyWord through initMyCity, then calls reqData.
 * reqData sends a GET with a start value and the URL-encoded city keyword. RefreshCallBack
 * replaces the list contents, while LoadMoreCallback appends to it, and both strip wrapping
 * parentheses before parsing. An app-wide observer, attached in onCreateView and detached in
 * onDetach, rebuilds the keyword and reloads from zero when the cities change or the network
 * returns.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import cneb.app.adapter.YuJinAdapter;
import cneb.app.entity.CityEntity;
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

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 应急模块 列表数据
 */
public class YuJinListFragment extends BaseFragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    private XRecyclerView mRecyclerView;
    /**
     * Backing list handed to YuJinAdapter in onCreateView; the callbacks change it in place and
     * then notify the adapter, so it must stay the same instance.
     */
    public ArrayList<IndexEntity> mYuJinList = new ArrayList<IndexEntity>();
    private YuJinAdapter mYuJinAdapter;

    private HttpUtils mHttpUtils;
    private BaseActivity mContext;

    private ArrayList<String> chooseCityList = new ArrayList<String>();

    private View mView;

    /**
     * Starts at -1, so the equality test in onLoadMore cannot match any real list size until this
     * is set.
     */
    private int mTotalNums = -1; //列表项个数

    /**
     * Counter passed to reqData as its start argument: reset to 0 on refresh, raised by one before
     * each load-more request and lowered by one when a request fails.
     */
    private int mCurrPage = 0;

    private String mChannelTitle;

    public static YuJinListFragment newInstance(int page, NewsChannelTable mChannel) {
        YuJinListFragment fragment = new YuJinListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putString("pageTitle", mChannel.getName());
        return fragment;
    }

    private static final String TAG = YuJinListFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when the key is absent from the arguments.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (BaseActivity) getActivity();
        // Attached each time the view is created and removed only in onDetach, so updates can
        // arrive at any point while the fragment is attached.
        AppObserverFactory.getInstance().attach(mObserver);

        mView = inflater.inflate(R.layout.fragment_yu_jin_list, container, false);

        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvYuJin);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.rv_head_yujin, container, false);

        mHttpUtils = new HttpUtils();
        // Created before the loading listener and the first request, because both pass these
        // fields straight to reqData.
        mRefreshCallBack = new RefreshCallBack();
        mLoadMoreCallback = new LoadMoreCallback();

        mRecyclerView.setRefreshing(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                String url = "http://news-api.example:8080/getHomePageNew";
                LogTools.d(TAG, "刷新数据", url);
                // With a network the counter goes back to 0 and the refresh callback replaces the
                // list; without one, refreshComplete must still be called or the pull-down spinner
                // would stay on screen.
                if (NetUtil.hasNetwork(mContext)) {
                    mCurrPage = 0;
                    //刷新操作
                    reqData(mCurrPage, mRefreshCallBack);
                } else {
                    mRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                }
            }

            @Override
            public void onLoadMore() {
                int listSize = mYuJinList.size();
                // Paging stops once the loaded count equals mTotalNums; setNoMore makes
                // XRecyclerView stop offering load-more.
                if (listSize > 0 && listSize == mTotalNums) {
                    mRecyclerView.setNoMore(true);
                    return;
                }
                String url = "http://news-api.example:8080/getHomePageNew" + "?start=" + listSize;
                LogTools.d(TAG, "下拉数据", url);

                // Raised before the request and rolled back in LoadMoreCallback.onFailure; for
                // example, after the first load from 0, the first load-more sends start=1.
                mCurrPage = mCurrPage + 1;
                reqData(mCurrPage, mLoadMoreCallback);
            }
        });

        mYuJinAdapter = new YuJinAdapter(getActivity(), mYuJinList);
        mRecyclerView.setAdapter(mYuJinAdapter);
        mYuJinAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                LogTools.d(TAG, "点击位置：" + position);
                IndexEntity info = (IndexEntity) data;
                toDetailActivity(info);
            }

        });

        // cityKeyWord must be set before the first reqData, which calls replace on it and would
        // throw on null.
        initMyCity();

        // State 1 shows the no-network panel with no retry click; with a network the first page is
        // requested at once.
        if (!NetUtil.hasNetwork(mContext)) {
            showEmptyPage(1);//无网络时/提示 图
        } else {
            showEmptyPage(0);//有网络时，隐藏提示图
            //请求数据源   当前页/callback
            reqData(mCurrPage, mRefreshCallBack);
        }
        return mView;
    }

    /**
     * Rebuilds cityKeyWord from the stored "cityList" JSON array of CityEntity. If nothing is
     * stored or the parsed array is empty, it uses the stored "loca_city" value, which defaults to
     * Beijing. Otherwise names from the first three entries are passed through dealKeyWord and
     * joined with commas. Entries with empty names still count toward the three, so names A,
     * empty, C, D give "A市,C市".
     */
    private void initMyCity() {
        cityKeyWord = "";
        String city = SharePersistent.getInstance().getString(getActivity(), "cityList", "");
        //默认为北京
        LogTools.d(TAG, city);
        if (TextUtils.isEmpty(city)) {
            cityKeyWord += dealKeyWord(SharePersistent.getInstance().getString(getActivity(), "loca_city", "北京市"));
        } else {
            List<CityEntity> cities = JSON.parseArray(city, CityEntity.class);
            if (cities == null || cities.isEmpty()) {
                cityKeyWord += dealKeyWord(SharePersistent.getInstance().getString(getActivity(), "loca_city", "北京市"));
            } else {
                for (int i = 0; i < cities.size(); i++) {
                    if (i < 3) {
                        if (!TextUtils.isEmpty(cities.get(i).getName())) {
                            cityKeyWord += dealKeyWord(cities.get(i).getName()) + ",";
                        }
                    }
                }
                // Drops the comma left after the last name; if every name was empty the keyword
                // stays empty.
                if (cityKeyWord.toString().endsWith(",")) {
                    cityKeyWord = cityKeyWord.substring(0, cityKeyWord.length() - 1);
                }
            }
        }
    }

    /**
     * Both handled events reload from start 0 through the refresh callback, and only when a
     * network is available. A city change first rebuilds cityKeyWord; a network change also hides
     * the no-network panel.
     */
    private IAppObserver mObserver = new IAppObserver() {

        @Override
        public void update(int what, Object o) {

            switch (what) {
                case Consts.sUpadteCitySuc: //城市发生改变

                    initMyCity();
                    if (NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        //请求数据源   当前页/callback
                        reqData(mCurrPage, mRefreshCallBack);
                    }
                    break;

                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, what);
                    if (NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                        showEmptyPage(0);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private RequestCallBack mRefreshCallBack;
    private LoadMoreCallback mLoadMoreCallback;

    private String cityKeyWord;

    /**
     * Sends an asynchronous GET for 10 rows of type yj from startPos, with cityKeyWord URL-encoded
     * as UTF-8 in QSTR. The callback passed in decides whether the results replace or extend the
     * list. Any literal "null" text is removed from the keyword first. Java requires UTF-8
     * support, so the catch branch only logs.
     */
    public void reqData(int startPos, RequestCallBack callback) {
        cityKeyWord = cityKeyWord.replace("null", "");
        LogTools.d(TAG, cityKeyWord);
        try {
            String url = "http://news-api.example:8080/GetPageCollServlet" + "?TYPE=yj&start=" + startPos + "&rows=10&QSTR=" +
                    URLEncoder.encode(cityKeyWord.toString(), "UTF-8");
            mHttpUtils.send(HttpRequest.HttpMethod.GET, url, callback);
            LogTools.d(TAG, "获取应急信息数据....", url, startPos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppObserverFactory.getInstance().detach(mObserver);
    }

    /**
     * Load-more results are appended to the current list; on failure the counter is lowered so the
     * next load-more sends the same start value again.
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, String s) {
            LogTools.d(TAG, "分页获取数据失败...", s);
            mCurrPage--;
            // Clears the load-more footer spinner; without this it would stay visible after a
            // failed request.
            mRecyclerView.loadMoreComplete();
            e.printStackTrace();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            // The footer is cleared before parsing, so it stops even when the page turns out to be
            // empty.
            mRecyclerView.loadMoreComplete();
            String result = responseInfo.result;
            LogTools.d(TAG, "分页加载数据成功...", result);
            // 去掉包裹数据的括号
            if (!TextUtils.isEmpty(result) && result.endsWith(")") && result.length() > 1) {
                result = result.substring(1, result.lastIndexOf(")"));
            }
            List<IndexEntity> datas = JsonParser.getIndexData(result);
            // An empty or unparsable page marks the end of data and leaves the items already
            // loaded in place.
            if (datas == null || datas.isEmpty()) {
                mRecyclerView.setNoMore(true);
                mYuJinAdapter.notifyDataSetChanged();
                return;
            }

            mYuJinList.addAll(datas);
            mYuJinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refresh results replace the whole list. This callback also dismisses the loading dialog that
     * the retry clicks in showEmptyPage open.
     */
    class RefreshCallBack extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, String s) {
            LogTools.d(TAG, "刷新数据失败...", s);
            mContext.dismissLoadingDialog();
            // Lowered here as in LoadMoreCallback; after a failed refresh from 0 it becomes -1, so
            // the next load-more sends start=0.
            mCurrPage--;
            mRecyclerView.refreshComplete();
            e.printStackTrace();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            String str = responseInfo.result;
            LogTools.d(TAG, "刷新数据成功...", str);
            mContext.dismissLoadingDialog();
            mRecyclerView.refreshComplete();
            if (!TextUtils.isEmpty(str) && str.endsWith(")") && str.length() > 1) {
                str = str.substring(1, str.lastIndexOf(")"));
            }
            List<IndexEntity> datas = JsonParser.getIndexData(str);
            // An empty refresh shows the retry panel (state 2) only when nothing is on screen;
            // otherwise the old items stay visible.
            if (datas == null || datas.isEmpty()) {
                if (mYuJinList.isEmpty()) {
                    showEmptyPage(2);
                }
                return;
            }
            // The list is cleared and refilled in place rather than replaced, because the adapter
            // holds this same instance.
            mYuJinList.clear();
            mYuJinList.addAll(datas);
            mYuJinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends "市" when the name does not already end with it, so "上海" becomes "上海市" and "上海市" is
     * returned unchanged. The input must be non-null and non-empty: substring(length - 1) throws
     * on an empty string.
     */
    private String dealKeyWord(String substring) {
        if ("北京".equals(substring)) {
            return "北京市";
        } else if (!substring.substring(substring.length() - 1).equals("市")) {
            return substring + "市";
        }
        return substring;
    }


    /**
     * Records the item through PageTools as a tracks-type detail, then copies its fields into a
     * DetailEntity with an empty image URL and type "4". It passes that entity, the item URL and
     * this channel's title to DetailActivity.
     */
    public void toDetailActivity(IndexEntity info) {
        PageTools.saveDetailType(getActivity(), info, Consts.saveDetailType.TRACKS_TYPE);
        Intent intent = new Intent(getActivity(), DetailActivity.class);

        DetailEntity entity = new DetailEntity();
        entity.setBrief(info.getBrief());
        entity.setId(info.getId());
        entity.setPublishdate(info.getPublishdate());
        entity.setTitle(info.getTitle());
        entity.setUrl(info.getUrl());
        entity.setImgUrl("");
        entity.setType("4");

        entity.setBigImg(info.isBigImg());
        entity.setPageId(info.getPageId());

        intent.putExtra("DETAIL_ENTITY", entity);
        intent.putExtra("DETAIL_URL", info.getUrl());
        intent.putExtra("pageTitle", mChannelTitle);
        startActivity(intent);

        LogTools.d(TAG, "跳转详情页", "brief" + info.getBrief(), "id:" + info.getId(), "publishdate:" + info.getPublishdate(), "title:" + info.getTitle(), "url:" + info.getUrl(), "type:" + info.getType(), "pageId:" + info.getPageId());
    }

    /**
     * Needs mView to be inflated already. State 0 shows the list and hides the panel. State 1
     * shows the no-network text and clears the retry click. States 2 and 3 show a tap-to-reload
     * message. Any other value only hides the panel.
     */
    public void showEmptyPage(int state) {
        //无网络加载布局
        LogTools.d(TAG, state);
        View mNoWifiView = mView.findViewById(R.id.llRootNoWifi);
        switch (state) {
            case 0://有网络时，隐藏错误提示图
                if (mRecyclerView.getVisibility() != View.VISIBLE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mNoWifiView.getVisibility() != View.INVISIBLE) {
                    mNoWifiView.setVisibility(View.INVISIBLE);
                }
                break;
            case 1://无网络时/显示无网提示
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mNoWifiView.setVisibility(View.VISIBLE);
                TextView tv = (TextView) mNoWifiView.findViewById(R.id.tvWifiTips);
                tv.setText("网络信号不给力");
                View tvno = mNoWifiView.findViewById(R.id.llMainNoWifi);
                tvno.setOnClickListener(null);
                break;
            case 2:
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mNoWifiView.setVisibility(View.VISIBLE);
                TextView tv2 = (TextView) mNoWifiView.findViewById(R.id.tvWifiTips);
                tv2.setText("网络信号不给力\n点击重新加载");
                View tvno2 = mNoWifiView.findViewById(R.id.llMainNoWifi);
                // The retry listener sits on the inner llMainNoWifi view; it hides the panel,
                // shows the loading dialog and reloads from start 0 through the refresh callback.
                tvno2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                            return;
                        }
                        showEmptyPage(0);
                        mContext.showLoadingDialog();
                        reqData(0, mRefreshCallBack);
                    }
                });
                break;
            case 3:
                if (mRecyclerView.getVisibility() != View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                mNoWifiView.setVisibility(View.VISIBLE);
                TextView tv3 = (TextView) mNoWifiView.findViewById(R.id.tvWifiTips);
                tv3.setText("网络信号不给力\n点击重新加载");
                // Unlike state 2, the listener is set on the whole panel and the panel is not
                // hidden before reloading; RefreshCallBack then dismisses the dialog.
                mNoWifiView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                            return;
                        }
                        mContext.showLoadingDialog();
                        reqData(0, mRefreshCallBack);
                    }
                });
                break;

            default:
                mNoWifiView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
