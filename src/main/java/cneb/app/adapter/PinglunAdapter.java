/*
 * Fills a ListView with comment rows. Each row shows the creator, the time and the content, and
 * loads the photo into a circular image when a photo value is present.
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
import cneb.app.entity.PinglunEntity;
import cneb.app.widget.CircularImage;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PinglunAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<PinglunEntity> list;

	public PinglunAdapter(Context context, List<PinglunEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must be non-null; the row count follows its size.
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

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PinglunEntity entity = null;
		// A new row is inflated on every call, replacing whatever convertView was passed in; the
		// suppressed lint warnings are about this.
		convertView = inflater.inflate(R.layout.detail_pinglun_list_item, null);
		TextView name = (TextView) convertView.findViewById(R.id.pinglun_name);
		TextView content = (TextView) convertView
				.findViewById(R.id.pinglun_content);
		TextView time = (TextView) convertView.findViewById(R.id.pinglun_time);
		CircularImage imgView = (CircularImage) convertView
				.findViewById(R.id.pinglun_img);
		entity = list.get(position);
		name.setText(entity.getCreator());
		time.setText(entity.getCreatime());
		content.setText(entity.getContent());
		// For a null or empty photo, the image keeps its layout default.
		if (entity.getPhoto() != null && !"".equals(entity.getPhoto())) {
			// A new BitmapUtils is made for each row that has a photo.
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(imgView, entity.getPhoto());
		}
		return convertView;
	}
}
