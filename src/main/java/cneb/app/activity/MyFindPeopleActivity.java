/*
 * Shows the logged-in user's own missing-person posts and lets the user delete a chosen set of
 * them on the server. onCreate finds the views, sets up the list and click handlers, and then
 * sends a GET with the user id. The reply is parsed with Gson into mList, the list the adapter was
 * built with, so filling it and calling notifyDataSetChanged updates the screen. Deleting goes
 * through several steps: selected positions from the adapter's map, a confirm dialog, the pids
 * joined into one request, and the server's reply mapped back to positions. Those positions are
 * then removed from mList in descending order. Edit mode lives in the static isSelect, which
 * onDestroy resets.
 */
package cneb.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.EmergencyAdapter;
import cneb.app.entity.EmergencyDeleteEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.utils.ToastUtils;
import cneb.app.utils.Tools;
import cneb.app.widget.CommonDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的寻人
 */

public class MyFindPeopleActivity extends BaseActivity implements View.OnClickListener {

    private View v_Back;
    /**
     * Edit-mode flag toggled by the title button. It is static, so it outlives one instance, which
     * is why onDestroy sets it back to false.
     */
    public static boolean isSelect;
    private TextView tv_Title;
    private ImageView iv_Share;
    private TextView tv_Cancle;
    private XRecyclerView mRecyclerView;
    private LinearLayout ll_Empty_Page;
    /**
     * The adapter holds this same list, and its selection positions index into it, so it must only
     * change through the add and remove steps below.
     */
    private List<EmergencyInfo.DocsBean> mList = new ArrayList<>();
    private String TAG = MyFindPeopleActivity.class.getSimpleName();
    private EmergencyAdapter adapter;
    private Context mContext;
    private TextView tv_Type;
    private Button btn_All_Check;
    private Button btn_Del;
    private Button btnBottom;
    private LinearLayout llBottom;

