/*
 * Shows MessageEntity items as rows with city and time, plus a checkbox that appears only in edit
 * mode. Ticking a box sets that entity's checked flag and reports the entity to the owning
 * SosListFragment through updateDelList. Every row view shares one click handler, which reads the
 * row position from the view tag set in onBindViewHolder and passes it, with the entity, to the
 * optional item click listener. setIsEdit switches the mode and rebinds every row; leaving edit
 * mode clears the checked flag of each entity as its row is rebound.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.MessageEntity;
import cneb.app.fragment.SosListFragment;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

@SuppressLint("ViewHolder")
public class SosListAdapter extends RecyclerView.Adapter<SosListAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Scratch slot overwritten on every bind, so it holds whichever entity was bound last rather
     * than the entity of any particular row.
     */
    private MessageEntity entity;
    private SosListFragment mFragment;
    /**
     * When true, bound rows show the checkbox mirroring the entity's flag; when false, binding
     * hides it and resets the flag.
     */
    private boolean mIsEdit;
    private BitmapUtils mBitmapUtils;
    /**
     * Read by getItemCount and onClick without a null check, so it must hold a list before the
     * RecyclerView asks for a count.
     */
    public List<MessageEntity> datas = null;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public SosListAdapter(SosListFragment fragment,Context context, List<MessageEntity> datas) {
        this.mFragment = fragment;
        this.datas = datas;
        mBitmapUtils = new BitmapUtils(context);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setDatas(List<MessageEntity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setIsEdit(boolean isEdit){
        this.mIsEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Clears edit mode without notifying, so rows already on screen keep their checkboxes until
     * they are next bound; setIsEdit(false) also rebinds them.
     */
    public void restoreDefault() {
        mIsEdit = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sos_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The position is not captured here because this view is recycled for other positions;
        // onClick reads it from the tag instead.
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        entity = datas.get(position);
        if (entity!=null) {
            String cityName = entity.getCity();
            String time = entity.getTime();
            holder.sosCity.setText(cityName);
            holder.sosDate.setText(time);
            // Rewritten on every bind so that a recycled row reports its current position to
            // onClick.
            holder.itemView.setTag(position);
            // the row's own entity, not the last one bound
            final MessageEntity rowEntity = entity;
            // A new listener is attached on each bind so a recycled checkbox reports the entity
            // now shown in its row.
            holder.sosCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = ((CheckBox)v);
                    boolean checked = cb.isChecked();
                    rowEntity.setChecked(checked);
                    mFragment.updateDelList(rowEntity);
                }
            });
            // Runs after the listener is set; setChecked inside does not fire an OnClickListener,
            // so rebinding never calls updateDelList.
            bindEdit(holder, entity);
        }
    }

    private void bindEdit(ViewHolder holder, MessageEntity data){
        if (mIsEdit) {
            // Visibility is compared first so an unchanged row does not set it again.
            if (holder.sosCheck.getVisibility() != View.VISIBLE) {
                holder.sosCheck.setVisibility(View.VISIBLE);
            }
            holder.sosCheck.setChecked(data.isChecked());
        } else {
            if (holder.sosCheck.getVisibility() != View.GONE) {
                holder.sosCheck.setVisibility(View.GONE);
            }
            // Dropping the flag here means rows bound outside edit mode start unchecked when edit
            // mode returns.
            data.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout sosItemView;
        private ImageView sosImg;
        private TextView sosCity, sosSub, sosDate;
        private CheckBox sosCheck;

        public ViewHolder(View view) {
            super(view);
            sosItemView = (LinearLayout) view.findViewById(R.id.sos_item_view);
            sosImg = (ImageView)view.findViewById(R.id.sos_img);
            sosCity = (TextView) view.findViewById(R.id.sos_city);
            sosSub = (TextView) view.findViewById(R.id.sos_city_sub);
            sosDate = (TextView) view.findViewById(R.id.sos_date);
            sosCheck = (CheckBox)view.findViewById(R.id.sos_check);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null){
            //注意这里使用getTag方法获取数据
            int currentPosition = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, currentPosition, datas.get(currentPosition));
        }
    }
}
