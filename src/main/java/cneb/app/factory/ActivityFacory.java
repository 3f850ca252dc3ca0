/*
 * Bridges a WebView page to its hosting Activity. Each @JavascriptInterface method can be called
 * from page script and acts on the stored Activity: switching its orientation, toggling a
 * registered group of views, or opening DetailActivity for a clicked item. Native code calls
 * setOffLineKepuJson and saveAllView beforehand to supply the JSON string the page reads back and
 * the views it shows or hides. The Handler taken by the second constructor is stored but not read
 * by any method here.
 */
package cneb.app.factory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cneb.app.Consts;
import cneb.app.activity.DetailActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ActivityFacory {

    private Activity mContext;
    private Handler mHandler;
    private String mOffLineKepuJson;
    private final static String TAG = "ActivityFacory";

    /**
     * Views toggled as a group by showAllView and hideAllView. It is filled only through
     * saveAllView.
     */
    private ArrayList<View> mViewLists = new ArrayList<>();

	public ActivityFacory(Activity context) {
		this.mContext = context;
	}

	public ActivityFacory(Activity context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

    /**
     * 提供给H5获取离线客户端的 json字符串
     */
    @JavascriptInterface
    public String  getOffLineKePuJson() {
        // Returns whatever setOffLineKepuJson last stored, so the page receives null if native
        // code has not set it yet.
        String json = mOffLineKepuJson;
        LogTools.e(TAG, "提供给H5接口，获取本地客户端json字符串...." + json);
       return json;
    }


    @JavascriptInterface
    public void setHorizontalScreen() {
        // Requests landscape only when it is not already requested, which avoids a redundant
        // orientation request while already landscape.
        if (mContext.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @JavascriptInterface
    public void setVerticalScreen() {
        if (mContext.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // 页面脚本在 JavaBridge 线程调用，视图只能在主线程改动
    @JavascriptInterface
    public void showAllView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (View v : mViewLists) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideAllView() {
        // The change is posted to the UI thread, so the views are hidden after this method
        // returns, not during the call.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (View v : mViewLists) {
                    v.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 跳转到 具体某个导航详情
     */
    @JavascriptInterface
    public void onClickH5RltPage(String json) {
        LogTools.e(TAG, json);
        // An empty or null payload is ignored. Malformed JSON makes Gson throw JsonSyntaxException
        // to the bridge caller.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Gson gson = new Gson();
        IndexEntity indexEntity = gson.fromJson(json, new TypeToken<IndexEntity>() {
        }.getType());
        // The detail type is saved before the activity starts, presumably for DetailActivity to
        // read on launch.
        PageTools.saveDetailType(mContext, indexEntity, Consts.saveDetailType.TRACKS_TYPE);
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("DETAIL_URL", indexEntity.getUrl());
        // Copies the parsed fields into a DetailEntity so DetailActivity receives the item as the
        // DETAIL_ENTITY extra, alongside the URL in DETAIL_URL.
        DetailEntity entity = new DetailEntity();
        entity.setBrief(indexEntity.getBrief());
        entity.setId(indexEntity.getId());
        entity.setPublishdate(indexEntity.getPublishdate());
        entity.setTitle(indexEntity.getTitle());
        entity.setUrl(indexEntity.getUrl());
        entity.setImgUrl(indexEntity.getImgUrl());
        entity.setType(indexEntity.getType());
        intent.putExtra("DETAIL_ENTITY", entity);
        mContext.startActivity(intent);
    }
    public void setOffLineKepuJson(String offLineKepuJson) {
        this.mOffLineKepuJson = offLineKepuJson;
    }

    public void saveAllView(ArrayList<View> list) {
        // Clearing first replaces the group instead of adding to it. Copying means later changes
        // to the caller's list do not affect which views get toggled. A null list throws
        // NullPointerException after the old views are cleared.
        mViewLists.clear();
        mViewLists.addAll(list);
    }
}
