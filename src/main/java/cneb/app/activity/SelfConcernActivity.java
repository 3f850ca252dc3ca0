/*
 * Shows recommended channels in a grid for the user to follow or unfollow. initData reads the list
 * from NewsChannelCache and gives it to ConcernAdapter; grid taps toggle a channel's selection
 * through the adapter, except the first two positions. The confirm button saves the adapter's list
 * back to the cache. On first use it always saves and goes to HomeActivity. Otherwise it saves,
 * notifies app observers and opens the home tab only when isUpadateRcomFoucus finds that the set
 * of selected ids has changed.
 */
package cneb.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cneb.app.BaseActivity;
import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.ConcernAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 
 * @ClassName: SelfConcernActivity 推荐关注
 */
public class SelfConcernActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SelfConcernActivity";
    /**
     * 关注频道
     */
    private GridView mGvChannel;
    private List<NewsChannelTable> mConcernLists = new ArrayList<NewsChannelTable>();
    private ConcernAdapter mConcernAdapter;
    /**
     * 确认按钮
     */
    private Button mBtnConcernOK;


    /**
     * Read from the "sIsFirstUseApp" extra; it decides where the back and confirm actions go.
     */
    private boolean mIsFirstUseApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_concern);
        init();
    }

    private void init() {
        initView();
        initData();
    }


    private void initView() {
        mGvChannel = (GridView) findViewById(R.id.gvChannel);
        mBtnConcernOK = (Button) findViewById(R.id.btnConcernOK);
        mBtnConcernOK.setOnClickListener(this);
        mGvChannel.setOnItemClickListener(this);
    }


    private void initData() {
        String sFromPage = getIntent().getStringExtra("sFromPage");
        mIsFirstUseApp = getIntent().getBooleanExtra("sIsFirstUseApp", false);
        // The "isFirst" preference is cleared as soon as this screen opens, before the user
        // confirms anything.
        if (mIsFirstUseApp)
            SharePersistent.getInstance().putBoolean(this, "isFirst", false);
        mConcernLists = NewsChannelCache.getInstance().getRecomConcernChannels(this);
        LogTools.e(TAG, sFromPage, mConcernLists.size());
        // 初始化适配器
        mConcernAdapter = new ConcernAdapter(this, mConcernLists);
        mGvChannel.setAdapter(mConcernAdapter);
    }



    /**
     * 返回键，设置返回
     *
     * @方法名：onBackPressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On first use, back opens HomeActivity instead of just closing this screen.
        if (mIsFirstUseApp)
            startActivity(new Intent(SelfConcernActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * 点击监听事件
     *
     * @方法名：onClick
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConcernOK) {
            LogTools.d(TAG, "点击确认按钮....");
            if (mIsFirstUseApp) {
                // 第一次进入时保存关注频道并返回主界面
                NewsChannelCache.getInstance().saveRecomConcernChannels(this, mConcernAdapter.getDataList(), true);
                Intent intent = new Intent(SelfConcernActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else {
                // 非第一次进入状态改变返回时候，修改频道的关注
                //判断用户有无手动取消或关注
                if (!isUpadateRcomFoucus())
                    finish();
                else {
                    NewsChannelCache.getInstance().saveRecomConcernChannels(this, mConcernAdapter.getDataList(), true);
                    // Observers registered under the recommended-concern tag get mConcernLists,
                    // the list loaded in initData.
                    AppObserverFactory.getInstance().notifyAppObservers(Consts.sUPDATE_RECOM_CONCERN_TAG, mConcernLists);
                    Intent intent = new Intent(SelfConcernActivity.this, HomeActivity.class);
                    intent.putExtra("to_tab_indext_page", Consts.sTO_TAB_INDEX);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * GridView的Item的事件，前两项不可切换
     *
     * @方法名：onItemClick
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are fixed and cannot be toggled.
        if (position < 2)
            return;
        mConcernAdapter.setSeclection(position);
        mConcernAdapter.notifyDataSetChanged();
    }


    /**
     * 根据本地数据库Table判断更新标志
     * 如果相同，返回false
     * 否则返回true
     *
     * @方法名：isUpadateRcomFoucus
     */
    private boolean isUpadateRcomFoucus() {
        // Reloads the stored channels and compares the selected ids in storage with those in the
        // adapter, using maps, so duplicate ids count once. A size difference means changed.
        // Otherwise any stored id missing from the adapter means changed: stored {a, b, c} against
        // adapter {a, b, d} returns true. Equal sets return false.
        List<NewsChannelTable> tableLists = NewsChannelCache.getInstance().getRecomConcernChannels(this);
        List<NewsChannelTable> adapterLists = mConcernAdapter.getDataList();
        Map<String, NewsChannelTable> tableTopic = new HashMap<String, NewsChannelTable>();
        Map<String, NewsChannelTable> adapterTopic = new HashMap<String, NewsChannelTable>();
        for (NewsChannelTable table : tableLists) {
            if (table.isSelect())
                tableTopic.put(table.getId(), table);
        }
        for (NewsChannelTable adapter : adapterLists) {
            if (adapter.isSelect())
                adapterTopic.put(adapter.getId(), adapter);
        }
        if (tableTopic.size() != adapterTopic.size()) {
            return true;
        } else {
            for (Map.Entry<String, NewsChannelTable> entry : tableTopic.entrySet()) {
                NewsChannelTable adapterChannel = adapterTopic.get(String.valueOf(entry.getKey()));
                if (adapterChannel != null)
                    continue;
                else
                    return true;
            }
        }
        return false;
    }
}
