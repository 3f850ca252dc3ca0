/*
 * Feeds a RecyclerView with science-education items of two kinds. An entity with an offline part
 * uses the offline layout and shows only its title. Every other entity uses the common layout with
 * title, brief, date, type badge and an optional thumbnail. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder dispatches on
 * the holder class, so these three must stay in agreement. Row clicks go through the adapter,
 * which reads the position tag set while binding and passes that entity to the listener from
 * setOnItemClickListener.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.KePuEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.Tools;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 现场科普
 */
public class KepuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<KePuEntity> datas;
    private LayoutInflater inflater;
    private Context mContext;
    private BitmapUtils mBitmapUtils;

    /**
     * The ordinals serve as the RecyclerView view-type numbers: online is 0 and offline is 1.
     * getItemViewType and onCreateViewHolder both use ordinal(), so they stay matched if the
     * constants are reordered.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_ONLINE_KEPU,
        ITEM_TYPE_OFFLINE_KEPU
    }

    public KepuAdapter(Context context, List<KePuEntity> list) {
        this.datas = list;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mBitmapUtils = new BitmapUtils(context);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position, a null list or an empty list falls back to the online type.
        if (position < 0 || datas == null || datas.size() <= 0) {
            return ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
        } else {
            // A position equal to the list size, one past the last item, also maps to online,
            // though getItemCount never reports such a row.
            if (position == datas.size()) {
                return ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
            }

            KePuEntity entity = datas.get(position);
            // A null entry falls through to the final return and is also treated as online.
            if (entity != null) {
                if (entity.getOffLineKePu() != null) {
                    return ITEM_TYPE.ITEM_TYPE_OFFLINE_KEPU.ordinal();
                } else {
                    return ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
                }
            }
        }

        return ITEM_TYPE.ITEM_TYPE_ONLINE_KEPU.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches set the adapter as click listener on the new row view, so both kinds of
        // row report clicks through onClick.
        if (viewType == ITEM_TYPE.ITEM_TYPE_OFFLINE_KEPU.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_kepu, parent, false);
            OffLineViewHolder holder = new OffLineViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_list, parent, false);
            CommViewHolder holder = new CommViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch uses the holder class rather than the view type. The two match because
        // onCreateViewHolder creates an OffLineViewHolder only for the offline type.
        if (holder instanceof OffLineViewHolder) {
            onBindOffLineViewHolder((OffLineViewHolder) holder, position);
        } else {
            onBindOnLineViewHolder((CommViewHolder) holder, position);
        }
    }

    public void onBindOnLineViewHolder(CommViewHolder holder, final int position) {
        KePuEntity entity = datas.get(position);
        // bind data
        holder.itemRcomTvContentTitle.setText(entity.getTitle());
        holder.itemRcomTvContentTitle.setTextColor(Tools.getColor(mContext, R.color.black));
        holder.itemRcomTvContent.setText(entity.getBrief());
        holder.itemRecomTime.setText(entity.getPublishdate());

        if (!TextUtils.isEmpty(entity.getImgUrl())) {
            // llSmallImg is hidden for an item without an image, so it is shown again here for a
            // recycled holder that hid it.
            holder.llSmallImg.setVisibility(View.VISIBLE);
            mBitmapUtils.display(holder.ivSmallImg, entity.getImgUrl());
        } else {
            holder.llSmallImg.setVisibility(View.GONE);
        }

        String typeStyle = entity.getType();
        // The raw type string is shown as the badge text, always with the same background and text
        // colour, with no mapping from codes to labels.
        holder.itemDangerLevel.setText(typeStyle);
        holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_kepu);
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.commontitleColor));

        holder.itemView.setTag(position);
    }

    private void onBindOffLineViewHolder(OffLineViewHolder holder, final int position) {
        KePuEntity entity = datas.get(position);

        holder.tvTitle.getPaint().setFakeBoldText(true);
        // Only the title is bound here. getOffLineKePu() was non-null when getItemViewType chose
        // this holder type for the entity.
        holder.tvTitle.setText(entity.getOffLineKePu().getTitle1());

        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag holds the position stored by either bind method, and the listener receives
            // the entity at that index.
            int pos = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }

    public static class CommViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMainView;
        public View llSmallImg;
        public ImageView ivSmallImg;
        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public CommViewHolder(View view) {
            super(view);
            llMainView = (LinearLayout) view.findViewById(R.id.llMainView);
            llSmallImg = view.findViewById(R.id.llSmallImg);
            ivSmallImg = (ImageView) view.findViewById(R.id.ivSmallImg);
            itemRcomTvContentTitle = (TextView) view.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) view.findViewById(R.id.itemRcomTvContent);
            itemDangerLevel = (TextView) view.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) view.findViewById(R.id.itemRecomTime);
        }
    }

    public static class OffLineViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public OffLineViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvOffLineTitle);
        }
    }
}
