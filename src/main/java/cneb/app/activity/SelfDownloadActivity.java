/*
 * Lists the downloaded items stored through xUtils DbUtils and lets the user delete some or all of
 * them from an edit mode. onCreate reads every DownloadEntity row into mDownloadList,
 * newest-returned first, and passes that list to SelfDownloadAdapter. A tap on a row opens
 * DetailActivity, or toggles the row's checkbox when edit mode is on. The title's right button
 * switches edit mode, which shows the bottom bar with select-all and delete. Deleting asks for
 * confirmation, then removes checked entries from the list and rewrites the table to match it; an
 * empty list swaps the list for the empty page.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.SelfDownloadAdapter;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.DownloadEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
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

public class SelfDownloadActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelfDownloadActivity";

    /**
     * The same list object is handed to the adapter in onCreate and again through setDatas after
     * deletion, so removals here are what the adapter is given.
     */
    private List<DownloadEntity> mDownloadList = new ArrayList<DownloadEntity>();
    private CommonDialog mDialog;
    /**
     * Number of checked rows. It is set to the list size on select-all and reset to 0 when edit
     * mode ends or after a delete. delCheckContent compares it with the list size to choose
     * between wiping the table and rewriting it.
     */
    public int mCheckNums=0;

    private TextView mTitleRightTv;
    private SelfDownloadAdapter mDownloadAdapter;
    private XRecyclerView mXRecyclerView;
    private View llBottomView;
    private Button mBtnAllCheck;
    private View mLlEmptyPage;
    private View mRltMainPage;
    /**
     * Decides what a row tap does: toggle the checkbox when true, open the detail page when false.
     */
    private boolean mIsEdit = false;
    private DbUtils dbUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_download);

        initTitle();

        // If findAll throws, the exception is only printed and findAll stays null, so the empty
        // page is shown.
        dbUtils = DbUtils.create(this);
        List<DownloadEntity> findAll=null;
        try {
            findAll = dbUtils.findAll(DownloadEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView must run before the branch below, since the branch and showEmptyPage use views
        // it assigns; initTitle has already set mTitleRightTv, which showEmptyPage also needs.
        initView();
        if (findAll!=null&&!findAll.isEmpty()){
            mLlEmptyPage.setVisibility(View.GONE);
            for (DownloadEntity entity:findAll){
                LogTools.e(TAG,"获取我的收藏数据...","brief"+entity.getBrief(),
                        "id:"+entity.getId(),"publishdate:"+entity.getPublishdate(),
                        "title:"+entity.getTitle(),"url:"+entity.getUrl(),
                        "type:"+entity.getType(),"imgUrl:"+entity.getImgUrl());
                // Inserting at index 0 reverses the stored order: rows returned as A, B, C are
                // shown as C, B, A.
                mDownloadList.add(0,entity);
            }

        }else{
            LogTools.d(TAG,"暂无数据...");
            showEmptyPage();
        }
        if (mDownloadList==null||mDownloadList.isEmpty()){
            showEmptyPage();
        }
        mDownloadAdapter = new SelfDownloadAdapter(this, mDownloadList);
        mXRecyclerView.setAdapter(mDownloadAdapter);
        mDownloadAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Repeated taps in quick succession are ignored.
                if (Tools.isFastDoubleClick()) {
                    return;
                }
                LogTools.d(TAG, "点击位置："+position);
                DownloadEntity item = (DownloadEntity) data;
                // Clamps a negative count back to zero before the tap is handled.
                if(mCheckNums < 0){
                    mCheckNums = 0;
                }
                if(mIsEdit){
                    // In edit mode the tapped row's own CheckBox view is toggled, rather than the
                    // entity being changed here.
                    CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
                    cbCheck.toggle();
                }else {
                    toDetailActivity(item);
                }
            }
        });

        // The bottom bar with select-all and delete stays hidden until edit mode is entered.
        llBottomView = findViewById(R.id.llBottom);
        llBottomView.setVisibility(View.GONE);
    }

    /**
     * Wires the back button and sets the right text view to show the delete icon at full opacity.
     * showEmptyPage lowers that opacity to 175.
     */
    private void initTitle() {
        CustomToolBar trucksTitleView = (CustomToolBar) findViewById(R.id.trucksTitleView);
        bindListener(trucksTitleView.getLeftBtn());

        trucksTitleView.getllRightTv().setVisibility(View.VISIBLE);
        mTitleRightTv = trucksTitleView.getRightTv();
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
        mTitleRightTv.getBackground().setAlpha(255);
        bindListener(mTitleRightTv);
    }

    private void initView() {
        mLlEmptyPage = findViewById(R.id.llEmptyPage);
        mRltMainPage = findViewById(R.id.rltMainPage);

        mXRecyclerView = (XRecyclerView) findViewById(R.id.rvCollects);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(linearLayoutManager);
        // Refresh and load-more are turned off because the whole list comes from the local
        // database at once.
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(false);

        mBtnAllCheck = (Button) findViewById(R.id.btnAllCheck);
        bindListener(mBtnAllCheck);
        bindListener(findViewById(R.id.btnDel));

        bindListener(mLlEmptyPage.findViewById(R.id.btnBottom));

    }

    /**
     * Sends every bound view's clicks to onClick, which dispatches on the view id.
     */
    private void bindListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.toolbar_left_btn://返回
                onBackPressed();
                break;
            case R.id.btnAllCheck://全选
                if(!mIsEdit){
                    ToastUtils.showToast(this, "请点击编辑，进入编辑状态");
                }else {
                    // Select-all toggles on the adapter's mIsAllChecked. Selecting sets the count
                    // to the list size, e.g. 5 items gives 5, which later sends a delete down the
                    // delete-everything path.
                    if(!mDownloadAdapter.mIsAllChecked) {
                        mCheckNums = mDownloadList.size();
                        mDownloadAdapter.setAllChecked(true);
                    }else {
                        // Unchecking clears the flag on each entity as well as in the adapter.
                        for(DownloadEntity entity : mDownloadList){
                            entity.setChecked(false);
                        }
                        mCheckNums=0;
                        mDownloadAdapter.setAllChecked(false);
                    }
                    LogTools.d(TAG, "全选...."+mCheckNums);
                }
                break;
            case R.id.btnDel://删除
                LogTools.d(TAG, "删除...."+mCheckNums,mDownloadList.size());
                // With nothing checked, a tip is shown instead of the confirmation dialog.
                if(mCheckNums <= 0){
                    ToastUtils.showToast(this, R.string.noCheckdelTips);
                }else {
                    delCheckContentDlg();
                }
                break;
            case R.id.btnBottom://去首页
                Intent intent = new Intent();
                // HomeActivity is told which tab to open through this extra, and finish removes
                // this screen from the back stack.
                intent.putExtra("to_tab_indext_page",Consts.sTO_TAB_INDEX);
                intent.setClass(this,HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.toolbar_right_tv://编辑,取消
                // Entering and leaving edit mode both clear every checked flag, so no earlier
                // selection carries over.
                if(!mDownloadList.isEmpty()){
                    for(DownloadEntity entity : mDownloadList){
                        entity.setChecked(false);
                    }
                }
                if(!mIsEdit){
                    llBottomView.setVisibility(View.VISIBLE);
                    mIsEdit = true;
                    mTitleRightTv.setText("取消");
                    mTitleRightTv.setBackgroundResource(R.drawable.transparent);
                    mDownloadAdapter.setIsEdit(mIsEdit);
                }else {
                    // Leaving edit mode resets the count, hides the bottom bar and restores the
                    // delete icon in place of the text.
                    mCheckNums=0;
                    llBottomView.setVisibility(View.GONE);
                    mIsEdit = false;
                    mTitleRightTv.setText("");
                    mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);

                    mDownloadAdapter.setAllChecked(false);
                    mDownloadAdapter.setIsEdit(mIsEdit);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, checked flags on the shared entity objects are cleared.
        for(DownloadEntity entity : mDownloadList){
            entity.setChecked(false);
        }
        finish();
    }

    /**
     * 删除内容.
     */
    private void delCheckContentDlg() {
        // The first listener dismisses the dialog, and the second runs the deletion.
        mDialog = new CommonDialog(this, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delCheckContent();
                    }
                },
                Tools.getStr(this, R.string.tiShi),
                Tools.getStr(this, R.string.delCheckTips),
                Tools.getStr(this, R.string.common_btn_no),
                Tools.getStr(this, R.string.common_btn_yes));
        mDialog.show();
    }

    private void delCheckContent() {

        // When every row is checked, e.g. 3 of 3, the list is cleared and the whole table is
        // deleted without iterating.
        if(mCheckNums == mDownloadList.size()){
            mCheckNums=0;
            mDownloadList.clear();
            mDownloadAdapter.setDatas(mDownloadList);
            showEmptyPage();
            try {
                dbUtils.deleteAll(DownloadEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            mCheckNums = 0;
            // Iterator.remove is used so entries can be dropped during the loop without a
            // ConcurrentModificationException.
            for( Iterator<DownloadEntity> it=mDownloadList.iterator();it.hasNext();){
                DownloadEntity entity=it.next();
                    if (entity.isChecked()){
                        it.remove();
                    }
            }
            mDownloadAdapter.setDatas(mDownloadList);
            if (mDownloadList==null||mDownloadList.isEmpty()){
                showEmptyPage();
            }
            try {
                // The table is rebuilt to mirror the list: all rows are deleted, then the
                // remaining entries are saved again. The save is skipped when nothing remains.
                dbUtils.deleteAll(DownloadEntity.class);
                if (mDownloadList!=null&&!mDownloadList.isEmpty()){
                    dbUtils.saveAll(mDownloadList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Copies the download's fields into a DetailEntity. DetailActivity receives the URL under
     * DETAIL_URL and the entity under DETAIL_ENTITY.
     */
    private void toDetailActivity(DownloadEntity entity) {
        Intent intent = new Intent(this, DetailActivity.class);
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setBrief(entity.getBrief());
        detailEntity.setId(entity.getId());
        detailEntity.setImgUrl(entity.getImgUrl());
        detailEntity.setPublishdate(entity.getPublishdate());
        detailEntity.setTitle(entity.getTitle());
        detailEntity.setType(entity.getType());
        detailEntity.setUrl(entity.getUrl());
        detailEntity.setPageId(entity.getPageId());

        intent.putExtra("DETAIL_URL", entity.getUrl());
        intent.putExtra("DETAIL_ENTITY", detailEntity);
        startActivity(intent);
        LogTools.d(TAG,"跳转详情页","brief"+entity.getBrief(),
                "id:"+entity.getId(),"publishdate:"+entity.getPublishdate(),
                "title:"+entity.getTitle(),"url:"+entity.getUrl(),
                "type:"+entity.getType(),"imgUrl:"+entity.getImgUrl(),
                "isBigImg:"+entity.isBigImg(),"pageId:"+entity.getPageId());
    }



    /**
     * 显示空白页面
     */
    private void showEmptyPage() {
        // Dims and disables the right title button, so edit mode cannot be entered while the list
        // is empty. The main list page is then hidden behind the empty page.
        mTitleRightTv.setText("");
        mTitleRightTv.setBackgroundResource(R.drawable.mine_btn_delete);
        mTitleRightTv.getBackground().setAlpha(175);
        mTitleRightTv.setEnabled(false);

        mRltMainPage.setVisibility(View.GONE);
        mLlEmptyPage.setVisibility(View.VISIBLE);
    }
}
