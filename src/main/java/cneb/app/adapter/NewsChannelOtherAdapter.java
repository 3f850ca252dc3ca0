/*
 * Shows a plain channel list with no delete icons. The list changes through addItem and through
 * setRemove followed by remove, and each change calls notifyDataSetChanged. isVisible and
 * remove_position have the same meaning as in the drag adapter: a blank last cell, and a hidden
 * cell waiting to be removed.
 */
package cneb.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.LogTools;

import java.util.List;

public class NewsChannelOtherAdapter extends BaseAdapter {
	private Context context;
	public List<NewsChannelTable> channelList;// 定义成list,方便操作增加移动删除等
	private TextView item_text;
	boolean isVisible = true;
	public int remove_position = -1;
	private boolean isUser = false;

	public NewsChannelOtherAdapter(Context context,
			List<NewsChannelTable> channelList, boolean isUser) {
		this.context = context;
		this.channelList = channelList;
		this.isUser = isUser;
	}

	public int getCount() {
		// A null list counts as zero cells.
		return (channelList == null) ? 0 : channelList.size();
	}

	public NewsChannelTable getItem(int position) {
		// A null or empty list yields null; otherwise the index must be in range.
		if (channelList != null && channelList.size() != 0) {
			return channelList.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/** 获取频道列表的View */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so each cell starts from the layout defaults.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_news_channel, null);
		item_text = (TextView) view.findViewById(R.id.text_item);
		NewsChannelTable channel = getItem(position);
		item_text.setText(channel.getName());
		// In the user list the first cell is disabled.
		if (isUser && (position == 0)) {
			item_text.setEnabled(false);
		}
		// With isVisible false the last cell is blank; for example, with 4 channels, position 3.
		if (!isVisible && (position == -1 + channelList.size())) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
		}
		// A cell marked for removal has its text cleared and hidden but keeps its slot.
		if (remove_position == position) {
			item_text.setText("");
			if (item_text.getVisibility() != View.INVISIBLE) {
				item_text.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	/** 获取频道列表 */
	public List<NewsChannelTable> getChannnelLst() {
		return channelList;
	}

	/** 添加频道列表 */
	public void addItem(NewsChannelTable channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	/** 设置删除position */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** remove channel */
	public void remove() {
		// -1 means nothing is pending, so it returns without notifying.
		if (remove_position == -1) {
			return;
		}
		LogTools.d("RoundedImageView", "移除频道标签位置", channelList.size(),
				remove_position);
		channelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	/** set List Date */
	public void setListDate(List<NewsChannelTable> list) {
		// Swaps the reference without notifying or resetting remove_position.
		channelList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

}
