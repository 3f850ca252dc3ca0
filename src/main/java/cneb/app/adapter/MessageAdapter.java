/*
 * Binds MessageEntity items to index_list_item rows of a list, one row per element. Child views
 * are looked up once per inflated row and kept in a ViewHolder stored as the row's tag, so
 * recycled rows skip findViewById. Every row shows the same SOS icon, the message time, the city
 * as title, and the content.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.MessageEntity;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<MessageEntity> list;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<MessageEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View myView;

		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder attached with setTag. Otherwise the holder comes back from getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			View view = inflater.inflate(R.layout.index_list_item, null);
			holder.img = (ImageView) view
					.findViewById(R.id.index_list_item_img);
			holder.content = (TextView) view
					.findViewById(R.id.index_list_item_infoContent);
			holder.time = (TextView) view
					.findViewById(R.id.index_list_item_infoTime);
			holder.title = (TextView) view
					.findViewById(R.id.index_list_item_infoTitle2);
			holder.type = (TextView) view
					.findViewById(R.id.index_list_item_type);
			holder.darker = view
					.findViewById(R.id.darker_gray_view);
			holder.topHeight = view
					.findViewById(R.id.item_view_top_height);
			view.setTag(holder);
			myView = view;
		} else {
			holder = (ViewHolder) convertView.getTag();
			myView = convertView;
		}

	    MessageEntity entity = list.get(position);
        holder.img.setImageResource(R.drawable.tool_sos);
        holder.time.setText(entity.getTime());
        holder.title.setText(entity.getTitle());
        // These visibilities are set on every bind, so a recycled row always hides the type label
        // and grey divider and shows the top spacer.
        holder.type.setVisibility(View.GONE);
        holder.darker.setVisibility(View.GONE);
        holder.topHeight.setVisibility(View.VISIBLE);
        
        // 标题始终加粗
        holder.title.getPaint().setFakeBoldText(true);
        
        // Replaces the title set above, so the row's title shows the city.
        holder.title.setText(entity.getCity());
        holder.content.setText(entity.getContent());

		return myView;
	}

	/**
	 * Holds one row's child views, filled only when that row is first inflated.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView time, title, type, content;
		private View darker;
		private View topHeight;
	}

}
