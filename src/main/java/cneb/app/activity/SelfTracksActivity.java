/*
 * Shows the browsing-history records stored locally as HistoryEntity rows, opens a tapped record
 * in a detail screen, and offers an edit mode for selecting and deleting records. onCreate loads
 * every stored row through DbUtils into mHistoryList in reverse order and gives that list to
 * SelfTracksAdapter. The toolbar's right text view switches mIsEdit, which decides whether a tap
 * toggles the row's checkbox or navigates. mCheckNums holds the selection count and gates
 * deletion. Deletion goes through a confirm dialog and then rewrites the database from what is
 * left in the list. showEmptyPage hides the list and disables the edit toggle once nothing is
 * left.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.SelfTracksAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.net.NetUtil;
import cneb.app.utils.LogTools;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;
import cneb.app.widget.CustomToolBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的足迹
 */
public class SelfTracksActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SelfTracksActivity";
    private XRecyclerView            mXRecyclerView;
    private Button                   mBtnAllCheck;             // 全选
    private View                     mLlEmptyPage;
    private SelfTracksAdapter        mSelfTracksAdapter;
    private View                     mRltMainPage;
    /**
     * Handed to the adapter at construction and again through setDatas after each deletion. It
     * holds the records in the reverse of the order findAll returned them.
     */
    private List<HistoryEntity>      mHistoryList     = new ArrayList<>();
    private DbUtils                  dbUtils;
    /**
     * Selection count, public. Select-all sets it to the list size; leaving edit mode,
     * deselect-all and every deletion reset it to 0. Item taps in this class do not change it.
     * delCheckContent compares it with the list size to choose between deleting everything and
     * deleting only checked rows.
     */
    public  int                      mCheckNums       = 0;
    private View                     llBottomView;
    /**
     * Whether the screen is in edit mode. It controls what an item tap does and whether select-all
     * is allowed.
     */
    private boolean                  mIsEdit          = false;   // 是否为编辑状态
    private CommonDialog             mDialog;
    private TextView                 mTitleRightTv;             // 编辑 | 取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_tracks);

        initTitle();
        // The DbUtils instance is kept in a field because delCheckContent reuses it to rewrite the
        // table. If findAll throws, the exception is only printed and datas stays null, which
        // leads to the empty page.
        dbUtils = DbUtils.create(this);
        List<HistoryEntity> datas = null;
        try {
            datas = dbUtils.findAll(HistoryEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come after initTitle and before the data checks below, because showEmptyPage uses
        // mTitleRightTv, mRltMainPage and mLlEmptyPage.
        initView();

        if (null != datas && !datas.isEmpty()) {
            mLlEmptyPage.setVisibility(View.GONE);
            for (HistoryEntity history : datas) {
                LogTools.e(TAG, "获取足迹数据...", getLoginUserId(), history.getLoginUserId(),
                        "brief" + history.getBrief(),
                        "id:" + history.getId(),
                        "publishdate:" + history.getPublishdate(),
                        "title:" + history.getTitle(),
                        "url:" + history.getUrl(),
                        "type:" + history.getType(),
                        "imgUrl:" + history.getImgurl(),
                        "pageId:" + history.getPageId());
                // Inserting at index 0 reverses the order. If findAll returns A, B, C, the list
                // becomes C, B, A.
                mHistoryList.add(0, history);
            }
        } else {
            LogTools.d(TAG, "暂无数据...");
            showEmptyPage();
        }

        // Shows the empty page whenever the in-memory list ended up empty, whatever the query
        // returned.
        if (null == mHistoryList || mHistoryList.isEmpty()) {
            showEmptyPage();
        }

        mSelfTracksAdapter = new SelfTracksAdapter(this, mHistoryList);
        mXRecyclerView.setAdapter(mSelfTracksAdapter);

        mSelfTracksAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                LogTools.e(TAG, "点击位置：" + position);
                // Drops taps that Tools.isFastDoubleClick reports as coming too soon after the
                // previous one.
                if (Tools.isFastDoubleClick())
                    return;

                HistoryEntity mHistory = (HistoryEntity) data;

                // Clamps a negative count back to 0 before any later use.
                if (mCheckNums < 0)
                    mCheckNums = 0;

                // In edit mode a tap only flips the row's checkbox. Navigation happens only
                // outside edit mode, and only when NetUtil reports a network; otherwise a
                // network-error toast is shown.
                if (mIsEdit) {
                    CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
                    cbCheck.toggle();
                } else {
                    if (NetUtil.hasNetwork(SelfTracksActivity.this)) {
                        NetUtil.isWifiActive(SelfTracksActivity.this);
                        toDetailActivity(mHistory);
                    } else {
                        ToastUtils.showToast(SelfTracksActivity.this, R.string.common_net_error);
                    }
                }
            }
        });
        // The bottom toolbar starts hidden. onClick shows it on entering edit mode and hides it on
        // leaving.
        llBottomView = (View) findViewById(R.id.llBottom);
        llBottomView.setVisibility(View.GONE);
    }

    /**
     * Wires the back button and the right text view, which acts as the edit/cancel toggle, to
     * onClick. Alpha 255 makes the delete icon fully opaque, unlike the dimmed 175 set by
     * showEmptyPage.
     */
    private void initTitle() {
        CustomToolBar mCustomToolBar = (CustomToolBar) findViewById(R.id.trucksTitleView);
        bindListener(mCustomToolBar.getLeftBtn());
        mCustomToolBar.getllRightTv().setVisibility(View.VISIBLE);
        mTitleRightTv = mCustomToolBar.getRightTv();
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
        mTitleRightTv.getBackground().setAlpha(255);
        bindListener(mTitleRightTv);
    }

    /**
     * Sets up a vertical list with pull-to-refresh and load-more turned off, since the whole list
     * comes from the local database in one load. It also binds the select-all, delete and
     * empty-page buttons to onClick.
     */
    private void initView() {
        mLlEmptyPage = findViewById(R.id.llEmptyPage);
        mRltMainPage = findViewById(R.id.rltMainPage);

        mXRecyclerView = (XRecyclerView) findViewById(R.id.rvCollects);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(mLayoutManager);
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(false);

        mBtnAllCheck = (Button) findViewById(R.id.btnAllCheck);
        bindListener(mBtnAllCheck);
        bindListener(findViewById(R.id.btnDel));

        // This button is looked up inside the empty-page layout, not the whole activity.
        View mRctButton = mLlEmptyPage.findViewById(R.id.btnBottom);
        bindListener(mRctButton);
    }

    private void bindListener(View v) {
        v.setOnClickListener(this);
    }

    /**
     * Clears every record's checked flag before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        for (HistoryEntity history : mHistoryList) {
            history.setChecked(false);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.toolbar_left_btn:
                onBackPressed();
                break;
            // Checked flags are cleared on both directions of the toggle, so a new edit session
            // always starts with nothing selected.
            case R.id.toolbar_right_tv:
                if (!mHistoryList.isEmpty()) {
                    for (HistoryEntity history : mHistoryList) {
                        history.setChecked(false);
                    }
                }
                // Entering edit mode shows the bottom bar and changes the toggle to the text "取消"
                // without a background. Leaving it restores the delete icon, unchecks everything
                // in the adapter and zeroes the count.
                if (!mIsEdit) {
                    llBottomView.setVisibility(View.VISIBLE);
                    mIsEdit = true;
                    mSelfTracksAdapter.setIsEdit(mIsEdit);
                    mTitleRightTv.setText("取消");
                    mTitleRightTv.setBackgroundResource(R.drawable.transparent);
                } else {
                    mCheckNums = 0;
                    llBottomView.setVisibility(View.GONE);
                    mIsEdit = false;
                    mTitleRightTv.setText("");
                    mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
                    mSelfTracksAdapter.setAllChecked(false);
                    mSelfTracksAdapter.setIsEdit(mIsEdit);
                }
                break;
            case R.id.btnAllCheck:
                if (!mIsEdit) {
                    ToastUtils.showToast(this, "请点击编辑，进入编辑状态");
                    return;
                }
                // Alternates on the adapter's mIsAllChecked flag. With 5 records, the first press
                // sets mCheckNums to 5 and checks all of them; the next press unchecks all and
                // sets it to 0.
                if (!mSelfTracksAdapter.mIsAllChecked) {
                    mCheckNums = mHistoryList.size();
                    mSelfTracksAdapter.setAllChecked(true);
                } else {
                    for (HistoryEntity history : mHistoryList) {
                        history.setChecked(false);
                    }
                    mCheckNums = 0;
                    mSelfTracksAdapter.setAllChecked(false);
                }
                LogTools.d(TAG, "全选...." + mCheckNums);

                break;
            case R.id.btnDel:
                LogTools.d(TAG, "删除...." + mCheckNums, mHistoryList.size());
                // Deleting needs a count above zero; otherwise a hint toast is shown and no dialog
                // opens.
                if (mCheckNums <= 0) {
                    ToastUtils.showToast(this, R.string.noCheckdelTips);
                    return;
                } else {
                    delCheckContentDlg();
                }
                break;
            // From the empty page, opens HomeActivity with a tab index extra and closes this
            // screen.
            case R.id.btnBottom:
                intent = new Intent();
                intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 弹出对话框提示用户是否删除选中的足迹
     */
    private void delCheckContentDlg() {
        // The first listener, cancel, dismisses the dialog. The second, confirm, runs
        // delCheckContent.
        mDialog = new CommonDialog(this, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCheckContent();
            }
        }, Tools.getStr(this, R.string.tiShi), Tools.getStr(this, R.string.delCheckTips),
                Tools.getStr(this, R.string.common_btn_no), Tools.getStr(this, R.string.common_btn_yes));
        mDialog.show();
    }

    /**
     * 删除选中的足迹
     */
    private void delCheckContent() {
        // When the count equals the list size, everything is cleared and the table is emptied.
        // With 3 records all selected, 3 == 3 takes this branch.
        if (mCheckNums == mHistoryList.size()) {
            mCheckNums = 0;
            mHistoryList.clear();
            mSelfTracksAdapter.setDatas(mHistoryList);
            showEmptyPage();
            LogTools.d(TAG, "删除所有内容...");
            try {
                dbUtils.deleteAll(HistoryEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mCheckNums = 0;
            // Removing through the Iterator avoids a ConcurrentModificationException while walking
            // the same list.
            Iterator<HistoryEntity> iterator = mHistoryList.iterator();
            while (iterator.hasNext()) {
                HistoryEntity entity = iterator.next();
                if (entity.isChecked()) {
                    iterator.remove();
                }
            }
            mSelfTracksAdapter.setDatas(mHistoryList);
            if (null == mHistoryList || mHistoryList.isEmpty()) {
                showEmptyPage();
            }
            try {
                // Rewrites the table to match the list: all rows are deleted, then the remaining
                // records are saved. With 5 records and 2 checked, the table is cleared and 3 are
                // saved. Failures are only printed.
                dbUtils.deleteAll(HistoryEntity.class);
                if (null != mHistoryList && !mHistoryList.isEmpty()) {
                    dbUtils.saveAll(mHistoryList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到详情页面
     */
    private void toDetailActivity(HistoryEntity mHistory) {
        // Picks one of three targets. The two literal page ids go to EmergencyDetailActivity with
        // an EmergencyDetailEntity built from the record's emergency fields. Type "vide" goes to
        // VideoDetailActivity. Everything else goes to DetailActivity with the URL as an extra.
        Intent intent = new Intent();
        String pageId = mHistory.getPageId();
        if (!TextUtils.isEmpty(pageId) && (pageId.equals("T1399700447917") || pageId.equals("T1399700447918"))) {
            EmergencyDetailEntity entity = new EmergencyDetailEntity();
            entity.setBirthdate(mHistory.emergencyBirthdate);
            entity.setHeadPhoto(mHistory.emergencyHeadPhoto);
            entity.setLostAddress(mHistory.emergencyLostAddress);
            entity.setLostTime(mHistory.emergencyLostTime);
            entity.setPid(mHistory.emergencyPid);
            entity.setPName(mHistory.emergencyName);
            entity.setPSex(mHistory.emergencySex);
            entity.setId(mHistory.getId());
            entity.setChannelId(mHistory.getPageId());
            entity.setEditComment(mHistory.emergencyEditComment);
            entity.setCaseStatus(mHistory.remarks);
            entity.setUrl(mHistory.getUrl());

            intent.setClass(SelfTracksActivity.this, EmergencyDetailActivity.class);
            intent.putExtra("DETAIL_ENTITY", entity);
            // The first page id also passes the pid; the other passes the detail URL.
            if (pageId.equals("T1399700447917")) {
                intent.putExtra("pageTitle", "寻人");
                intent.putExtra("pid", mHistory.emergencyPid);
            } else {
                intent.putExtra("pageTitle", "公安部儿童失踪权威发布");
                intent.putExtra("DETAIL_URL", mHistory.getUrl());
            }
            startActivity(intent);
            // Returning here keeps emergency records out of the video and generic routes below.
            return;
        }

        if (!TextUtils.isEmpty(mHistory.getType()) && mHistory.getType().equals("vide")) {
            intent.setClass(SelfTracksActivity.this, VideoDetailActivity.class);
            intent.putExtra("DETAIL_ID", mHistory.getId());
            DetailEntity entity = new DetailEntity();
            entity.setBrief(mHistory.getBrief());
            entity.setId(mHistory.getId());
            entity.setPublishdate(mHistory.getPublishdate());
            entity.setTitle(mHistory.getTitle());
            entity.setUrl(mHistory.getUrl());
            entity.setImgUrl(mHistory.getImgurl());
            entity.setType(mHistory.getType());
            // Only the video route copies the big-image flag into the entity.
            entity.setBigImg(mHistory.isBigImg());
            entity.setPageId(mHistory.getPageId());
            intent.putExtra("DETAIL_ENTITY", entity);
            startActivity(intent);
        } else {
            DetailEntity entity = new DetailEntity();
            entity.setBrief(mHistory.getBrief());
            entity.setId(mHistory.getId());
            entity.setImgUrl(mHistory.getImgurl());
            entity.setPublishdate(mHistory.getPublishdate());
            entity.setTitle(mHistory.getTitle());
            entity.setUrl(mHistory.getUrl());
            entity.setPageId(mHistory.getPageId());
            entity.setType(mHistory.getType());
            intent.setClass(SelfTracksActivity.this, DetailActivity.class);
            intent.putExtra("DETAIL_URL", mHistory.getUrl());
            intent.putExtra("DETAIL_ENTITY", entity);
            startActivity(intent);
            LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(),
                    "id:" + entity.getId(),
                    "publishdate:" + entity.getPublishdate(),
                    "title:" + entity.getTitle(),
                    "url:" + entity.getUrl(),
                    "type:" + entity.getType(),
                    "imgUrl:" + entity.getImgUrl(),
                    "isBigImg:" + entity.isBigImg(),
                    "pageId:" + mHistory.getPageId());
        }
    }

    /**
     * Keeps the delete icon visible but dimmed (alpha 175 of 255) and disabled, so edit mode
     * cannot be entered with nothing to edit. It then swaps the main page for the empty page.
     */
    private void showEmptyPage() {
        mTitleRightTv.setText("");
        mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.getBackground().setAlpha(175);
        mTitleRightTv.setEnabled(false);
        mRltMainPage.setVisibility(View.GONE);
        mLlEmptyPage.setVisibility(View.VISIBLE);
    }
}
