/*
 * Shows one channel's videos as a two-column pull-to-refresh grid, with the first item of each
 * refresh moved into a header banner. For one channel id it also shows a collapsible tag picker
 * that narrows the query. Requests go through reqData with either RefreshCallBack, which replaces
 * the header and the list from page 0, or LoadMoreCallback, which appends the next page; both
 * share mCurrPage, mTotalPage and mVideoLabelsNetStr. Tag clicks rebuild the tag id string and
 * restart at page 0, and later refreshes and pages reuse that string. showEmptyPage switches
 * between the grid and a no-network or no-data overlay, and taps on items or the header open the
 * detail screen, asking first when Wi-Fi is off.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.adapter.VideoListAdapter;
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
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.ExpandLayout;
import cneb.app.widget.VideolistSpaceItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @Description 视频列表频道
 */
public class VideoListFragment extends BaseFragment implements View.OnClickListener {

    private int mPage;
    public static final String ARG_PAGE = "ARG_PAGE";
    private static final String TAG = "VideoListFragment";
    private BaseActivity mContext;
    private View mView;
    private XRecyclerView mXRecyclerView;
    /**
     * Backing list for the grid. It holds every fetched item except the first of each refresh,
     * which goes to the header. A refresh replaces it and a load-more appends to it. Whether it is
     * empty decides if a failure shows the overlay and if a network change triggers a reload.
     */
    public ArrayList<IndexEntity> mVideoList = new ArrayList<IndexEntity>();
    private HttpUtils mHttpUtils;
    private BitmapUtils mBitmapUtils;
    /**
     * One instance of each callback is reused for every request. Each refresh or load-more call
     * passes one of them, so their handlers read and write the fragment's fields directly.
     */
    RefreshCallBack mRefreshCallBack;
    LoadMoreCallback mLoadMoreCallback;
    private VideoListAdapter mVideoListAdapter;
    private TextView ivHeadVideoTitle;
    private ImageView ivheadVideo;
    /**
     * Item shown in the header banner, taken from the first element of the last non-empty refresh.
     * It is null until then, so header taps do nothing.
     */
    private IndexEntity mIndexEntity;
    private String mChannelId;
    private String mChannelTitle;
    private CommonDialog mDialog;

    private ExpandLayout mExpandLayout;// 视频标签表格
    private ImageView mBtnExpandLable;// 展开标签表格按钮
    private TagFlowLayout mFlowLayout;// 动态标签FlowLayout
    private TagFlowLayout mStaticFlowLayout;// 静态标签FlowLayout
    private TagAdapter mTagAdapter1;
    private TagAdapter mTagAdapter2;
    private LayoutInflater mInflater;// 初始化视频标签table
    /**
     * Updated from numPage on every successful response. While it is still -1 the load-more guard
     * can never match, so load-more keeps sending requests.
     */
    private int mTotalPage = -1;// 存储总页数，默认为-1;
    private int mCurrPage = 0;// 当前页数；
    /**
     * Written only by getDateByTab and read by the two-argument reqData, so refreshes, load-more
     * and the network-change reload all keep the current tag filter.
     */
    private String mVideoLabelsNetStr;// 选中标签的ID，没有选中时为null
    /**
     * Tag texts for the always-visible row. Index 0 is the '全部' tag, which the click handlers keep
     * apart from every other tag. Indexes line up with the first id table in getDateByTab.
     */
    private String[] mVideoLabelsVals1 = new String[]{"全部", "儿童安全", "老人安全", "避灾自救"};
    /**
     * Tag texts for the expandable row; their indexes line up with the second id table in
     * getDateByTab.
     */
    private String[] mVideoLabelsVals2 = new String[]{"汽车安全", "生活安全", "家庭安全", "防震知识",
            "疫苗防疫", "火灾安全", "危险动物"};


