/*
 * Shows a paged list of message items fetched over HTTP inside a SosMessageActivity host. It also
 * lets the user switch to an edit mode, check items and delete them on the server. onCreateView
 * sets up the list and requests page 0 with RefreshCallBack, which creates the adapter; later
 * pages come through onLoadMore and LoadMoreCallback, which append to mRecomList. The click
 * handler, the edit methods and the delete path all share mRecomList, mToDelList, mIsEdit and
 * mIsAllCheck. The cached edit-button and bottom-bar values are pushed into the host through its
 * setters. setIsEdit refuses to act until the first response has created the adapter.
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
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;

import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.HomeActivity;
import cneb.app.activity.SosMessageActivity;
import cneb.app.adapter.MsgListAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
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
 * 信息基础页-页面
 */
public class MsgListFragment extends BaseFragment {
    /**
     * 页索引参数
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    /**页面信息参数*/
    public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";
    private static final String TAG = "MsgListFragment";
    /**
     * Backing list handed to the adapter: a refresh clears and refills it, load-more appends to
     * it, and a successful delete removes from it. Each item carries its own checked flag.
     */
    public List<IndexEntity> mRecomList = new ArrayList<>();
    /**
     * 页码
     */
    private int mPage;
    /**
     * 频道ID
     */
    private String mChannelId;
    /**
     * 布局
     */
    private View mView;
    /**
     * 外置适配器
     */
    private MsgListAdapter mMsgListAdapter;
    /**
     * 外框架
     */
    private XRecyclerView mXRecyclerView;
    /**
     * 编辑状态要删除的项
     */
    private List<IndexEntity> mToDelList = new ArrayList<>();
    /**
     *空页面布局
     */
    private ViewStub mEmptyViewStub;
    /**
     * Inflated from the stub on the first showEmptyView and null before that, so a non-null
     * mEmptyViewStub is used as the sign that this view exists.
     */
    private View mEmptyView;
    private Button mBtnBottom;
    /**
     * Host activity, cast in onCreateView; the callbacks and edit methods drive the shared
     * buttons, bottom bar and loading dialog through it.
     */
    private SosMessageActivity sosMsgActivity;

    /**
     * 请求网络数据的工具，可以连续请求。实例化一次就可以
     */
    private HttpUtils mHttpUtils;

    /**
     * Stays -1 until a response arrives. Pages are zero-based, so the last valid page index is
     * mTotalPage - 1.
     */
    private int mTotalPage = -1;//记录总页数
    private int mNumFound = 0;//记录总数据量
    private int mRows = 10;//记录每页显示的数据条数,目前为10
    /**
     * Zero-based index of the last requested page. It is incremented before a load-more request
     * and decremented again if that request fails.
     */
    private int mCurrPage = 0;//记录当前页数
    private String loginId;//记录当前登录账户


    /**
     * When true, item clicks toggle checkboxes instead of opening details, and onLoadMore does
     * nothing.
     */
    private boolean mIsEdit;
    private boolean mIsAllCheck;
    /**
     * Lets the inner callback classes pass this fragment to the adapter constructor.
     */
    private MsgListFragment mFragment;

    //默认参数
    private boolean editEnable = false;
    /**
     * 175 while the edit button is disabled and 255 once data is shown; it is passed to
     * enableEditBtn.
     */
    private int alpha = 175;
    /**
     * bottomV, editBtnBg and editBtnText are recomputed by setStateSet from mIsEdit. They are kept
     * as fields so onPageShow can reapply them when this page becomes visible again.
     */
    private int bottomV = View.GONE;
    private int editBtnBg = R.drawable.mine_btn_delete;
    private String editBtnText = "";

