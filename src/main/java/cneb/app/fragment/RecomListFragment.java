/*
 * Shows the recommended feed: a vertical XRecyclerView with a grid of self-help shortcuts in its
 * header and a list of IndexEntity rows below, fetched from a server by page number, concerned
 * page ids and a city tag. Pull-to-refresh and load-more both go through reqRecomData;
 * RefreshCallBack replaces mRecomList and LoadMoreCallback appends to it. The adapter holds that
 * same list, so each change is followed by notifyDataSetChanged. When the page ids contain either
 * of two particular ids, a refresh first fetches child-lost records, drops stale ones and splices
 * them into the rows at fixed positions, keeping the leftovers in mChildLostList for later pages.
 * An app-wide observer, attached in onActivityCreated and detached in onDetach, reloads on network
 * or interest-tag changes, and taps open detail, video or emergency screens.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cneb.app.BaseActivity;
import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.DetailActivity;
import cneb.app.activity.EmergencyDetailActivity;
import cneb.app.activity.FlashLightActivity;
import cneb.app.activity.LostIdentityCardActivity;
import cneb.app.activity.LostIdentityPhotoActivity;
import cneb.app.activity.NightSosActivity;
import cneb.app.activity.OneKeySosActivity;
import cneb.app.activity.VideoDetailActivity;
import cneb.app.activity.VoiceHelpSmsActivity;
import cneb.app.activity.YuyinHelpActivity;
import cneb.app.adapter.PageListAdapter;
import cneb.app.adapter.RecoSelfHelpMenuAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.CityEntity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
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
import cneb.app.utils.TimeTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * 推荐页
 */
