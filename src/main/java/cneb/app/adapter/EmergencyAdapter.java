/*
 * Binds missing-person records to RecyclerView rows in one of two modes, chosen by the static
 * MyFindPeopleActivity.isSelect flag. In selection mode each row shows a checkbox, and three
 * pieces of state are kept in step: the position map from getIsSelected, checkPositionlist and
 * checkNum. initDate, checkAll and the checkbox listener change that state. Outside selection
 * mode, tapping a row's detail area opens EmergencyDetailActivity with a detail entity built from
 * that record. A tap on the whole row also goes to any listener set through
 * setOnItemClickListener, using the position stored in the row's tag.
 */
package cneb.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.EmergencyDetailActivity;
import cneb.app.activity.MyFindPeopleActivity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.EmergencyInfo;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * - `getCheckPositionlist`:list of select index
 * - `getIsSelected`: isSelected Map
 * - `datas`:adapter data list
 * - `checkNum`: number of selected items
 */
public class EmergencyAdapter extends RecyclerView.Adapter<EmergencyAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "EmergencyAdapter";

    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * The constructor keeps the caller's list reference, so the caller and the adapter share the
     * rows, and a change shows only after a notify call.
     */
    public List<EmergencyInfo.DocsBean> datas = null;

    /**
     * Keyed by adapter position: initDate puts false for every index and checkAll puts true for
     * every index.
     */
    private HashMap<Integer, Boolean> isSelected = null;
    /**
     * Positions of checked rows. onBindViewHolder uses this list, not the map, to set a checkbox's
     * final state.
     */
    private List<Integer> checkPositionlist;
    /**
     * Kept in step with checkPositionlist by the checkbox listener, checkAll and initDate.
     */
    public int checkNum = 0;
    private final BitmapUtils mBitmapUtils;
    private String mChannelId;

    public EmergencyAdapter(Context context, List<EmergencyInfo.DocsBean> datas, String channelId) {
        this.mContext = context;
        this.datas = datas;
        mBitmapUtils = new BitmapUtils(context);
        isSelected = new HashMap<Integer, Boolean>();
        checkPositionlist = new ArrayList<Integer>();
        mChannelId = channelId;
    }

    public List<Integer> getCheckPositionlist() {
        return checkPositionlist;
    }

    public void setCheckPositionlist(List<Integer> checkPositionlist) {
        this.checkPositionlist = checkPositionlist;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    // reset the selection state: every item unselected
    public void initDate() {
        // Clearing before refilling drops keys for positions past the current list size, for
        // example after a row was removed.
        getIsSelected().clear();
        for (int i = 0; i < datas.size(); i++) {
            getIsSelected().put(i, false);
        }
        checkPositionlist.clear();
        checkNum = 0;
    }

    /**
     * 添加item
     *
     * @param docsBean new item
     */
    public void addItem(EmergencyInfo.DocsBean docsBean) {
        datas.add(docsBean);
        notifyDataSetChanged();
    }

    /**
     * 删除item
     *
     * @param position index of the item to be removed
     */
    public void deleteItem(int position) {
        // initDate runs after the removal because every later position shifts down by one, which
        // would make stored positions point at the wrong rows. All selections are dropped rather
        // than remapped.
        datas.remove(position);
        initDate();
        notifyDataSetChanged();
    }

    /**
     * The list is cleared first, so rows already checked are not stored a second time.
     */
    public void checkAll() {
        checkPositionlist.clear();
        for (int i = 0; i < datas.size(); i++) {
            getIsSelected().put(i, true);
            checkPositionlist.add(i);
        }
        // With every row checked the count equals the list size: 5 rows give checkNum 5 and the
        // list [0, 1, 2, 3, 4].
        checkNum = datas.size();
        notifyDataSetChanged();
    }

    public void clearAll() {
        // Empties the caller's own data list, then resets the selection state to match the empty
        // list.
        datas.clear();
        initDate();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvName;
        public TextView mTvGender;
        public TextView mTvMissTime;
        public TextView mTvMissArea;
        public ImageView mIvUsrHead;
        public CheckBox cbMultipleSelect;
        public RelativeLayout rlt_Detail;

        public ViewHolder(View view) {
            super(view);

            mTvName = (TextView) view.findViewById(R.id.tvName);
            mTvGender = (TextView) view.findViewById(R.id.tvGender);
            mTvMissTime = (TextView) view.findViewById(R.id.tvMissTime);
            mTvMissArea = (TextView) view.findViewById(R.id.tvMissArea);
            mIvUsrHead = (ImageView) view.findViewById(R.id.ivUsrHead);

            cbMultipleSelect = (CheckBox) view.findViewById(R.id.cbCheck);
            rlt_Detail = (RelativeLayout) view.findViewById(R.id.rltDetail);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emergency_info, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The adapter is the click listener for each whole row, and onClick reads the position
        // from the tag set at the end of onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final EmergencyInfo.DocsBean bean = datas.get(position);

        // The tag records which position this recycled checkbox now shows, and the checked-change
        // listener looks it up in checkPositionlist.
        viewHolder.cbMultipleSelect.setTag(new Integer(position));

        // The static flag is read only while binding, so switching modes changes rows that are
        // already visible only after the adapter is notified.
        if (MyFindPeopleActivity.isSelect) {
            viewHolder.cbMultipleSelect.setVisibility(View.VISIBLE);
            Boolean choosed = getIsSelected().get(position);
            viewHolder.cbMultipleSelect.setChecked(choosed);
            // 用户获取选中的条目
            if (checkPositionlist != null) {
                // This second setChecked overrides the value taken from the map, so
                // checkPositionlist decides what the box shows.
                viewHolder.cbMultipleSelect.setChecked(checkPositionlist.contains(position));
            } else {
                viewHolder.cbMultipleSelect.setChecked(false);
            }

            viewHolder.cbMultipleSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The contains checks keep positions in the list unique and stop checkNum
                        // from moving twice for the same position.
                        if (!checkPositionlist.contains((Integer) viewHolder.cbMultipleSelect.getTag())) {
                            checkPositionlist.add(position);
                            getIsSelected().put(position, true);
                            checkNum++;
                        }
                    } else {
                        if (checkPositionlist.contains((Integer) viewHolder.cbMultipleSelect.getTag())) {
                            // Integer.valueOf makes List.remove drop the matching value rather
                            // than the element at that index.
                            checkPositionlist.remove(Integer.valueOf(position));
                            getIsSelected().put(position, false);
                            checkNum--;
                        }
                    }

                }

            });
            viewHolder.rlt_Detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap on the detail area toggles the checkbox, which runs
                    // the listener above and updates the selection state.
                    viewHolder.cbMultipleSelect.toggle();
                }
            });
        } else {
            viewHolder.cbMultipleSelect.setVisibility(View.GONE);
            viewHolder.rlt_Detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EmergencyDetailActivity.class);
                    EmergencyInfo.DocsBean docsBean = datas.get(position);

                    // Copies the record's fields and the adapter's channel id into the entity that
                    // is sent under the DETAIL_ENTITY extra.
                    EmergencyDetailEntity detailEntity = new EmergencyDetailEntity();
                    detailEntity.setBirthdate(docsBean.getBirthdate());
                    detailEntity.setHeadPhoto(docsBean.getHeadPhoto());
                    detailEntity.setLostAddress(docsBean.getLostAddress());
                    detailEntity.setLostTime(docsBean.getLostTime());
                    detailEntity.setPid(docsBean.getPid());
                    detailEntity.setPName(docsBean.getPName());
                    detailEntity.setPSex(docsBean.getPSex());
                    detailEntity.setId(docsBean.getId());
                    detailEntity.setChannelId(mChannelId);
                    PageTools.saveEmergencyDetailTracks(mContext, detailEntity);
                    intent.putExtra("DETAIL_ENTITY", detailEntity);
                    intent.putExtra("pageTitle", "寻人");
                    LogTools.d(TAG, docsBean.getId(), docsBean.getPName(), mChannelId);
                    intent.putExtra("pid", datas.get(position).getPid());
                    mContext.startActivity(intent);

                }
            });
        }
        // bind data
        String tempSex = bean.getPSex();
        // An empty or null sex value defaults to 1. Any other value must be numeric or parseInt
        // throws NumberFormatException, and only 1 selects the first gender label.
        int pSex = 1;
        if (!TextUtils.isEmpty(tempSex)) {
            pSex = Integer.parseInt(tempSex);
        }
        viewHolder.mTvName.setText(bean.getPName());
        viewHolder.mTvGender.setText(pSex == 1 ? "男性" : "女性 ");
        viewHolder.mTvMissTime.setText("失 踪 时 间：" + bean.getLostTime());
        viewHolder.mTvMissArea.setText("失 踪 地 点：" + bean.getLostAddress());
        // Without a photo URL the placeholder is set, which also replaces a picture left behind by
        // a recycled row.
        if (!TextUtils.isEmpty(bean.getHeadPhoto()))
            mBitmapUtils.display(viewHolder.mIvUsrHead, bean.getHeadPhoto());
        else
            viewHolder.mIvUsrHead.setImageResource(R.drawable.missing_upload_photo);
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Takes the first four characters of birthday as the birth year and subtracts it from the
     * current year of a Locale.CHINA calendar. A result of 1 or less, such as a birth year equal
     * to the current year, gives 1岁, and an empty or null birthday gives 不详. Fewer than four
     * characters, or non-digits among them, throw an exception.
     */
    public String dealAga(String birthday) {
        if (!TextUtils.isEmpty(birthday)) {
            // 出生年
            int birthYear = Integer.parseInt(birthday.substring(0, 4));
            // 当前年
            int nowYear = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
            // 得到年龄
            int age = nowYear - birthYear;
            if (age <= 1) {
                return "1岁";
            }
            return age + "岁";
        }
        return "不详";
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is turned into a string and parsed back, so a tag that is not an integer
            // would throw NumberFormatException.
            int pos = Integer.valueOf(String.valueOf(v.getTag()));
            mOnItemClickListener.onItemClick(v, pos, datas.get(pos));
        }
    }
}
