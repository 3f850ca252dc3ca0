/*
 * Shows the search history as a full-width popup list built by SearchHistoryAdapter; a tap on an
 * entry hands it to the SearchActivity that hosts the popup and closes it.
 */
package cneb.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.activity.SearchActivity;
import cneb.app.adapter.SearchHistoryAdapter;

import java.util.ArrayList;

/**
 * 搜索页的历史记录下拉框（最多 6 条，每条可删除）。点一条记录把它填进搜索框并关闭。
 * 不抢焦点，软键盘保持打开；点框外关闭。
 */
public class SearchHistoryView extends PopupWindow {

	private Activity mActivity;

	public SearchHistoryView(Activity activity, ArrayList<String> history) {
		// Width MATCH_PARENT and height WRAP_CONTENT let the list grow with the number of entries.
		super(LayoutInflater.from(activity).inflate(R.layout.search_history_view, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		this.mActivity = activity;
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		ListView listView = (ListView) getContentView().findViewById(R.id.searchHistoryListView);
		// The cast needs the activity to be a BaseActivity; any other Activity throws
		// ClassCastException here.
		final SearchHistoryAdapter adapter = new SearchHistoryAdapter((BaseActivity) activity, history);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hosts other than SearchActivity get no text, but the popup is still dismissed.
				if (mActivity instanceof SearchActivity) {
					((SearchActivity) mActivity).setSearchEt(adapter.getItem(position));
				}
				dismiss();
			}
		});
	}
}
