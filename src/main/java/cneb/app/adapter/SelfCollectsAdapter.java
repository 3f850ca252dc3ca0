/*
 * Shows a list of saved entries in a RecyclerView using three row layouts: missing-person cards,
 * plain rows with an optional thumbnail, and large-image rows. getItemViewType picks a layout from
 * each entity's page id or type, onCreateViewHolder inflates it, and onBindViewHolder passes the
 * row to the matching bind method. In edit mode every row shows a checkbox. Each checkbox change
 * updates the entity's checked flag and a selection counter kept on the owning
 * SelfCollectActivity. Clicks on a row reach the registered listener through the row position
 * stored in the view's tag.
 */
package cneb.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.SelfCollectActivity;
import cneb.app.entity.DetailEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class SelfCollectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Shared backing list that every bind, click and selection method indexes by adapter position;
     * it is replaced by setDatas and may be null, which getItemCount treats as zero rows.
     */
    public ArrayList<DetailEntity> datas = null;
    /**
     * Select-all flag: setAllChecked sets it, and the checkbox listeners clear it once the
     * selection count no longer equals the list size.
     */
    public boolean mIsAllChecked;
    /**
     * Kept as the concrete activity type rather than a plain Context because the checkbox
     * listeners read and write its mCheckNums counter directly.
     */
    private SelfCollectActivity mContext;
    /**
     * When true, bind methods show each row's checkbox and attach a counting listener; when false,
     * they hide it and clear the entity's checked flag.
     */
    private boolean mIsEdit;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private static final String TAG = SelfCollectsAdapter.class.getSimpleName();
    /**
     * Declared private so the adapter can only be built with an activity and a list.
     */
    private SelfCollectsAdapter() {
    }

    public SelfCollectsAdapter(SelfCollectActivity context, List<DetailEntity> data) {
        this.mContext = context;
        datas = (ArrayList<DetailEntity>) data;
    }

    /**
     * Each constant's ordinal (0, 1, 2) is the int view type that getItemViewType returns and
     * onCreateViewHolder compares against.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_EMERGENCY,
        ITEM_TYPE_BIG_IMG
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Returns the emergency type when the page id equals one of two fixed ids. Otherwise it
     * returns the big-image type when the type string is "phoa", and the text type in every other
     * case. A null list, an empty list or a null entity also falls back to text, so the adapter
     * always has some layout to inflate.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && datas != null && datas.size() > 0) {
            DetailEntity data = datas.get(position);
            if (data != null) {
                if (!TextUtils.isEmpty(data.getPageId()) && (data.getPageId().equals("T1399700447917") || data.getPageId().equals("T1399700447918")))
                    return ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal();
                else if (!TextUtils.isEmpty(data.getType()) && data.getType().equals("phoa")) {
                    return ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
                }
                return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
            }
        }
        return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
    }

    /**
     * A null list counts as zero rows, so the RecyclerView binds nothing before setDatas is
     * called.
     */
    public int getItemCount() {
        return (datas == null) ? 0 : datas.size();
    }

    /**
     * Each branch registers this adapter as the root view's click listener, so all row clicks go
     * through onClick, which relies on the position tag each bind method sets.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal()) {
            View emergencyView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_recom_lost_child, parent, false);
            holder = new EmergencyViewHolder(emergencyView);
            emergencyView.setOnClickListener(this);
            return holder;
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
            View bitImgView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_big_img_list, parent, false);
            holder = new BigImageViewHolder(bitImgView);
            bitImgView.setOnClickListener(this);
            return holder;
        } else {
            View commView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_page_list, parent, false);
            holder = new CommViewHolder(commView);
            commView.setOnClickListener(this);
            return holder;
        }
    }

    /**
     * Switching mode rebinds every row, so checkboxes appear or disappear and the non-edit branch
     * clears each visible entity's checked flag.
     */
    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
        this.notifyDataSetChanged();
    }

    /**
     * Passing true marks every entity checked before rebinding; on a null or empty list it returns
     * early and leaves the flag unchanged. Passing false only clears the flag and rebinds, so the
     * entities keep the checked state they already had.
     */
    public void setAllChecked(boolean isAllChecked) {
        if (isAllChecked) {
            if (datas == null || datas.isEmpty()) {
                return;
            }
            for (DetailEntity data : datas) {
                data.setChecked(isAllChecked);
            }
        }
        this.mIsAllChecked = isAllChecked;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the backing list and rebinds everything; the selection counter on the activity is
     * not touched here.
     */
    public void setDatas(List<DetailEntity> data) {
        datas = (ArrayList<DetailEntity>) data;
        this.notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so each bind works on a freshly inflated view with
        // its layout defaults. For example, a thumbnail container hidden for one row is never
        // carried over to another.
        holder.setIsRecyclable(false);
        DetailEntity data = datas.get(position);
        // Logs the page id of each bound entity for debugging.
        LogTools.d(TAG, data.getPageId());
        if (holder instanceof CommViewHolder) {
            onBindCommViewHolder((CommViewHolder) holder, position);
        } else if (holder instanceof EmergencyViewHolder) {
            onBindEmergencyViewHolder((EmergencyViewHolder) holder, position);
        } else if (holder instanceof BigImageViewHolder) {
            onBindBigImgViewHolder((BigImageViewHolder) holder, position);
        }
    }

    /**
     * Binds a missing-person card: checkbox state, name, description, time, two label views and a
     * photo loaded asynchronously.
     */
    private void onBindEmergencyViewHolder(final EmergencyViewHolder holder, final int position) {
        final DetailEntity data = datas.get(position);
        if (data == null)
            return;
        //显示多选框:
        if (mIsEdit) {
            if (holder.cbCheck.getVisibility() != View.VISIBLE)
                holder.cbCheck.setVisibility(View.VISIBLE);

            // Sets the box from the entity before the listener is attached, so restoring a checked
            // row does not count it a second time.
            holder.cbCheck.setChecked(data.isChecked());

            // The listener keeps the activity's count in step. For example, with 3 rows and 2
            // checked, checking a third gives 3, which equals the size, so select-all stays.
            // Unchecking then gives 2, which differs, so setAllChecked(false) clears the flag. A
            // negative count is reset to 0 before adjusting.
            holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogTools.e(TAG, isChecked);
                    //分别统计选中的数目
                    if (mContext.mCheckNums < 0) {
                        mContext.mCheckNums = 0;
                    }
                    if (isChecked) {
                        mContext.mCheckNums = mContext.mCheckNums + 1;
                    } else {
                        mContext.mCheckNums = mContext.mCheckNums - 1;
                    }
                    // Writes through the captured position rather than the captured entity, so it
                    // updates whatever entity sits at that index when the box is toggled.
                    datas.get(position).setChecked(isChecked);

                    //选中数目与数据总数不一致时取消全选标记
                    if (mContext.mCheckNums != datas.size()) {
                        setAllChecked(false);
                    }
                }
            });
        } else {
            // Outside edit mode the entity's checked flag is cleared as well as the box, so
            // selections do not survive leaving edit mode for rows that get rebound.
            holder.cbCheck.setChecked(false);
            data.setChecked(false);
            if (holder.cbCheck.getVisibility() != View.GONE)
                holder.cbCheck.setVisibility(View.GONE);

        }

        holder.itemName.setText(data.emergencyName);

        String content = data.emergencyEditComment;
        // Runs only when the text starts with a newline, but replace then removes every newline.
        // For example, "\nA\nB" becomes "AB", while "A\nB" is left alone.
        if (!TextUtils.isEmpty(content) && content.startsWith("\n")) {
            content = content.replace("\n", "");
        }
        holder.itemContent.setText(content);
        String time = data.emergencyLostTime;
        //去掉秒数,不需要秒数
        if (!TextUtils.isEmpty(time) && time.contains(":")) {
            // Cuts at the last colon. For example, "12:30:45" becomes "12:30", but a value with a
            // single colon such as "12:30" becomes "12".
            time = time.substring(0, time.lastIndexOf(":"));
        }
        holder.itemMissTime.setText(time);
        // The first of the two emergency page ids gets a fixed first label. The second label is
        // made INVISIBLE, not GONE, so it still takes its space in the layout.
        if (data.getPageId() != null && data.getPageId().equals("T1399700447917")) {
            holder.itemTable1.setText("应急寻人");
            holder.itemTable2.setVisibility(View.INVISIBLE);
        } else {
            holder.itemTable1.setText("公安部发布");
            holder.itemTable2.setVisibility(View.VISIBLE);
            String remarks = data.remarks;
            // Any remarks value other than exactly "Closed", including null or empty, shows the
            // still-searching label and its style.
            if (!TextUtils.isEmpty(remarks) && remarks.equals("Closed")) {
                holder.itemTable2.setText("已结案");
                holder.itemTable2.setTextColor(Tools.getColor(mContext, R.color.white));
                holder.itemTable2.setBackgroundResource(R.drawable.news_type_blue);
            } else {
                holder.itemTable2.setText("寻找中");
                holder.itemTable2.setTextColor(Tools.getColor(mContext, R.color.news_type_tufa));
                holder.itemTable2.setBackgroundResource(R.drawable.tag_lost_child_bg);
            }

        }
        if (data.emergencyHeadPhoto != null && !data.emergencyHeadPhoto.isEmpty()) {
            String url = data.emergencyHeadPhoto;
            // The photo is fetched as a raw bitmap and cached on disk in every form. It is passed
            // through Tools.dealImg3_4 and set as the view's background, not its image content, so
            // it is drawn behind any src the layout defines.
            Glide.with(mContext).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap bitmap = Tools.dealImg3_4(resource, false);
                    holder.ivPhoto.setBackground(new BitmapDrawable(bitmap));
                }
            });
        }
        // The position stored here is what onClick reads back to find the clicked entity.
        holder.itemView.setTag(position);
    }

    /**
     * Binds a plain row: checkbox state, time, bold title, brief, an optional thumbnail with a
     * media icon, and a page label.
     */
    private void onBindCommViewHolder(final CommViewHolder holder, final int position) {
        final DetailEntity data = datas.get(position);
        if (data == null)
            return;
        String img_url = data.getImgUrl();
        //显示多选框:
        if (mIsEdit) {
            if (holder.cbCheck.getVisibility() != View.VISIBLE)
                holder.cbCheck.setVisibility(View.VISIBLE);

            holder.cbCheck.setChecked(data.isChecked());

            holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogTools.e(TAG, isChecked);
                    //分别统计选中的数目
                    if (mContext.mCheckNums < 0) {
                        mContext.mCheckNums = 0;
                    }
                    if (isChecked) {
                        mContext.mCheckNums = mContext.mCheckNums + 1;
                    } else {
                        mContext.mCheckNums = mContext.mCheckNums - 1;
                    }
                    // Writes through the captured position so the entity at that index holds the
                    // checkbox's new state.
                    datas.get(position).setChecked(isChecked);

                    //选中数目与数据总数不一致时取消全选标记
                    if (mContext.mCheckNums != datas.size()) {
                        setAllChecked(false);
                    }
                }
            });
        } else {
            holder.cbCheck.setChecked(false);
            data.setChecked(false);
            if (holder.cbCheck.getVisibility() != View.GONE)
                holder.cbCheck.setVisibility(View.GONE);

        }

        holder.itemRecomTime.setText(data.getPublishdate());
        String data_type = data.getType();
        // A null type becomes "", which sends the row to the plain-image branch below instead of
        // the audio or video handling.
        if (data_type == null) {
            data_type = "";
        }
        String img_url_notattach = img_url;
        if (img_url == null) {
            img_url_notattach = "";
        }
        holder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);
        holder.itemRcomTvContentTitle.setText(data.getTitle());
        holder.itemRcomTvContent.setText(data.getBrief());
        if (!TextUtils.isEmpty(data_type)) {
            // Audio rows hide the brief with INVISIBLE, which keeps its space, and always use
            // fixed drawables for the picture and play icon, so they ignore the image URL.
            if (data_type.equals("audi")) {
                holder.itemRcomTvContent.setVisibility(View.INVISIBLE);
                holder.ivSmallImg.setImageResource(R.drawable.radio_picture);
                holder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
                holder.ivPlayIcon.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(img_url_notattach)) {
                    //设置视频按钮播放图
                    if (data_type.equals("vide")) {
                        holder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);
                        holder.ivPlayIcon.setVisibility(View.VISIBLE);
                    }
                    Glide.with(mContext).load(img_url_notattach).placeholder(R.drawable.item_def_img).into(holder.ivSmallImg);
                } else {
                    // With no URL, the whole thumbnail container is hidden so the text can use the
                    // row's width.
                    holder.llSmallImg.setVisibility(View.GONE);
                }
            }
        } else {
            //加载普通图片
            if (!TextUtils.isEmpty(img_url_notattach)) {
                Glide.with(mContext).load(img_url_notattach).placeholder(R.drawable.item_def_img).into(holder.ivSmallImg);
            } else {
                holder.llSmallImg.setVisibility(View.GONE);
            }
        }

        String page_id = data.getPageId();
        // Known page ids set the label's text and background; PageTools.setYuJinTabsBg styles the
        // first one from the title. Any other non-empty id leaves the layout's label text in place
        // but still gets white text. An empty or null id skips the label styling entirely.
        if (!TextUtils.isEmpty(page_id)) {
            if ("PAGE1409368873582889".equals(page_id)) {
                PageTools.setYuJinTabsBg(data.getTitle(), holder.itemDangerLevel);
                holder.itemDangerLevel.setText(R.string.index_yujing);
            } else if ("PAGE1409368985486924".equals(page_id)||"PAGE1409369001114938".equals(page_id)) {
                holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
                holder.itemDangerLevel.setText(R.string.tufa);
            } else if ("PAGE1446188697537187".equals(page_id)) {
                holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
                holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            } else if ("PAGE1446255552328891".equals(page_id)) {
                holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
                holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            } else if ("PAGE1446256179934398".equals(page_id)) {
                holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
                holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            } else if ("PAGE1446256449922875".equals(page_id)) {
                holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
                holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            }

            holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
        }
        holder.itemView.setTag(position);
    }

    /**
     * Binds a large-image row: checkbox state, time, bold title, the big image and a page label.
     */
    private void onBindBigImgViewHolder(final BigImageViewHolder holder, final int position) {
        final DetailEntity data = datas.get(position);
        if (data == null)
            return;
        holder.itemRecomTime.setText(data.getPublishdate());

        String img_url = data.getImgUrl();
        //显示多选框:
        if (mIsEdit) {
            if (holder.cbCheck.getVisibility() != View.VISIBLE)
                holder.cbCheck.setVisibility(View.VISIBLE);

            holder.cbCheck.setChecked(data.isChecked());

            holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogTools.e(TAG, isChecked);
                    //分别统计选中的数目
                    if (mContext.mCheckNums < 0) {
                        mContext.mCheckNums = 0;
                    }
                    if (isChecked) {
                        mContext.mCheckNums = mContext.mCheckNums + 1;
                    } else {
                        mContext.mCheckNums = mContext.mCheckNums - 1;
                    }
                    // Writes through the captured position so the entity at that index holds the
                    // checkbox's new state.
                    datas.get(position).setChecked(isChecked);

                    //选中数目与数据总数不一致时取消全选标记
                    if (mContext.mCheckNums != datas.size()) {
                        setAllChecked(false);
                    }
                }
            });
        } else {
            holder.cbCheck.setChecked(false);
            data.setChecked(false);
            if (holder.cbCheck.getVisibility() != View.GONE)
                holder.cbCheck.setVisibility(View.GONE);

        }

        holder.itemRecomTime.setText(data.getPublishdate());
        String data_type = data.getType();
        String img_url_not_attach = img_url;
        if (img_url == null) {
            img_url_not_attach = "";
        }
        holder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);
        holder.itemRecoBigImgTitle.setText(data.getTitle());

        // Loads the large image whenever the row is bound, passing "" when the URL is null, with
        // the big-image placeholder set as a fallback.
        Glide.with(mContext).load(img_url_not_attach).placeholder(R.drawable.item_def_big_img).into(holder.itemRecoBigImg);
        String page_id = data.getPageId();

        // Unlike the plain row, there is no empty check here; calling equals on the constant makes
        // a null page id simply match no branch.
        if ("PAGE1409368873582889".equals(page_id)) {
            PageTools.setYuJinTabsBg(data.getTitle(), holder.itemDangerLevel);
            holder.itemDangerLevel.setText(R.string.index_yujing);
        } else if ("PAGE1409368985486924".equals(page_id) ||"PAGE1409369001114938".equals(page_id)) {
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            holder.itemDangerLevel.setText(R.string.tufa);
        } else if ("PAGE1446188697537187".equals(page_id)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446255552328891".equals(page_id)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256179934398".equals(page_id)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256449922875".equals(page_id)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        }
        // White label text is applied for every row, whether or not a page id matched.
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));

        holder.itemView.setTag(position);

    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            int position = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, position, datas.get(position));
        }
    }

    /**
     * Holds the views of the plain-row layout; bind code uses the checkbox, thumbnail container,
     * icons, title, brief, label and time.
     */
    public static class CommViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMainView;
        public CheckBox cbCheck;
        public View llSmallImg;
        public ImageView ivSmallImg;
        public ImageView ivPlayIcon;
        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public LinearLayout rltBitImg;
        public TextView itemRecoBigImgTitle;
        public ImageView itemRecoBigImg;
        public ImageView ivBigPlayIcon;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public CommViewHolder(View itemView) {
            super(itemView);
            this.cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            // The checkbox starts visible; the bind method hides it when the adapter is not in
            // edit mode.
            this.cbCheck.setVisibility(View.VISIBLE);
            this.llMainView = (LinearLayout) itemView.findViewById(R.id.llMainView);
            this.llSmallImg = itemView.findViewById(R.id.llSmallImg);
            this.ivSmallImg = (ImageView) itemView.findViewById(R.id.ivSmallImg);
            this.ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);
            this.itemRcomTvContentTitle = (TextView) itemView.findViewById(R.id.itemRcomTvContentTitle);
            this.itemRcomTvContent = (TextView) itemView.findViewById(R.id.itemRcomTvContent);
            this.rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
            this.itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);
            this.itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
            this.ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
            this.itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            this.itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);

        }
    }

    /**
     * Holds the views of the missing-person layout, found under their layout ids and kept under
     * shorter field names.
     */
    public static class EmergencyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbCheck;
        public TextView itemName;
        public TextView itemContent;
        public TextView itemMissTime;
        public ImageView ivPhoto;
        public TextView itemTable1;
        public TextView itemTable2;

        public EmergencyViewHolder(View itemView) {
            super(itemView);
            this.cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            this.itemName = (TextView) itemView.findViewById(R.id.itemLostChildName);
            this.itemContent = (TextView) itemView.findViewById(R.id.itemLostChildContent);
            this.itemMissTime = (TextView) itemView.findViewById(R.id.tvRecomMissTime);
            this.ivPhoto = (ImageView) itemView.findViewById(R.id.ivLostChildPhoto);
            this.itemTable1 = (TextView) itemView.findViewById(R.id.itemTable1);
            this.itemTable2 = (TextView) itemView.findViewById(R.id.itemTable2);
        }
    }

    /**
     * Holds the views of the large-image layout; the bind method uses its checkbox, title, image,
     * label and time.
     */
    public static class BigImageViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbCheck;
        public LinearLayout rltBitImg;
        public TextView itemRecoBigImgTitle;
        public ImageView itemRecoBigImg;
        public ImageView ivBigPlayIcon;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public BigImageViewHolder(View itemView) {
            super(itemView);
            this.cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            this.rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
            this.itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);
            this.itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
            this.ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
            this.itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            this.itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);

        }
    }

}
