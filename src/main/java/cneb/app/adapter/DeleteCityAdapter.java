/*
 * Feeds a ListView with city rows, each showing a city name and a delete icon. getCount, getItem
 * and getView all read the list the constructor was given, so a change the caller makes to that
 * list appears after the view is refreshed.
 */
package cneb.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.CityEntity;

import java.util.List;

/**
 * 首页--删除城市
 */
public class DeleteCityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<CityEntity> list;

	public DeleteCityAdapter(Context context, List<CityEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so each row starts from
		// the layout defaults.
		View deleteview = inflater.inflate(R.layout.item_delete_city, null);

		ImageView delete_icon = (ImageView) deleteview.findViewById(R.id.delete_icon);
		TextView city_name = (TextView) deleteview.findViewById(R.id.cityname);

		CityEntity cityEntity = list.get(position);
		city_name.setText(cityEntity.getName());

		// Selected cities get the delete_bg image and all others get delete_cur.
		if (cityEntity.getSelect()) {
			delete_icon.setImageResource(R.drawable.delete_bg);
		} else {
			delete_icon.setImageResource(R.drawable.delete_cur);
		}

		return deleteview;
	}
}
