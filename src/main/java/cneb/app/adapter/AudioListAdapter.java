/*
 * Binds a list of IndexEntity items to RecyclerView rows, showing each title and brief after
 * passing them through Tools.toDBC. Every inflated row shares this adapter as its click listener.
 * onBindViewHolder stores the row's position as the view tag, and onClick reads that tag back to
 * look up the item. It then forwards the view, position and item to the listener given to
 * setOnItemClickListener. The list is held by reference, so the caller's changes appear after a
 * notify call.
 */
package cneb.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.Tools;
import cneb.app.widget.JustifyTextView;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Public and shared with the caller; getItemCount and onClick index into it directly, so it
     * must be non-null.
     */
    public ArrayList<IndexEntity> datas = null;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public AudioListAdapter(Context context, ArrayList<IndexEntity> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        //将创建的View注册点击事件
        v.setOnClickListener(this);
        return vh;

    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private JustifyTextView tvAudioTitle;
        private TextView tvAudioRecoTime;
        private ImageView ivSmallImg;
        public LinearLayout llMainView;

        public ViewHolder(View v) {
            super(v);
            llMainView = (LinearLayout) v.findViewById(R.id.llMainView);
            tvAudioTitle = (JustifyTextView) v.findViewById(R.id.tvAudioTitle);
            tvAudioRecoTime = (TextView) v.findViewById(R.id.tvAudioRecoTime);
            ivSmallImg = (ImageView) v.findViewById(R.id.ivSmallImg);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry leaves the row's texts and tag untouched, so a recycled view keeps showing
        // what it showed before.
        IndexEntity docsBean = datas.get(position);
        if (docsBean != null) {
            String docName = docsBean.getTitle();
            docName = Tools.toDBC(docName);
            String brief = docsBean.getBrief();
            holder.tvAudioTitle.setText(docName);
            holder.tvAudioRecoTime.setText(Tools.toDBC(brief));
            // The position is stored as a boxed Integer and read back by onClick to find the item.
            holder.itemView.setTag(position);

        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    //将点击事件的监听传递出去
    @Override
    public void onClick(View view) {
        // The tag is the position boxed as an Integer; a row only ever bound to a null entry has
        // no tag and no item to report.
        if (mOnItemClickListener != null && view.getTag() != null) {
            // The tag is turned into a string and parsed back, e.g. Integer 3 becomes "3" and then
            // 3, which then indexes datas.
            int tag = Integer.valueOf(String.valueOf(view.getTag()));
            IndexEntity docsBean = datas.get(tag);
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, tag, docsBean);
        }
    }

}
