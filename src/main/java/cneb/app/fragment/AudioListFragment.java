/*
 * Shows a paged list of audio items fetched over HTTP, with a row of filter tags that picks which
 * of two list types is requested. reqData builds a GET URL from the selected tag and a page index,
 * then sends it through the shared HttpUtils with one of two callbacks. RefreshCallBack replaces
 * the list with page 0, and LoadMoreCallback appends the next page. Both read numPage into
 * mTotalPage, which onLoadMore uses to stop paging. A network-change observer, a tag tap,
 * pull-to-refresh and the prompt's retry all restart from page 0, and tapping an item opens a
 * detail screen.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.adapter.AudioListAdapter;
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
import cneb.app.widget.TagContainerLayout;
import cneb.app.widget.TagView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能： 语音列表
 */
public class AudioListFragment extends BaseFragment {
    private static final String TAG = "AudioListFragment";
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Set from the ARG_PAGE argument in onCreate.
     */
    private int mPage; // 页码ID
    private String mChannelId;
    private String mChannelTitle;
    private View mView;
    private CommonDialog mDialog;
    private HttpUtils mHttpUtils;
    private RefreshCallBack mRefreshCallBack;
    private LoadMoreCallback mLoadMoreCallback;
    private XRecyclerView mXRecyclerView;
    private AudioListAdapter mAudioAdapter;
    /**
     * Passed to AudioListAdapter's constructor; the code only clears and refills it in place, each
     * time followed by notifyDataSetChanged.
     */
    public ArrayList<IndexEntity> mAudioList = new ArrayList<IndexEntity>();
    private BaseActivity mContext;
    /**
     * Stays -1 until a response's numPage is parsed. Example: with numPage 3, pages 0, 1 and 2
     * load, and at mCurrPage 2 onLoadMore sees 3 >= 3 and stops.
     */
    private int mTotalPage = -1; // 总页数
    /**
     * Index of the last requested page. onLoadMore raises it before sending, and
     * LoadMoreCallback.onFailure lowers it again, so the next scroll asks for the same page.
     */
    private int mCurrPage = 0; // 开始页
    private TagContainerLayout mAudioTFilterTags; // 标签容器
    /**
     * 监听应用程序状态通知
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int status, Object obj) {
            /**
             * 根据状态进行数据的更新
             */
            switch (status) {
                case Consts.sNET_CHANGE:
                    LogTools.d(TAG, status);
                    // Reloads only when nothing is shown and the network is back, so a network
                    // change never wipes items already on screen.
                    if (mAudioList.isEmpty() && NetUtil.hasNetwork(mContext)) {
                        mCurrPage = 0;
                        reqData(mCurrPage, mRefreshCallBack);
                        showEmptyPage(0); // 隐藏提示
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index of the selected tag; reqData reads it to choose the TYPE parameter, and tag 0 starts
     * out selected.
     */
    private int mLastOnClickTagViewPos = 0; // 上一次点击位置

    /**
     * 创建实例
     * 
     * @param page
     *            页码ID
     * @param table
     *            频道实体
     * @return 实例
     */
    public static AudioListFragment newInstance(int page, NewsChannelTable table) {
        // The argument keys written here must match the ones onCreate reads; table must be
        // non-null because its id and name are read at once.
        AudioListFragment fragment = new AudioListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("PAGE_CHANNEL_ID", table.getId());
        args.putString("pageTitle", table.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment was built by newInstance.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString("PAGE_CHANNEL_ID");
        mChannelTitle = getArguments().getString("pageTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The host activity must be a BaseActivity, since its loading dialog is shown and
        // dismissed from this fragment and its callbacks.
        mContext = (BaseActivity) getActivity();
        /**
         * 注册应用程序状态通知
         */
        AppObserverFactory.getInstance().attach(mIAppObserver);
        mView = inflater
                .inflate(R.layout.fragment_audio_list, container, false);

        mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvAudio);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(22);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mXRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mXRecyclerView.setRefreshing(false);
        // 适配器
        mAudioAdapter = new AudioListAdapter(getActivity(), mAudioList);
        mXRecyclerView.setAdapter(mAudioAdapter);

        // TagView
        List<String> tags = Arrays.asList(mContext.getResources().getStringArray(
                R.array.audio_tag));
        mAudioTFilterTags = (TagContainerLayout) mView.findViewById(R.id.audioTFilterTags);
        mAudioTFilterTags.setTags(tags); // 设置列表
        // Must follow setTags, because the tag view is looked up by index; highlighting index 0
        // matches the default mLastOnClickTagViewPos.
        setTagViewPressBg(mLastOnClickTagViewPos); // 设置点击时背景
        // 设置接口点击
        mAudioTFilterTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                LogTools.e(TAG, "上一次点击位置：" + mLastOnClickTagViewPos, "现在点击位置" + position, text);
                if (!NetUtil.hasNetwork(mContext)) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                // Tapping the selected tag again keeps the current items and only reloads page 0,
                // which RefreshCallBack then replaces.
                if (position != mLastOnClickTagViewPos) {
                    // The list is cleared only when the tag changes, before the new request, so
                    // items from the previous tag are not mixed with the new ones.
                    mAudioList.clear();
                    mAudioAdapter.notifyDataSetChanged();
                    setTagViewPressBg(position);
                    // The new tag is highlighted before the old one is reset; both are skipped for
                    // the same tag, so it never loses its highlight.
                    setTagViewNorBg(mLastOnClickTagViewPos);
                }
                // Must be stored before reqData, which reads it to pick the TYPE for this request.
                mLastOnClickTagViewPos = position;
                mCurrPage = 0;
                reqData(mCurrPage, mRefreshCallBack);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });

        // 异步处理请求
        mHttpUtils = new HttpUtils();
        // Both callbacks are single instances shared by every request of their kind, so they are
        // created before the first reqData call below.
        mRefreshCallBack = new RefreshCallBack(); // 刷新回调
        mLoadMoreCallback = new LoadMoreCallback(); // 分页回调

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                LogTools.d(TAG, "刷新数据", "http://api.service.example:8080/getHomePageNew");
                // 判断网络是否存在
                if (!NetUtil.hasNetwork(mContext)) {
                    // Without this the pull-down header would keep spinning, as no request is sent
                    // to end it.
                    mXRecyclerView.refreshComplete();
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                mCurrPage = 0;
                reqData(mCurrPage, mRefreshCallBack);
            }

            @Override
            public void onLoadMore() {
                // The size serves only for the gate below and the log line.
                int length = mAudioList.size(); // 显示长度
                // With an empty list the end-of-data check is skipped and the next page is
                // requested anyway.
                if (length > 0) {
                    // mCurrPage counts from 0 and mTotalPage is the server's page count, so the
                    // last page is loaded once mCurrPage + 1 reaches it.
                    if (mCurrPage + 1 >= mTotalPage) { // 数据已经加载完毕
                        // 数据加载完毕，不需要清理
                        mXRecyclerView.loadMoreComplete();
                        return;
                    }
                }
                LogTools.d(TAG, "下拉数据", "http://api.service.example:8080/getHomePageNew" + "?start=" + length);
                // Pre-increment both records and requests the next page. Example: after page 0
                // with numPage 3, this sends start=1 and mCurrPage becomes 1.
                reqData(++mCurrPage, mLoadMoreCallback);
            }
        });