    /**
     * The order matters: views must be found before the list and listeners are set up, and the
     * adapter must exist before the request whose reply fills mList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_find_people);
        Tools.setStatusBarColor(this);
        initView();
        initRecyclerview();
        initListener();
        initDate();
    }

    private void initListener() {
        v_Back.setOnClickListener(this);
        tv_Cancle.setOnClickListener(this);
        btn_All_Check.setOnClickListener(this);
        btn_Del.setOnClickListener(this);
        btnBottom.setOnClickListener(this);
    }

    private void initView() {
        mContext = this;
        tv_Title = (TextView) findViewById(R.id.tv_title);
        v_Back = findViewById(R.id.v_back);
        iv_Share = (ImageView) findViewById(R.id.iv_share);
        btn_All_Check = (Button) findViewById(R.id.btnAllCheck);
        btn_Del = (Button) findViewById(R.id.btn_Del);
        mRecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
        tv_Type = (TextView) findViewById(R.id.tv_type);
        btnBottom = (Button) findViewById(R.id.btnBottom);

        ll_Empty_Page = (LinearLayout) findViewById(R.id.ll_empty_page);
        tv_Cancle = (TextView) findViewById(R.id.tv_cancle);

        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        tv_Title.setText("我的寻人");
        tv_Cancle.setVisibility(View.VISIBLE);
        iv_Share.setVisibility(View.GONE);
        tv_Type.setText("目前还没有发布寻人启事");
    }

    private void initRecyclerview() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        // The adapter is handed mList itself rather than a copy, so later changes to mList show
        // after notifyDataSetChanged.
        adapter = new EmergencyAdapter(mContext,mList,"T1399700447917");
        mRecyclerView.setAdapter(adapter);
        // Pull-to-refresh is turned off, so the data is loaded only once, by initDate in onCreate.
        mRecyclerView.setRefreshing(false);
        mRecyclerView.setPullRefreshEnabled(false);
    }

    private void initDate() {
        String userId = getLoginUserId();
        OkHttpUtils
                .get()
                .url("http://uc.api.example:8080/AppSearchPersonColl")
                .addParams("userId", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // When the request fails, the empty page is shown and the edit toggle is
                        // disabled, so edit mode cannot be entered with nothing to select.
                        mRecyclerView.refreshComplete();
                        ll_Empty_Page.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        tv_Cancle.setEnabled(false);

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mRecyclerView.refreshComplete();
                        parseAndShowData(response);
                        Log.e(TAG, "onResponse() called with: response = [" + response + "], id = [" + id + "]");
                    }
                });
    }

    /**
     * A reply Gson cannot parse leaves emergencyInfo null. That case, a null docs list and an
     * empty docs list all take the else branch and show the empty page. Only a non-empty docs list
     * fills the list.
     */
    private void parseAndShowData(String response) {
        Gson gson = new Gson();
        EmergencyInfo emergencyInfo = null;
        try {
            emergencyInfo = gson.fromJson(response, EmergencyInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // 空的或不是JSON的回复同没有数据
        List<EmergencyInfo.DocsBean> docs = emergencyInfo == null ? null : emergencyInfo.getDocs();
        if (docs != null && docs.size() != 0) {
            tv_Cancle.setEnabled(true);
            // Full alpha (255) on the enabled toggle against 150 in the empty case dims the
            // button, so the user can see it does nothing.
            tv_Cancle.getBackground().setAlpha(255);
            ll_Empty_Page.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
          // The docs are appended rather than replacing the list. This works because the list
          // starts empty and is loaded only once per activity.
          mList.addAll(docs);
            callAdapter();
        }else{
            ll_Empty_Page.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            tv_Cancle.setEnabled(false);
            tv_Cancle.getBackground().setAlpha(150);
        }
    }

    /**
     * This pair of calls redraws the rows and then calls the adapter's initDate. The same pair
     * follows every edit toggle and every deletion.
     */
    private void callAdapter() {
        adapter.notifyDataSetChanged();
        adapter.initDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_back:
                finish();
                break;
            // Entering edit mode shows the bottom bar and swaps the edit icon for the cancel text;
            // leaving reverses that. Either way the adapter is refreshed afterwards so the rows
            // redraw for the new mode.
            case R.id.tv_cancle://切换编辑状态
                if (isSelect) {
                    isSelect = false;
                    tv_Cancle.setText("");
                    tv_Cancle.setBackgroundResource(R.drawable.icon_title_edit);
                    llBottom.setVisibility(View.GONE);
                } else {
                    isSelect = true;
                    tv_Cancle.setBackgroundResource(R.drawable.transparent);
                    tv_Cancle.setText("取消");
                    llBottom.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                adapter.initDate();
                break;
            case R.id.btnAllCheck:
                // Select-all and delete only act in edit mode; otherwise a toast asks the user to
                // press edit first.
                if (!isSelect) {
                    ToastUtils.showToast(this, "请点击编辑，进入编辑状态");
                    return;
                }
                adapter.checkAll();
                break;
            case R.id.btn_Del:
                if (!isSelect) {
                    ToastUtils.showToast(this, "请点击编辑，进入编辑状态");
                    return;
                }
                // Nothing selected gives a toast and no dialog, so requestDelete never gets an
                // empty list from here.
                ArrayList<Integer> arrayList = obtainSelectorArray();
                if (arrayList.size() == 0) {
                    ToastUtils.showToast(mContext, "没有选择要删除的内容");
                    return;
                }
                showDialogIsDelete(arrayList);//弹出删除确认对话框
                break;
            case R.id.btnBottom:
                // Opens HomeActivity with 4 under the extra key and closes this screen.
                Intent intent = new Intent(MyFindPeopleActivity.this, HomeActivity.class);
                intent.putExtra("to_tab_indext_page", 4);
                startActivity(intent);
                finish();
                break;

        }
    }

    /**
     * Walks the adapter's map of position to checked flag and keeps the positions whose flag is
     * true. Their order follows the map's iteration, and nothing downstream depends on that order.
     */
    private ArrayList<Integer> obtainSelectorArray() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        Map<Integer, Boolean> selected = adapter.getIsSelected();
        for (Map.Entry<Integer, Boolean> stringBooleanEntry : selected.entrySet()) {
            // This local shadows the static edit-mode field and holds only this entry's checked
            // flag.
            Boolean isSelect = stringBooleanEntry.getValue();
            if (isSelect) {
                Integer key = stringBooleanEntry.getKey();
                arrayList.add(key);
            }
        }
        return arrayList;
    }

    /**
     * Kept as a field so both button listeners inside the dialog can dismiss it.
     */
    private CommonDialog dialogDelete;

    //确定是否删除选中数据的对话框
    private void showDialogIsDelete(final ArrayList<Integer> arrayList) {
        // The confirm listener dismisses the dialog and then sends the delete; the cancel listener
        // only dismisses it.
        dialogDelete = new CommonDialog((Activity) mContext, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
                requestDelete(arrayList);//请求删除选中项
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        }, Tools.getStr(mContext,R.string.hintTitle), Tools.getStr(mContext,R.string.sureDeleteContent), Tools.getStr(mContext,R.string.delete), Tools.getStr(mContext,R.string.cancel));
        dialogDelete.show();
    }

