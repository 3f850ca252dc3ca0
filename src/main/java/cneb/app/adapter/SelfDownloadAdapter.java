/*
 * Shows a list of DownloadEntity items for SelfDownloadActivity in two row layouts, a large-image
 * row for entities whose type is "phoa" and a text row with an optional thumbnail for all others.
 * getItemViewType picks the layout, onCreateViewHolder inflates it and makes the adapter the row's
 * click handler, and onBindViewHolder fills it. In edit mode each row shows a checkbox whose
 * changes update the entity's checked flag and the activity's shared mCheckNums counter. A row
 * click reads the position stored in the row's tag and passes the matching entity to the
 * registered OnRecyclerViewItemClickListener.
 */
package cneb.app.adapter;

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
import cneb.app.activity.SelfDownloadActivity;
import cneb.app.entity.DownloadEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SelfDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	private static final String TAG = "SelfDownloadAdapter";
	private SelfDownloadActivity mContext;
	/**
	 * When true, bound rows show their checkbox; when false, binding hides it and clears the
	 * entity's checked flag.
	 */
	private boolean mIsEdit;
	/**
	 * Set only through setAllChecked; the row checkbox listeners can clear it but never set it.
	 */
	public boolean mIsAllChecked;

	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	/**
	 * The list that binding, counting and clicks all index by adapter position; it may be null,
	 * which getItemCount treats as empty.
	 */
	public ArrayList<DownloadEntity> datas = null;

	private SelfDownloadAdapter(){}

	public SelfDownloadAdapter(SelfDownloadActivity context, List<DownloadEntity> datas) {
		super();
		this.mContext = context;
		// The cast needs the caller to pass an ArrayList or null; any other List type fails here
		// with a ClassCastException.
		this.datas = (ArrayList<DownloadEntity>) datas;
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
		mOnItemClickListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// A negative position or an empty or null list falls back to the text layout instead of
		// indexing the list.
		if (position < 0 || datas == null || datas.size() <= 0) {
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}
		DownloadEntity entity = datas.get(position);
		LogTools.d(TAG, position, datas.size(), entity.getId(), entity.getPageId());

		if (entity != null) {
			LogTools.d(TAG, position, datas.size(), entity.getId(), entity.getPageId(), entity.getType());
			// Only the exact type "phoa" selects the big-image row; a null, empty or any other
			// type gets the text row.
			if (!TextUtils.isEmpty(entity.getType()) && entity.getType().equals("phoa")){
				return ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
			}
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}
		return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Both branches register this adapter as the row's click handler, so onClick relies on the
		// tag each bind method sets on itemView.
		if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()){
			View bigImgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_img_list, parent, false);
			BigImageViewHolder holder = new BigImageViewHolder(bigImgView);
			bigImgView.setOnClickListener(this);
			return holder;
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_list, parent, false);
			CommViewHolder holder = new CommViewHolder(view);
			view.setOnClickListener(this);
			return holder;
		}
	}

	/**
	 * 是否显示编辑选择状态
	 * @param isEdit
	 */
	public void setIsEdit(boolean isEdit){
		// A full refresh rebinds every row, so each checkbox appears or hides at once.
		mIsEdit = isEdit;
		notifyDataSetChanged();
	}

	public void setAllChecked(boolean isAllChecked){
		// Selecting all marks every entity checked before refreshing; with a null or empty list it
		// returns early and leaves mIsAllChecked unchanged.
		if (isAllChecked) {
			if (datas == null || datas.isEmpty()) {
				return;
			}
			for (DownloadEntity entity : datas) {
				entity.setChecked(true);
			}
		}
		// Passing false only clears the flag; the entities keep their checked state.
		mIsAllChecked = isAllChecked;
		notifyDataSetChanged();
	}

	public void setDatas(List<DownloadEntity> datas){
		// The same ArrayList cast rule as the constructor applies.
		this.datas = (ArrayList<DownloadEntity>) datas;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Holders are marked not recyclable, so views whose visibility a bind changed, such as a
		// thumbnail set to GONE, are not handed to another position.
		viewHolder.setIsRecyclable(false);
		if (viewHolder instanceof CommViewHolder) {
			CommViewHolder holder = (CommViewHolder) viewHolder;
			onBindCommViewHolder(holder, position);
		}else if (viewHolder instanceof BigImageViewHolder)
		{
			BigImageViewHolder holder = (BigImageViewHolder) viewHolder;
			onBindBigImgViewHolder(holder, position);
		}
	}


	/**
	 * 绑定普通列表项ViewHolder
	 * @param holder holder
	 * @param position position
	 */
	private void onBindCommViewHolder(CommViewHolder holder, final int position){
		DownloadEntity entity = datas.get(position);
		if (entity == null){
			return;
		}
		String imgUrl = entity.getImgUrl();

		if (mIsEdit) {
			if (holder.cbCheck.getVisibility() != View.VISIBLE) {
				holder.cbCheck.setVisibility(View.VISIBLE);
			}
			// The checkbox state comes from the entity, so it survives a rebind caused by
			// notifyDataSetChanged.
			holder.cbCheck.setChecked(datas.get(position).isChecked());
			holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					LogTools.e(TAG, isChecked);
					// The activity's counter is raised to 0 if it has gone negative, before this
					// change is counted.
					if (mContext.mCheckNums < 0){
						mContext.mCheckNums = 0;
					}
					if (isChecked) {
						mContext.mCheckNums++;
					} else {
						mContext.mCheckNums--;
					}
					datas.get(position).setChecked(isChecked);
					// Whenever the count differs from the list size, the select-all flag is
					// dropped; with 3 items and 2 checked, 2 != 3 calls setAllChecked(false),
					// which also refreshes the list.
					if (mContext.mCheckNums != datas.size()){
						setAllChecked(false);
					}
				}

			});
		} else {
			holder.cbCheck.setChecked(false);
			// Binding outside edit mode clears the entity's selection as well, so leaving edit
			// mode drops every selection as rows are rebound.
			entity.setChecked(false);
			if (holder.cbCheck.getVisibility() != View.GONE) {
				holder.cbCheck.setVisibility(View.GONE);
			}
		}


		holder.itemRecomTime.setText(entity.getPublishdate());
		String type = entity.getType();
		if (type == null)
			type = "";

		if (imgUrl == null)
			imgUrl = "";

		holder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);
		holder.itemRcomTvContentTitle.setText(entity.getTitle());
		holder.itemRcomTvContent.setText(entity.getBrief());
		// An "audi" type shows a fixed radio picture and play icon and hides the brief; any other
		// non-empty type loads imgUrl with a play icon only for "vide", and with no image URL the
		// thumbnail area is hidden.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("audi")) {
				holder.itemRcomTvContent.setVisibility(View.INVISIBLE);
				holder.ivSmallImg.setImageResource(R.drawable.radio_picture);
				holder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
				holder.ivPlayIcon.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(imgUrl)) {
					if (type.equals("vide")) {
						holder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);
						holder.ivPlayIcon.setVisibility(View.VISIBLE);
					}
					Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_img)
							.into(holder.ivSmallImg);
				} else {
					holder.llSmallImg.setVisibility(View.GONE);
				}
			}
		} else {
			// With no type, only the image URL decides whether the thumbnail loads or its area is
			// hidden.
			if (!TextUtils.isEmpty(imgUrl)) {
				Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_img)
						.into(holder.ivSmallImg);
			} else {
				holder.llSmallImg.setVisibility(View.GONE);
			}
		}

		String pageId = entity.getPageId();
		// The tag label and background are chosen by comparing pageId with fixed page ids; for an
		// unmatched id only the white text colour is applied, and an empty pageId leaves the tag
		// untouched.
		if (!TextUtils.isEmpty(pageId)){
			// 预警
			if ("PAGE1409368873582889".equals(pageId)){
				// For this page the tag background is chosen by PageTools from the entity's title
				// rather than a fixed blue drawable.
				PageTools.setYuJinTabsBg(entity.getTitle(), holder.itemDangerLevel);
				holder.itemDangerLevel.setText(R.string.index_yujing);
			} else if ("PAGE1409368985486924".equals(pageId)
					|| "PAGE1409369001114938".equals(pageId)){  // 突发事件
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
				holder.itemDangerLevel.setText(R.string.tufa);
			} else if ("PAGE1446188697537187".equals(pageId)){
				holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446255552328891".equals(pageId)){
				holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446256179934398".equals(pageId)) {
				holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446256449922875".equals(pageId)){
				holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			}
			holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
		}

		// Stores the position for onClick to read back; it is rewritten on every bind.
		holder.itemView.setTag(position);
	}

	/**
	 * 绑定大图页的ViewHolder
	 * @param holder holder
	 * @param position position
	 */
	private void onBindBigImgViewHolder(BigImageViewHolder holder, final int position){
		DownloadEntity entity = datas.get(position);
		if (entity == null){
			return;
		}
		String imgUrl = entity.getImgUrl();
		// Edit-mode checkbox handling is identical to the text row, using the same shared counter
		// and entity flags.
		if (mIsEdit) {
			if (holder.cbCheck.getVisibility() != View.VISIBLE) {
				holder.cbCheck.setVisibility(View.VISIBLE);
			}
			holder.cbCheck.setChecked(datas.get(position).isChecked());
			holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					LogTools.e(TAG, isChecked);
					if (mContext.mCheckNums < 0){
						mContext.mCheckNums = 0;
					}
					if (isChecked) {
						mContext.mCheckNums++;
					} else {
						mContext.mCheckNums--;
					}
					datas.get(position).setChecked(isChecked);
					if (mContext.mCheckNums != datas.size()){
						setAllChecked(false);
					}
				}

			});
		} else {
			holder.cbCheck.setChecked(false);
			entity.setChecked(false);
			if (holder.cbCheck.getVisibility() != View.GONE) {
				holder.cbCheck.setVisibility(View.GONE);
			}
		}

		holder.itemRecomTime.setText(entity.getPublishdate());
		// type is read but not used in this row.
		String type = entity.getType();
		if (imgUrl == null)
			imgUrl = "";

		holder.rltBitImg.setVisibility(View.VISIBLE);
		holder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);
		holder.itemRecoBigImgTitle.setText(entity.getTitle());

		// Glide gets an empty string when imgUrl was null, so the big-image placeholder is shown.
		Glide.with(mContext).load(imgUrl).placeholder(R.drawable.item_def_big_img)
				.into(holder.itemRecoBigImg);

		String pageId = entity.getPageId();
		if (!TextUtils.isEmpty(pageId)){
			// 预警
			if ("PAGE1409368873582889".equals(pageId)){
				PageTools.setYuJinTabsBg(entity.getTitle(), holder.itemDangerLevel);
				holder.itemDangerLevel.setText(R.string.index_yujing);
			} else if ("PAGE1409368985486924".equals(pageId)
					|| "PAGE1409369001114938".equals(pageId)){  // 突发事件
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
				holder.itemDangerLevel.setText(R.string.tufa);
			} else if ("PAGE1446188697537187".equals(pageId)){
				holder.itemDangerLevel.setText(R.string.kepu_tag1_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446255552328891".equals(pageId)){
				holder.itemDangerLevel.setText(R.string.kepu_tag2_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446256179934398".equals(pageId)) {
				holder.itemDangerLevel.setText(R.string.kepu_tag3_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			} else if ("PAGE1446256449922875".equals(pageId)){
				holder.itemDangerLevel.setText(R.string.kepu_tag4_text);
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			}
			holder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));
		}

		holder.itemView.setTag(position);
	}


	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The tag holds an Integer, which is turned into a String and parsed back; the
			// position then indexes datas to pick the entity handed to the listener.
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			mOnItemClickListener.onItemClick(v, position, datas.get(position));
		}
	}

	/**
	 * Holds the views of the text row; the checkbox starts visible and bind hides it unless edit
	 * mode is on.
	 */
	public static class CommViewHolder extends RecyclerView.ViewHolder{
		public CheckBox cbCheck;
		public LinearLayout llMainView;
		public View llSmallImg;
		public ImageView ivSmallImg;
		public ImageView ivPlayIcon;
		public TextView itemRcomTvContentTitle;
		public TextView itemRcomTvContent;
		public TextView itemDangerLevel;
		public TextView itemRecomTime;
		public CommViewHolder(View itemView) {
			super(itemView);
			cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
			cbCheck.setVisibility(View.VISIBLE);

			llMainView = (LinearLayout) itemView.findViewById(R.id.llMainView);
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
	 * Holds the views of the large-image row; ivBigPlayIcon is looked up but never set by this
	 * adapter.
	 */
	public static class BigImageViewHolder extends RecyclerView.ViewHolder{
		public CheckBox cbCheck;
		public LinearLayout rltBitImg;
		public TextView itemRecoBigImgTitle;
		public ImageView itemRecoBigImg;
		public ImageView ivBigPlayIcon;
		public TextView itemDangerLevel;
		public TextView itemRecomTime;
		public BigImageViewHolder(View itemView) {
			super(itemView);
			cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
			rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
			itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);
			itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);
			ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);
			itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);
			itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
		}
	}

	/**
	 * 列表项类型
	 */
	public enum ITEM_TYPE {
		/**
		 * Bind and create compare view types by the ordinal of each constant, so their order fixes
		 * the int values, 0 and 1.
		 */
		ITEM_TYPE_TEXT,
		ITEM_TYPE_BIG_IMG
	}
}
