/*
 * Runs a keyword search screen. A typed keyword goes out as a paged GET request, the JSON reply is
 * parsed into entries for a load-more list, and tapping an entry opens a detail screen. Text,
 * keyboard and touch callbacks switch between the intro view, the empty view and the result list,
 * and re-align the search box. Paging state in mCurrPage and mTotalPage is shared by searchData,
 * the load-more listener and the one reused LoadMoreCallback. Past keywords are kept newest first
 * in SharePersistent under a key built from the logged-in user id, and are mirrored in
 * mSearchHistoryList for the history drop-down.
 */
package cneb.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.PageListAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.factory.KeyboardWatcher;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.JsonParser;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.SearchHistoryView;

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
 * The activity is its own click listener for the search button, the search box container and the
 * clear button, and its own keyboard-toggle listener.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, KeyboardWatcher.OnKeyboardToggleListener {
    private static final String TAG = SearchActivity.class.getSimpleName();
    // 请求数据结果集合
    public ArrayList<IndexEntity> mSearchList = new ArrayList<>();
    private Button mBtnSearch;
    private LinearLayout mLlEtSearch;
    private LinearLayout mLlClearEdit;
    /**
     * Its trimmed text is read again on every request, so load-more pages use whatever the box
     * holds at that moment.
     */
    public EditText etSearch;
    private XRecyclerView mRecyclerView;
    private PageListAdapter mPageListAdapter;
    // 加载数据回调
    private LoadMoreCallback mLoadMoreCallback;
    private HttpUtils mHttpUtils;
    // 分页信息
    private int mTotalPage = -1;
    /**
     * Zero-based page index sent as the start parameter; it is incremented before each load-more
     * and decremented again on failure, so the next attempt asks for the same page.
     */
    private int mCurrPage = 0;
    // 搜索第一页
    private View mViewFistPage;
    // 空页面
    private View mViewEmptyPage;
    // 监听键盘弹起
    private KeyboardWatcher mKeyboardWatcher;
    /**
     * Set by onKeyboardShown and cleared by onKeyboardClosed or a touch on the list; the search
     * box is re-centered for empty text only while this is false.
     */
    public boolean mIsShowKeyBoard = false;
    // 搜索历史
    private ArrayList<String> mSearchHistoryList = new ArrayList<>();
    private SharePersistent mSharePersistent = SharePersistent.getInstance();
    // 根布局
    private View mRltRootSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTopTitle(R.string.index_title_text);
        showBack();
        initView();
        initData();
    }

    private void initView() {
        initRecylerView();
        initSearchView();
        initFistView();
        initEmptyView();
    }

    /**
     * Must run after initView, because it attaches the adapter to mRecyclerView and posts to
     * mRltRootSearch, both looked up there.
     */
    private void initData() {
        mHttpUtils = new HttpUtils();
        mKeyboardWatcher = new KeyboardWatcher(this);
        mKeyboardWatcher.setListener(this);
        mPageListAdapter = new PageListAdapter(this, mSearchList);
        mRecyclerView.setAdapter(mPageListAdapter);
        mPageListAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {
                LogTools.d(TAG, "点击位置：" + position);
                toDetailActivity((IndexEntity) obj);
            }
        });
        // History is loaded once here; later searches refresh the mirror through
        // saveSearchHistory.
        mSearchHistoryList.addAll(getSearchHistoryList());
        // The drop-down is shown 200 ms later through the root view's message queue, and only when
        // stored history exists.
        mRltRootSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mSearchHistoryList.isEmpty()){
                    SearchHistoryView searchHistoryView = new SearchHistoryView(SearchActivity.this,mSearchHistoryList);
                    searchHistoryView.showAsDropDown(mRltRootSearch);
                }
            }
        },200);

    }

    private void bindListener(View v) {
        v.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is created in initData, so this relies on onCreate having completed.
        mKeyboardWatcher.destroy();
    }

    private void initFistView() {
        mViewFistPage = findViewById(R.id.viewFistPage);
        mViewFistPage.setVisibility(View.VISIBLE);
        TextView tvType = (TextView) mViewFistPage.findViewById(R.id.tv_type);
        View btnBottom = mViewFistPage.findViewById(R.id.btnBottom);
        // INVISIBLE hides the bottom button but keeps its space in the layout.
        btnBottom.setVisibility(View.INVISIBLE);
        tvType.setText("国家应急广播");
    }

    private void initEmptyView() {
        mViewEmptyPage = findViewById(R.id.viewEmptyPage);
        mViewEmptyPage.setVisibility(View.INVISIBLE);
    }

    private void initSearchView() {
        mRltRootSearch = findViewById(R.id.rltRootSearch);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mLlEtSearch = (LinearLayout) findViewById(R.id.llEtSearch);
        mLlClearEdit = (LinearLayout) findViewById(R.id.llClearEdit);
        etSearch = (EditText) findViewById(R.id.etSearch);
        setEtCursorColor(etSearch);
        bindListener(mBtnSearch);
        bindListener(mLlEtSearch);
        bindListener(mLlClearEdit);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so it also returns the screen to the intro
                // page.
                int length = s.toString().trim().length();
                if (length > 0) {
                    if (mLlClearEdit.getVisibility() != View.VISIBLE) {
                        mLlClearEdit.setVisibility(View.VISIBLE);
                    }
                    mLlEtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    // Places the cursor at the trimmed length; for "ab" that is index 2.
                    etSearch.setSelection(length);
                } else {
                    // While the keyboard is up, centering is left to onKeyboardClosed.
                    if (!mIsShowKeyBoard) {
                        mLlEtSearch.setGravity(Gravity.CENTER);
                    }
                    if (mViewFistPage.getVisibility() != View.VISIBLE) {
                        mViewFistPage.setVisibility(View.VISIBLE);
                    }
                    //隐藏搜索结果页及空页面
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    }
                    if (mViewEmptyPage.getVisibility() == View.VISIBLE) {
                        mViewEmptyPage.setVisibility(View.INVISIBLE);
                    }
                    if (mLlClearEdit.getVisibility() != View.GONE) {
                        mLlClearEdit.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initRecylerView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.rvSearch);
        mRecyclerView.setVisibility(View.INVISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(SearchActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.setRefreshing(false);
        // Pull-to-refresh is off, so the load-more listener is the only source of extra requests.
        mRecyclerView.setPullRefreshEnabled(false);
        mLoadMoreCallback = new LoadMoreCallback();
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Loading ends once the page index equals the count from the last reply.
                if (mCurrPage == mTotalPage) {
                    mRecyclerView.loadMoreComplete();
                } else {
                    mCurrPage++;
                    reqSearchData(mCurrPage);
                }
            }
        });
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard; returning false lets the list still
                // scroll.
                mIsShowKeyBoard = false;
                Tools.closeKeyboard(SearchActivity.this, etSearch);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSearch:
                searchData();
                break;
            case R.id.llClearEdit:
                // Clearing the text runs the watcher's empty branch, which restores the intro page
                // and hides the results and the clear button.
                etSearch.setText("");
                break;
            case R.id.llEtSearch:
                if (!mIsShowKeyBoard) {
                    Tools.showKeyboard(this);
                }
                // Returning here has the same effect as break; it only skips the drop-down.
                if (mSearchHistoryList.isEmpty()) {
                    return;
                }
                SearchHistoryView searchHistoryView = new SearchHistoryView(SearchActivity.this,mSearchHistoryList);
                searchHistoryView.showAsDropDown(mRltRootSearch);
                break;
            default:
                break;
        }
    }

    /**
     * Validates in order: empty keyword, then network. History is saved only after both checks
     * pass, and the paging state is reset before the first page is requested.
     */
    public void searchData() {
        String keyWord = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            ToastUtils.showToast(this, "搜索内容不能为空");
            return;
        }
        if (!NetUtil.hasNetwork(this)) {
            ToastUtils.showToast(this, R.string.common_net_error);
            return;
        }
        saveSearchHistory(keyWord);
        mViewFistPage.setVisibility(View.GONE);
        // Page 0 makes onSuccess clear the previous results instead of appending to them.
        mCurrPage = 0;
        mTotalPage = -1;
        reqSearchData(mCurrPage);
    }

    /**
     * 软键盘开启时
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        LogTools.d(TAG, "软键盘开启...", keyboardHeight);
        mIsShowKeyBoard = true;
        mLlEtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * 软键盘关闭时
     */
    @Override
    public void onKeyboardClosed() {
        LogTools.d(TAG, "软键盘关闭...");
        // The box goes back to centered only if nothing has been typed.
        String keyWord = etSearch.getText().toString().trim();
        mIsShowKeyBoard = false;
        if (TextUtils.isEmpty(keyWord)) {
            mLlEtSearch.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 搜索数据
     */
    private void reqSearchData(int currPage) {
        // Builds the request from the URI-encoded trimmed keyword plus the start page; for
        // example, "a b" is sent as "a%20b". Every page uses the same callback object.
        StringBuilder builder = new StringBuilder();
        builder.append("http://uc.cneb.gov.cn:8080/GetPageCollServlet?TYPE=KWORD&QSTR=");
        builder.append(Uri.encode(etSearch.getText().toString().trim()));
        builder.append("&start=" + currPage);
        LogTools.d(TAG, "获取推荐页数据....", builder.toString());
        mHttpUtils.send(HttpRequest.HttpMethod.GET, builder.toString(), mLoadMoreCallback);
    }

    private void toDetailActivity(IndexEntity indexEntity) {
        // Records the tapped entry with the TRACKS_TYPE marker before navigating.
        PageTools.saveDetailType(this, indexEntity, Consts.saveDetailType.TRACKS_TYPE);
        // Copies the list entry into a DetailEntity, which is passed as an extra together with the
        // URL and id.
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
        String type = indexEntity.getType();

        Intent intent = new Intent();
        intent.putExtra("DETAIL_URL", indexEntity.getUrl());
        intent.putExtra("DETAIL_ID", indexEntity.getId());
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        // Only the type "vide" opens VideoDetailActivity; a null, empty or other type opens
        // DetailActivity.
        if (!TextUtils.isEmpty(type) && type.equals("vide")) {
            intent.setClass(this, VideoDetailActivity.class);
        } else {
            intent.setClass(this, DetailActivity.class);
        }
        startActivity(intent);
        LogTools.d(TAG, "跳转详情页", "brief" + indexEntity.getBrief(), "id:" + indexEntity.getId(), "publishdate:" + indexEntity.getPublishdate(), "title:" + indexEntity.getTitle(), "url:" + indexEntity.getUrl(), "type:" + indexEntity.getType(), "imgUrl:" + indexEntity.getImgUrl(), "isBigImg:" + indexEntity.isBigImg());
    }

    /**
     * 保存搜索历史记录
     */
    private void saveSearchHistory(String keyWord) {
        // Moves the keyword to the front, dropping its earlier copy. Example: stored "b,a," and
        // keyword "a" gives [b,a], then [b], then [a,b], written back as "a,b,". With nothing
        // stored, the else branch writes "a," and the list becomes [a]. No size limit is applied.
        ArrayList<String> searchHistoryList = getSearchHistoryList();
        int size = searchHistoryList.size();
        if (size > 0) {
            for (int i = 0; i < searchHistoryList.size(); i++) {
                if (keyWord.equals(searchHistoryList.get(i))) {
                    searchHistoryList.remove(i);
                    break;
                }
            }
            searchHistoryList.add(0, keyWord);
        }

        if (searchHistoryList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < searchHistoryList.size(); i++) {
                builder.append(searchHistoryList.get(i) + ",");
            }
            mSharePersistent.putString(this, getLoginUserId() + "search_history", builder.toString());
        } else {
            mSharePersistent.putString(this, getLoginUserId() + "search_history", keyWord + ",");
            searchHistoryList.add(keyWord);
        }
        // The mirror is refilled in place rather than reassigned, so SearchHistoryView instances
        // built with it share the updated contents.
        mSearchHistoryList.clear();
        mSearchHistoryList.addAll(searchHistoryList);
    }

    /**
     * 获取搜索历史
     */
    private ArrayList<String> getSearchHistoryList(){
        // An empty stored value splits to one empty element, which is skipped, giving an empty
        // list. The trailing comma adds no element because String.split drops trailing empty
        // strings. Blank parts are dropped, while other parts are kept untrimmed.
        String historyStr = mSharePersistent.getString(this, getLoginUserId() + "search_history", "");
        String[] split = historyStr.split(",");
        ArrayList<String> strList = new ArrayList<>();
        if(split != null){
            for (int i = 0; i < split.length; i++) {
                if(!TextUtils.isEmpty(split[i].trim())){
                    strList.add(split[i]);
                }
            }
        }
        return strList;
    }

    /**
     * 设置搜索框内容
     */
    public void setSearchEt(String keyWord) {
        // setText runs the text watcher, so a non-empty keyword shows the clear button and
        // left-aligns the box; no search is started.
        etSearch.setText(keyWord);
    }

    /**
     * 搜索回调
     */
    class LoadMoreCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            LogTools.d(TAG, "分页获取数据失败...", msg);
            // Undoes the increment made in onLoadMore, so the next load-more requests the same
            // page again.
            mCurrPage--;
            mRecyclerView.loadMoreComplete();
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Ends the loading footer first, so it also stops when parsing fails below.
            mRecyclerView.loadMoreComplete();
            LogTools.d(TAG, "分页加载数据成功...", responseInfo.result);
            try {
                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                String numPage = jsonObject.getString("numPage");
                // numPage is parsed through Double so that a value sent as "3.0" still becomes 3. A
                // body that is not JSON, or has no numeric numPage, counts as a failed request.
                mTotalPage = Double.valueOf(numPage).intValue();
            } catch (RuntimeException e) {
                // A parse failure goes through onFailure, which logs, decrements the page and ends
                // loading.
                onFailure(new HttpException(e), e.getMessage());
                return;
            }
            // A count of zero clears the results and shows the empty view in place of the list.
            if (mTotalPage == 0) {
                mSearchList.clear();
                mViewEmptyPage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            }

            List<IndexEntity> list = JsonParser.getIndexData(responseInfo.result);
            // An empty or unparsable entry list leaves the current views as they are.
            if (list == null || list.isEmpty()) {
                return;
            }
            // The first non-empty page replaces the empty view with the list.
            if (mRecyclerView.getVisibility() != View.VISIBLE) {
                mViewEmptyPage.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // Page 0 replaces earlier results; later pages are appended.
            if (mCurrPage == 0) {
                mSearchList.clear();
            }
            mSearchList.addAll(list);
            // The adapter gets the current trimmed keyword along with the refreshed data.
            mPageListAdapter.setSearchTv(etSearch.getText().toString().trim());
            mPageListAdapter.notifyDataSetChanged();
        }
    }
}
