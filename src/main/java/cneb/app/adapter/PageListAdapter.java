/*
 * Feeds a RecyclerView from a list of IndexEntity rows, each drawn with one of five layouts.
 * getItemViewType picks the layout from the entity's page id, type and image url.
 * onCreateViewHolder inflates the matching holder and makes this adapter the click listener of the
 * row view. onBindViewHolder then dispatches by holder class to a bind method that fills the views
 * and stores the row position as the view tag, which onClick reads back to give the position and
 * entity to the registered listener. A set search keyword is highlighted in red in titles and
 * briefs, and downloaded lost-child photos are kept in a map shared by all rows.
 */
package cneb.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.IndexEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * @describe 列表数据 Adapter
 */
public class PageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View
        .OnClickListener{

    /**
     * Used for Glide requests and for colour lookups through Tools.getColor during binding; the
     * inflaters use the parent's context instead.
     */
    private Context mContext;
    /** 搜索关键字 */
    private String mSearchContent;

    /** 监听 Item 单击 */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * The ordinal of each constant is the int view type. getItemViewType returns ordinals and
     * onCreateViewHolder compares against them, so reordering the constants changes the numbers
     * but keeps the two methods in step.
     */
    public enum ITEM_TYPE {
        /** 纯文本类型 */
        ITEM_TYPE_TEXT,
        /** 大图类型 */
        ITEM_TYPE_BIG_IMG,
        /** 小图类型 */
        ITEM_TYPE_SMALL_IMG,
        /** 应急救援 */
        ITEM_TYPE_EMERGENCY,
        /** 走失儿童 */
        ITEM_LOST_CHILD
    }

    /**
     * The caller's list reference is kept as is, so changes the caller makes to that list show up
     * here. A null list gives an item count of 0, and getItemViewType falls back to the text
     * layout.
     */
    public ArrayList<IndexEntity> datas = null;

    /**
     * 缓存已经请求过的走失儿童图片
     */
    private HashMap<String, Bitmap> mLostChildPhotoMap = new HashMap<>();

    /**
     * Being private, it leaves the two-argument constructor as the only way for other classes to
     * build the adapter, so a context and list are always supplied.
     */
    private PageListAdapter(){

    }

    public PageListAdapter(Context context, ArrayList<IndexEntity> data){
        mContext = context;
        datas = data;
    }

    /**
     * The keyword is read at bind time, so only rows bound after this call get the red
     * highlighting. A null or empty value turns highlighting off.
     */
    public void setSearchTv(String searchTv) {
        this.mSearchContent = searchTv;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one. With none set, onClick
     * does nothing.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Checks run in a fixed order. The two page-id checks come before any type or image check, so
     * a row with one of those ids always gets the emergency or lost-child layout whatever its
     * type. Otherwise "phoa" wins over an image url, and the small-image layout is chosen either
     * for a non-empty image url or for type "audi" or "vide" even without an image. Example: type
     * "vide" with an empty url gives ITEM_TYPE_SMALL_IMG; type "phoa" with an empty url gives
     * ITEM_TYPE_BIG_IMG.
     */
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and a null or empty list fall back to the plain text layout
        // instead of reading the list.
        if(position < 0 || datas == null || datas.size() <= 0) {
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        }

        // A position equal to the size is one past the last index, so it is answered before
        // datas.get, which would throw there.
        if (position == datas.size()){//最后一个
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        }

        IndexEntity model = datas.get(position);
        // A null entry in the list gets the text layout here.
        if(model == null){
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        }

        if(!TextUtils.isEmpty(model.getPageId()) && model.getPageId().equals("T1399700447917")){//应急救援
            LogTools.d("ContentValues", "展示寻人item", datas.get(position).getId());
            return ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal();
        }else if(!TextUtils.isEmpty(model.getPageId()) && model.getPageId().equals("T1399700447918")){//走失儿童
            LogTools.d("ContentValues", "走失儿童item", datas.get(position).getId());
            return ITEM_TYPE.ITEM_LOST_CHILD.ordinal();
        }else{
            // Only the exact string "phoa" selects the big image layout; matching is
            // case-sensitive.
            if(!TextUtils.isEmpty(model.getType()) && model.getType().equals("phoa")){//大组图
                LogTools.d("ContentValues", "大图Item", datas.get(position).getId(), datas.get
                        (position).getTitle(), datas.get(position).getImgUrl());
                return ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
            }else if(!TextUtils.isEmpty(model.getImgUrl()) || (!TextUtils.isEmpty(model.getType
                    ()) && (model.getType().equals("audi") || model.getType().equals("vide")))){//小组图
                return ITEM_TYPE.ITEM_TYPE_SMALL_IMG.ordinal();
            }else {//仅仅文本
                return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is exactly the list size.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Every branch registers this adapter as the row's click listener, so onClick depends on each
     * bind method tagging itemView with its position. Any view type without its own branch,
     * including text, gets the text layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_emergency_info, parent, false);
            viewHolder = new EmergencyViewHolder(view);
            view.setOnClickListener(this);
        } else if (viewType == ITEM_TYPE.ITEM_LOST_CHILD.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_recom_lost_child, parent, false);
            viewHolder = new LostChildViewHolder(view);
            view.setOnClickListener(this);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_big_img_list, parent, false);
            viewHolder = new BigImageViewHolder(view);
            view.setOnClickListener(this);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_SMALL_IMG.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_page_small_list, parent, false);
            viewHolder = new SmallImgViewHolder(view);
            view.setOnClickListener(this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_page_text_list, parent, false);
            viewHolder = new TextViewHolder(view);
            view.setOnClickListener(this);
        }
        return viewHolder;
    }

    /**
     * Dispatch goes by the holder's runtime class rather than by viewType, so each holder class
     * must stay paired with exactly one bind method. A holder of any other class is left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TextViewHolder) {
            onBindTextViewHolder((TextViewHolder) holder, position);
        } else if (holder instanceof BigImageViewHolder) {
            onBindBigImgViewHolder((BigImageViewHolder) holder, position);
        } else if (holder instanceof SmallImgViewHolder) {
            onBindSmallImgViewHolder((SmallImgViewHolder) holder, position);
        } else if (holder instanceof EmergencyViewHolder) {
            onBindEmergencyViewHolder((EmergencyViewHolder) holder, position);
        } else if (holder instanceof LostChildViewHolder) {
            onBindLostChildViewHolder((LostChildViewHolder) holder, position);
        }
    }

    /**
     * holder为TextView
     *
     * @param holder
     * @param position
     */
    private void onBindTextViewHolder(TextViewHolder holder, int position) {
        // Page id, title, brief and date all come from this entry; the position is assumed to be
        // in range.
        IndexEntity entity = datas.get(position);

        holder.itemRecomTime.setText(entity.getPublishdate());

        // With a keyword set, both title and brief go through setSpecifiedTextsColor, which sets
        // their text with red spans at every match. Without one, plain text is set, which also
        // drops spans left on a recycled view.
        if (!TextUtils.isEmpty(mSearchContent)) {
            LogTools.d("ContentValues", mSearchContent, entity.getTitle(), entity.getBrief());

            setSpecifiedTextsColor(holder.itemRcomTvContentTitle, entity.getTitle(),
                    mSearchContent, Tools.getColor(mContext, R.color.red));

            setSpecifiedTextsColor(holder.itemRcomTvContent, entity.getBrief(), mSearchContent,
                    Tools.getColor(mContext, R.color.red));

        } else {
            holder.itemRcomTvContentTitle.setText(entity.getTitle());
            holder.itemRcomTvContent.setText(entity.getBrief());
        }

        // The badge is chosen by pageId. Ids not listed get the layout's empty blue badge; the
        // white text colour is always applied.
        String pageId = entity.getPageId();
        // For this id the badge background is chosen by PageTools.setYuJinTabsBg from the entry's
        // title, while the text is the fixed index_yujing string.
        if ("PAGE1409368873582889".equals(pageId)) {// "预警"
            PageTools.setYuJinTabsBg(entity.getTitle(), holder.itemDangerLevel);
            holder.itemDangerLevel.setText(R.string.index_yujing);
        } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938"
                .equals(pageId)) {// 新闻,发生了
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            holder.itemDangerLevel.setText(R.string.tufa);
        } else if ("PAGE1446188697537187".equals(pageId)) { // 科普频道
            holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446255552328891".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256179934398".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256449922875".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else {// 其他页面：布局本来的空白标签，不留复用行上一条的标签
            holder.itemDangerLevel.setText("");
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        }
        // Set after the branches so that it covers all of them, including the one whose background
        // comes from PageTools.
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));

        // onClick reads this tag to find which entry was tapped, so it has to be reset on every
        // bind of a recycled view.
        holder.itemView.setTag(position);

    }

    /**
     * holder为SmallImageView
     *
     * @param holder
     * @param position
     */
    private void onBindSmallImgViewHolder(SmallImgViewHolder holder, int position) {
        // The brief is hidden for audio and shown otherwise, and the image is loaded only when the
        // url is non-empty.
        IndexEntity entity = datas.get(position);

        String imgUrl = entity.getImgUrl();

        holder.itemRecomTime.setText(entity.getPublishdate());

        // 视频和音频的标志
        String type = entity.getType();
        if (!TextUtils.isEmpty(mSearchContent)) {
            setSpecifiedTextsColor(holder.itemRcomTvContentTitle, entity.getTitle(),
                    mSearchContent, Tools.getColor(mContext, R.color.red));
            setSpecifiedTextsColor(holder.itemRcomTvContent, entity.getBrief(), mSearchContent,
                    Tools.getColor(mContext, R.color.red));
        } else {
            holder.itemRcomTvContentTitle.setText(entity.getTitle());
            holder.itemRcomTvContent.setText(entity.getBrief());
        }

        // Audio shows a fixed radio picture and hides the brief, while video keeps both and only
        // adds the play icon. A recycled view may come from an audio or video row, so the brief
        // is shown and the icon hidden first.
        holder.itemRcomTvContent.setVisibility(View.VISIBLE);
        holder.ivPlayIcon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(type)) {
            // For audio the fixed radio picture goes into ivSmallImg first. If the entry also has
            // an image url, the Glide load below replaces it once it finishes.
            if (type.equals("audi")) {
                holder.itemRcomTvContent.setVisibility(View.INVISIBLE);
                holder.ivSmallImg.setImageResource(R.drawable.radio_picture);
                holder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
                holder.ivPlayIcon.setVisibility(View.VISIBLE);
            } else if (type.equals("vide")) {
                holder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);
                holder.ivPlayIcon.setVisibility(View.VISIBLE);
            }
        }

        // When the url is empty no load is started, so the image view keeps whatever it last
        // showed: the radio picture for audio, or the previous row's image on a recycled view.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_img).into(holder
                    .ivSmallImg);
        }

        String pageId = entity.getPageId();
        // Same badge rules as in onBindTextViewHolder: the first id takes its background from
        // PageTools by title, and every other id, listed or not, gets the blue background.
        if ("PAGE1409368873582889".equals(pageId)) {// "预警"
            PageTools.setYuJinTabsBg(entity.getTitle(), holder.itemDangerLevel);
            holder.itemDangerLevel.setText(R.string.index_yujing);
        } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938"
                .equals(pageId)) {// 新闻,发生了
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            holder.itemDangerLevel.setText(R.string.tufa);
        } else if ("PAGE1446188697537187".equals(pageId)) { // 科普频道
            holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446255552328891".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256179934398".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256449922875".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else {// 其他页面：布局本来的空白标签，不留复用行上一条的标签
            holder.itemDangerLevel.setText("");
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        }
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));

        // Tag read back by onClick to find the tapped entry.
        holder.itemView.setTag(position);
    }

    /**
     * holder为BigImageView
     *
     * @param holder
     * @param position
     */
    private void onBindBigImgViewHolder(BigImageViewHolder holder, int position) {
        // Only the title is highlighted here; this layout shows no brief.
        IndexEntity entity = datas.get(position);

        String bigImgUrl = entity.getImgUrl();

        if (!TextUtils.isEmpty(mSearchContent)) {
            setSpecifiedTextsColor(holder.itemRecoBigImgTitle, entity.getTitle(), mSearchContent,
                    Tools.getColor(mContext, R.color.red));
        } else {
            holder.itemRecoBigImgTitle.setText(entity.getTitle());
        }

        // 视频和音频的标志
        String type = entity.getType();
        // The icon is only ever made visible here. A recycled view keeps the visibility it had
        // before, and a type other than "audi" or "vide" leaves it as the layout or the last row
        // left it.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("audi")) {
                holder.ivBigPlayIcon.setImageResource(R.drawable.radio_btn_play);
                holder.ivBigPlayIcon.setVisibility(View.VISIBLE);
            } else if (type.equals("vide")) {
                holder.ivBigPlayIcon.setImageResource(R.drawable.video_btn_play);
                holder.ivBigPlayIcon.setVisibility(View.VISIBLE);
            }
        }

        // The load runs even when the url is empty, and the placeholder stands in until Glide
        // delivers an image.
        Glide.with(mContext)
                .load(bigImgUrl)
                .placeholder(R.drawable.item_def_big_img)
                .into(holder.itemRecoBigImg);

        holder.itemRecomTime.setText(entity.getPublishdate());

        String pageId = entity.getPageId();
        // Same badge rules as in the other two list layouts, so the three if-chains have to be
        // changed together.
        if ("PAGE1409368873582889".equals(pageId)) {// "预警"
            PageTools.setYuJinTabsBg(entity.getTitle(), holder.itemDangerLevel);
            holder.itemDangerLevel.setText(R.string.index_yujing);
        } else if ("PAGE1409368985486924".equals(pageId) || "PAGE1409369001114938"
                .equals(pageId)) {// 新闻,发生了
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
            holder.itemDangerLevel.setText(R.string.tufa);
        } else if ("PAGE1446188697537187".equals(pageId)) { // 科普频道
            holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446255552328891".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256179934398".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else if ("PAGE1446256449922875".equals(pageId)) {
            holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        } else {// 其他页面：布局本来的空白标签，不留复用行上一条的标签
            holder.itemDangerLevel.setText("");
            holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
        }
        holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));

        // Tag read back by onClick to find the tapped entry.
        holder.itemView.setTag(position);
    }

    /**
     * 应急救援布局
     *
     * @param holder
     * @param position
     */
    private void onBindEmergencyViewHolder(final EmergencyViewHolder holder, int position) {
        // The shown data all comes from the ChildLostEntity bean attached to this entry, not from
        // the entry's own title or brief.
        IndexEntity entity = datas.get(position);
        final ChildLostEntity.DatasBean childLostEntity = entity.getChildLostEntity();
        if (entity == null) {
            return;
        }

        holder.tvName.setText(childLostEntity.getChild_name());
        // Only "F" maps to the female label; any other value gives the male label.
        String sex = !childLostEntity.getChild_sex().equals("F") ? "男性" : "女性 ";
        holder.tvGender.setText(sex);
        // Fixed spaced labels are put before the raw lost time and location strings, which are
        // shown unformatted.
        holder.tvMissTime.setText("失 踪 时 间：" + childLostEntity.getLostTime());
        holder.tvMissArea.setText("失 踪 地 点：" + childLostEntity.getLostLocation());

        // Only the first photo path is used, appended to a fixed base address. With no paths, the
        // view keeps its previous image.
        if (childLostEntity.getChild_img_url() != null && !childLostEntity.getChild_img_url()
                .isEmpty()) {
            Glide.with(mContext).load("http://img.example/photos/" + childLostEntity
                    .getChild_img_url().get(0)).placeholder(R.drawable
                    .missing_upload_photo).into(holder.ivUsrHead);
        }
        // Tag read back by onClick to find the tapped entry.
        holder.itemView.setTag(position);
    }

    /**
     * holder为LostChileView
     *
     * @param viewHolder
     * @param position
     */
    private void onBindLostChildViewHolder(final LostChildViewHolder viewHolder, int position) {
        // The bean gives the name, description, lost time, case status and photo paths shown in
        // this row.
        IndexEntity entity = datas.get(position);
        final ChildLostEntity.DatasBean childLostEntity = entity.getChildLostEntity();

        if (entity == null) {
            return;
        }

        viewHolder.itemLostChildName.setText(childLostEntity.getChild_name());

        String content = childLostEntity.getChild_description();
        // When the description starts with a newline, every newline in it is removed, not just the
        // first. Example: "\nA\nB" becomes "AB", while "A\nB" is left unchanged.
        if (!TextUtils.isEmpty(content) && content.startsWith("\n")) {
            content = content.replace("\n", "");
        }

        viewHolder.itemLostChildContent.setText(content);
        String missTime = childLostEntity.getLostTime();
        if (!TextUtils.isEmpty(missTime)) {
            // Everything from the last colon on is cut off. Example: "10:20:30" becomes "10:20".
            missTime = missTime.substring(0, missTime.lastIndexOf(":"));
        }
        viewHolder.itemRecomMissTime.setText(missTime);

        String status = childLostEntity.getCase_status();
        // Forced visible on every bind, so a recycled view cannot keep an earlier hidden state.
        viewHolder.itemTable2.setVisibility(View.VISIBLE);
        // Only the exact status "Closed" gives the closed label with white text on blue; any other
        // value, including empty, shows the searching label with its own colour and background.
        if (!TextUtils.isEmpty(status) && status.equals("Closed")) {
            viewHolder.itemTable2.setText("已结案");
            viewHolder.itemTable2.setTextColor(Tools.getColor(mContext, R.color.white));
            viewHolder.itemTable2.setBackgroundResource(R.drawable.news_type_blue);
        } else {
            viewHolder.itemTable2.setText("寻找中");
            viewHolder.itemTable2.setTextColor(Tools.getColor(mContext, R.color.news_type_tufa));
            viewHolder.itemTable2.setBackgroundResource(R.drawable.tag_lost_child_bg);
        }


        // A recycled view drops the photo of the child it showed before; the tag names the photo
        // this row waits for.
        viewHolder.ivLostChildPhoto.setBackground(null);
        // A cleared tag means no download is pending for this row; a download that finishes later
        // compares its url against the tag and is dropped.
        viewHolder.ivLostChildPhoto.setTag(null);
        if (childLostEntity.getChild_img_url() != null && !childLostEntity.getChild_img_url()
                .isEmpty()) {
            final String imgUrl = "http://img.example/photos/" + childLostEntity.getChild_img_url()
                    .get(0);
            // The full url is both the tag and the cache key, so two rows with the same photo path
            // share one cached bitmap.
            viewHolder.ivLostChildPhoto.setTag(imgUrl);

            // With nothing cached yet, the download is queued through post on the photo view, and
            // the photo only appears when onResponse runs. A failed download leaves the photo
            // empty.
            if (mLostChildPhotoMap.get(imgUrl) == null) {

                viewHolder.ivLostChildPhoto.post(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpUtils.get().url(imgUrl).build().execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(Bitmap response, int id) {
                                // The row was bound to another child while this photo loaded.
                                if (!imgUrl.equals(viewHolder.ivLostChildPhoto.getTag())) {
                                    return;
                                }

                                // Another row may have cached the same url while this request was
                                // in flight; that bitmap is reused and this response is dropped
                                // without processing or caching it.
                                if (mLostChildPhotoMap.get(imgUrl) != null) {
                                    viewHolder.ivLostChildPhoto.setBackground(new BitmapDrawable
                                            (mLostChildPhotoMap.get(imgUrl)));
                                    return;
                                }

                                // The raw download is passed through Tools.dealImg3_4 with false
                                // before it is shown, and the processed bitmap is what goes into
                                // the cache, so cached and fresh photos look the same.
                                Bitmap bitmap = Tools.dealImg3_4(response, false);
                                viewHolder.ivLostChildPhoto.setBackground(new BitmapDrawable
                                        (bitmap));
                                mLostChildPhotoMap.put(imgUrl, bitmap);
                            }
                        });
                    }
                });
            } else {
                // Cache hit: the stored bitmap is set straight away, with no request.
                viewHolder.ivLostChildPhoto.setBackground(new BitmapDrawable(mLostChildPhotoMap
                        .get(imgUrl)));
            }
        }

        // Tag read back by onClick to find the tapped entry.
        viewHolder.itemView.setTag(position);
    }

    /**
     * 纯文本类型
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up by id in item_page_text_list; the text binding above never uses this field.
         */
        public ImageView ivPlayIcon;
        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public TextViewHolder(View itemView) {
            super(itemView);

            ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);
            itemRcomTvContentTitle = (TextView) itemView.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) itemView.findViewById(R.id.itemRcomTvContent);
            itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
        }

    }

    /**
     * 大图类型
     */
    public static class BigImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up in item_big_img_list; the big image binding never uses this container.
         */
        public LinearLayout rltBitImg;
        public TextView itemRecoBigImgTitle;
        public ImageView itemRecoBigImg;
        public ImageView ivBigPlayIcon;

        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public BigImageViewHolder(View itemView) {
            super(itemView);
            rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
            itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);
            itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
            ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
            itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
        }
    }

    /**
     * 小图类型
     */
    public static class SmallImgViewHolder extends RecyclerView.ViewHolder {

        /**
         * A plain View, because the binding never reads it as a specific type.
         */
        public View llSmallImg;
        public ImageView ivSmallImg;
        public ImageView ivPlayIcon;
        public TextView itemRcomTvContentTitle;
        public TextView itemRcomTvContent;
        public TextView itemDangerLevel;
        public TextView itemRecomTime;

        public SmallImgViewHolder(View itemView) {
            super(itemView);

            llSmallImg = itemView.findViewById(R.id.llSmallImg);
            ivSmallImg = (ImageView) itemView.findViewById(R.id.ivSmallImg);
            ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);
            itemRcomTvContentTitle = (TextView) itemView.findViewById(R.id.itemRcomTvContentTitle);
            itemRcomTvContent = (TextView) itemView.findViewById(R.id.itemRcomTvContent);
            itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
            itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
        }

    }

    /**
     * 应急救援Holder
     */
    public static class EmergencyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each field is filled by findViewById on the inflated item_emergency_info row; cbCheck is
         * looked up but never used by the binding.
         */
        public ImageView ivUsrHead;
        public CheckBox cbCheck;
        public TextView tvName;
        public TextView tvGender;
        public TextView tvMissTime;
        public TextView tvMissArea;

        public EmergencyViewHolder(View itemView) {
            super(itemView);

            cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvGender = (TextView) itemView.findViewById(R.id.tvGender);
            tvMissTime = (TextView) itemView.findViewById(R.id.tvMissTime);
            tvMissArea = (TextView) itemView.findViewById(R.id.tvMissArea);
            ivUsrHead = (ImageView) itemView.findViewById(R.id.ivUsrHead);

        }
    }

    /**
     * 走失儿童Holder
     */
    public static class LostChildViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fields are filled from item_recom_lost_child; the miss time uses the tvRecomMissTime id,
         * and cbCheck and itemTable1 are not touched by the binding.
         */
        public CheckBox cbCheck;
        public TextView itemLostChildName;
        public TextView itemLostChildContent;
        public TextView itemRecomMissTime;
        public ImageView ivLostChildPhoto;
        public TextView itemTable1;
        public TextView itemTable2;

        public LostChildViewHolder(View itemView) {
            super(itemView);

            cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
            itemLostChildName = (TextView) itemView.findViewById(R.id.itemLostChildName);
            itemLostChildContent = (TextView) itemView.findViewById(R.id.itemLostChildContent);
            itemRecomMissTime = (TextView) itemView.findViewById(R.id.tvRecomMissTime);
            ivLostChildPhoto = (ImageView) itemView.findViewById(R.id.ivLostChildPhoto);
            itemTable1 = (TextView) itemView.findViewById(R.id.itemTable1);
            itemTable2 = (TextView) itemView.findViewById(R.id.itemTable2);
        }
    }

    /**
     * Each row view handled here has its position as its tag, set on every bind.
     */
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // 注意这里使用getTag方法获取数据
            int position = Integer.valueOf(String.valueOf(view.getTag()));
            // The listener gets the tapped view, its position, and the entry at that position from
            // the current list.
            mOnItemClickListener.onItemClick(view, position, datas.get(position));
        }
    }

    /**
     * 设置指定文字的颜色
     *
     * @param text           显示文字的控件
     * @param content        原始文字
     * @param specified      指定文字,可根据这段文字来设置不同的文字样式
     * @param specifiedColor 指定文字的颜色
     */
    public void setSpecifiedTextsColor(TextView text, String content, String specified,
                                       int specifiedColor) {
        // Start offsets of all matches, collected first and then turned into spans.
        List<Integer> location = new ArrayList<>();
        int specifiedLength = specified.length();
        String newstr = content;
        int n = 0;
        int num;
        // 在剩余文字中查找，再加上偏移量得到在原始文字中的位置
        while ((num = newstr.indexOf(specified)) != -1) {
            num += n;
            location.add(num);
            n = num + specifiedLength;
            newstr = content.substring(n);
        }
        // The spans are laid over the whole original content, so the TextView shows the full text
        // with only the matches coloured.
        Spannable spannable = new SpannableStringBuilder(content);
        for (int i : location) {
            ForegroundColorSpan span = new ForegroundColorSpan(specifiedColor);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span to exactly the matched characters, so text
            // inserted at either edge does not take the colour.
            spannable.setSpan(span, i, i + specifiedLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(spannable);
    }
}
