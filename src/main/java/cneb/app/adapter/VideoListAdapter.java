/*
 * Binds IndexEntity items to rows with a Glide-loaded image and a title, and forwards row clicks
 * to an optional OnRecyclerViewItemClickListener. One click handler serves every row, so the
 * position travels from onBindViewHolder to onClick as the row view's tag, and onClick looks the
 * entity up in datas by that position.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> implements
        View.OnClickListener{

    public VideoListAdapter(Context context, ArrayList<IndexEntity> datas) {
        this.mContext = context;
        this.datas = datas;

    }

    /**
     * Private, so it can run only inside this class; it leaves datas null.
     */
    private VideoListAdapter() {
    }

    // 点击事件
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    private Context mContext;

    /**
     * getItemCount calls size on it directly, so it must be non-null before the list is shown.
     */
    public ArrayList<IndexEntity> datas = null;

    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_list, parent, false);

        VideoListAdapter.ViewHolder vh = new VideoListAdapter.ViewHolder(v);

        v.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(VideoListAdapter.ViewHolder holder, int position) {

        IndexEntity detailEntity = datas.get(position);

        String url = detailEntity.getImgUrl();
        // The placeholder appears while the image loads, so a recycled row does not keep showing
        // the previous item's picture.
        Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.item_def_video_img)
                .into(holder.itemVideo);
        holder.itemVideoTitle.setText(detailEntity.getTitle());

        // Rewritten on every bind so that a recycled row reports its current position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView itemVideo;
        public TextView itemVideoTitle;

        public ViewHolder(View view) {
            super(view);

            itemVideo = (ImageView) view.findViewById(R.id.itemVideo);
            itemVideoTitle = (TextView) view.findViewById(R.id.itemVideoTitle);

        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The Integer tag goes through text and back unchanged, for example 5 to "5" to 5,
            // then indexes datas.
            int currentPosition = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v,currentPosition,datas.get(currentPosition));
        }
    }
}
