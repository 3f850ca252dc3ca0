/*
 * Renders IndexEntity warnings as text rows showing title, brief and publish date, with the
 * small-image area hidden. A badge gets its background from a colour word in the title, and a
 * fixed label and white text. Every row view shares one click handler that reads the position tag
 * set at bind time and passes the position and entity to the optional listener.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.Tools;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class YuJinAdapter extends RecyclerView.Adapter<YuJinAdapter.ViewHolder>
        implements View.OnClickListener{

    public YuJinAdapter(Context context, ArrayList<IndexEntity> datas) {
        this.mContext = context;
        this.datas = datas;
        mBitmapUtils = new BitmapUtils(context);
    }

    private YuJinAdapter() {
    }
    // 点击事件
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private Context mContext;

    private BitmapUtils mBitmapUtils;

    /**
     * getItemCount calls size on it directly, so it must be non-null before the list is shown.
     */
    public ArrayList<IndexEntity> datas = null;

    @Override
    public YuJinAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_page_list, parent, false);

        YuJinAdapter.ViewHolder vh = new YuJinAdapter.ViewHolder(v);

        // Registering the adapter itself means clicks are routed through onClick, which finds the
        // row by its tag.
        v.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(YuJinAdapter.ViewHolder holder, int position) {

        IndexEntity detailEntity = datas.get(position);

        // This list never fills the small-image block, so it is hidden on every bind, including
        // rows recycled with it visible.
        holder.llSmallImg.setVisibility(View.GONE);

        String title = detailEntity.getTitle();
        holder.itemRcomTvContentTitle.setText(title);

        holder.itemRcomTvContent.setText(detailEntity.getBrief());

        holder.itemRecomTime.setText(detailEntity.getPublishdate());

        // Colours are checked from the most severe down, and the first word found in the title
        // wins, so a title naming both red and orange gets the red badge. A title naming none
        // keeps the layout's blue, not the colour of the item a recycled row showed before.
        holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        // A null or empty title skips the search and keeps the blue set just above.
        if (!TextUtils.isEmpty(title)) {
            if (title.indexOf("红色") > -1) {
                holder.itemDangerLevel.setBackgroundResource( R.drawable.news_type_red);
            } else if (title.indexOf("橙色") > -1) {
                holder.itemDangerLevel.setBackgroundResource( R.drawable.news_type_orange);
            } else if (title.indexOf("黄色") > -1) {
                holder.itemDangerLevel.setBackgroundResource( R.drawable.news_type_yellow);
            } else if (title.indexOf("蓝色") > -1) {
                holder.itemDangerLevel.setBackgroundResource( R.drawable.news_type_blue);
            }
        }
        // Text colour and label are the same on every row and are set after the background is
        // chosen.
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
        holder.itemDangerLevel.setText(R.string.index_yujing);

        // Rewritten on every bind so that a recycled row reports its current position to onClick.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemRcomTvContentTitle,itemRcomTvContent,itemRecomTime,itemDangerLevel;
        public View llSmallImg;
        public ImageView ivSmallImg;

        public ViewHolder(View view) {
            super(view);

            itemRcomTvContentTitle = (TextView) view.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) view.findViewById(R.id.itemRcomTvContent);
            itemRecomTime = (TextView) view.findViewById(R.id.itemRecomTime);
            itemDangerLevel = (TextView) view.findViewById(R.id.itemDangerLevel);

            // Kept as a plain View because only its visibility is changed.
            llSmallImg = view.findViewById(R.id.llSmallImg);
            ivSmallImg = (ImageView)view.findViewById(R.id.ivSmallImg);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The Integer tag goes through text and back unchanged, for example 2 to "2" to 2,
            // then indexes datas.
            int currentPosition = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v,currentPosition,datas.get(currentPosition));
        }
    }
}