    /**
     * 构造
     *
     * @param page          页面索引
     * @param mPageChannelId 频道ID
     * @return 返回新的页面实例
     */
    public static MsgListFragment newInstance(int page, String mPageChannelId) {
        //  新建 fragment 需要的参数 bundle
        Bundle args = new Bundle();
        // 添加 页面的 position 参数
        args.putInt(ARG_PAGE, page);
        //添加了页面的频道 ID 参数
        args.putString(PAGE_CHANNEL_ID, mPageChannelId);
        //定义一个Fragment
        MsgListFragment msgListFragment = new MsgListFragment();
        // The arguments bundle survives recreation of the fragment and is read back in onCreate.
        msgListFragment.setArguments(args);
        return msgListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //传递参数
        mFragment = this;
        // Expects the bundle set by newInstance; a fragment built any other way has null arguments
        // and this line throws NullPointerException.
        mPage = getArguments().getInt(ARG_PAGE);
        mChannelId = getArguments().getString(PAGE_CHANNEL_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_tab_msg_list, container, false);
        mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rv_msg_list);
        //添加一个垂直线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);

        /*下拉刷新*/
        mXRecyclerView.setPullRefreshEnabled(false);
        /*上拉加载*/
        //设置请求更多的样式
        mXRecyclerView.setRefreshProgressStyle(22);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mXRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // The matching refreshComplete calls are in both branches of RefreshCallBack.
        mXRecyclerView.setRefreshing(true);

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        sosMsgActivity = (SosMessageActivity) getActivity();
        // A single HttpUtils instance serves every list request and is reused by sendDataToDel.
        mHttpUtils = new HttpUtils();
        // Both callbacks are created once; the same LoadMoreCallback handles every later page.
        RefreshCallBack refreshCallBack = new RefreshCallBack();
        LoadMoreCallback loadMoreCallBack = new LoadMoreCallback();

