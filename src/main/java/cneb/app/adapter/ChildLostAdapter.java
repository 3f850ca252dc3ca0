/*
 * Shows lost-child records in a RecyclerView in one of two modes, chosen at bind time by the
 * static flag MyFindPeopleActivity.isSelect. In select mode each row shows a checkbox whose
 * changes update the shared checkPositionlist, the isSelected map and checkNum, and tapping the
 * row body toggles that checkbox. Otherwise, tapping the body builds an EmergencyDetailEntity from
 * the record, saves it through PageTools.saveEmergencyDetailTracks and opens
 * EmergencyDetailActivity. Records whose channelPageId is "T1399700447917" are mapped from an
 * attached EmergencyInfo bean and use their photo path as given; all others come from the record's
 * own fields with fixed prefixes on their paths. Selection state is keyed by adapter position, so
 * initDate must run after the list changes; deleteItem and clearAll call it.
 */
package cneb.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.EmergencyDetailActivity;
import cneb.app.activity.MyFindPeopleActivity;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildLostAdapter extends RecyclerView.Adapter<ChildLostAdapter.ViewHolder> implements View.OnClickListener {


    private static final String TAG = "ChildLostAdapter";
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Held by reference and public; the row listeners and all mutators index it by adapter
     * position.
     */
    public List<ChildLostEntity.DatasBean> datas = null;
    /**
     * Maps each position to its checked flag; the checkbox listener, checkAll and initDate keep it
     * in step with checkPositionlist.
     */
    private HashMap<Integer, Boolean> isSelected = null;
    /**
     * Number of checked rows, public for the caller to read. It moves together with
     * checkPositionlist in the checkbox listener, checkAll and initDate; setCheckPositionlist
     * leaves it unchanged.
     */
    public int checkNum = 0;
    /**
     * Checked positions in the order they were checked; on select-mode binds each checkbox takes
     * its shown state from this list.
     */
    private List<Integer> checkPositionlist;
    /**
     * Channel id copied into the detail entity for "T1399700447917" records; the other records get
     * a fixed channel id instead.
     */
    private String mChannelId;


    public ChildLostAdapter(Context context, List<ChildLostEntity.DatasBean> datas, String channelId) {
        this.mContext = context;
        this.datas = datas;
        isSelected = new HashMap<Integer, Boolean>();
        checkPositionlist = new ArrayList<Integer>();
        this.mChannelId = channelId;
    }

    /**
     * Returns the live list itself, so changes made through it show on the next bind.
     */
    public List<Integer> getCheckPositionlist() {
        return checkPositionlist;
    }

    public void setCheckPositionlist(List<Integer> checkPositionlist) {
        this.checkPositionlist = checkPositionlist;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replacing the map drops the earlier marks; initDate, checkAll and the checkbox listener then
     * write into the new map.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    // 初始化isSelected的数据
    public void initDate() {
        // Rebuilds the map with one false entry per current position, e.g. 3 items give {0:false,
        // 1:false, 2:false}, then empties the checked list and zeroes the count. It does not
        // notify; callers that need a redraw do that themselves.
        getIsSelected().clear();
        for (int i = 0; i < datas.size(); i++) {
            getIsSelected().put(i, false);
        }
        checkPositionlist.clear();
        checkNum = 0;
    }

    public void addItem(ChildLostEntity.DatasBean data) {
        // Appends without touching selection state, so the new position has no isSelected entry
        // until initDate runs.
        this.datas.add(data);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // Removal shifts every later item down one place, e.g. removing position 1 of [a, b, c]
        // puts c at position 1, so all position-keyed selection is reset by initDate.
        this.datas.remove(position);
        initDate();
        notifyDataSetChanged();
    }

    public void checkAll() {
        // Cleared first, so positions already checked are not stored a second time.
        checkPositionlist.clear();
        for (int i = 0; i < datas.size(); i++) {
            getIsSelected().put(i, true);
            checkPositionlist.add(i);
        }
        // Equals the number of positions 0 to size-1 just added to checkPositionlist.
        checkNum = datas.size();
        notifyDataSetChanged();
    }
    public void clearAll(){
        // Empties the same list object the caller passed to the constructor, because datas is held
        // by reference.
        datas.clear();
        initDate();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recom_lost_child, parent, false);
        ViewHolder vh = new ViewHolder(v);
        //将创建的View注册点击事件
        v.setOnClickListener(this);
        return vh;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView itemName;
        public TextView itemContent;
        public TextView itemMissTime;
        public ImageView ivPhoto;
        public TextView itemTable1;
        public TextView itemTable2;
        public CheckBox cbMultipleSelect;
        /**
         * Clickable body of the row; its listener is replaced on every bind to match the current
         * mode.
         */
        private View rltEmerDetail;


        public ViewHolder(View v) {
            super(v);
            rltEmerDetail = v.findViewById(R.id.rltEmerDetail);
            cbMultipleSelect = (CheckBox) v.findViewById(R.id.cbCheck);
            itemName = (TextView) itemView.findViewById(R.id.itemLostChildName);
            itemContent = (TextView) itemView.findViewById(R.id.itemLostChildContent);
            itemMissTime = (TextView) itemView.findViewById(R.id.tvRecomMissTime);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivLostChildPhoto);
            itemTable1 = (TextView) itemView.findViewById(R.id.itemTable1);
            itemTable2 = (TextView) itemView.findViewById(R.id.itemTable2);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // A final copy, so the anonymous listeners below capture this bind's position and record.
        final int position = i;
        final ChildLostEntity.DatasBean docsBean = datas.get(position);
        // A boxed position; List.contains compares with equals, so tag Integer(3) matches the
        // entry 3 in checkPositionlist.
        viewHolder.cbMultipleSelect.setTag(new Integer(position));
        if (MyFindPeopleActivity.isSelect) {
            viewHolder.cbMultipleSelect.setVisibility(View.VISIBLE);
            Boolean isSelected = getIsSelected().get(position);
            // A position never put into isSelected (initDate not run, or addItem after it) counts
            // as unchecked. The next lines then overwrite the checked state from
            // checkPositionlist.
            viewHolder.cbMultipleSelect.setChecked(isSelected != null && isSelected);
            if (checkPositionlist != null) {
                // Overrides the state just taken from isSelected; checkPositionlist decides what
                // the box shows.
                viewHolder.cbMultipleSelect.setChecked(checkPositionlist.contains(i));
            } else {
                viewHolder.cbMultipleSelect.setChecked(false);
            }
            // check选择监听。将选中的item的position记录并放到集合中
            viewHolder.cbMultipleSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!checkPositionlist.contains(viewHolder.cbMultipleSelect.getTag())) {
                            checkPositionlist.add(position);
                            // 将isSelected集合中该position的Boolean设为true
                            getIsSelected().put(position, true);
                            checkNum++;
                        }
                    } else {
                        if (checkPositionlist.contains(viewHolder.cbMultipleSelect.getTag())) {
                            // Boxing selects remove(Object), which removes the value and not the
                            // element at that index, e.g. with list [5, 2] and position 2 the
                            // entry 2 goes and 5 stays.
                            checkPositionlist.remove(new Integer(position));
                            getIsSelected().put(position, false);
                            checkNum--;
                        }
                    }
                }
            });
            viewHolder.rltEmerDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling fires the change listener above, so tapping the row body checks or
                    // unchecks it just as tapping the box would.
                    viewHolder.cbMultipleSelect.toggle();
                }
            });
        } else {
            // Outside select mode the box is hidden and the row body opens the detail screen
            // instead.
            viewHolder.cbMultipleSelect.setVisibility(View.GONE);
            viewHolder.rltEmerDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogTools.e(TAG, new Gson().toJson(docsBean));
                    String channelPageId = docsBean.getChannelPageId();
                    // "T1399700447917" records take every detail field from the attached
                    // EmergencyInfo bean; all other records are built from their own fields in the
                    // else branch.
                    if (channelPageId != null && channelPageId.equals("T1399700447917")) {
                        Intent intent = new Intent(mContext, EmergencyDetailActivity.class);
                        EmergencyInfo.DocsBean energencyInfoBean = docsBean.getEnergencyInfoBean();
                        EmergencyDetailEntity mDetailEntity = new EmergencyDetailEntity();
                        mDetailEntity.setBirthdate(energencyInfoBean.getBirthdate());
                        mDetailEntity.setHeadPhoto(energencyInfoBean.getHeadPhoto());
                        mDetailEntity.setLostAddress(energencyInfoBean.getLostAddress());
                        mDetailEntity.setLostTime(energencyInfoBean.getLostTime());
                        mDetailEntity.setPid(energencyInfoBean.getPid());
                        mDetailEntity.setPName(energencyInfoBean.getPName());
                        mDetailEntity.setPSex(energencyInfoBean.getPSex());
                        mDetailEntity.setId(energencyInfoBean.getId());
                        mDetailEntity.setChannelId(mChannelId);
                        // This branch sets an empty case status; the other branch copies the
                        // record's case_status.
                        mDetailEntity.setCaseStatus("");
                        mDetailEntity.setEditComment(energencyInfoBean.getFeature());
                        // The same entity that is saved here is put into the intent below.
                        PageTools.saveEmergencyDetailTracks(mContext, mDetailEntity);
                        intent.putExtra("DETAIL_ENTITY", mDetailEntity);
                        intent.putExtra("pageTitle", "寻人");
                        intent.putExtra("pid", docsBean.getCase_id());
                        mContext.startActivity(intent);
                    } else {
                        EmergencyDetailEntity entity = new EmergencyDetailEntity();
                        entity.setBirthdate(docsBean.getChild_birthDay());
                        // A child without images has no head photo, as in the photo-loading step
                        // at the bottom.
                        entity.setHeadPhoto(docsBean.getChild_img_url() == null || docsBean.getChild_img_url().isEmpty()
                                ? null : "http://igongyiad.cnr.cn/daguai/" + docsBean.getChild_img_url().get(0));
                        entity.setLostAddress(docsBean.getLostLocation());
                        entity.setLostTime(docsBean.getLostTime());
                        entity.setPid(docsBean.getId());
                        entity.setPName(docsBean.getChild_name());
                        // Only "F" maps to "0"; any other value, e.g. "M", maps to "1".
                        String sex = docsBean.getChild_sex().equals("F") ? "0" : "1";
                        entity.setPSex(sex);
                        entity.setId(docsBean.getId());
                        entity.setCaseStatus(docsBean.getCase_status());
                        entity.setChannelId("T1399700447918");
                        entity.setEditComment(docsBean.getChild_description());
                        String detailUrlOld = docsBean.getDetailurl();
                        // replaceAll takes regular expressions, and every "id" in the path becomes
                        // "keyId", e.g. "detail.php?id=7" becomes "detail_h5.html?keyId=7".
                        String detailUrl = detailUrlOld.replaceAll("detail.php", "detail_h5.html").replaceAll("id", "keyId");
                        // The rewritten path gets a fixed base and is sent both in the entity and
                        // as the DETAIL_URL extra.
                        String detailurlLast = "http://findchild.cneb.gov.cn/findChild/" + detailUrl;
                        entity.setUrl(detailurlLast);
                        PageTools.saveEmergencyDetailTracks(mContext, entity);
                        Intent intent = new Intent(mContext, EmergencyDetailActivity.class);
                        intent.putExtra("DETAIL_ENTITY", entity);
                        intent.putExtra("DETAIL_URL", detailurlLast);
                        intent.putExtra("pageTitle", "公安部儿童失踪权威发布");
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        viewHolder.itemName.setText(docsBean.getChild_name());
        String child_description = docsBean.getChild_description();
        if (!TextUtils.isEmpty(child_description)) {
            // Newlines are removed only when the text begins with one, and then all of them, e.g.
            // "\nA\nB" becomes "AB" while "A\nB" stays as it is.
            if (child_description.startsWith("\n")) {
                child_description = child_description.replace("\n", "");
            }
        }
        viewHolder.itemContent.setText(child_description);
        String lostTime = docsBean.getLostTime();
        String lostTValue = lostTime;
        if (!TextUtils.isEmpty(lostTime)) {
            if (lostTime.contains(":")) {
                // Cuts at the last colon, e.g. "12:30:45" shows as "12:30" and "12:30" as "12";
                // text without a colon is shown unchanged.
                lostTValue = lostTime.substring(0, lostTime.lastIndexOf(":"));
            }
        }
        viewHolder.itemMissTime.setText(lostTValue);

        String channelPageId = docsBean.getChannelPageId();
        // "T1399700447917" rows show one fixed label and hide the second. Other rows show a second
        // label whose text and colours depend on whether case_status is exactly "Closed"; an empty
        // or any other status counts as open.
        if (channelPageId != null && channelPageId.equals("T1399700447917")) {
            viewHolder.itemTable1.setText("应急寻人");
            // INVISIBLE rather than GONE, so the row keeps the space of the hidden label.
            viewHolder.itemTable2.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.itemTable1.setText("公安部发布");
            viewHolder.itemTable2.setVisibility(View.VISIBLE);
            String case_status = docsBean.getCase_status();
            if (!TextUtils.isEmpty(case_status) && case_status.equals("Closed")) {
                viewHolder.itemTable2.setText("已结案");
                viewHolder.itemTable2.setTextColor(Tools.getColor(mContext, R.color.white));
                viewHolder.itemTable2.setBackgroundResource(R.drawable.news_type_blue);
            } else {
                viewHolder.itemTable2.setText("寻找中");
                viewHolder.itemTable2.setTextColor(Tools.getColor(mContext, R.color.news_type_tufa));
                viewHolder.itemTable2.setBackgroundResource(R.drawable.tag_lost_child_bg);
            }
        }
        List<String> child_img_url = docsBean.getChild_img_url();
        // A recycled row drops the photo of the child it showed before; the tag names the photo
        // this row waits for.
        viewHolder.ivPhoto.setBackground(null);
        viewHolder.ivPhoto.setTag(null);
        if (child_img_url != null && !child_img_url.isEmpty()) {
            // A missing person merged into the list (T1399700447917) carries its photo's full URL.
            final String photoUrl = (channelPageId != null && channelPageId.equals("T1399700447917") ? ""
                    : "http://igongyiad.cnr.cn/daguai/") + child_img_url.get(0);
            viewHolder.ivPhoto.setTag(photoUrl);
            // Loads the image as a bitmap into a plain target rather than into the view, so it can
            // be cropped by dealImg3_4 and set as the background. The load is tied to mContext,
            // not to the row, so a slow result is dropped when the row has since been bound to
            // another child.
            Glide.with(mContext)
                    .load(photoUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The tag holds the URL this row wants now; a row rebound to another
                            // child, or to one without photos, carries a different tag or null, so
                            // the late bitmap is ignored.
                            if (!photoUrl.equals(viewHolder.ivPhoto.getTag())) {
                                return;
                            }
                            Bitmap bt = Tools.dealImg3_4(resource, false);
                            // Set as the background, matching the setBackground(null) reset done
                            // at the start of the photo step.
                            viewHolder.ivPhoto.setBackground(new BitmapDrawable(bt));
                        }
                    });
        }
        // Read back by onClick; it is set on every bind in both modes.
        viewHolder.itemView.setTag(position);

    }

    /**
     * 获取数据的数量
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }

    //将点击事件的监听传递出去
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag is set on every bind.
            int tag = Integer.valueOf(String.valueOf(view.getTag()));
            ChildLostEntity.DatasBean docsBean = datas.get(tag);
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, tag, docsBean);
        }
    }
}
