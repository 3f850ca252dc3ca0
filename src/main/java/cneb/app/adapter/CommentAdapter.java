/*
 * Fills a ListView-style list of comment entries; each row shows an avatar loaded by Glide, the
 * author, a time string and the text. getView reuses a recycled row when one is offered. It looks
 * up the child views once, keeps them in a ViewHolder stored as the row's tag, then fills every
 * field from the entry at that position. The list passed to the constructor is held by reference,
 * so the row count follows its current size.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.VideoPlayDetailEntity;
import cneb.app.widget.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<VideoPlayDetailEntity.LiuyanListBean> list;
	private Context mContext;
	private LayoutInflater inflater;

	public CommentAdapter(Context mContext,
			ArrayList<VideoPlayDetailEntity.LiuyanListBean> newslist) {
		list = newslist;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id belongs to a slot in the list, not to a
		// particular comment.
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root's layout attributes from XML are not
			// applied and the list's default layout params are used.
			convertView = inflater.inflate(R.layout.comment_item, null);
			viewHolder.civImage = (CircularImage) convertView
					.findViewById(R.id.civ_image);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			// The ViewHolder stored as the tag saves repeating the findViewById lookups on each
			// reuse.
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		VideoPlayDetailEntity.LiuyanListBean result = list.get(pos);
		// A new load starts into the same CircularImage on every bind, and Glide replaces an
		// earlier request for that view, so a recycled row does not end up with the previous
		// avatar; the placeholder shows until the photo arrives.
		Glide.with(mContext)
		.load(result.getPhoto())
		.placeholder(R.drawable.item_def_video_img)
		.into(viewHolder.civImage);
		viewHolder.tvName.setText(result.getCreator());
		viewHolder.tvTime.setText(result.getCreatimeStr());
		viewHolder.tvContent.setText(result.getContent());
		
		return convertView;

	}
	class ViewHolder {
		CircularImage civImage;
		TextView tvName;
		TextView tvTime;
		TextView tvContent;
	}
}
