/*
 * Backs a drag-to-reorder grid of channel cells. It keeps the channels in channelList and changes
 * that list in place through addItem, exchange and remove, and each change calls
 * notifyDataSetChanged so that getView rebuilds the cells. Flags set by these calls (isChanged
 * with holdPosition, isVisible, remove_position) make getView draw a blank placeholder at the drop
 * target, at the last slot, or at the slot waiting to be removed. In user mode, position 0 is
 * fixed, and delete icons depend on the activity's mIsEdit and on mNoDelChannelList.
 */
package cneb.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.NewsChannelActivity;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsChannelDragAdapter extends BaseAdapter {

	public List<NewsChannelTable> channelList;// 定义成list,方便操作增加移动删除等
	private NewsChannelActivity context;
	private boolean isItemShow = false;
	private TextView item_text;
	/**
	 * Drop index from the last exchange; getView blanks this cell once while isChanged is set and
	 * isItemShow is false.
	 */
	private int holdPosition;
	/**
	 * One-shot flag: exchange sets it, and getView clears it after drawing the placeholder at
	 * holdPosition.
	 */
	private boolean isChanged = false;
	/**
	 * Set by addItem, exchange and remove, and never reset in this class, so it reports whether
	 * the list changed at any time since construction.
	 */
	private boolean isListChanged = false;
	boolean isVisible = true;
	/**
	 * -1 means no removal is pending; setRemove sets it and remove consumes it and resets it to
	 * -1.
	 */
	public int remove_position = -1;
	private boolean isUser = false;
	private DbUtils mDbUtils;
	private static final String TAG = NewsChannelDragAdapter.class
			.getSimpleName();
	public ArrayList<String> mNoDelChannelList = new ArrayList<>();

	public NewsChannelDragAdapter(NewsChannelActivity context,
			List<NewsChannelTable> channelList, boolean isUser) {
		this.context = context;
		this.channelList = channelList;
		this.isUser = isUser;
		mDbUtils = DbUtils.create(context);
		/*
		 * 记录不可删除的频道ID
		 */
		mNoDelChannelList.add("T1348647909107");
		// Ids checked by isNoDelChannel; in edit mode these channels never show a delete icon.
		mNoDelChannelList.add("T1348649580692");
		mNoDelChannelList.add("T1348648141035");
		mNoDelChannelList.add("T1348649079062");
		mNoDelChannelList.add("T1399700447917");
		mNoDelChannelList.add("T1348650839000");
		mNoDelChannelList.add("T1370583240249");
		mNoDelChannelList.add("T1379038288239");

	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return (channelList == null) ? 0 : channelList.size();
	}

	@Override
	public NewsChannelTable getItem(int position) {
		// A null or empty list yields null; otherwise the index must be in range, or List.get
		// throws.
		if (channelList != null && channelList.size() != 0) {
			return channelList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 获取频道项的View
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused, so the visibility
		// and enabled state set below always starts from the layout defaults.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_news_channel, null);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		// Overwritten on each call, so this field only holds the text view of the cell built most
		// recently.
		item_text = (TextView) view.findViewById(R.id.text_item);
		NewsChannelTable channel = getItem(position);
		item_text.setText(channel.getName());
		if (isUser) {
			// In the user list the first cell is disabled and theme-coloured and skips the
			// delete-icon logic.
			if (position == 0) {
				item_text.setEnabled(false);
				item_text.setTextColor(Tools.getColor(context,
						R.color.appThemBg));
				item_text.setBackgroundResource(R.drawable.item_channel_nor);
			} else {
				if (context.mIsEdit) {
					// The delete icon shows only in edit mode and only for channels whose id is
					// not in mNoDelChannelList.
					if (isNoDelChannel(channel)) {
						// 不可删除
						ivDelete.setVisibility(View.INVISIBLE);
					} else {
						ivDelete.setVisibility(View.VISIBLE);
					}
				} else {
					ivDelete.setVisibility(View.INVISIBLE);
				}
			}
		}
		// Blanks the drop-target cell after a drag. Clearing isChanged means only the first
		// rebuild of that position after exchange shows the placeholder.
		if (isChanged && (position == holdPosition) && !isItemShow) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			ivDelete.setVisibility(View.INVISIBLE);
			isChanged = false;
		}
		// With isVisible false, the last cell is blank; for example, with 5 channels, position 4.
		if (!isVisible && (position == -1 + channelList.size())) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			ivDelete.setVisibility(View.INVISIBLE);
		}
		// A cell marked by setRemove is hidden but keeps its slot until remove() takes it out of
		// the list.
		if (remove_position == position) {
			item_text.setText("");
			item_text.setVisibility(View.INVISIBLE);
			if (item_text.getVisibility() != View.INVISIBLE) {
				item_text.setVisibility(View.INVISIBLE);
			}
			if (ivDelete.getVisibility() != View.INVISIBLE) {
				ivDelete.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	/** 添加频道列表 */
	public void addItem(NewsChannelTable channel) {
		channelList.add(channel);
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void exchange(int dragPostion, int dropPostion) {
		// Recorded so getView can draw the placeholder where the item lands.
		holdPosition = dropPostion;
		NewsChannelTable dragItem = getItem(dragPostion);
		NewsChannelTable dropItem = getItem(dropPostion);
		LogTools.d(TAG, "startPostion=" + dragPostion + ";endPosition="
				+ dropPostion, dragItem.getName() + "");
		// Inserts before removing so both indexes stay valid. For example, with [A,B,C,D,E], drag
		// 1 to 3: add B at 4 gives [A,B,C,D,B,E], and removing 1 gives [A,C,D,B,E]. Drag 3 to 1:
		// add D at 1 gives [A,D,B,C,D,E], and removing 4 gives [A,D,B,C,E].
		if (dragPostion < dropPostion) {
			channelList.add(dropPostion + 1, dragItem);
			channelList.remove(dragPostion);
		} else {
			channelList.add(dropPostion, dragItem);
			channelList.remove(dragPostion + 1);
		}
		isChanged = true;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/** 获取频道列表 */
	public List<NewsChannelTable> getChannnelLst() {
		return channelList;
	}

	/** 设置删除的position */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** 删除频道列表 */
	public void remove() {
		// With nothing pending, it returns without notifying.
		if (remove_position == -1) {

			return;
		}
		LogTools.d(TAG, "移除频道标签位置", channelList.size(), remove_position);
		channelList.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	/** 设置频道列表 */
	public void setListDate(List<NewsChannelTable> list) {
		// Only swaps the reference: no notifyDataSetChanged and no flag reset, so the caller must
		// refresh the view.
		channelList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	/** 获取频道列表是否改变 */
	public boolean isListChanged() {
		return isListChanged;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		// When true, it stops getView from blanking the drop-target cell.
		isItemShow = show;
	}

	/**
	 * 判断该频道是否为不可删除的频道ID
	 */
	private boolean isNoDelChannel(NewsChannelTable channel) {
		// Matches on the channel's id string against the fixed ids added in the constructor.
		if (mNoDelChannelList.contains(channel.getId())) {
			return true;
		} else {
			return false;
		}
	}

}