        /**
         * 注册监听回调
         */
        mAudioAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                // The adapter hands the clicked item as obj, so it is cast back to IndexEntity
                // here.
                IndexEntity indexEntity = (IndexEntity) obj;
                LogTools.d(TAG, "点击位置：" + position + indexEntity.getTitle());
                if (!NetUtil.hasNetwork(getActivity())) {
                    ToastUtils.showToast(mContext, R.string.common_net_error);
                    return;
                }
                // On a network other than Wi-Fi the detail screen opens only from the dialog's
                // confirm button.
                if (!NetUtil.isWifiActive(getActivity())) {
                    noWifiDialog(indexEntity);
                    return;
                }
                toDetailActivity(indexEntity);
            }
        });

        // First load: without a network the no-network prompt is shown and no request is sent; the
        // observer above reloads once the network returns.
        if (!NetUtil.hasNetwork(mContext)) {
            showEmptyPage(1);
            return mView;
        }
        showEmptyPage(0);
        reqData(mCurrPage, mRefreshCallBack);
        return mView;
    }

    @Override
    public void onDetach() {
        // Removes the observer registered in onCreateView, so network changes stop reaching this
        // fragment.
        super.onDetach();
        /**
         * 注销应用程序状态通知
         */
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    // 请求数据
    public void reqData(int start, RequestCallBack<String> requestCallBack) {
        // Tag 0 maps to one TYPE and every other tag to the other, so at most two lists are ever
        // requested whatever the tag count.
        String type = AudioListFragment.this.mLastOnClickTagViewPos != 0 ? "yp" : "GSYP";
        String url = "http://api.service.example:8080/GetPageCollServlet?TYPE=" + type + "&start=" + start;
        // The send is asynchronous: this returns at once, and the callback later updates the list,
        // the pull header or footer, and mTotalPage.
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, requestCallBack);
        LogTools.d(TAG, "获取语音数据...", url);
    }

    /**
     * 无WIFI提示对话框
     */
    private void noWifiDialog(final IndexEntity indexEntity) {
        // The first listener only dismisses the dialog; the second opens the detail page for the
        // same item.
        mDialog = new CommonDialog(getActivity(), "", new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                // 跳转到详情页面
                toDetailActivity(indexEntity);
            }
        }, Tools.getStr(getActivity(), R.string.noWiFiDlgTitle),
                Tools.getStr(getActivity(), R.string.noWiFiDlgContent),
                Tools.getStr(getActivity(), R.string.noWiFiDlgCancel),
                Tools.getStr(getActivity(), R.string.noWiFiDlgOK));
        mDialog.show();
    }

    /**
     * 跳转到详情页面
     */
    public void toDetailActivity(IndexEntity indexEntity) {
        // Records the detail type through PageTools before the detail screen is opened.
        PageTools.saveDetailType(getActivity(), indexEntity, Consts.saveDetailType.TRACKS_TYPE);
        // The fields are copied into a new DetailEntity sent as an intent extra, so DetailEntity
        // has to be Serializable or Parcelable.
        Intent mIntent = new Intent(getActivity(), DetailActivity.class);
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(indexEntity.getBrief());
        detailEntity.setId(indexEntity.getId());
        detailEntity.setPublishdate(indexEntity.getPublishdate());
        detailEntity.setTitle(indexEntity.getTitle());
        detailEntity.setUrl(indexEntity.getUrl());
        detailEntity.setImgUrl(indexEntity.getImgUrl());
        detailEntity.setType(indexEntity.getType());
        detailEntity.setBigImg(indexEntity.isBigImg());
        detailEntity.setPageId(indexEntity.getPageId());
        mIntent.putExtra("DETAIL_ENTITY", detailEntity);
        // The URL travels twice, inside the entity and as a separate DETAIL_URL extra.
        mIntent.putExtra("DETAIL_URL", indexEntity.getUrl());
        // 其他参数
        mIntent.putExtra("pageTitle", "国家应急广播");
        startActivity(mIntent);
        LogTools.d(TAG, "跳转详情页", "brief" + indexEntity.getBrief(), "id:" + indexEntity.getId(),
                "publishdate:" + indexEntity.getPublishdate(), "title:" + indexEntity.getTitle(),
                "url:" + indexEntity.getUrl(), "type:" + indexEntity.getType(),
                "imgUrl:" + indexEntity.getImgUrl(), "isBigImg:" + indexEntity.isBigImg(),
                "pageId:" + indexEntity.getPageId());
    }

    /**
     * 显示提示页面 STATUS:正常:0,无网络 1, 2,刷新失败(加载失败), 3,无数据
     */
    public void showEmptyPage(int status) {
        LogTools.d(TAG, status);
        // llRootNoWifi is one shared prompt view; each case below sets its text and click
        // behaviour again.
        View view = mView.findViewById(R.id.llRootNoWifi);
        switch (status) {
        // The normal state hides the prompt as INVISIBLE, keeping its layout space, while the
        // prompt states hide the list as GONE.
        case 0: // 显示正常
            if (mXRecyclerView.getVisibility() != View.VISIBLE) {
                mXRecyclerView.setVisibility(View.VISIBLE);
            }
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
            break;
        case 1: // 无网络
            if (mXRecyclerView.getVisibility() != View.GONE) {
                mXRecyclerView.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
            TextView tvWifi = (TextView) view.findViewById(R.id.tvWifiTips);
            tvWifi.setText("网络信号不给力");
            // Clears any retry listener left by case 2, so the no-network prompt does nothing when
            // tapped.
            view.findViewById(R.id.llMainNoWifi).setOnClickListener(null);
            break;
        case 2: // 刷新失败或加载数据失败
            if (mXRecyclerView.getVisibility() != View.GONE) {
                mXRecyclerView.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
            TextView mWifiTips = (TextView) view.findViewById(R.id.tvWifiTips);
            mWifiTips.setText("网络信号不给力\n点击重新加载");
            // Retry on the failure prompt: checks the network, restores the list, shows the
            // loading dialog and reloads page 0.
            view.findViewById(R.id.llMainNoWifi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetUtil.hasNetwork(mContext)) {
                        ToastUtils.showToast(mContext, R.string.common_net_error);
                        return;
                    }
                    showEmptyPage(0); // 隐藏提示
                    // RefreshCallBack dismisses the loading dialog on either result.
                    mContext.showLoadingDialog();
                    // 请求数据
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                }
            });
            break;
        case 3: // 频道无数据
            if (mXRecyclerView.getVisibility() != View.GONE) {
                mXRecyclerView.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
            TextView noData = (TextView) view.findViewById(R.id.tvWifiTips);
            noData.setText("网络信号不给力\n点击重新加载");
            // This listener is set on the prompt root rather than on llMainNoWifi as in case 2,
            // and it does not restore the list first.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetUtil.hasNetwork(mContext)) {
                        ToastUtils.showToast(mContext, R.string.common_net_error);
                        return;
                    }
                    mContext.showLoadingDialog();
                    // 请求数据
                    mCurrPage = 0;
                    reqData(mCurrPage, mRefreshCallBack);
                }
            });
            break;
        // Any other status only hides the prompt and leaves the list's visibility as it was.
        default: // 正常情况
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置标签点击时的背景色
     */
    public void setTagViewPressBg(int position) {
        // 获取标签
        TagView tagView = (TagView) mAudioTFilterTags.getTagViewList().get(position);
        // position must be a valid index into the tag views set in onCreateView, or the lookup
        // above throws.
        tagView.setTagTextColor(Tools.getColor(getActivity(), R.color.tagViewPressTv));
        tagView.setTagBackgroundColor(getActivity().getResources().getColor(
                R.color.tagViewPressBg));
    }

    /**
     * 设置标签为正常时的背景色
     */
    public void setTagViewNorBg(int position) {
        // 获取标签
        TagView tagView = (TagView) mAudioTFilterTags.getTagViewList().get(position);
        // Restores the normal colours; the tag click handler calls it for the tag that is losing
        // the selection.
        tagView.setTagTextColor(Tools.getColor(getActivity(), R.color.white));
        tagView.setTagBackgroundColor(getActivity().getResources().getColor(R.color.appThemBg));
    }

    /**
     * 下拉刷新回调
     */
    class RefreshCallBack extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException exception, String errorMsg) {
            // Dismisses the loading dialog shown by the retry paths and stops the pull header; the
            // prompt appears only when nothing is shown, so a failed refresh keeps old items.
            LogTools.d(TAG, "刷新数据失败...", errorMsg);
            mContext.dismissLoadingDialog();
            mXRecyclerView.refreshComplete();
            if (mAudioList.isEmpty()) {
                showEmptyPage(2); // 显示提示
            }
            exception.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String responseValue = responseInfo.result;
            LogTools.d(TAG, "刷新数据成功...", responseValue);
            mContext.dismissLoadingDialog();
            com.alibaba.fastjson.JSONObject js = com.alibaba.fastjson.JSON
                    .parseObject(responseValue);
            String numPages = js.getString("numPage");
            // numPage is read as a string and parsed as a double, so "3" and "3.0" both give 3,
            // and a value like "2.5" truncates to 2.
            mTotalPage = Double.valueOf(numPages).intValue();
            // JsonParser parses the same body a second time to build the items.
            List<IndexEntity> lists = JsonParser.getIndexData(responseValue);
            mXRecyclerView.refreshComplete();
            if (lists != null && !lists.isEmpty()) {
                // The list is shown again, as a retry from the no-data prompt leaves it hidden.
                showEmptyPage(0);
                mAudioList.clear();
                mAudioList.addAll(lists);
                mAudioAdapter.notifyDataSetChanged();
            } else {
                // A numPage of 0 means the channel has no data, so the no-data prompt is shown;
                // otherwise an empty page keeps any items already listed.
                if (mTotalPage == 0) { // 数据为空
                    showEmptyPage(3);
                } else if (mAudioList.isEmpty()){
                    showEmptyPage(2); // 显示提示
                }
            }
        }
    }

    /**
     * 分页加载回调
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException exception, String errorMsg) {
            // Undoes onLoadMore's pre-increment. Example: mCurrPage 1 fails, drops back to 0, and
            // the next scroll requests start=1 again.
            mCurrPage--;
            LogTools.d(TAG, "分页获取数据失败...", errorMsg);
            mXRecyclerView.loadMoreComplete();
            exception.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Called before parsing, so the footer stops even when the body cannot be parsed.
            mXRecyclerView.loadMoreComplete();
            String responseValue = responseInfo.result;
            com.alibaba.fastjson.JSONObject js = com.alibaba.fastjson.JSON
                    .parseObject(responseValue);
            String numPages = js.getString("numPage");
            // Refreshes the page count each time, so onLoadMore's end check uses the server's
            // latest numPage.
            mTotalPage = Double.valueOf(numPages).intValue();
            LogTools.d(TAG, "分页加载数据成功...", responseValue);
            List<IndexEntity> lists = JsonParser.getIndexData(responseValue);
            // An empty page just ends loading. Nothing is marked as complete; onLoadMore stops
            // asking once the last page counted by numPage is loaded.
            if (lists == null || lists.isEmpty()) {
                return;
            }
            // New items go after the current ones in response order, and the adapter is told to
            // redraw the whole list.
            mAudioList.addAll(lists);
            mAudioAdapter.notifyDataSetChanged();
        }
    }

}
