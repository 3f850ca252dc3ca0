/*
 * Lists offline entries by title in a RecyclerView. The adapter acts as the click listener for
 * every item view. onBindViewHolder stores the position as the view's tag, and onClick reads it
 * back to find the entry and pass it to the registered listener.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.OffLineKePu;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OffLineKepuAdapter extends
		RecyclerView.Adapter<OffLineKepuAdapter.ViewHolder> implements
		View.OnClickListener {
	private LayoutInflater inflater;
	private List<OffLineKePu> datas;
	private Context mContext;
	private BitmapUtils mBitmapUtils;

	public OffLineKepuAdapter(Context context, List<OffLineKePu> datas) {
		this.datas = datas;
		mContext = context;
		inflater = LayoutInflater.from(context);
		mBitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
	 */
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public OffLineKepuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_offline_kepu, parent, false);
		ViewHolder holder = new ViewHolder(view);
		// One shared listener handles all items; the item is told apart only by its tag.
		view.setOnClickListener(this);
		return holder;
	}

	@Override
	public void onBindViewHolder(OffLineKepuAdapter.ViewHolder holder,
			int position) {
		OffLineKePu offLineKePu = datas.get(position);

		holder.tvTitle.setText(offLineKePu.getTitle1());
		// Refreshed on every bind because views are recycled, so the tag always holds the row's
		// current position.
		holder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		// The data list must be non-null.
		return datas.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvTitle;

		public ViewHolder(View view) {
			super(view);
			tvTitle = (TextView) view.findViewById(R.id.tvOffLineTitle);
		}

	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// 必须为int str转为int 否则必须强转
			int pos = Integer.valueOf(String.valueOf(v.getTag()));
			mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
		}
	}
}