    /**
     * 构建视频频道的Fragment
     *
     * @param page
     * @param newsChannelTable
     * @return
     */
    public static VideoListFragment newInstance(int page,
                                                NewsChannelTable newsChannelTable) {
        // The bundle keys written here are read back in onCreate and must stay identical there.
        // newsChannelTable supplies the channel id, which decides the request URL and whether the
        // tag picker is shown.
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        // 将字段存入到bundle中
        args.putInt(ARG_PAGE, page);
        args.putString("PAGE_CHANNEL_ID", newsChannelTable.getId());
        args.putString("pageTitle", newsChannelTable.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by newInstance; a fragment created without that bundle has
        // nothing to read here.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString("PAGE_CHANNEL_ID");
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hosting activity must be a BaseActivity, because the callbacks and retry handlers
        // call its loading-dialog methods.
        mContext = (BaseActivity) getActivity();
        // Attached here and detached in onDetach, so network-change notifications reach this
        // fragment from view creation on; see mIAppObserver.
        AppObserverFactory.getInstance().attach(mIAppObserver);// 订阅观察者
        //视频频道比其它频道多了一个table列表。
        this.mInflater = inflater;
        mView = mInflater.inflate(R.layout.fragment_video_list, container, false);
        // Only this channel id gets the tag picker. For other channels the tag views and adapters
        // stay null, and only the tag listeners ever reach getDateByTab.
        if (mChannelId.equals("T1348650839000")) {
            //初始化顶部视频table列表
            initExpandView();
        }
        mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvVideo);
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(22);// 设置刷新时动画图标样式
        mXRecyclerView.setLoadingMoreProgressStyle(7);// 设置加载更多时动画图标样式
        mXRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        View rvHeadVideo = LayoutInflater.from(getActivity()).inflate(R.layout.rv_head_video, container, false);
        // The header sits above the grid and shows the first item of each refresh; its image is
        // the click target for that item.
        mXRecyclerView.addHeaderView(rvHeadVideo);
        mXRecyclerView.addItemDecoration(new VideolistSpaceItem(Tools.dip2px(getActivity(), 8.0F)));
        mXRecyclerView.setRefreshing(false);
        ivheadVideo = (ImageView) rvHeadVideo.findViewById(R.id.ivheadVideo);
        ivHeadVideoTitle = (TextView) rvHeadVideo.findViewById(R.id.ivHeadVideoTitle);
        bindListener(ivheadVideo);
        // The adapter is built on mVideoList, and every change to that list below is followed by
        // notifyDataSetChanged.
        mVideoListAdapter = new VideoListAdapter(getActivity(), mVideoList);
        mXRecyclerView.setAdapter(mVideoListAdapter);
        mHttpUtils = new HttpUtils();
        mBitmapUtils = new BitmapUtils(getActivity());
        mRefreshCallBack = new RefreshCallBack();
        mLoadMoreCallback = new LoadMoreCallback();
        // Pulling down runs onRefresh with RefreshCallBack, and reaching the bottom runs
        // onLoadMore with LoadMoreCallback; each callback ends its matching spinner.
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //判断是否有网
                if (!NetUtil.hasNetwork(mContext)) {
                    // Without a network no request is sent, so no callback will end the spinner;
                    // it has to be stopped here.
                    mXRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                // Pull-to-refresh always restarts from page 0, with the selected tags.
                mCurrPage = 0;
                reqData(mCurrPage, mRefreshCallBack);
            }

            @Override
            public void onLoadMore() {
                // Stops paging once mCurrPage reaches the last reported total. With mTotalPage 3,
                // swipes request start=1, 2 and 3, and the next swipe only ends the spinner.
                if (mCurrPage == mTotalPage) {//当前页面等于总页数
                    mXRecyclerView.loadMoreComplete();
                    return;
                }
                // Incremented before the request. LoadMoreCallback.onFailure steps it back so the
                // same page is requested again.
                ++mCurrPage;
                reqData(mCurrPage, mLoadMoreCallback);
            }
        });
        mVideoListAdapter
                .setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        // The adapter passes the clicked IndexEntity as data.
                        IndexEntity entity = (IndexEntity) data;
                        LogTools.d(TAG, "点击位置：" + position, entity.getTitle());
                        //判断是否有网
                        if (!NetUtil.hasNetwork(getActivity())) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                            return;
                        }
                        //判断是否处于Wifi状态，如果不是，则弹出对话框
                        if (!NetUtil.isWifiActive(getActivity())) {
                            // Off Wi-Fi the user must confirm in a dialog, and its confirm button
                            // opens the detail screen.
                            noWifiDialog(entity);
                            return;
                        }
                        toDetailActivity(entity);
                    }
                });
        //判断是否有网
        if (!NetUtil.hasNetwork(mContext)) {
            // No request is made here. The network-change observer reloads once a connection
            // appears while the list is still empty.
            showEmptyPage(1);// 显示无网络状态视图信号不给力
            return mView;
        }
        showEmptyPage(0);
        // First load, using mCurrPage and the stored tag string through the two-argument overload.
        reqData(mCurrPage, mRefreshCallBack);
        return mView;
    }

    /**
     * 初始化视频列表的table列表
     */
    private void initExpandView() {
        // Makes the tag area visible; initExpandView is only called for the tag channel.
        mView.findViewById(R.id.rltVideoTable).setVisibility(View.VISIBLE);
        mBtnExpandLable = (ImageView) mView
                .findViewById(R.id.btnExpandLable);
        mStaticFlowLayout = (TagFlowLayout) mView
                .findViewById(R.id.staticFlowLayout);
        mFlowLayout = (TagFlowLayout) mView
                .findViewById(R.id.flowLayout);
        mExpandLayout = (ExpandLayout) mView
                .findViewById(R.id.expandLayout);
        // Sets the table's starting state. The arrow button later reads isExpand() to pick its
        // icon before toggling.
        mExpandLayout.initExpand(false);
        bindListener(mBtnExpandLable);
        // Both adapters inflate one video_label TextView for each tag string.
        mTagAdapter1 = new TagAdapter<String>(mVideoLabelsVals1) {
            @Override
            public View getView(FlowLayout parent, int position, String label) {
                TextView tv = (TextView) mInflater.inflate(
                        R.layout.video_label, mFlowLayout, false);
                tv.setText(label);
                return tv;
            }

            @Override
            public boolean setSelected(int position, String label) {
                return label.equals("Android");
            }
        };
        mStaticFlowLayout.setAdapter(mTagAdapter1);
        // Preselects position 0 of the static row, so the picker opens with '全部' selected.
        mTagAdapter1.setSelectedList(0);
        mTagAdapter2 = new TagAdapter<String>(mVideoLabelsVals2) {
            @Override
            public View getView(FlowLayout parent, int position, String label) {
                TextView tv = (TextView) mInflater.inflate(
                        R.layout.video_label, mFlowLayout, false);
                tv.setText(label);
                return tv;
            }

            @Override
            public boolean setSelected(int position,
                                       String label) {
                LogTools.e(TAG, "AAAAAAAAAA：" + position + "====>"+ label);
                return label.equals("Android");
            }
        };
        mFlowLayout.setAdapter(mTagAdapter2);
        // Static-row handler: it keeps '全部' exclusive of the specific tags, then queries again.
        // Both selection sets are read at click time, and each branch writes the adjusted sets
        // back through the adapters.
        mStaticFlowLayout
                .setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position,
                                              FlowLayout parent) {
                        Set<Integer> selectedList = mStaticFlowLayout
                                .getSelectedList();
                        Set<Integer> selectedList2 = mFlowLayout
                                .getSelectedList();

                        // 判断标签当前的选中状态，如果没有选中标签,添加并更新为选中状态
                        if (selectedList.size() <= 0
                                && selectedList2.size() <= 0) {
                            // With nothing selected in either row, the clicked tag is selected and
                            // the method returns before getDateByTab, so this click sends no
                            // request.
                            selectedList.add(position);
                            mTagAdapter1.setSelectedList(selectedList);
                            return false;
                        }

                        // isContainZero records that '全部' is in the static selection;
                        // isSelectedZero also requires the click to be on position 0.
                        boolean isContainZero = false;
                        boolean isSelectedZero = false;
                        for (Integer i : selectedList) {
                            if (i == 0) {
                                isContainZero = true;
                                if (i == position) {
                                    isSelectedZero = true;
                                }
                            }
                        }
                        // Example: with selection {0}, clicking position 0 leaves static {0} and
                        // dynamic {}. With selection {0}, clicking position 2 goes to the next
                        // branch, which drops 0.
                        if (isSelectedZero) {
                            // 点击了‘全部’标签，只保留‘全部’标签选中
                            selectedList.clear();
                            selectedList.add(0);
                            selectedList2.clear();
                            mTagAdapter1.setSelectedList(selectedList);
                            mTagAdapter2.setSelectedList(selectedList2);
                        } else if (isContainZero) {
                            // 当前带有‘全部’标签，移除‘全部‘标签
                            selectedList.remove(0);
                            mTagAdapter1.setSelectedList(selectedList);
                        } else {
                            // All three specific static tags (length - 1 = 3) plus all seven
                            // dynamic tags collapse into '全部' alone. For example, static {1,2,3}
                            // with dynamic {0..6} becomes {0} and {}.
                            if (selectedList.size() == mVideoLabelsVals1.length - 1
                                    && selectedList2.size() == mVideoLabelsVals2.length) {
                                // 当前位置带有其它所有标签，做全部标签的选中处理
                                selectedList.clear();
                                selectedList.add(0);
                                selectedList2.clear();
                                mTagAdapter1.setSelectedList(selectedList);
                                mTagAdapter2.setSelectedList(selectedList2);
                            }
                        }
                        // Every click that gets past the empty check, including a collapse into
                        // '全部', ends in a fresh page-0 request.
                        getDateByTab();
                        return false;
                    }
                });
        // Dynamic-row handler: same rules as the static one, but no position here is '全部'. A click
        // can only remove '全部' from the static row or collapse a full selection into it.
        mFlowLayout
                .setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position,
                                              FlowLayout parent) {
                        Set<Integer> selectedList = mStaticFlowLayout
                                .getSelectedList();
                        Set<Integer> selectedList2 = mFlowLayout
                                .getSelectedList();

                        // 判断标签当前的选中状态，如果没有选中标签,添加并更新为选中状态
                        if (selectedList.size() <= 0
                                && selectedList2.size() <= 0) {
                            // As in the static handler, the first selection from an empty state is
                            // stored without sending a request.
                            selectedList2.add(position);
                            mTagAdapter2.setSelectedList(selectedList2);
                            return false;
                        }
                        boolean isContainZero = false;
                        for (Integer i : selectedList) {
                            if (i == 0) {
                                isContainZero = true;
                            }
                        }

                        // Choosing a specific tag removes '全部', so static {0} becomes {}.
                        if (isContainZero) {
                            // 移除‘全部‘标签
                            selectedList.remove(0);
                            mTagAdapter1.setSelectedList(selectedList);
                        } else {
                            if (selectedList.size() == mVideoLabelsVals1.length - 1
                                    && selectedList2.size() == mVideoLabelsVals2.length) {
                                // 当前位置带有其它所有标签，做全部标签的选中处理
                                selectedList.clear();
                                selectedList.add(0);
                                selectedList2.clear();
                                mTagAdapter1.setSelectedList(selectedList);
                                mTagAdapter2.setSelectedList(selectedList2);
                            }
                        }
                        // Queries again with the adjusted selection.
                        getDateByTab();
                        return false;
                    }
                });
    }

    /**
     * 根据标签获取对应的网络数据
     */
    private void getDateByTab() {
        // Builds a comma-separated id string from the selected indexes of both rows and restarts
        // the list with it.
        Set<Integer> selectedList = mStaticFlowLayout.getSelectedList();
        Set<Integer> selectedList2 = mFlowLayout.getSelectedList();
        StringBuffer sBuffer = new StringBuffer();
        // The two tables are index-aligned with mVideoLabelsVals1 and mVideoLabelsVals2.
        String[] videoLabelsNetVals1 = {"", "PAGE1481608282066845",
                "PAGE1481608282226853", "PAGE1481608282387861"};
        String[] videoLabelsNetVals2 = {"PAGE1481608282558869",
                "PAGE1481608282718877", "PAGE1481608282874885",
                "PAGE1481608283031893", "PAGE1481608283189901",
                "PAGE1481608283345909", "PAGE1481608283502917"};
        // Each selected index appends its id and a comma, in the sets' iteration order. For
        // example, static {1} and dynamic {0} give the id at index 1 of the first table, a comma,
        // the id at index 0 of the second table, and a trailing comma.
        for (int i : selectedList) {
            sBuffer.append(videoLabelsNetVals1[i] + ",");
        }
        for (int i : selectedList2) {
            sBuffer.append(videoLabelsNetVals2[i] + ",");
        }
        // A tag query restarts from page 0, as pull-to-refresh does.
        mCurrPage = 0;
        // The tags are kept for the later pages and refreshes of this query.
        mVideoLabelsNetStr = null;
        // 去掉String最后一个逗号
        if (sBuffer.length() > 0) {
            // Trims the comma left by the last append.
            sBuffer.deleteCharAt(sBuffer.length() - 1);
            mVideoLabelsNetStr = sBuffer.toString();
            // The string goes straight to reqData here; later refreshes and pages reach it through
            // mVideoLabelsNetStr.
            reqData(mCurrPage, mRefreshCallBack, sBuffer.toString());
        } else {
            // With no index selected in either row, the field stays null and the request carries
            // no tag parameter.
            reqData(mCurrPage, mRefreshCallBack);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the attach in onCreateView.
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    /**
     * Reacts only to network-change messages, and only while the list is empty and a connection
     * exists, so a list that already has items is never reloaded by connectivity changes.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int msgType, Object obj) {
            switch (msgType) {
                case Consts.sNET_CHANGE:
                    // 列表为空时重新请求数据
                    LogTools.d(TAG, msgType);
                    if (!mVideoList.isEmpty()) {
                        return;
                    }
                    //再判断是否有网
                    if (!NetUtil.hasNetwork(mContext)) {
                        return;
                    }
                    // Reloads from page 0 with the stored tag string, then hides the overlay.
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                    showEmptyPage(0);
                    break;
            }
        }
    };

    /**
     * Handles the page-0 requests from the first load, pull-to-refresh, tag changes, overlay
     * retries and the network observer.
     */
    class RefreshCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            // Both loading indicators are ended however the request finished, because some callers
            // show the loading dialog and others the pull spinner.
            mContext.dismissLoadingDialog();
            mXRecyclerView.refreshComplete();
            LogTools.d(TAG, "刷新数据失败...", msg);
            // A failure keeps any list already shown; only an empty list switches to the retry
            // overlay.
            if (mVideoList.isEmpty()) {// 无数据
                showEmptyPage(2);
            }
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            LogTools.d(TAG, "刷新数据成功...", result);
            mContext.dismissLoadingDialog();
            JSONObject parseObject = JSON.parseObject(result);
            String numPage = parseObject.getString("numPage");
            // numPage may arrive as a decimal string; Double.valueOf followed by intValue
            // truncates it, so "3.0" becomes 3. A response without numPage passes null to
            // Double.valueOf, which throws.
            mTotalPage = Double.valueOf(numPage).intValue();
            // JsonParser parses the same response text a second time to get the items.
            List<IndexEntity> indexData = JsonParser.getIndexData(result);
            mXRecyclerView.refreshComplete();
            if (indexData == null || indexData.isEmpty()) {
                // No items and a total of 0 show the tap-to-refresh overlay. Otherwise an empty
                // page keeps the current list and shows the overlay only if that list is empty.
                if (mTotalPage == 0) {
                    showEmptyPage(3);// 无结果视图--> 点击刷新
                    return;
                }
                if (mVideoList.isEmpty()) {
                    showEmptyPage(2);// 无结果视图
                }
                return;
            }
            showEmptyPage(0);
            // The first item becomes the header and is removed, so the grid gets the rest; 9
            // parsed items give 1 header and 8 grid cells.
            mIndexEntity = indexData.get(0);
            indexData.remove(0);
            // Without an image URL the header keeps its previous title and image, although
            // mIndexEntity already points to the new item for taps.
            if (mIndexEntity != null && !TextUtils.isEmpty(mIndexEntity.getImgUrl())) {
                ivHeadVideoTitle.setText(mIndexEntity.getTitle());
                mBitmapUtils.display(ivheadVideo, mIndexEntity.getImgUrl());
            }
            // Replaces rather than appends, because a refresh always starts again at page 0.
            mVideoList.clear();
            mVideoList.addAll(indexData);
            mVideoListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Handles the page requests from onLoadMore. It only appends and never changes the header or
     * the overlay.
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The spinner is ended before parsing, so it stops even if parsing fails.
            mXRecyclerView.loadMoreComplete();
            String result = responseInfo.result;
            JSONObject parseObject = JSON.parseObject(result);
            String numPage = parseObject.getString("numPage");
            // Refreshes the total so the onLoadMore guard follows the latest count.
            mTotalPage = Double.valueOf(numPage).intValue();
            LogTools.d(TAG, "分页加载数据成功...", result);
            // Unlike a refresh, the first item here is not split off as a header.
            List<IndexEntity> list = JsonParser.getIndexData(result);
            // 无数据时不更新列表
            if (list == null || list.isEmpty()) {
                return;
            }
            mVideoList.addAll(list);
            mVideoListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Steps back the counter that onLoadMore advanced, so the next swipe retries the same
            // page instead of skipping it.
            --mCurrPage;
            LogTools.d(TAG, "分页获取数据失败...", msg);
            mXRecyclerView.loadMoreComplete();
            error.printStackTrace();
        }

    }

    /**
     * @param start 起始页码
     * @return void
     * @Title reqData
     * @Description 刷新或者分页加载，传入不同的回调共用
     */
    public void reqData(int start, RequestCallBack callBack, String videoLabelsNetStr) {
        // Builds a GET URL from the channel id and the start page, and sends it with the given
        // callback, which decides between replacing and appending.
        String url = "";
        //按频道选择请求地址，视频频道可附带选中的标签
        if (mChannelId.equals("T1348650839000")) {
            // The pageids parameter is added only when a tag string is passed; the two-argument
            // overload passes the selected tags, null when none is selected.
            url = "http://service.example:8080/GetPageCollServlet?TYPE=yjsp&start=" + start
                    + (videoLabelsNetStr != null ? "&pageids=" + videoLabelsNetStr : "");
            LogTools.d(TAG, "获取视频数据....");
        } else if (mChannelId.equals("T1379038288239")) {
            // This channel ignores videoLabelsNetStr.
            url = "http://service.example:8080/GetPageCollServlet?TYPE=dh&start=" + start;
            LogTools.d(TAG, "获取动画数据....");
        }
        // The request is asynchronous; its result arrives in the callback.
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
        LogTools.d(TAG, "获取视频数据....", mChannelId, url);
    }

    /**
     * Used by every caller except getDateByTab, and supplies the stored tag string.
     */
    public void reqData(int start, RequestCallBack callBack) {
        reqData(start, callBack, mVideoLabelsNetStr);
    }

    /**
     * Both the header image and the expand arrow send their clicks to onClick, which switches on
     * the view id.
     */
    private void bindListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivheadVideo:
                // Before any refresh succeeds there is no header item to open.
                if (mIndexEntity == null) return;
                //判断是否有网
                if (!NetUtil.hasNetwork(getActivity())) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                //判断是否处于Wifi状态，如果不是，则弹出对话框
                if (!NetUtil.isWifiActive(getActivity())) {
                    noWifiDialog(mIndexEntity);
                    return;
                }
                toDetailActivity(mIndexEntity);
                break;
            //点击顶部展开视频栏
            case R.id.btnExpandLable:
                // The icon is picked from the state before toggling. A collapsed table shows
                // arrow_up as it expands, and an expanded one shows arrow_down as it collapses.
                mBtnExpandLable
                        .setImageResource(!mExpandLayout.isExpand() ? R.drawable.arrow_up
                                : R.drawable.arrow_down);
                mExpandLayout.toggleExpand();
                break;
        }
    }

    private void noWifiDialog(final IndexEntity indexEntity) {
        // Kept in a field so the cancel listener can dismiss it; confirm opens the detail screen
        // for the given item. The string resources supply the title, the message and both button
        // texts.
        mDialog = new CommonDialog(getActivity(), "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetailActivity(indexEntity);
                    }
                }, Tools.getStr(getActivity(), R.string.noWiFiDlgTitle), Tools
                .getStr(getActivity(), R.string.noWiFiDlgContent), Tools
                .getStr(getActivity(), R.string.noWiFiDlgCancel), Tools
                .getStr(getActivity(), R.string.noWiFiDlgOK));
        mDialog.show();
    }

    /**
     * 跳转到详情页
     *
     * @param entity
     */
    private void toDetailActivity(IndexEntity entity) {
        //保存进入详情页的具体类型
        PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);
        // Opens VideoDetailActivity with the item id and a DetailEntity built from the list item.
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
        intent.putExtra("DETAIL_ID", entity.getId());
        // Copies each field the detail screen receives, one at a time, from the IndexEntity.
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(entity.getBrief());
        detailEntity.setId(entity.getId());
        detailEntity.setPublishdate(entity.getPublishdate());
        detailEntity.setTitle(entity.getTitle());
        detailEntity.setUrl(entity.getUrl());
        detailEntity.setImgUrl(entity.getImgUrl());
        detailEntity.setType(entity.getType());
        detailEntity.setBigImg(entity.isBigImg());
        detailEntity.setPageId(entity.getPageId());
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        // The channel title from newInstance is passed along as the page title.
        intent.putExtra("pageTitle", mChannelTitle);
        startActivity(intent);
        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(),
                "publishdate:" + entity.getPublishdate(), "title:" + entity.getTitle(), "url:" + entity.getUrl(), "type:" + entity.getType(),
                "imgUrl:" + entity.getImgUrl(), "isBigImg:" + entity.isBigImg(), "pageId:" + entity.getPageId());
    }


    /**
     * 用于显示无网络布局和无数据布局
     *
     * @param state 0-显示内容
     *              1-无网，显示无网络状态视图
     *              2-显示无数据状态视图，点击重新加载
     *              3-显示无结果，点击刷新
     */
    public void showEmptyPage(int state) {
        LogTools.d(TAG, state);
        // The overlay is looked up from the fragment's root view on each call.
        View llRootNoWifi = mView.findViewById(R.id.llRootNoWifi);
        switch (state) {
            case 0:
                // State 0 shows the grid and makes the overlay INVISIBLE rather than GONE.
                if (mXRecyclerView.getVisibility() != View.VISIBLE) {
                    mXRecyclerView.setVisibility(View.VISIBLE);
                }
                if (llRootNoWifi.getVisibility() != View.INVISIBLE) {
                    llRootNoWifi.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                // State 1 removes the retry listener from llMainNoWifi, so recovery is left to the
                // network-change observer.
                llRootNoWifi.setVisibility(View.VISIBLE);
                ((TextView) llRootNoWifi.findViewById(R.id.tvWifiTips))
                        .setText("网络信号不给力");
                llRootNoWifi.findViewById(R.id.llMainNoWifi)
                        .setOnClickListener(null);
                break;
            case 2:
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                llRootNoWifi.setVisibility(View.VISIBLE);
                ((TextView) llRootNoWifi.findViewById(R.id.tvWifiTips))
                        .setText("网络信号不给力\n点击重新加载");
                // State 2: a tap retries only when a connection exists. It hides the overlay and
                // shows the loading dialog before sending a page-0 request.
                llRootNoWifi.findViewById(R.id.llMainNoWifi)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //判断是否有网
                                if (!NetUtil.hasNetwork(mContext)) {
                                    ToastUtils.showToast(mContext, R.string.common_net_error);
                                    return;
                                }
                                showEmptyPage(0);
                                mContext.showLoadingDialog();
                                mCurrPage = 0;
                                reqData(mCurrPage, mRefreshCallBack);
                            }
                        });
                break;
            case 3:
                if (mXRecyclerView.getVisibility() != View.GONE) {
                    mXRecyclerView.setVisibility(View.GONE);
                }
                llRootNoWifi.setVisibility(View.VISIBLE);
                ((TextView) llRootNoWifi.findViewById(R.id.tvWifiTips))
                        .setText("网络信号不给力\n点击重新加载");
                // State 3 puts its listener on the whole overlay root instead of llMainNoWifi. It
                // leaves the overlay in place until RefreshCallBack succeeds with items and calls
                // showEmptyPage(0).
                llRootNoWifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断是否有网
                        if (!NetUtil.hasNetwork(mContext)) {
                            ToastUtils.showToast(mContext, R.string.common_net_error);
                            return;
                        }
                        mContext.showLoadingDialog();
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                    }
                });
                break;
            default:
                // Any other value only hides the overlay and leaves the grid's visibility as it
                // is.
                llRootNoWifi.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
