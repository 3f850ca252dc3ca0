/*
 * Shows the favorites stored in the local database and lets the user delete some or all of them.
 * onCreate reads every DetailEntity row through xUtils DbUtils and adds each one to the front of
 * mCollectList. That same list is handed to SelfCollectsAdapter, so later deletions change it in
 * place and then push it back with setDatas. The toolbar's right button turns edit mode on and
 * off: in edit mode a row tap toggles its checkbox, otherwise it opens a detail screen. Deleting
 * needs edit mode, a positive mCheckNums and a confirm in the dialog, and it then rewrites the
 * database table from the list that remains.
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
import cneb.app.adapter.SelfCollectsAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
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

/***
 * 
 * @ClassName: SelfCollectActivity 我的收藏
 */
public class SelfCollectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelfCollectActivity";

    /**
     * 空白页布局
     */
    private View mLlEmptyPage;
    /**
     * 主界面布局
     */
    private View mRltMainPage;
    /**
     * recycleview
     */
    private XRecyclerView mXRecyclerView;

    private SelfCollectsAdapter mCollectAdapter;

    /**
     * Holds the favorites in display order. The adapter gets this same instance, so it must be
     * changed in place and then passed to setDatas; it is never reassigned.
     */
    private List<DetailEntity> mCollectList = new ArrayList<DetailEntity>();

    /**
     * Number of selected entries. This class sets it to 0 or to the list size. At delete time it
     * is compared with the list size to pick the delete-all branch.
     */
    public int mCheckNums = 0;

    /**
     * 底部按钮
     */
    private View llBottomView;

    /**
     * When true, row taps toggle checkboxes and the bottom bar with select-all and delete is
     * shown.
     */
    private boolean mIsEdit = false;
    /**
     * 全选按钮、顶部编辑按钮
     */
    private Button mBtnAllCheck;

    private TextView mTitleRightTv;
    private CommonDialog mDialog;
    private DbUtils dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_collect);
        initTitle();
        dbUtils = DbUtils.create(this);
        List<DetailEntity> queryAll = null;
        try {
            // If findAll throws, the error is only printed and queryAll stays null, so the empty
            // page is shown.
            queryAll = dbUtils.findAll(DetailEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before the emptiness check, because showEmptyPage uses the views that initView
        // looks up.
        initView();

        if (queryAll != null && !queryAll.isEmpty()) {
            mLlEmptyPage.setVisibility(View.GONE);
            // 将数据依次插入到collectList集合头部
            for (DetailEntity entity : queryAll) {
                LogTools.e(TAG, "获取我的收藏数据...", "brief" + entity.getBrief(), "id:" + entity.getId(),
                        "publishdate:" + entity.getPublishdate(),
                        "title:" + entity.getTitle(), "url:" + entity.getUrl(),
                        "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(),
                        entity.getUrl(),
                        entity.emergencyName, entity.emergencyEditComment, entity.emergencyHeadPhoto,
                        entity.remarks
                );
                // Inserting at index 0 reverses the order findAll returns: rows A, B, C are shown
                // as C, B, A.
                mCollectList.add(0, entity);
            }
        } else {
            LogTools.d(TAG, "暂无数据...");
            showEmptyPage();
        }
        if (mCollectList == null || mCollectList.isEmpty())
            showEmptyPage();
        // Built only after the list is filled, and it shares the list reference.
        mCollectAdapter = new SelfCollectsAdapter(this, mCollectList);
        mXRecyclerView.setAdapter(mCollectAdapter);
        // 设置recycler的点击事件
        mCollectAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                // Ignores a second tap that comes too soon after the previous one.
                if (Tools.isFastDoubleClick())
                    return;
                LogTools.d(TAG, "点击位置：" + position);
                DetailEntity entity = (DetailEntity) object;
                // Clamps a negative selection count back to zero.
                if (mCheckNums < 0)
                    mCheckNums = 0;
                if (mIsEdit) {
                    CheckBox box = (CheckBox) view.findViewById(R.id.cbCheck);
                    box.toggle();
                } else {
                    // With no network, shows a toast and does not open the detail screen.
                    if (!NetUtil.hasNetwork(SelfCollectActivity.this)) {
                        ToastUtils.showToast(SelfCollectActivity.this, R.string.common_net_error);
                        return;
                    }
                    NetUtil.isWifiActive(SelfCollectActivity.this);
                    toDetailActivity(entity);
                }
            }
        });
        llBottomView = findViewById(R.id.llBottom);
        // The bottom bar stays hidden until edit mode is entered.
        llBottomView.setVisibility(View.GONE);
    }


    private void initTitle() {
        // 返回
        CustomToolBar customToolBar = (CustomToolBar) findViewById(R.id.trucksTitleView);
        // Both the back button and the right text view go to this activity's onClick.
        bindListener(customToolBar.getLeftBtn());
        customToolBar.getllRightTv().setVisibility(View.VISIBLE);
        mTitleRightTv = customToolBar.getRightTv();
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setBackgroundResource(cneb.app.R.drawable.mine_btn_delete);
        // Starts fully opaque (255); showEmptyPage later dims it to 175 and disables it.
        mTitleRightTv.getBackground().setAlpha(255);
        bindListener(mTitleRightTv);
    }


    private void initView() {
        mLlEmptyPage = findViewById(R.id.llEmptyPage);
        mRltMainPage = findViewById(R.id.rltMainPage);
        // 实例化收藏recycle
        mXRecyclerView = (XRecyclerView) findViewById(R.id.rvCollects);
        // 设置layoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        // 设置滑动加载更多和下拉刷新
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(false);
        mBtnAllCheck = (Button) findViewById(R.id.btnAllCheck);
        bindListener(mBtnAllCheck);

        bindListener(findViewById(R.id.btnDel));
        // This button sits inside the empty-page layout, so it is only reachable when no favorites
        // remain.
        bindListener(mLlEmptyPage.findViewById(R.id.btnBottom));

    }


    /**
     * 绑定监听器
     *
     * @方法名：bindListener
     */
    private void bindListener(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toolbar_left_btn:
                onBackPressed();
                break;
            case R.id.toolbar_right_tv:
                // Every entry is unchecked on each toggle, so entering or leaving edit mode always
                // starts with nothing selected.
                if (!mCollectList.isEmpty())
                    for (DetailEntity entity : mCollectList)
                        entity.setChecked(false);
                if (!mIsEdit) {
                    llBottomView.setVisibility(View.VISIBLE);
                    mIsEdit = true;
                    mTitleRightTv.setText("取消");
                    mTitleRightTv.setBackgroundResource(R.drawable.transparent);
                    mCollectAdapter.setIsEdit(mIsEdit);
                } else {
                    // Leaving edit mode: reset the count, hide the bar, restore the delete icon
                    // and clear the adapter's all-checked state.
                    mCheckNums = 0;
                    llBottomView.setVisibility(View.GONE);
                    mIsEdit = false;
                    mTitleRightTv.setText("");
                    mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
                    mCollectAdapter.setAllChecked(false);
                    mCollectAdapter.setIsEdit(mIsEdit);
                }
                break;
            case R.id.btnAllCheck:
                // Select-all only works in edit mode; outside it a toast tells the user to enter
                // editing first.
                if (!mIsEdit) {
                    ToastUtils.showToast(this, "请点击编辑，进入编辑状态");
                    return;
                }
                if (!mCollectAdapter.mIsAllChecked) {
                    // Selecting all makes the count equal the list size. With 5 entries it becomes
                    // 5, so a later delete takes the delete-all branch.
                    mCheckNums = mCollectList.size();
                    mCollectAdapter.setAllChecked(true);
                } else {
                    for (DetailEntity entity : mCollectList)
                        entity.setChecked(false);
                    mCheckNums = 0;
                    mCollectAdapter.setAllChecked(false);
                }
                LogTools.d(TAG, "全选...." + mCheckNums);
                break;
            case R.id.btnDel:
                LogTools.d(TAG, "删除...." + mCheckNums, mCollectList.size());
                // Delete needs at least one selection; otherwise a toast is shown and no dialog
                // opens.
                if (mCheckNums <= 0) {
                    ToastUtils.showToast(this, R.string.noCheckdelTips);
                    return;
                }
                delCheckContentDlg();
                break;
            case R.id.btnBottom:
                // Goes to HomeActivity with the tab-index extra and closes this screen.
                Intent intent = new Intent();
                intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the checked flags on the in-memory entries as the screen closes.
        for (DetailEntity entity : mCollectList)
            entity.setChecked(false);
        finish();
    }

    /**
     * 顶部的删除收藏
     *
     * @方法名：delCheckContentDlg
     */
    private void delCheckContentDlg() {
        // CommonDialog receives the negative-button listener first, which only dismisses, then the
        // positive listener, which deletes. Its labels follow in the order title, message, no,
        // yes.
        mDialog = new CommonDialog(this, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        delCheckContent();
                    }
                },
                Tools.getStr(this,
                        R.string.tiShi), Tools.getStr(this,
                R.string.delCheckTips), Tools.getStr(this,
                R.string.common_btn_no), Tools.getStr(this,
                R.string.common_btn_yes));
        mDialog.show();
    }

    /**
     * 删除选中的收藏
     *
     * @方法名：delCheckContent
     */
    private void delCheckContent() {
        // The branch is chosen by the count alone, not by the checked flags: if the count equals
        // the list size, everything is removed.
        if (mCheckNums == mCollectList.size())// 删除全部
        {
            mCheckNums = 0;
            mCollectList.clear();
            mCollectAdapter.setDatas(mCollectList);
            try {
                dbUtils.deleteAll(DetailEntity.class);
                // Runs only if deleteAll succeeds; an exception is just printed.
                showEmptyPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mCheckNums = 0;
            // Removing through the iterator avoids a ConcurrentModificationException while the
            // list is being walked.
            Iterator<DetailEntity> iterator = mCollectList.iterator();
            for (; iterator.hasNext(); ) {
                DetailEntity entity = iterator.next();
                if (entity.isChecked()) {
                    iterator.remove();
                }
            }
            mCollectAdapter.setDatas(mCollectList);
            if (mCollectList == null || mCollectList.isEmpty())
                showEmptyPage();
            try {
                // The whole table is wiped and rebuilt from the remaining list. With 4 entries and
                // 1 checked, all rows are deleted and 3 are saved back. Exceptions from either
                // call are only printed.
                dbUtils.deleteAll(DetailEntity.class);
                if (mCollectList != null && !mCollectList.isEmpty()) {
                    dbUtils.saveAll(mCollectList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转详情页
     *
     * @方法名：toDetailActivity
     */
    private void toDetailActivity(DetailEntity entity) {
        Intent intent = new Intent();
        String pageId = entity.getPageId();
        // Two fixed page ids send the user to EmergencyDetailActivity with an
        // EmergencyDetailEntity built from the entity's emergency fields. The first id also passes
        // a title and pid; the second passes a title and the URL.
        if (!TextUtils.isEmpty(pageId)
                && (pageId.equals("T1399700447917") || pageId
                .equals("T1399700447918")))// 跳转应急服务
        {
            EmergencyDetailEntity esy = new EmergencyDetailEntity();
            esy.setBirthdate(entity.emergencyBirthdate);
            esy.setHeadPhoto(entity.emergencyHeadPhoto);
            esy.setLostAddress(entity.emergencyLostAddress);
            esy.setLostTime(entity.emergencyLostTime);
            esy.setPid(entity.emergencyPid);
            esy.setPName(entity.emergencyName);
            esy.setPSex(entity.emergencySex);
            esy.setId(entity.getId());
            esy.setChannelId(entity.getPageId());
            intent.setClass(this, EmergencyDetailActivity.class);
            intent.putExtra("DETAIL_ENTITY", esy);
            if (pageId.equals("T1399700447917")) {
                intent.putExtra("pageTitle", "寻人");
                intent.putExtra("pid", entity.emergencyPid);
            } else {
                intent.putExtra("pageTitle", "公安部儿童失踪权威发布");
                intent.putExtra("DETAIL_URL", entity.getUrl());
            }
            startActivity(intent);
            return;
        }

        // 视频，设置不同类型的实体类
        if (!TextUtils.isEmpty(entity.getType()) && entity.getType().equals("vide")) {
            intent.setClass(this, VideoDetailActivity.class);
            intent.putExtra("DETAIL_ID", entity.getId());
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
            startActivity(intent);
            return;
        } else {
            intent.setClass(this, DetailActivity.class);
            intent.putExtra("DETAIL_URL", entity.getUrl());
            intent.putExtra("DETAIL_ENTITY", entity);
            startActivity(intent);
        }
        // Reached only by the DetailActivity route; the other two routes return earlier.
        LogTools.d(TAG, "跳转详情页", "brief" + entity.getBrief(), "id:" + entity.getId(),
                "publishdate:" + entity.getPublishdate(),
                "title:" + entity.getTitle(), "url:" + entity.getUrl(),
                "type:" + entity.getType(), "imgUrl:" + entity.getImgUrl(), "isBigImg:"
                        + entity.isBigImg(), "pageId:" + entity.getPageId());
    }

    /**
     * 显示空白页
     *
     * @方法名：showEmptyPage
     */
    private void showEmptyPage() {
        // Clears the title text, dims and disables the edit toggle, hides the list and shows the
        // empty page.
        mTitleRightTv.setText("");
        mTitleRightTv.setBackgroundResource(cneb.app.R.drawable.mine_btn_delete);
        mTitleRightTv.getBackground().setAlpha(175);
        mTitleRightTv.setEnabled(false);
        mRltMainPage.setVisibility(View.GONE);
        mLlEmptyPage.setVisibility(View.VISIBLE);
    }
}