    /**
     * 对选中的pid进行拼接
     */
    private void requestDelete(ArrayList<Integer> arrayList) {
        // Joins the selected items' pids with commas, with no trailing comma. For example,
        // positions [2, 0] whose pids are "39" and "38" give "39,38". The positions are still
        // valid because mList does not change between selection and this call.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrayList.size(); i++) {
            Integer position = arrayList.get(i);
            String pid = mList.get(position).getPid();
            if (i == arrayList.size() - 1) {
                sb.append(pid);
            } else {
                sb.append(pid);
                sb.append(",");
            }
        }

        // Sends the delete request with the joined pids. The reply is handled in parse, which
        // decides which rows actually leave the list.
        OkHttpUtils
                .get()
                .url("http://uc.api.example:8080/AppSearchPersonDel")
                .addParams("pid", sb.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        parse(response);
                    }
                });
    }

    /**
     * 解析数据并对移除rv中移除指定位置的item
     */
    private void parse(String response) {
        // A status of 1 means the reply lists the deleted pids separated by '&'. Each pid is
        // matched to the first row in mList with the same pid; blank and unmatched pids are
        // skipped. Example: reply "39&38" with mList pids [38, 40, 39] gives positions [2, 0].
        // Those sort to [2, 0] and are removed, leaving [40], and a toast reports 2 items.
        Gson gson = new Gson();
        EmergencyDeleteEntity emergencyDeleteEntity = null;
        try {
            emergencyDeleteEntity = gson.fromJson(response, EmergencyDeleteEntity.class);
        } catch (JsonSyntaxException e) { // 回复不是JSON：同没有结果
            e.printStackTrace();
        }
        // A reply that is not JSON leaves the entity null, and the method returns without changing
        // the list or showing a message.
        if(emergencyDeleteEntity==null){
            return;
        }
        if (Integer.parseInt(emergencyDeleteEntity.getStatus()) == 1) {
            String resultPidList = emergencyDeleteEntity.getResultPidList();//"39&38"
            String[] split = resultPidList.split("&");
            ArrayList<Integer> integerArrayList = new ArrayList<Integer>();
            ArrayList<String> stringArrayList = new ArrayList<String>();
            for (int i = 0; i < split.length; i++) {
                String s = split[i].trim();
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                for (int j = 0; j < mList.size(); j++) {
                    String pid = mList.get(j).getPid();
                    if (s.equals(pid)) {
                        integerArrayList.add(j);//因为deleteItem是根据Position来获取item去删除,所以这里取pid里面的位置
                        stringArrayList.add(s);
                        break;
                    }
                }
            }

            // If no returned pid matched a row, the method returns with no refresh and no toast.
            if(integerArrayList==null||integerArrayList.size()==0){
                return;
            }

            if (integerArrayList != null) {
                // Removing from the highest index down keeps the indexes still to be removed
                // pointing at the same rows.
                int[] ints = listToArraySort(integerArrayList);
                for (int i = 0; i < ints.length; i++) {
                    deleteItem(ints[i]);
                }
                adapter.notifyDataSetChanged();
                adapter.initDate();
                ToastUtils.showToast(mContext, "删除"+ints.length+"项");
            }
        } else {
            // Any status other than 1 shows the server's message and leaves the list unchanged.
            ToastUtils.showToast(mContext, emergencyDeleteEntity.getMessage());
        }
    }

    /**
     * Removes one row by index; a negative index is rejected with a toast.
     */
    private void deleteItem(int position) {
        if (mList == null || position < 0) {
            ToastUtils.showToast(mContext, "无数据");
            return;
        }
        mList.remove(position);
    }


    /**
     * 将收集的item的positon集合进行降序处理,因为后删除前面的,position会改变
     */
    private int[] listToArraySort(ArrayList<Integer> integerArrayList) {
        Object[] objects = integerArrayList.toArray();
        int[] ints = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            int o = (int) objects[i];
            ints[i] = o;
        }

        if (ints.length == 0) {
            ToastUtils.showToast(mContext, "没有选中项");
            return null;
        }

        // 选择排序代码:
        // 外层循环数组长度
        for (int i = 0; i < ints.length - 1; i++) {
            // 和后面的元素一一的比大小
            int max = i;
            for (int j = i + 1; j < ints.length; j++) {
                //反复和ints[j]比
                if (ints[max] < ints[j]) {
                    max = j;
                }
            }
            //判断一下max和i还是不是刚开始那个值
            if (i != max) {
                // 互换数组元素, ints[i]和最大值互换
                int temp = ints[i];
                ints[i] = ints[max];
                ints[max] = temp;
            }

        }
        return ints;
    }

    @Override
    protected void onDestroy() {
        // Clears the static flag so the next opening of this screen starts outside edit mode.
        isSelect = false;
        super.onDestroy();
    }
}
