/*
 * Shows city search results as rows with a name and a checkbox mirroring each City's selected
 * flag. A ViewHolder stored in the row's tag lets recycled rows skip the view lookups.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.City;

import java.util.ArrayList;

public class SearchCityListAdapter extends BaseAdapter {

	private static final String TAG = "SearchCityListAdapter";

	private ArrayList<City> mSearchCityList;
	private LayoutInflater inflater;
	private Context mContext;

	public SearchCityListAdapter(Context context, ArrayList<City> SearchCityList) {
		this.mContext = context;
		// Keeps the caller's list reference, so changes the caller makes to that list show up on
		// the next refresh.
		this.mSearchCityList = SearchCityList;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return mSearchCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the backing list; notifyDataSetChanged must still be called for the view to
	 * redraw.
	 */
	public void setData(ArrayList<City> SearchCityList) {
		this.mSearchCityList = SearchCityList;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item, null);
			// Hidden once at inflation; because recycled rows keep this state, the alpha view
			// stays gone in every row from this adapter.
			convertView.findViewById(R.id.alpha).setVisibility(View.GONE);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		holder.name.setText(mSearchCityList.get(position).getName());

		// Set on every bind so a recycled row never keeps the previous city's check state.
		holder.checkBox.setChecked(mSearchCityList.get(position).isSelected());

		return convertView;
	}

	public class ViewHolder {
		TextView name;
		CheckBox checkBox;
	}
}
