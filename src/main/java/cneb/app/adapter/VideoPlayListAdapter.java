/*
 * Shows LiuyanListBean entries as comment rows: an avatar loaded by Glide into a CircularImage,
 * followed by the creator, the time string and the content. The adapter attaches no click handling
 * to the rows.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.VideoPlayDetailEntity;
import cneb.app.widget.CircularImage;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoPlayListAdapter extends RecyclerView.Adapter<VideoPlayListAdapter.ViewHolder> {

    public VideoPlayListAdapter(Context context, ArrayList<VideoPlayDetailEntity.LiuyanListBean> datas) {
        this.mContext = context;
        this.datas = datas;
        mLayoutInflater = LayoutInflater.from(context);
    }

    private final LayoutInflater mLayoutInflater;
    private Context mContext;

    public ArrayList<VideoPlayDetailEntity.LiuyanListBean> datas = null;

    @Override
    public VideoPlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);

        return new VideoPlayListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideoPlayListAdapter.ViewHolder holder, int position) {
        VideoPlayDetailEntity.LiuyanListBean entity = datas.get(position);
        String url = entity.getPhoto();

        // The placeholder shows until the photo arrives, so a recycled row does not display the
        // previous commenter's avatar.
        Glide.with(mContext)
                .load(url)
                .placeholder(R.drawable.missing_upload_photo)
                .into(holder.civ_Image);

        holder.tv_Name.setText(entity.getCreator());
        holder.tv_Time.setText(entity.getCreatimeStr());
        holder.tv_Content.setText(entity.getContent());

        // Each bind stores the row's current position as the row view's tag.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CircularImage civ_Image;
        public TextView tv_Name, tv_Time, tv_Content;

        public ViewHolder(View view) {
            super(view);

            // The cast assumes the view with id civ_image in comment_item is a CircularImage; any
            // other type throws here.
            civ_Image = (CircularImage) view.findViewById(R.id.civ_image);
            tv_Name = (TextView) view.findViewById(R.id.tv_name);
            tv_Time = (TextView) view.findViewById(R.id.tv_time);
            tv_Content= (TextView) view.findViewById(R.id.tv_content);

        }
    }
}
