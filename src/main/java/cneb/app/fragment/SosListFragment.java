/*
 * Loads the logged-in user's published messages with an HTTP GET, shows them in an XRecyclerView,
 * and supports an edit mode where rows are checked and then deleted through a second GET request.
 * onCreateView starts the load, and RefreshCallBack builds the adapter and row-click listener from
 * the result. The host SosMessageActivity owns the edit button, bottom bar and delete button, so
 * every state change is pushed to it through cached fields. mToDelList only ever holds entity
 * objects taken from mSosList, and a delete success prunes mSosList by those same objects.
 */
package cneb.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;

import cneb.app.BaseFragment;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.activity.HomeActivity;
import cneb.app.activity.SosMessageActivity;
import cneb.app.adapter.SosListAdapter;
import cneb.app.entity.MessageEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by SosMessageActivity, because initParentActivity casts getActivity() to that
 * type and every UI sync goes through it.
 */
public class SosListFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the title type string.
     */
    public static final String TITLE_TYPE = "titleType";

    private static final String TAG = "SosListFragment";
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Page index read from the arguments in onCreate.
     */
    private int mPage;
    private SosMessageActivity sosMsgActivity;

    /**
     * 与列表相关
     */
    private View mView;
    /**
     * Points to this fragment so that RefreshCallBack can pass it to the adapter, since inside the
     * callback "this" is the callback.
     */
    private SosListFragment mFragment;
    private HttpUtils mHttpUtils;
    private XRecyclerView mXRecyclerView;
    /**
     * The same list instance is handed to each adapter, so it is cleared and refilled or pruned,
     * never replaced.
     */
    public List<MessageEntity> mSosList = new ArrayList<>();

    /**
     * 删除时需要的list
     */
    private List<MessageEntity> mToDelList = new ArrayList<>();

    /**
     * 删除按钮与状态的设定与变化所需要的变量
     */
    private boolean editEnable = false;
    /**
     * Alpha for the activity's edit button: 175 while it is disabled and 255 once data is shown.
     */
    private int alpha = 175;
    /**
     * Together with editBtnBg and editBtnText, this caches what setStateSet computed so onPageShow
     * can re-apply it.
     */
    private int bottomV = View.GONE;
    private int editBtnBg = R.drawable.mine_btn_delete;
    private String editBtnText = "";

    private boolean mIsEdit;
    private boolean mIsAllCheck;
    private SosListAdapter mSosListAdapter;
    private String loginId;

    /**
     * Null until the first showEmptyView call; a non-null mEmptyViewStub marks that the stub has
     * been inflated.
     */
    private View mEmptyView;
    private ViewStub mEmptyViewStub;
    private Button mBtnBottom;

    /**
     * Use this factory: onCreate reads getArguments(), which is null for a fragment built without
     * it.
     */
    public static SosListFragment newInstance(int page, String titleType) {
        LogTools.d(TAG, page, titleType);
        Bundle args = new Bundle();
        args.putInt(SosListFragment.ARG_PAGE, page);
        args.putString(TITLE_TYPE, titleType);
        SosListFragment fragment = new SosListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        mFragment = this;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mHttpUtils = new HttpUtils();

        // Inflated without a parent, so layout params from a container are not applied.
        mView = inflater.inflate(R.layout.fragment_tab_sos_list, null);
        mXRecyclerView = (XRecyclerView) mView.findViewById(R.id.rv_sos_list);

        // Must run before the layout manager is built, because that uses sosMsgActivity as its
        // context.
        initParentActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(sosMsgActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        // Shows the refresh indicator for the first load only, since pull-to-refresh is then
        // disabled; both callbacks end it with refreshComplete.
        mXRecyclerView.setRefreshing(true);

        mXRecyclerView.setPullRefreshEnabled(false);
        reqData(new RefreshCallBack());

        return mView;
    }

    /**
     * 页面显示时同步Activity中按钮与底栏的状态
     */
    public void onPageShow() {
        // Pushes this fragment's cached edit, bottom-bar and delete-button state onto the
        // activity's controls.
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        sosMsgActivity.enableEditBtn(editEnable, 0, alpha);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
    }

    public void showEmptyView() {
        // A ViewStub can be inflated only once, so the first call inflates it and keeps the
        // result, and later calls just make that view visible again.
        if (mEmptyViewStub == null) {
            mEmptyViewStub = (ViewStub) mView.findViewById(R.id.sos_empty_view_stub);
            mEmptyView = mEmptyViewStub.inflate();

            mBtnBottom = (Button) mEmptyView.findViewById(R.id.btnBottom);
            mBtnBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens HomeActivity at the tab index from Consts, then finishes the host
                    // activity.
                    Intent intent = new Intent();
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

        /** 无数据时所有状态与按钮恢复默认状态 */
        mIsAllCheck = false;
        // setStateSet must run after mIsEdit is cleared and before bottomV and editBtnBg are
        // pushed to the activity below.
        mIsEdit = false;
        setStateSet();
        editEnable = false;
        alpha = 175;
        sosMsgActivity.enableEditBtn(editEnable, 0, alpha);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        sosMsgActivity.setmDelBtn(false);
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        // The adapter is still null when the first load failed.
        if (mSosListAdapter != null) {
            mSosListAdapter.restoreDefault();
        }
    }

    public void hideEmptyView() {
        // If the empty view was never inflated, there is nothing to hide.
        if (mEmptyViewStub != null) {
            mEmptyView.setVisibility(View.GONE);
        }

        mXRecyclerView.setVisibility(View.VISIBLE);
        editEnable = true;
        alpha = 255;
        sosMsgActivity.enableEditBtn(editEnable, 0, alpha);
    }

    private void initParentActivity() {
        if (sosMsgActivity == null) {
            sosMsgActivity = (SosMessageActivity) getActivity();
        }
    }

    private void initHttpUtils() {
        if (mHttpUtils == null) {
            mHttpUtils = new HttpUtils();
        }
    }

    /**
     * Toggles edit mode, which needs the adapter, and drops the current selection so the delete
     * button starts disabled in either mode.
     */
    public void setIsEdit() {
        if (mSosListAdapter == null) {
            ToastUtils.showToast(getContext(), "请等待数据加载完成");
            return;
        }
        mIsEdit = !mIsEdit;

        setStateSet();
        sosMsgActivity.setmEditBtn(editBtnBg, editBtnText);
        sosMsgActivity.showOrHideBottomBar(bottomV);
        sosMsgActivity.setmDelBtn(false);

        mToDelList.clear();
        mSosListAdapter.setIsEdit(mIsEdit);
    }

    /**
     * Expects the adapter to exist; each call flips between selecting every row and clearing every
     * row.
     */
    public void setIsAllEdit() {
        mIsAllCheck = !mIsAllCheck;

        checkAll();
        sosMsgActivity.setmDelBtn(mIsAllCheck);
        mSosListAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds mToDelList from scratch so it never holds duplicates: with 3 rows and mIsAllCheck
     * true, all 3 are checked and added, otherwise all flags are cleared and the list stays empty.
     */
    public void checkAll() {
        mToDelList.clear();
        if (mIsAllCheck) {
            for (MessageEntity entity : mSosList) {
                entity.setChecked(true);
                mToDelList.add(entity);
            }
        } else {
            for (MessageEntity entity : mSosList) {
                entity.setChecked(false);
            }
        }
    }

    /**
     * Only updates the cached fields; callers push them to the activity.
     */
    public void setStateSet() {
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
     * The user id comes from shared preferences, defaulting to empty, and the loading dialog shown
     * here is dismissed by the callback.
     */
    private void reqData(RequestCallBack requestCallBack) {
        initParentActivity();
        loginId = SharePersistent.getInstance().getString(sosMsgActivity, "LOGIN_USER_ID", "");
        StringBuilder strUrl = new StringBuilder();
        strUrl.append("http://service.example:8080/getPublishByUserid?").
                append("user_id=")
                .append(loginId);
        mHttpUtils.configTimeout(10 * 1000);
        sosMsgActivity.showLoadingDialog();
        mHttpUtils.send(HttpRequest.HttpMethod.GET, strUrl.toString(), requestCallBack);
        LogTools.e(TAG, strUrl.toString());
    }

    /* 删除前处理数据 */
    public void deDelete() {
        if (mToDelList == null || mToDelList.isEmpty()) {
            ToastUtils.showToast(getActivity(), "请先选择要删除的数据");
            return;
        }

        if (mSosList == null || mSosList.isEmpty()) {
            ToastUtils.showToast(getActivity(), "无法获取有效数据，无法删除");
            return;
        }
        // Joins the selected ids with commas, e.g. ids 4 and 7 give "4,7"; the empty check above
        // guarantees a trailing comma exists to remove.
        StringBuilder idBuilder = new StringBuilder();
        for (MessageEntity entity : mToDelList) {
            idBuilder.append(entity.getId()).append(",");
        }
        idBuilder.deleteCharAt(idBuilder.length() - 1);
        sendDataToDel(idBuilder.toString());
    }

    /* 删除的请求 */
    public void sendDataToDel(String ids) {
        initHttpUtils();
        initParentActivity();

        loginId = SharePersistent.getInstance().getString(sosMsgActivity, "LOGIN_USER_ID", "");
        StringBuilder strUrl = new StringBuilder();
        strUrl.append("http://service.example:8080/AppDelPublishByUserid?")
                .append("user_id=")
                .append(loginId)
                .append("&pids=")
                .append(ids);
        LogTools.e(TAG, "url", strUrl.toString());
        if (mSosListAdapter != null) {
            mSosListAdapter.notifyDataSetChanged();
        }

        mHttpUtils.configTimeout(10 * 1000);
        sosMsgActivity.showLoadingDialog("正在删除");
        // On failure both lists are left as they are, so the selection survives for a retry.
        mHttpUtils.send(HttpRequest.HttpMethod.GET, strUrl.toString(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                sosMsgActivity.dismissLoadingDialog();
                ToastUtils.showToast(sosMsgActivity.getApplicationContext(), R.string.network_fail);
                LogTools.e(TAG, s);
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                sosMsgActivity.dismissLoadingDialog();
                LogTools.d(TAG, responseInfo.result);
                // The response body is only logged; the local list is pruned whenever the request
                // succeeds.
                processDataList();
            }
        });

    }

    /**
     * Equal sizes mean every row was selected, because mToDelList holds only distinct entities
     * from mSosList. For example, 5 rows with 2 selected leave 3 rows, and edit mode stays on in
     * that case.
     */
    public void processDataList() {
        mIsAllCheck = (mToDelList.size() == mSosList.size());
        if (mIsAllCheck) {
            mSosList.clear();
            mToDelList.clear();
            showEmptyView();
        } else {
            for (MessageEntity entity : mToDelList) {
                // List.remove(Object) removes the first element equal to the selected entity.
                mSosList.remove(entity);
            }
            mToDelList.clear();
        }
        // Expects the adapter to exist, which holds once a load has succeeded.
        mSosListAdapter.setDatas(mSosList);
        ToastUtils.showToast(sosMsgActivity, "删除成功");

    }

    /**
     * Only acts in edit mode: the row's checkbox is toggled, its state is copied to the entity at
     * that position, and the delete list is updated to match.
     */
    private void setItemClick() {
        mSosListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object o) {
                if (mIsEdit) {
                    CheckBox cb = (CheckBox) (view.findViewById(R.id.sos_check));
                    cb.toggle();
                    MessageEntity entity = mSosList.get(position);
                    entity.setChecked(cb.isChecked());
                    updateDelList(entity);
                }
            }
        });
    }

    /* 增删mToDelList中的元素 */
    public void updateDelList(MessageEntity onItemEntity) {
        // Adds or removes the entity according to its checked flag, then enables the delete button
        // only while something is selected.
        if (onItemEntity.isChecked()) {
            mToDelList.add(onItemEntity);
        } else {
            mToDelList.remove(onItemEntity);
        }
        sosMsgActivity.setmDelBtn(!mToDelList.isEmpty());
    }

    /**
     * Appends num placeholder entities and then follows the same adapter and empty-view steps as a
     * load; with num 0 the empty view is shown.
     */
    public void fakeSosData(int num) {
        for (int i = 0; i < num; i++) {
            MessageEntity entity = new MessageEntity();
            entity.setId("" + i);
            entity.setCity("上海" + i);
            entity.setTime("2016-11-26");
            mSosList.add(entity);
        }

        mSosListAdapter = new SosListAdapter(this, getActivity(), mSosList);
        mXRecyclerView.setAdapter(mSosListAdapter);
        sosMsgActivity.dismissLoadingDialog();

        if (mSosList == null || mSosList.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
            setItemClick();
        }
    }

    /**
     * Handles the initial load started from onCreateView.
     */
    class RefreshCallBack extends RequestCallBack<String> {


        @Override
        public void onFailure(HttpException e, String s) {
            mXRecyclerView.refreshComplete();
            sosMsgActivity.dismissLoadingDialog();
            LogTools.d(TAG, s);
            e.printStackTrace();
            // No adapter is created on failure, so setIsEdit answers with a toast until data
            // arrives.
            showEmptyView();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            LogTools.d(TAG, responseInfo.result);
            mXRecyclerView.refreshComplete();
            sosMsgActivity.dismissLoadingDialog();
            List<MessageEntity> msgList = JsonParser.getHelpData(responseInfo.result);
            // Cleared before filling so that a repeated load does not duplicate rows.
            mSosList.clear();
            if (msgList == null || msgList.size() == 0) {
                showEmptyView();
            } else {
                mSosList.addAll(msgList);
                hideEmptyView();
            }
            // A new adapter is built even for an empty result, and setItemClick must come after it
            // because it dereferences mSosListAdapter.
            mSosListAdapter = new SosListAdapter(mFragment, sosMsgActivity, mSosList);
            setItemClick();
            mXRecyclerView.setAdapter(mSosListAdapter);
        }
    }


}
