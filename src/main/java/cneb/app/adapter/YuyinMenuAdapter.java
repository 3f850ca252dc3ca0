/*
 * Backs a ListView of YuyinEntity entries, filling each row with a numbered type label, the title
 * and a selection dot on alternating backgrounds. Each row's delete label calls deleteItem on the
 * hosting YuyinHelpActivity, so the context given to the constructor must be that activity.
 * Positions 0 and 1 show a toast instead of deleting.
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
import cneb.app.activity.YuyinHelpActivity;
import cneb.app.entity.YuyinEntity;
import cneb.app.utils.ToastUtils;

import java.util.List;

public class YuyinMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<YuyinEntity> list;

	public YuyinMenuAdapter(Context context, List<YuyinEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public YuyinEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, replacing convertView, so nothing from a previous
		// position carries over.
		convertView = inflater.inflate(R.layout.yuyin_list_item, null);
		/*
		 * 背景色/字体/内容
		 */
		if (position % 2 == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.gray_bg4));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.black_bg));
		}

		YuyinEntity entity = list.get(position);

		TextView title = (TextView) convertView.findViewById(R.id.yuyin_list_title);
		TextView type = (TextView) convertView.findViewById(R.id.yuyin_list_type);
		ImageView point = (ImageView) convertView.findViewById(R.id.yuyin_list_point);
		TextView delete = (TextView) convertView.findViewById(R.id.yuyin_list_delete);
		// Labels count from 1, so position 2 shows the type text followed by 3 and a full-width
		// colon.
		int seq = position + 1;
		if (entity.isText()) {
			type.setText(context.getString(R.string.yuyin_menu_type_text) + seq + "：");
		} else {
			type.setText(context.getString(R.string.yuyin_menu_type_voice) + seq + "：");
		}
		title.setText(entity.getTitle());

		// A selected entry gets point_bg; every other entry gets point_cur.
		if (entity.isSelect()) {
			point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.point_bg));
		} else {
			point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.point_cur));
		}
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position captured here is the one bound to this row; positions 0 and 1 never
				// reach deleteItem.
				if (position < 2) {
					ToastUtils.showToast(context, "默认条目不可删除");
				} else {
					((YuyinHelpActivity) context).deleteItem(position);
				}
			}
		});
		return convertView;
	}
}