public class RecomListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private static final String TAG = "RecomListFragment";
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Backing list shared by reference with mRecomAdapter, so it is always changed in place
     * (clear/addAll) rather than reassigned, or the adapter would keep showing the old rows.
     */
    public ArrayList<IndexEntity> mRecomList = new ArrayList<>();
    /**
     * Set from the "numPage" field of each response; until the first response arrives it is -1,
     * which never equals mCurrPage, so load-more is not blocked before then.
     */
    private int mTotalPage = -1;    //总页数
    /**
     * Zero-based page index sent as the start parameter; 0 means a refresh, and load-more
     * pre-increments it and rolls it back on failure.
     */
    private int mCurrPage = 0;
    private int mPage;
    private XRecyclerView mRecyclerView;
    private HttpUtils mHttpUtils;
    private RefreshCallBack refreshCall;
    private LoadMoreCallback loadMoreCallBack;
    private PageListAdapter mRecomAdapter;
    private BaseActivity mActivity;
    private String mPageId;
    private SharePersistent instance;
    private String mChannelTitle;
    private View mView;

    /**
     * Receives app-wide notifications; it is only registered between onActivityCreated and
     * onDetach, so it can rely on mActivity and the callbacks being set.
     */
    IAppObserver mIAppObserver = new IAppObserver() {
        @Override
        public void update(int action, Object fromObj) {
            if (action == Consts.sNET_CHANGE) {
                LogTools.d(TAG, action);
                //列表为空且有网络时重新加载网络数据
                if (mRecomList.isEmpty()) {
                    if (NetUtil.hasNetwork(getActivity())) {
                        mCurrPage = 0;
                        reqRecomData(mCurrPage, refreshCall);
                    }
                }
            } else if (action == Consts.sUPDATE_RECOM_CONCERN_TAG) {
                LogTools.e(TAG, "修改了推荐关注(兴趣)标签成功...");
                // The interest tags decide which page ids are requested, so the ids are read again
                // before the forced refresh from page 0.
                mPageId = NewsChannelCache.getInstance().getRecomConcernedPageIds(mActivity);
                if (NetUtil.hasNetwork(getActivity())) {
                    mCurrPage = 0;
                    reqRecomData(mCurrPage, refreshCall);
                }
            }
        }
    };

    /**
     * Only the channel name is stored in the arguments, under "pageTitle"; the page parameter and
     * the rest of the channel are not used here.
     */
    public static RecomListFragment newInstance(int page, NewsChannelTable channelTable) {
        RecomListFragment fragment = new RecomListFragment();
        Bundle args = new Bundle();
        args.putString("pageTitle", channelTable.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when ARG_PAGE was never put into the bundle.
        mPage = getArguments().getInt(ARG_PAGE);
        // Later passed to DetailActivity or VideoDetailActivity as their title.
        mChannelTitle = getArguments().getString("pageTitle");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recom, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = SharePersistent.getInstance();
        mActivity = (BaseActivity) getActivity();
        // Pairs with detach in onDetach; without the detach the observer would keep calling into a
        // fragment that is no longer attached.
        AppObserverFactory.getInstance().attach(mIAppObserver);

        mRecyclerView = (XRecyclerView) mView.findViewById(R.id.rvRecom);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        // The header inflates with a null parent because XRecyclerView adds it itself through
        // addHeaderView.
        View viewHead = LayoutInflater.from(getActivity()).inflate(R.layout.rv_head_reco, null, false);
        //mRecyclerView添加顶部头View
        mRecyclerView.addHeaderView(viewHead);
        GridView gvSelfHelp = (GridView) viewHead.findViewById(R.id.gvSelfHelp);
        RecoSelfHelpMenuAdapter menuAdapter= new RecoSelfHelpMenuAdapter(getActivity());
        gvSelfHelp.setAdapter(menuAdapter);
        // Grid taps come back to this fragment's onItemClick with the grid position 0 to 7.
        gvSelfHelp.setOnItemClickListener(this);

        mHttpUtils = new HttpUtils();
        // Both callbacks are created once and reused for every request, so each response updates
        // the same fragment state.
        refreshCall = new RefreshCallBack();
        loadMoreCallBack = new LoadMoreCallback();

        //下拉刷新，上拉加载监听
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mCurrPage = 0;
                // Restarts paging at 0; RefreshCallBack then replaces the whole list.
                reqRecomData(mCurrPage, refreshCall);
            }

            @Override
            public void onLoadMore() {
                //已到最后一页时结束加载
                if (mCurrPage == mTotalPage) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    // Pre-increment so the request asks for the next page;
                    // LoadMoreCallback.onFailure decrements it again so a retry asks for the same
                    // page.
                    reqRecomData(++mCurrPage, loadMoreCallBack);
                }
            }
        });
        mRecomAdapter = new PageListAdapter(getActivity(), mRecomList);
        mRecyclerView.setAdapter(mRecomAdapter);
        // Shows the pull-down indicator for the first load started below; the callbacks call
        // refreshComplete to hide it.
        mRecyclerView.setRefreshing(true);
        //Item点击监听
        mRecomAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object entity) {
                LogTools.d(TAG, "点击位置：" + position);
                // Rows are IndexEntity, including the child-lost rows that dealRecomList inserts,
                // which toDetailActivity tells apart by their page id.
                toDetailActivity((IndexEntity) entity);
            }
        });
        // The page ids must be loaded before the first request, since they go into its query
        // string.
        mPageId = NewsChannelCache.getInstance().getRecomConcernedPageIds(mActivity);
        mCurrPage = 0;
        reqRecomData(mCurrPage, refreshCall);
    }

    /**
     * 获取推荐页数据
     *
     * @param page
     * @param callBack
     */
    public void reqRecomData(final int page, final RequestCallBack callBack) {
        // Falls back to the cached ids if the observer or onActivityCreated left them empty.
        if (TextUtils.isEmpty(mPageId)) {
            mPageId = NewsChannelCache.getInstance().getRecomConcernedPageIds(mActivity);
        }
        // The query carries the zero-based page as start, the concerned page ids and the city
        // string built by getCitysTag.
        String url =  "http://uc.cneb.gov.cn:8080/GetPageCollServlet?TYPE=new&start=" + page + "&pageId=" + mPageId + "&tag=" + getCitysTag();
        LogTools.d(TAG, "获取推荐页数据....", url);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
    }

    //遍历所有留存的定位城市和自选城市，并去重
    private String getCitysTag() {
        String citys = "";
        // Auto-location defaults to on, so the location city is included unless it was turned off.
        boolean isAutoLocation = SharePersistent.getInstance().getBoolean(getActivity(), "isAutoLocation", true);
        String cityListJson = SharePersistent.getInstance().getString(getActivity(), "cityList", "").trim();
        if (isAutoLocation) {
            String locCity = SharePersistent.getInstance().getString(getActivity(), "loca_city", "北京") + ",";
            citys = citys + locCity;
        }
        if(!TextUtils.isEmpty(cityListJson)){
            List<CityEntity> list = JSON.parseArray(cityListJson, CityEntity.class);
            if (list != null && !list.isEmpty()) {
                for (CityEntity city : list) {
                    String cityStr = city.getName();
                    // Duplicates are found by substring search on the string built so far, so a
                    // name already contained in it is skipped.
                    if (!TextUtils.isEmpty(cityStr) && !citys.contains(cityStr)) {
                        citys = citys + city.getName() + ",";
                    }
                }
            }
            // Drops only the one trailing comma left by the loop.
            if (citys.toString().endsWith(",")) {
                citys = citys.substring(0, citys.length() - 1);
            }
        }else{
            // Sent when no city list is stored at all; a stored list that is empty still takes the
            // branch above and may yield an empty string.
            citys = "all";
        }
        LogTools.d(TAG, "获取推荐页本地信息数据", "是否开启定位：" + isAutoLocation, "城市列表：" + cityListJson, "处理后城市：" +citys);
        return citys;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), FlashLightActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), YuyinHelpActivity.class));
                break;
            case 2:
                Intent phoneIntent;
                // Uses the CALL action, which dials straight away instead of opening the dialer.
                phoneIntent = new Intent(
                        "android.intent.action.CALL", Uri.parse("tel:" + "110"));
                // Any exception from startActivity is caught and printed so that a call that
                // cannot start does not crash the fragment.
                try {
                    startActivity(phoneIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                EnterIdentity();
                break;
            case 4:    //语音助手
                startActivity(new Intent(getActivity(), VoiceHelpSmsActivity.class));
                break;
            case 5:
                ImageView ivImg = (ImageView) view.findViewById(R.id.ivHeadRecom);
                // Rather than opening a screen, this notifies the observers and passes the tapped
                // cell's image view along.
                AppObserverFactory.getInstance().notifyAppObservers(Consts.sSelfHelpSFSound, ivImg);
                break;
            case 6:
                startActivity(new Intent(getActivity(), NightSosActivity.class));
                break;
            case 7:
                //必须登录
                if(!Tools.isLogin(getActivity())){
                    ToastUtils.showToast(getActivity(), Tools.getStr(getActivity(), R.string.notLoginTips));
                    return;
                }
                //一键紧急求助
                startActivity(new Intent(getActivity(), OneKeySosActivity.class));
                break;
        }
    }

    /**
     * Opens the identity screen according to the stored profile. If is_setup is true the saved
     * photo path, name and phones are forwarded to LostIdentityPhotoActivity, along with a flag
     * saying it came from the self-help grid; otherwise the user is sent to
     * LostIdentityCardActivity.
     */
    private void EnterIdentity() {
        Intent intent = null;
        boolean isSetup = instance.getBoolean(getActivity(), "is_setup", false);
        String headPath = instance.getString(getActivity(), "head_path", "");
        String name =instance.getString(getActivity(), "name", "");
        String phone = instance.getString(getActivity(), "phone", "");
        String otherPhone = instance.getString(getActivity(), "other_phone", "");
        if (isSetup) {
            intent = new Intent(getActivity(), LostIdentityPhotoActivity.class);
            intent.putExtra("head_path", headPath);
            intent.putExtra("name", name);
            intent.putExtra("phone", phone);
            intent.putExtra("other_phone", otherPhone);
            intent.putExtra("is_slefhelp_enter", true);
        } else {
            intent = new Intent(getActivity(), LostIdentityCardActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppObserverFactory.getInstance().detach(mIAppObserver);
    }

    /**
     * 到相应的详情页
     *
     * @param entity
     */
    private void toDetailActivity(IndexEntity entity) {
        String pageId = entity.getPageId();
        Intent intent = new Intent();
        //公安部
        if (!TextUtils.isEmpty(pageId) && pageId.equals("T1399700447918")) {
            // Inserted rows always carry this record; server rows with the same page id but no
            // record would fail at the getters below.
            ChildLostEntity.DatasBean DatasBean = entity.getChildLostEntity();

            EmergencyDetailEntity emergencyDetailEntity = new EmergencyDetailEntity();
            emergencyDetailEntity.setBirthdate(DatasBean.getChild_birthDay());
            // Only the first image of the record is used as the head photo; a child without images has none.
            emergencyDetailEntity.setHeadPhoto(DatasBean.getChild_img_url() == null || DatasBean.getChild_img_url().isEmpty()
                    ? null : "http://igongyiad.cnr.cn/daguai/" + DatasBean.getChild_img_url().get(0));
            emergencyDetailEntity.setLostAddress(DatasBean.getLostLocation());
            emergencyDetailEntity.setLostTime(DatasBean.getLostTime());
            emergencyDetailEntity.setPid(DatasBean.getId());
            emergencyDetailEntity.setPName(DatasBean.getChild_name());
            //传人时用的0/1 这用的F/M所以做个判断
            String sex = DatasBean.getChild_sex().equals("F") ? "0" : "1";
            emergencyDetailEntity.setPSex(sex);
            emergencyDetailEntity.setId(DatasBean.getId());
            emergencyDetailEntity.setChannelId(pageId);
            // The relative detail path is rewritten as regular expressions: for example
            // "detail.php?id=5" becomes "detail_h5.html?keyId=5". Every "id" in the path is
            // replaced, not only the parameter name.
            String detailUrl = "http://findchild.cneb.gov.cn/findChild/" + DatasBean.getDetailurl().replaceAll("detail.php", "detail_h5.html").replaceAll("id", "keyId");
            emergencyDetailEntity.setUrl(detailUrl);
            emergencyDetailEntity.setCaseStatus(DatasBean.getCase_status());
            emergencyDetailEntity.setEditComment(DatasBean.getChild_description());
            //缓存历史浏览列表
            PageTools.saveEmergencyDetailTracks(getActivity(), emergencyDetailEntity);
            PageTools.saveEmergencyDetailTracks(getActivity(), emergencyDetailEntity);

            intent.setClass(getActivity(), EmergencyDetailActivity.class);
            intent.putExtra("DETAIL_ENTITY", emergencyDetailEntity);
            intent.putExtra("DETAIL_URL", detailUrl);
            intent.putExtra("pageTitle", "公安部儿童失踪权威发布");

            LogTools.d(TAG, DatasBean.getChild_name(), detailUrl);
            startActivity(intent);
        } else {
            //缓存历史浏览列表
            PageTools.saveDetailType(getActivity(), entity, Consts.saveDetailType.TRACKS_TYPE);
            intent.putExtra("DETAIL_URL", entity.getUrl());
            intent.putExtra("DETAIL_ID", entity.getId());

            //构造假的DetailEntity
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

            intent.putExtra("pageTitle", mChannelTitle);
            String type = entity.getType();
            //视频详情页
            if (!TextUtils.isEmpty(type) && type.equals("vide")) {
                intent.setClass(getActivity(), VideoDetailActivity.class);
            } else {
                intent.setClass(getActivity(), DetailActivity.class);
            }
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
                    "pageId:" + entity.getPageId());
        }
    }

    /**
     * Handles the refresh response: it reads the page count, parses the rows, and either replaces
     * the list or first merges in child-lost records.
     */
    class RefreshCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogTools.d(TAG, "刷新数据成功...", mCurrPage, responseInfo.result);
            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
            //总页数
            mTotalPage = Double.valueOf(jsonObject.getString("numPage")).intValue();
            List<IndexEntity> entitys = JsonParser.getIndexData(responseInfo.result);
            if (entitys == null || entitys.isEmpty()) {
                // The shown rows stay; the refresh indicator stops, or it would block the next
                // pull and load-more.
                mRecyclerView.refreshComplete();
                return;
            }
            // Page ids without either of these ids keep the plain path, and that path also empties
            // mChildLostList, so later load-more pages get no child-lost rows.
            if (!mPageId.contains("PAGE1446173422783934")
                    && !mPageId.contains("PAGE1467634207954743")) {
                // Here the spinner is stopped right away; on the other path getLostChildData stops
                // it once its own request returns.
                mRecyclerView.refreshComplete();
                mChildLostList.clear();
                mRecomList.clear();
                mRecomList.addAll(entitys);
                mRecomAdapter.notifyDataSetChanged();
            } else {
                // Each refresh starts the child-lost source from its first page.
                mChildLostCurPage = 1;
                // The server rows are held back until the child-lost request ends, so the list is
                // replaced only once and with the merged rows.
                getLostChildData(entitys);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LogTools.d(TAG, "刷新数据失败...", msg);
            // The list is left as it was; only the spinner is stopped.
            mRecyclerView.refreshComplete();
            error.printStackTrace();
        }
    }

    /**
     * Handles a load-more response: it appends the new page's rows after inserting any child-lost
     * records still waiting in mChildLostList.
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // The footer spinner is stopped first, so it stops on every path, including the early
            // return.
            mRecyclerView.loadMoreComplete();
            LogTools.d(TAG, "分页加载数据成功...", responseInfo.result);
            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
            // 总页数
            mTotalPage = Double.valueOf(jsonObject.getString("numPage")).intValue();
            List<IndexEntity> entitys = JsonParser.getIndexData(responseInfo.result);
            if (entitys == null || entitys.isEmpty()) {
                mRecomAdapter.notifyDataSetChanged();
                return;
            }
            // Uses the load-more positions 1, 5, 9 and so on, and takes only records that earlier
            // pages left unused.
            dealRecomList(mChildLostList, entitys, true);
            mRecomList.addAll(entitys);
            mRecomAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Restores the page index raised before the request, so the next load-more asks for
            // the same page.
            mCurrPage--;
            LogTools.d(TAG, "分页获取数据失败...", s);
            mRecyclerView.loadMoreComplete();
            e.printStackTrace();
        }
    }

    //>>获取儿童走失数据
    private int mChildLostCurPage = 1;
    /**
     * Child-lost records not yet placed in the list; dealRecomList removes each record it inserts,
     * so no record appears twice.
     */
    private List<ChildLostEntity.DatasBean> mChildLostList = new ArrayList<>();
    /**
     * Fetches up to 50 child-lost records and merges them into the server rows. On error, on an
     * empty body or on the literal "error", the server rows are shown as they are, so the refresh
     * still shows something.
     */
    private void getLostChildData(final List<IndexEntity> list) {
        OkHttpUtils.get().url("http://igongyiad.cnr.cn/daguai/lists.php?").addParams("page", String.valueOf(mChildLostCurPage)).addParams("size", String.valueOf(50)).addParams("jsonp", "do").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The spinner is stopped only when this comes from a refresh at page 0.
                if (mCurrPage == 0) mRecyclerView.refreshComplete();
                mRecomList.clear();
                mRecomList.addAll(list);
                mRecomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response, int id) {
                if (mCurrPage == 0) mRecyclerView.refreshComplete();
                LogTools.e(TAG, "获取儿童走失源数据", mChildLostCurPage, response);
                if (TextUtils.isEmpty(response)) {
                    mRecomList.clear();
                    mRecomList.addAll(list);
                    mRecomAdapter.notifyDataSetChanged();
                    return;
                }
                if (response.equals("error")) {
                    mRecomList.clear();
                    mRecomList.addAll(list);
                    mRecomAdapter.notifyDataSetChanged();
                    return;
                }
                //去掉jsonp包装
                if (response.endsWith(")") && response.length() > 1) {
                    response = response.substring(1, response.lastIndexOf(")"));
                }
                Gson gson = new Gson();
                ChildLostEntity childLostEntity = gson.fromJson(response, ChildLostEntity.class);
                List<ChildLostEntity.DatasBean> DatasBeanList = childLostEntity.getDatas();
                // The page count is parsed but not used further here.
                float childLostTotalPage = Float.parseFloat(childLostEntity.getPagesum());
                if (DatasBeanList != null && !DatasBeanList.isEmpty()) {
                    mChildLostList.clear();
                    mChildLostList.addAll(DatasBeanList);
                    // Stale records are dropped first so that only recent ones can be inserted.
                    deaLostChildList(mChildLostList);
                    // Refresh positions 3, 7, 11 and so on are used; the records that remain stay
                    // in mChildLostList for load-more.
                    dealRecomList(mChildLostList, list, false);
                }
                mRecomList.clear();
                mRecomList.addAll(list);
                mRecomAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 处理儿童走失列表数据
     * @param datasBeanList
     */
    private void deaLostChildList(List<ChildLostEntity.DatasBean> datasBeanList) {
        if(datasBeanList.isEmpty()) return;
        //移除超过24小时走失儿童数据
        Iterator<ChildLostEntity.DatasBean> iter = datasBeanList.iterator();
        while (iter.hasNext()){
            ChildLostEntity.DatasBean childLost = iter.next();
            boolean isWithin24Hours = TimeTools.judgment24Date(childLost.getGmtModified());
            // The result of the modified-time check is ignored when that time is empty, so such
            // entries are judged only by their creation time.
            if(!TextUtils.isEmpty(childLost.getGmtModified()) && !isWithin24Hours){
                LogTools.d(TAG, "移除儿童走失姓名：" +childLost.getChild_name() + "发布时间：" +childLost.getGmCreate() + "修改发布时间：" +childLost.getGmtModified());
                iter.remove();
                continue;
            }
            if(!TimeTools.judgment24Date(childLost.getGmCreate())){
                LogTools.d(TAG, "移除儿童走失姓名：" +childLost.getChild_name() + "发布时间：" +childLost.getGmCreate() + "修改发布时间：" +childLost.getGmtModified());
                iter.remove();
            }
        }
    }

    //在推荐列表的固定位置插入走失儿童数据
    private void dealRecomList(List<ChildLostEntity.DatasBean> datasBeanList, List<IndexEntity> list, boolean isLoadMore) {
        if (datasBeanList == null || datasBeanList.isEmpty() || datasBeanList .size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            IndexEntity entity = list.get(i);
            String pageId = entity.getPageId();
            // Refresh inserts at 3, 7, …, 35 and load-more at 1, 5, …, 33; since each insert moves
            // the following rows down by one, the inserted rows end up four apart.
            if ((i == 3 || i == 7 || i == 11 || i == 15 || i == 19 || i == 23 || i == 27 || i == 31 || i == 35) && !isLoadMore || (isLoadMore && (i == 1 || i == 5 || i == 9 || i == 13 || i == 17 || i == 21 || i == 25 || i == 29 || i == 33))) {
                Iterator<ChildLostEntity.DatasBean> iterator = datasBeanList.iterator();
                if (iterator.hasNext()) {
                    IndexEntity newEntity = new IndexEntity();
                    ChildLostEntity.DatasBean datasBean = iterator.next();
                    newEntity.setId(datasBean.getId());
                    // This page id is what toDetailActivity tests to open these rows as emergency
                    // details.
                    newEntity.setPageId("T1399700447918");
                    newEntity.setChildLostEntity(datasBean);
                    list.add(i, newEntity);
                    // 移除此数据之后 不能连续使用两次删除方法
                    iterator.remove();
                }
                // This log runs at each chosen index, even when no record was left to insert;
                // entity is the row that was at i before the insert.
                LogTools.e(TAG, "推荐页关注列表中插入走失儿童数据...", "插入位置：" + i, entity.getTitle(), "PAGE1409368873582889", list.size());
            }

        }
    }

}
