/*
 * Lists news channels as selectable text rows for a ListView-style widget. setSeclection flips a
 * channel's select flag in the shared list, and getView copies that flag onto the row's selected
 * state. The caller must refresh the list to see the change. getDataList returns the same list, so
 * the caller can read which channels are selected.
 */
package cneb.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.NewsChannelTable;

import java.util.List;

public class ConcernAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<NewsChannelTable> mConcernLists;

	public ConcernAdapter(Activity activity, List<NewsChannelTable> lists) {
		this.mActivity = activity;
		this.mConcernLists = lists;
	}

	public void setSeclection(int position) {
		// Calling this twice on the same position restores the flag. It does not notify; the row
		// changes on the next getView.
		mConcernLists.get(position).setSelect(!mConcernLists.get(position).isSelect());
	}

	public List<NewsChannelTable> getDataList() {
		return mConcernLists;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for one; getItem and
		// setSeclection still need a non-null list.
		if (mConcernLists == null || mConcernLists.isEmpty()) {
			return 0;
		}
		return mConcernLists.size();
	}

	@Override
	public NewsChannelTable getItem(int position) {
		return mConcernLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_concern_channel, null);
			viewHolder = new ViewHolder();
			viewHolder.tvConcern = (TextView) convertView.findViewById(R.id.tvConcern);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsChannelTable newsTable = mConcernLists.get(position);
		// Both branches are needed because rows are recycled; a reused row would otherwise keep
		// the previous channel's selected look.
		if (newsTable.isSelect()) {
			viewHolder.tvConcern.setSelected(true);
		} else {
			viewHolder.tvConcern.setSelected(false);
		}
		viewHolder.tvConcern.setText(newsTable.getName());
		return convertView;

	}

	class ViewHolder {
		public TextView tvConcern;
	}
}