        //给RecyclerView添加加载的监听
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //下拉刷新已关闭，无需处理
            }

            @Override
            public void onLoadMore() {
                //编辑状态则不往下页加载数据
                if (mIsEdit) return;
                //如果当前页面即最后一页（页码从0开始，总页数是页的个数），就调用加载内容结束
                if (mCurrPage + 1 >= mTotalPage) {
                    // Also taken while mTotalPage is still -1, since mCurrPage + 1 >= -1. Example:
                    // numFound 25 and rows 10 give mTotalPage 3. Pages 1 and 2 are then requested,
                    // and at mCurrPage 2 the check 3 >= 3 ends paging.
                    mXRecyclerView.loadMoreComplete();
                } else {
                    //否则进行分页加载数据
                    LogTools.d(TAG, "加载更多数据...");
                    // Pre-increment keeps the counter and the requested page equal;
                    // LoadMoreCallback.onFailure undoes it.
                    reqData(++mCurrPage, loadMoreCallBack);
                }
            }
        });

        // Requests page 0 with the refresh callback; the adapter and the click listener exist only
        // after it succeeds.
        reqData(mCurrPage, refreshCallBack);

        return mView;
    }

    /**
     * 添加点击事件
     */
    private void setItemClick() {
        // The listener is replaced each time this runs, which happens after every successful
        // response.
        mMsgListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                LogTools.d(TAG, "点击位置：" + position);
                //编辑状态,就勾选框勾选
                if (mIsEdit) {
                    // The checkbox is toggled in the clicked row view and its state copied onto
                    // the entity, so the flag persists when the row is rebound.
                    CheckBox cb = (CheckBox) view.findViewById(R.id.cbCheck);
                    cb.toggle();
                    // The click position is used directly as an index into mRecomList.
                    IndexEntity listItem = mRecomList.get(position);
                    listItem.setChecked(cb.isChecked());
                    updateDelList(listItem);
                } else {
                    //普通状态跳转到详情页
                    goToDetail(obj);
                }
            }
        });
    }

    /**
     * 更新删除列表
     *
     * @param listItem 删除的数据
     */
    public void updateDelList(IndexEntity listItem) {
        // Checked items are added and unchecked ones removed; the host's delete button is enabled
        // whenever at least one item remains selected.
        if (listItem.isChecked()) {
            mToDelList.add(listItem);
        } else {
            mToDelList.remove(listItem);
        }
        sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
    }


    /**
     * 转到详情页
     *
     * @param obj 跳转的内容
     */
    public void goToDetail(Object obj) {
        // obj must be an IndexEntity; any other type throws ClassCastException.
        IndexEntity entity = (IndexEntity) obj;
        PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);
        //直接跳转到详情页
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // The URL is sent both as its own extra and inside the DetailEntity.
        intent.putExtra("DETAIL_URL", entity.getUrl());
        //传递实体
        DetailEntity intentEntity = new DetailEntity();
        intentEntity.setBrief(entity.getBrief());       //摘要
        intentEntity.setId(entity.getId());             //内容ID
        intentEntity.setPublishdate(entity.getPublishdate());
        intentEntity.setTitle(entity.getTitle());
        intentEntity.setUrl(entity.getUrl());
        intentEntity.setImgUrl(entity.getImgUrl());
        intentEntity.setType(entity.getType());         //类型
        intent.putExtra("DETAIL_ENTITY", intentEntity);

        startActivity(intent);

        LogTools.d(TAG, "跳转详情页",
                "brief" + entity.getBrief(),
                "id:" + entity.getId(),
                "publishdate:" + entity.getPublishdate(),
                "title:" + entity.getTitle(),
                "url:" + entity.getUrl(),
                "type:" + entity.getType(),
                "imgUrl:" + entity.getImgUrl(),
                "isBigImg:" + entity.isBigImg(),
                "pageId:" + entity.getPageId()
        );
    }

    /**
     * 设置默认，当前页使能（显示）时，相关参数会跟着变化
     */
    public void onPageShow() {
        // The edit button, bottom bar and delete button belong to the host activity, so each page
        // pushes its cached state back when shown.
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        sosMsgActivity.enableEditBtn(editEnable, 1, alpha);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
    }

    /**
     * 显示空布局时的处理
     */
    public void showEmptyView() {
        // A ViewStub can be inflated only once, so the first call inflates it and wires the
        // button; later calls just make the inflated view visible again.
        if (null == mEmptyViewStub) {
            mEmptyViewStub = (ViewStub) mView.findViewById(R.id.msg_empty_view_stub);
            mEmptyView = mEmptyViewStub.inflate();
            //跳转到首页指定标签页
            mBtnBottom = (Button) mEmptyView.findViewById(R.id.btnBottom);
            mBtnBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Opens HomeActivity at the tab given by Consts.sTO_TAB_INDEX and finishes the
                    // host.
                    intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                    intent.setClass(sosMsgActivity, HomeActivity.class);
                    startActivity(intent);
                    sosMsgActivity.finish();
                }
            });
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mXRecyclerView.setVisibility(View.GONE);

        // An empty list leaves edit mode: the flags are cleared and setStateSet resets the cached
        // bar and button values before they are pushed.
        mIsAllCheck = false;
        mIsEdit = false;
        setStateSet();

        // The edit button is shown disabled at alpha 175 while there is nothing to edit.
        editEnable = false;
        alpha = 175;
        sosMsgActivity.enableEditBtn(editEnable, 1, alpha);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        sosMsgActivity.setmDelBtn(false);
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);

        //恢复适配器默认状态
        if (mMsgListAdapter != null) {
            // The adapter is still null if the first request failed.
            mMsgListAdapter.restoreDefault();
        }
    }

    /**
     * 隐藏空布局页面
     */
    public void hideEmptyView() {
        // A non-null stub means mEmptyView was inflated, so it can be hidden.
        if (null != mEmptyViewStub) {
            mEmptyView.setVisibility(View.GONE);
        }
        mXRecyclerView.setVisibility(View.VISIBLE);

        // Data is present, so the edit button is enabled at full alpha 255.
        editEnable = true;
        alpha = 255;
        sosMsgActivity.enableEditBtn(editEnable, 1, alpha);
    }


    /**
     * 设置编辑状态
     */
    public void setIsEdit() {
        //有数据才进行设置
        if (null == mMsgListAdapter) {
            // The adapter is created only by the first successful refresh.
            ToastUtils.showToast(getContext(), "请等待数据加载完成");
            return;
        }
        // Each toggle clears mToDelList and disables the delete button, so entering or leaving
        // edit mode starts with nothing selected.
        mIsEdit = !mIsEdit;
        setStateSet();

        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        sosMsgActivity.setmDelBtn(false);
        mToDelList.clear();
        mMsgListAdapter.setIsEdit(mIsEdit);
    }

    /**
     * 设置全部编辑状态
     */
    public void setIsAllEdit() {
        // checkAll rebuilds the delete list, the delete button follows the new flag, and
        // notifyDataSetChanged redraws every checkbox.
        mIsAllCheck = !mIsAllCheck;
        checkAll();
        sosMsgActivity.setmDelBtn(mIsAllCheck);
        mMsgListAdapter.notifyDataSetChanged();
    }

    /**
     * 设置全选中的数据
     */
    public void checkAll() {
        // Cleared first so a repeated select-all cannot add duplicate entries.
        mToDelList.clear();
        if (mIsAllCheck) {
            for (IndexEntity entity : mRecomList) {
                entity.setChecked(true);
                mToDelList.add(entity);
            }
        } else {
            for (IndexEntity entity : mRecomList) {
                entity.setChecked(false);
            }
        }
    }


    /**
     * 根据编辑状态设置底栏和编辑按钮参数
     */
    public void setStateSet() {
        // Edit mode shows the bottom bar and a theme-coloured button labelled cancel; normal mode
        // hides the bar and shows the delete drawable with no text.
        if (mIsEdit) {
            bottomV = View.VISIBLE;
            editBtnBg = R.color.appThemBg;
            editBtnText = "取消";
        } else {
            bottomV = View.GONE;
            editBtnBg = R.drawable.mine_btn_delete;
            editBtnText = "";
        }
    }


    /**
     * 获取网络数据
     *
     * @param page            页码
     * @param requestCallBack 回调对象
     */
    public void reqData(int page, RequestCallBack<String> requestCallBack) {

        LogTools.d(TAG, page, mChannelId);

        // The user id is read from storage on every request, so a change in the stored login
        // applies to the next page.
        loginId = SharePersistent.getInstance().getString(sosMsgActivity, "LOGIN_USER_ID", "");
        StringBuilder sb = new StringBuilder("http://uc.newsapp.example:8080/AppWordsByNew");
        sb.append("?user_id=" + loginId);
        // start carries the page index passed in.
        sb.append("&start=" + page);

        // The 10-second timeout is set on the shared instance and applies to its later sends too.
        mHttpUtils.configTimeout(10000);
        // Each branch of both list callbacks dismisses this dialog.
        sosMsgActivity.showLoadingDialog();
        // Sent as POST, with its parameters in the query string and no body.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, sb.toString(), requestCallBack);

        LogTools.d(TAG, page, mChannelId, sb.toString());
    }


    /**
     * 点击按钮后的操作
     */
    public void deDelete() {
        if (null == mToDelList || mToDelList.isEmpty()) {
            ToastUtils.showToast(getActivity(), "请先选择要删除的数据");
            return;
        }
        if (null == mRecomList || mRecomList.size() == 0) {
            ToastUtils.showToast(getActivity(), "数据为空，无法删除");
            return;
        }

        // Joins ids with commas. Ids 3 and 8 give "3,8,", and deleteCharAt removes the trailing
        // comma; the list is non-empty here, so that comma always exists.
        StringBuilder stringBuilder = new StringBuilder();
        for (IndexEntity entity : mToDelList) {
            stringBuilder.append(entity.getId());
            stringBuilder.append(",");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        //向服务器发送数据
        sendDataToDel(stringBuilder.toString());
    }


    /**
     * 向网络发送数据删除请求
     *
     * @param str 要删除的ID，以逗号分隔
     */
    public void sendDataToDel(String str) {
        // Created here if onCreateView has not run yet.
        if (null == mHttpUtils) {
            mHttpUtils = new HttpUtils();
        }
        loginId = SharePersistent.getInstance().getString(sosMsgActivity, "LOGIN_USER_ID", "");
        StringBuilder sb = new StringBuilder("http://uc.newsapp.example:8080/AppDelWordsByNew");
        sb.append("?user_id=" + loginId);
        // pids holds the comma-separated ids.
        sb.append("&pids=" + str);
        LogTools.e(TAG, "url", sb.toString());

        mHttpUtils.configTimeout(10000);
        sosMsgActivity.showLoadingDialog("正在删除");
        // The delete request is sent as GET.
        mHttpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure nothing local changes, so the selection stays and the delete can be
                // retried.
                sosMsgActivity.dismissLoadingDialog();
                ToastUtils.showToast(sosMsgActivity.getApplicationContext(), R.string.network_fail);
                LogTools.e(TAG, msg);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                sosMsgActivity.dismissLoadingDialog();
                LogTools.d(TAG, responseInfo.result);
                // The local list is changed only after the server reports success.
                processDataList();
            }
        });
    }


    /**
     * 数据显示刷新
     */
    public void processDataList() {
        // Compares only loaded items. With 10 loaded and 10 checked, both lists are cleared and
        // the empty view is shown; with 3 of 10 checked, those 3 are removed, leaving 7.
        mIsAllCheck = (mToDelList.size() == mRecomList.size());
        if (mIsAllCheck) {
            mRecomList.clear();
            mToDelList.clear();
            showEmptyView();
        } else {
            for (IndexEntity entity : mToDelList) {
                mRecomList.remove(entity);
            }
            mToDelList.clear();
        }
        // The same list instance is handed back in both cases so the adapter redraws.
        mMsgListAdapter.setDatas(mRecomList);
        ToastUtils.showToast(sosMsgActivity, "删除成功");
    }


    /**
     * 产生假数据
     *
     * @param list 以第一项为模板追加数据的列表
     * @return 追加后的列表
     */
    public List<IndexEntity> fakeMsgData(List<IndexEntity> list) {
        // list must be non-empty, because get(0) throws otherwise. The method appends 35 entries
        // built from that first item to the same list and returns it.
        IndexEntity template = list.get(0);
        for (int i = 0; i < 35; i++) {
            IndexEntity entity = new IndexEntity();
            entity.setBrief(template.getBrief());
            entity.setType(template.getType());
            entity.setBrief(template.getImgUrl());
            entity.setPublishdate(template.getPublishdate());
            entity.setPageId(template.getPageId());
            entity.setTitle(template.getTitle());
            list.add(entity);
        }
        return list;
    }


    /**
     * 刷新首页数据的回调
     */
    class RefreshCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String s) {
            // A failed refresh leaves mCurrPage unchanged and shows the empty view.
            LogTools.d(TAG, mChannelId, "刷新数据失败...", s);
            mXRecyclerView.refreshComplete();
            sosMsgActivity.dismissLoadingDialog();
            error.printStackTrace();
            showEmptyView();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogTools.d(TAG, "刷新数据成功...", mChannelId, responseInfo.result);
            mXRecyclerView.refreshComplete();
            sosMsgActivity.dismissLoadingDialog();

            JSONObject jsonObject = null;
            // An empty body returns before the adapter is created.
            if (null == responseInfo || TextUtils.isEmpty(responseInfo.result)) {//空数据,显示空页面
                showEmptyView();
                return;
            }

            // If numFound is absent, mTotalPage becomes mCurrPage (0 on the first refresh), so
            // onLoadMore's check 1 >= 0 stops paging. Parsing through Double also accepts values
            // such as "25.0".
            jsonObject = JSON.parseObject(responseInfo.result);
            if (jsonObject.getString("numFound") == null || jsonObject.getString("numFound").equals("")) {
                //没有这些项的，一律为最后页
                mTotalPage = mCurrPage;
            } else {
                //取出数据量和每页数据条数，再进行计算总页数
                mNumFound = Double.valueOf(jsonObject.getString("numFound")).intValue();
                if (jsonObject.getString("rows") == null || jsonObject.getString("rows").equals("")) {
                    mRows = 10;//默认为10
                } else {
                    mRows = Double.valueOf(jsonObject.getString("rows")).intValue();
                }
                // Ceiling division: 25 items at 10 rows gives 2 + 1 = 3 pages, and 20 items gives
                // exactly 2.
                mTotalPage = (mNumFound % mRows) == 0 ? (mNumFound / mRows) : (mNumFound / mRows + 1);
            }

            //获取数据
            List<IndexEntity> listEntity = JsonParser.getIndexData(responseInfo.result);
            // A refresh replaces the list rather than appending to it.
            mRecomList.clear();
            if (null != listEntity && !listEntity.isEmpty()) {
                mRecomList.addAll(listEntity);
                hideEmptyView();
            } else {
                //请求数据为空
                showEmptyView();
            }

            //设置适配器
            mMsgListAdapter = new MsgListAdapter(getActivity(), mFragment, mRecomList);

            // Each refresh installs a new adapter, and setItemClick then attaches the click
            // listener to it.
            mXRecyclerView.setAdapter(mMsgListAdapter);
            mMsgListAdapter.setDatas(mRecomList);
            setItemClick();
        }
    }


    /**
     * 实现加载更多的回调
     */
    class LoadMoreCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String s) {
            // Undoes the pre-increment from onLoadMore so the same page is requested again next
            // time.
            --mCurrPage;
            LogTools.d(TAG, mChannelId, "分页获取数据失败...", s);
            mXRecyclerView.loadMoreComplete();
            sosMsgActivity.dismissLoadingDialog();
            error.printStackTrace();
            //已有数据时保留列表
            if (mRecomList.isEmpty()) {
                // The list is kept if it already has items; the empty view appears only when
                // nothing is loaded.
                showEmptyView();
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            mXRecyclerView.loadMoreComplete();
            sosMsgActivity.dismissLoadingDialog();
            LogTools.d(TAG, mChannelId, "分页加载数据成功...", responseInfo.result);

            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
            if (jsonObject.getString("numFound") == null || jsonObject.getString("numFound").equals("")) {
                //没有这些项的，一律为最后页
                mTotalPage = mCurrPage;
            } else {
                //取出数据量和每页数据条数，再进行计算总页数
                mNumFound = Double.valueOf(jsonObject.getString("numFound")).intValue();
                // Unlike the refresh path, a missing rows value keeps the previous mRows instead
                // of resetting it to 10.
                if (jsonObject.getString("rows") != null && !jsonObject.getString("rows").equals("")) {
                    mRows = Double.valueOf(jsonObject.getString("rows")).intValue();
                }
                mTotalPage = (mNumFound % mRows) == 0 ? (mNumFound / mRows) : (mNumFound / mRows + 1);
            }

            List<IndexEntity> listEntity= JsonParser.getIndexData(responseInfo.result);

            // An empty page calls setNoMore, which stops further load-more.
            if (null != listEntity && !listEntity.isEmpty()) {

                mRecomList.addAll(listEntity);
                // Re-enables the edit button, which showEmptyView may have disabled.
                hideEmptyView();
            } else {
                mXRecyclerView.setNoMore(true);//设置加载数据完毕

            }
            // Hands back the same list instance so the appended rows are drawn, then reattaches
            // the listener.
            mMsgListAdapter.setDatas(mRecomList);
            setItemClick();
        }
    }

}
