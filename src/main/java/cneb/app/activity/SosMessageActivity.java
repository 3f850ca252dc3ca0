/*
 * Hosts two tabs in a ViewPager, an SosListFragment at position 0 and a MsgListFragment at
 * position 1, and sends the shared toolbar actions (edit, select all, delete) to whichever page is
 * current. The fragments call back through the public methods enableEditBtn, setmEditBtn,
 * showOrHideBottomBar and setmDelBtn to update the shared buttons and bottom bar. Each page is
 * fetched through the adapter's instantiateItem and cast to the type expected at its position.
 * initView must run before initData, because initData uses mViewPager and tabs.
 */
package cneb.app.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.SosMessageFragmentPagerAdapter;
import cneb.app.fragment.MsgListFragment;
import cneb.app.fragment.SosListFragment;
import cneb.app.utils.ToastUtils;
import cneb.app.widget.CommonDialog;

public class SosMessageActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabs;
    private LinearLayout bottomBar;                // 底部工具栏
    private ViewPager mViewPager;

    private SosMessageFragmentPagerAdapter sosMsgAdapter;
    private Button mEditBtn;
    /**
     * Public so code outside this class can reach the delete button directly as well as through
     * setmDelBtn.
     */
    public Button mDelBtn;

    private CommonDialog delDialog = null;
    private ViewPager.OnPageChangeListener viewPageListener;
    private Button mBackBtn;
    private Button mCheckAllBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_message);

        initView();
        initData();
    }

    private void initView() {
        tabs = (TabLayout)findViewById(R.id.sos_msg_tabs);
        bottomBar = (LinearLayout)findViewById(R.id.sos_msg_bottom_bar);
        mViewPager = (ViewPager)findViewById(R.id.sos_msg_ViewPager);
        mEditBtn = (Button)findViewById(R.id.sos_msg_edit_btn);
        mBackBtn = (Button)findViewById(R.id.sos_msg_left_btn);
        mCheckAllBtn = (Button)findViewById(R.id.sos_msg_check_all);
        mDelBtn = (Button)findViewById(R.id.sos_msg_del);

        bindListener(mEditBtn);
        bindListener(mBackBtn);
        bindListener(mCheckAllBtn);
        bindListener(mDelBtn);
    }

    private void bindListener(View  v){
        v.setOnClickListener(this);
    }

    private void initData() {
        // The adapter receives this activity as well as the fragment manager.
        sosMsgAdapter = new SosMessageFragmentPagerAdapter(getSupportFragmentManager(),SosMessageActivity.this);
        mViewPager.setAdapter(sosMsgAdapter);
        tabs.setupWithViewPager(mViewPager);
        tabs.setTabsFromPagerAdapter(sosMsgAdapter);

        setViewPageListener();
        // setViewPageListener must run first; otherwise a null listener would be registered.
        mViewPager.setOnPageChangeListener(viewPageListener);
    }

    private void setViewPageListener(){

        // 监听当前选中页，通知对应页面已显示
        viewPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as page 1.
                if (position == 0){
                    ((SosListFragment)sosMsgAdapter.instantiateItem(mViewPager,0)).onPageShow();
                }else {
                    ((MsgListFragment)sosMsgAdapter.instantiateItem(mViewPager,1)).onPageShow();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * Forwards edit mode to the current page. A current item outside 0 and 1 does nothing.
     */
    private void doEdit() {
        if (mViewPager.getCurrentItem() == 0){
            ((SosListFragment)sosMsgAdapter.instantiateItem(mViewPager,0)).setIsEdit();
        }else if (mViewPager.getCurrentItem() == 1) {
            ((MsgListFragment)sosMsgAdapter.instantiateItem(mViewPager,1)).setIsEdit();
        }
    }

    /**
     * 对不同的页需要 根据 position 来设置
     */
    public void enableEditBtn(boolean enabled, int position,int alpha){
        // Ignores calls from a page that is not currently shown. If page 1 asks to disable the
        // button while page 0 is visible, the button is left unchanged.
        if (mViewPager.getCurrentItem() == position){
            mEditBtn.setEnabled(enabled);
            mEditBtn.getBackground().setAlpha(alpha);
        }
    }

    /**
     * 设置编辑按钮的样式
     */
    public void setmEditBtn(int drawableId,String str) {
        // Lets the current page switch the edit button between its icon and text forms.
        mEditBtn.setBackgroundResource(drawableId);
        mEditBtn.setText(str);
    }

    /**
     * 显示或隐藏底部工具栏
     */
    public void showOrHideBottomBar(int v) {
        bottomBar.setVisibility(v);
    }

    /**
     * 启用或禁用删除 按钮
     */
    public void setmDelBtn(boolean enabled) {
        this.mDelBtn.setEnabled(enabled);
    }

    /**
     * Forwards select-all to the current page, using the same position routing as doEdit.
     */
    private void doEditAll() {
        if (mViewPager.getCurrentItem() == 0){
            ((SosListFragment)sosMsgAdapter.instantiateItem(mViewPager,0)).setIsAllEdit();
        }else if (mViewPager.getCurrentItem() == 1) {
            ((MsgListFragment)sosMsgAdapter.instantiateItem(mViewPager,1)).setIsAllEdit();
        }
    }

    /**
     * Asks the current page to delete its selected items. Called only from the confirm button of
     * delDialog.
     */
    private void doDelete() {
        if (mViewPager.getCurrentItem() == 0){
            ((SosListFragment)sosMsgAdapter.instantiateItem(mViewPager,0)).deDelete();
        }else if (mViewPager.getCurrentItem() == 1) {
            ((MsgListFragment)sosMsgAdapter.instantiateItem(mViewPager,1)).deDelete();
        }
    }

    private void delDialog(){
        // The cancel listener has an empty body; only the confirm listener acts, by calling
        // doDelete.
        delDialog = new CommonDialog(this, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelete();
            }
        }, "提示", "确定要删除选中的内容?", "取消", "删除");
        delDialog.show();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.sos_msg_left_btn:
                finish();
                break;
            case R.id.sos_msg_edit_btn:
                // If no adapter exists, shows a toast and runs initData again to rebuild the pager
                // and tabs.
                if (sosMsgAdapter != null){
                    doEdit();
                }else {
                    ToastUtils.showToast(SosMessageActivity.this,"数据加载有误，等待数据刷新后重试");
                    initData();
                }
                break;
            case R.id.sos_msg_check_all:
                doEditAll();
                break;
            case R.id.sos_msg_del:
                delDialog();
                break;
        }
    }
}
