/*
 * Builds a PopupWindow over a list of disaster subcategories. The list comes from fixed tables for
 * the tab title passed in, and tapping rows adds or removes URL-encoded names in the adapter's
 * keyword list. The OK button saves that list through the adapter and notifies app observers with
 * the tab title before dismissing. The window and its buttons share a single adapter, which holds
 * the selection.
 */
package cneb.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cneb.app.Consts;
import cneb.app.R;
import cneb.app.adapter.KepuClassifyAdapter;
import cneb.app.factory.AppObserverFactory;
import cneb.app.utils.LogTools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 科普列表-筛选弹窗：列出当前分类（自然灾害/事故灾难/公共卫生/社会安全）下的子类，
 * 每组先是一行组名（type 1，不可选），再是可勾选的子类（type 0）。
 * 勾选状态由 KepuClassifyAdapter 读写（"KP_FIRST_CLASS" + 分类名，URL 编码后逗号连接）；
 * 点"确定"保存并以分类名通知观察者 2，KepuFragment 据此重新加载，"重置"清空当前分类的勾选。
 */
public class KepuFilterPopupWindow extends PopupWindow {

	private static final String TAG = KepuFilterPopupWindow.class.getSimpleName();

	/** 每组第一个为组名，其余为子类 */
	private static final String[][] NATURE = {
			{"气象灾害", "台风", "暴雨", "暴雪", "寒潮", "大风", "沙尘暴", "高温", "干旱", "雷电", "冰雹", "大雾", "霾"},
			{"地震地质灾害", "地震", "滑坡", "泥石流", "崩塌", "地面塌陷"},
			{"水旱灾害", "洪水", "城市内涝"},
			{"海洋灾害", "风暴潮", "海啸", "海浪"},
			{"森林草原火灾", "森林火灾", "草原火灾"}};
	private static final String[][] ACCIDENT = {
			{"交通运输事故", "道路交通事故", "铁路事故", "民航事故", "水上事故"},
			{"安全生产事故", "矿山事故", "危险化学品", "火灾", "爆炸"},
			{"公共设施事故", "停电", "燃气泄漏", "电梯事故", "踩踏"},
			{"环境事件", "环境污染", "核与辐射"}};
	private static final String[][] HEALTH = {
			{"传染病疫情", "流感", "手足口病", "狂犬病", "肺结核", "艾滋病"},
			{"食品安全", "食物中毒", "饮用水安全"},
			{"动物疫情", "禽流感"},
			{"职业健康", "职业中毒"}};
	private static final String[][] SOCIAL = {
			{"社会治安", "恐怖袭击", "防盗", "防骗", "防拐"},
			{"经济安全", "金融诈骗"},
			{"涉外突发事件", "境外安全"}};

	private String mTitle;
	private KepuClassifyAdapter mAdapter;

	public KepuFilterPopupWindow(Activity activity, String tabTitle) {
		// Full-screen and focusable, so the popup takes key events, including back to dismiss.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_kepu_filter, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.mTitle = tabTitle;
		// A background drawable is set so that outside touches and the back key can dismiss the
		// window.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);

		View contentView = getContentView();
		ListView listView = (ListView) contentView.findViewById(R.id.kepuFilterListView);
		mAdapter = new KepuClassifyAdapter(activity, getClassifyList(tabTitle));
		mAdapter.setType(tabTitle);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggleItem(position);
			}
		});

		contentView.findViewById(R.id.kepuFilterReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is emptied in memory and the rows redrawn; this handler saves nothing,
				// and saving happens in the OK handler.
				List<String> keywords = mAdapter.getKeyWordsList();
				if (keywords != null) {
					keywords.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		contentView.findViewById(R.id.kepuFilterOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving comes before notifying, so observers that reload find the new selection
				// already stored.
				mAdapter.saveCheckedKeywords();
				LogTools.d(TAG, "筛选条件已保存", mTitle);
				AppObserverFactory.getInstance().notifyAppObservers(Consts.sUpadteKepuFilterSuc, mTitle);
				dismiss();
			}
		});
	}

	/** 勾选或取消一个子类；组名行不可选 */
	private void toggleItem(int position) {
		JSONObject item = mAdapter.getItem(position);
		List<String> keywords = mAdapter.getKeyWordsList();
		// Group header rows have type 1 and cannot be toggled. Without a keyword list there is
		// nothing to update.
		if (item.getIntValue("type") == 1 || keywords == null) {
			return;
		}
		String parentClassify = item.getString("parentClassify");
		// Rows built by getClassifyList set no parentClassify, so their own classify name is
		// encoded. Either name goes through the adapter's encode, keeping the values in the same
		// form as stored ones.
		String keyword = mAdapter.encode(TextUtils.isEmpty(parentClassify) ? item.getString("classify") : parentClassify);
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		// Tapping an unchecked row adds its keyword and tapping a checked one removes it, so the
		// list never holds duplicates from this path.
		if (keywords.contains(keyword)) {
			keywords.remove(keyword);
		} else {
			keywords.add(keyword);
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 当前分类的子类列表；未知分类（如离线科普）为空列表 */
	private static JSONArray getClassifyList(String title) {
		String[][] groups = null;
		if ("自然灾害".equals(title)) {
			groups = NATURE;
		} else if ("事故灾难".equals(title)) {
			groups = ACCIDENT;
		} else if ("公共卫生".equals(title)) {
			groups = HEALTH;
		} else if ("社会安全".equals(title)) {
			groups = SOCIAL;
		}
		JSONArray array = new JSONArray();
		if (groups == null) {
			return array;
		}
		// The first entry of each group becomes a type 1 header and the rest become type 0 rows.
		// The group {"水旱灾害", "洪水", "城市内涝"} yields one header row followed by two selectable rows.
		for (String[] group : groups) {
			for (int i = 0; i < group.length; i++) {
				JSONObject item = new JSONObject();
				item.put("type", i == 0 ? 1 : 0);
				item.put("classify", group[i]);
				array.add(item);
			}
		}
		return array;
	}
}
