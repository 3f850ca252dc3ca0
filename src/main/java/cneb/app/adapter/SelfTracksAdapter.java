/*
 * Shows a list of history entries in a RecyclerView, where each row is drawn in one of three
 * layouts: a missing-person card, a large-image news row or a plain text row with an optional
 * thumbnail. getItemViewType chooses the layout from the entry's page id and type.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the holder to the
 * bind method for that layout. In edit mode each row shows a checkbox whose listener updates the
 * entry's checked flag and the hosting activity's mCheckNums counter. Row clicks all go to one
 * onClick, which reads the position stored in the row view's tag and passes the entry to the
 * registered item listener.
 */
package cneb.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.activity.SelfTracksActivity;
import cneb.app.entity.HistoryEntity;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the click listener for every inflated row, so onClick has to work out
 * which row was tapped from the view tag.
 */
public class SelfTracksAdapter extends RecyclerView.Adapter<ViewHolder> implements OnClickListener {
	private static final String TAG = SelfTracksAdapter.class.getSimpleName();

	/**
	 * Typed as the concrete activity rather than a Context because the checkbox listeners read and
	 * write its public mCheckNums counter directly.
	 */
	private SelfTracksActivity mContext = null;
	private BitmapUtils mBitmapUtils = null;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	/**
	 * Public and shared by reference with the caller, so changes made outside the adapter only
	 * show after a notify call such as setDatas.
	 */
	public ArrayList<HistoryEntity> datas = null;

	/**
	 * Only ordinal() of these constants is used, as the int view type, and getItemViewType and
	 * onCreateViewHolder must map them the same way.
	 */
	public enum ITEM_TYPE {
		ITEM_TYPE_TEXT, ITEM_TYPE_EMERGENCY, ITEM_TYPE_BIG_IMG
	}

	/**
	 * When true, every bind shows a checkbox and attaches a listener; when false, binds hide the
	 * checkbox and clear the entry's checked flag.
	 */
	private boolean mIsEdit = false;
	public boolean mIsAllChecked = false;

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Rebinds every visible row, because checkbox visibility and checked state are only applied
	 * during binding.
	 */
	public void setIsEdit(boolean isEdit) {
		mIsEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Passing true marks every entry checked and sets the flag, and does nothing at all on a null
	 * or empty list. Passing false only clears the flag and leaves each entry's own checked state
	 * unchanged.
	 */
	public void setAllChecked(boolean isChecked) {
		if (isChecked) {
			if (datas == null || datas.isEmpty()) {
				return;
			}
			for (HistoryEntity entity : datas) {
				entity.setChecked(true);
			}
		}
		mIsAllChecked = isChecked;
		notifyDataSetChanged();
	}

	private SelfTracksAdapter() {
	}

	/**
	 * The list is cast to ArrayList, so callers must pass an ArrayList or null; any other List
	 * implementation makes the cast throw ClassCastException.
	 */
	public SelfTracksAdapter(SelfTracksActivity context,
			List<HistoryEntity> list) {
		mContext = context;
		mBitmapUtils = new BitmapUtils(mContext);
		datas = (ArrayList<HistoryEntity>) list;
	}

	/**
	 * Same ArrayList cast rule as the constructor; the whole list is rebound afterwards.
	 */
	public void setDatas(List<HistoryEntity> ds) {
		datas = (ArrayList<HistoryEntity>) ds;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the text type when the list is null or empty or the entry is null. Two fixed
		// page ids take priority over the type field, so an entry with one of those ids and type
		// "phoa" still gets the emergency layout.
		if (position >= 0 && datas != null && datas.size() > 0) {
			HistoryEntity entity = datas.get(position);
			if (entity != null) {
				if (!TextUtils.isEmpty(entity.getPageId())
						&& (entity.getPageId().equals("T1399700447917")
						|| entity.getPageId().equals("T1399700447918"))) {
					LogTools.d(TAG, "展示寻人item", datas.get(position).getId());
					return ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal();
				} else if (!TextUtils.isEmpty(entity.getType())
						&& entity.getType().equals("phoa")) {
					return ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
				} else {
					return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
				}
			} else {
				return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
			}
		} else {
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}

	/**
	 * Every branch registers this adapter as the row's click listener; onClick depends on the tag
	 * each bind method sets on itemView.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		View view;
		if (viewType == ITEM_TYPE.ITEM_TYPE_EMERGENCY.ordinal()) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_recom_lost_child, parent, false);
			viewHolder = new EmergencyViewHolder(view);
			view.setOnClickListener(this);
		} else if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_big_img_list, parent, false);
			viewHolder = new BigImageViewHolder(view);
			view.setOnClickListener(this);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_page_list, parent, false);
			viewHolder = new CommViewHolder(view);
			view.setOnClickListener(this);
		}
		return viewHolder;
	}

	/**
	 * Turning off recycling means a holder is not handed back for a different position. This
	 * matters because the bind methods only switch some views off (for example llSmallImg goes
	 * GONE and is never made visible again), so a reused holder could carry that state over.
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.setIsRecyclable(false);
		HistoryEntity entity = datas.get(position);
		// Only logs; the entity is fetched again inside each bind method.
		LogTools.d(TAG, entity == null ? null : entity.getPageId());
		// The holder's class, decided in onCreateViewHolder, picks the bind method, so the view
		// type and the holder class must stay in step.
		if (holder instanceof CommViewHolder) {
			onBindCommViewHolder((CommViewHolder) holder, position);
		} else if (holder instanceof EmergencyViewHolder) {
			onBindEmergencyViewHolder((EmergencyViewHolder) holder, position);
		} else if (holder instanceof BigImageViewHolder) {
			onBindBigImgViewHolder((BigImageViewHolder) holder, position);
		}
	}

	/**
	 * A null entry returns before the tag is set, so tapping such a row makes onClick fail to
	 * parse a position from the missing tag.
	 */
	private void onBindEmergencyViewHolder(
			final EmergencyViewHolder viewHolder, final int position) {
		HistoryEntity entity = datas.get(position);
		if (entity == null) {
			return;
		}
		if (mIsEdit) {
			if (viewHolder.cbCheck.getVisibility() != View.VISIBLE) {
				viewHolder.cbCheck.setVisibility(View.VISIBLE);
			}
			// The checked state is applied before the listener is attached, so restoring it here
			// does not change the activity's counter.
			viewHolder.cbCheck.setChecked(entity.isChecked());
			viewHolder.cbCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							LogTools.e(TAG, isChecked);
							// The counter is clamped back to zero before it is adjusted, so it
							// cannot fall below minus one. For example, with 5 rows and 4 checked,
							// checking the fifth makes the count 5, equal to the list size, so
							// setAllChecked is not called. Unchecking any row then gives 4, which
							// is not equal to 5, so the all-checked flag is cleared.
							if (mContext.mCheckNums < 0) {
								mContext.mCheckNums = 0;
							}
							if (isChecked) {
								mContext.mCheckNums += 1;
							} else {
								mContext.mCheckNums -= 1;
							}
							// Uses the position captured when the row was bound, which relies on
							// recycling being off so the holder keeps the same position.
							datas.get(position).setChecked(isChecked);
							if (mContext.mCheckNums != datas.size()) {
								setAllChecked(false);
							}
						}
					});
		} else {
			// Leaving edit mode clears the entry's checked flag as well as the box, so checks do
			// not survive a later return to edit mode.
			viewHolder.cbCheck.setChecked(false);
			entity.setChecked(false);
			if (viewHolder.cbCheck.getVisibility() != View.GONE) {
				viewHolder.cbCheck.setVisibility(View.GONE);
			}
		}
		viewHolder.itemName.setText(entity.emergencyName);
		String emergencyEditComment = entity.emergencyEditComment;
		// Only a leading newline triggers the change, but replace then removes every newline. For
		// example, "\nA\nB" becomes "AB".
		if (!TextUtils.isEmpty(emergencyEditComment)
				&& emergencyEditComment.startsWith("\n")) {
			emergencyEditComment = emergencyEditComment.replace("\n", "");
		}
		viewHolder.itemContent.setText(emergencyEditComment);
		String emergencyLostTime = entity.emergencyLostTime;
		// Drops everything from the last colon onward, so "10:30:45" is shown as "10:30". A value
		// with one colon loses that part, so "10:30" becomes "10".
		if (!TextUtils.isEmpty(emergencyLostTime)
				&& emergencyLostTime.contains(":")) {
			emergencyLostTime = emergencyLostTime.substring(0,
					emergencyLostTime.lastIndexOf(":"));
		}
		viewHolder.itemMissTime.setText(emergencyLostTime);
		// The first emergency page id shows a fixed label and hides the second tag. The other id
		// shows a different label plus a status tag chosen by whether remarks equals "Closed".
		if (entity.getPageId() != null
				&& entity.getPageId().equals("T1399700447917")) {
			viewHolder.itemTable1.setText("应急寻人");
			viewHolder.itemTable2.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.itemTable1.setText("公安部发布");
			viewHolder.itemTable2.setVisibility(View.VISIBLE);
			String remarks = entity.remarks;
			if (!TextUtils.isEmpty(remarks) && remarks.equals("Closed")) {
				viewHolder.itemTable2.setText("已结案");
				viewHolder.itemTable2.setTextColor(Tools.getColor(mContext,
						R.color.white));
				viewHolder.itemTable2.setBackgroundResource(R.drawable.news_type_blue);
			} else {
				viewHolder.itemTable2.setText("寻找中");
				viewHolder.itemTable2.setTextColor(Tools.getColor(mContext,
						R.color.news_type_tufa));
				viewHolder.itemTable2
						.setBackgroundResource(R.drawable.tag_lost_child_bg);
			}
		}
		// The photo is loaded as a Bitmap into a custom target so it can be passed through
		// Tools.dealImg3_4 first. The result is set as the view's background, not its image
		// source. A null or empty URL leaves whatever the layout shows.
		if (entity.emergencyHeadPhoto != null
				&& !entity.emergencyHeadPhoto.isEmpty()) {
			String headPhotoPath = entity.emergencyHeadPhoto;
			Glide.with(mContext).load(headPhotoPath).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							Bitmap newBitmap = Tools.dealImg3_4(resource, false);
							viewHolder.ivPhoto.setBackground(new BitmapDrawable(newBitmap));
						}
					});
		}
		// onClick turns this tag back into the list index.
		viewHolder.itemView.setTag(position);
	}

	/**
	 * The thumbnail, the play icon and the tag label are chosen from the entry's type, its image
	 * URL and its page id.
	 */
	private void onBindCommViewHolder(final CommViewHolder holder,
			final int position) {
		HistoryEntity entity = datas.get(position);
		if (entity == null) {
			return;
		}
		String imageUrl = entity.getImgurl();
		if (mIsEdit) {
			if (holder.cbCheck.getVisibility() != View.VISIBLE) {
				holder.cbCheck.setVisibility(View.VISIBLE);
			}
			holder.cbCheck.setChecked(entity.isChecked());
			holder.cbCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							LogTools.e(TAG, isChecked);
							if (mContext.mCheckNums < 0) {
								mContext.mCheckNums = 0;
							}
							if (isChecked) {
								mContext.mCheckNums += 1;
							} else {
								mContext.mCheckNums -= 1;
							}
							datas.get(position).setChecked(isChecked);
							if (mContext.mCheckNums != datas.size()) {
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
		// Null type and URL become empty strings so the equals and isEmpty checks below never see
		// null.
		String type = entity.getType();
		if (type == null)
			type = "";
		if (imageUrl == null)
			imageUrl = "";
		holder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);
		holder.itemRcomTvContentTitle.setText(entity.getTitle());
		holder.itemRcomTvContent.setText(entity.getBrief());
		if (!TextUtils.isEmpty(type)) {
			// Audio entries hide the brief (INVISIBLE keeps its space) and use a fixed picture and
			// play icon in place of the image URL.
			if (type.equals("audi")) {
				holder.itemRcomTvContent.setVisibility(View.INVISIBLE);
				holder.ivSmallImg.setImageResource(R.drawable.radio_picture);
				holder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);
				holder.ivPlayIcon.setVisibility(View.VISIBLE);
			} else {
				// With no URL the whole thumbnail container is hidden. Video entries with a URL
				// also get the video play icon over the loaded thumbnail.
				if (TextUtils.isEmpty(imageUrl)) {
					holder.llSmallImg.setVisibility(View.GONE);
				} else {
					if (type.equals("vide")) {
						holder.ivPlayIcon
								.setImageResource(R.drawable.video_btn_play);
						holder.ivPlayIcon.setVisibility(View.VISIBLE);
					}
					Glide.with(mContext).load(imageUrl)
							.placeholder(R.drawable.item_def_img)
							.into(holder.ivSmallImg);
				}
			}
		} else {
			// An entry with an empty type follows the same URL rule, just without any play icon.
			if (TextUtils.isEmpty(imageUrl)) {
				holder.llSmallImg.setVisibility(View.GONE);
			} else {
				Glide.with(mContext).load(imageUrl)
						.placeholder(R.drawable.item_def_img)
						.into(holder.ivSmallImg);
			}
		}
		// Each known page id sets the tag's text and background. An id that matches none of them
		// leaves the layout's default text and background, but the text colour is still set to
		// white below.
		String pageId = entity.getPageId();
		if (!TextUtils.isEmpty(pageId)) {
			if ("PAGE1409368873582889".equals(pageId)) {
				PageTools.setYuJinTabsBg(entity.getTitle(),
						holder.itemDangerLevel);
				holder.itemDangerLevel.setText(R.string.index_yujing);
			} else if ("PAGE1409368985486924".equals(pageId)
					|| "PAGE1409369001114938".equals(pageId)) {
				holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
				holder.itemDangerLevel.setText(R.string.tufa);
			} else if ("PAGE1446188697537187".equals(pageId)) {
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
			}
			holder.itemDangerLevel.setTextColor(Tools.getColor(mContext,
					R.color.white));
		}
		holder.itemView.setTag(position);
	}

	/**
	 * Same checkbox and tag-label handling as the plain row, but the image is always loaded into
	 * the large view with the big placeholder, even when the URL is empty.
	 */
	private void onBindBigImgViewHolder(final BigImageViewHolder holder,
			final int position) {
		HistoryEntity entity = datas.get(position);
		if (entity == null) {
			return;
		}
		String imageUrl = entity.getImgurl();
		if (mIsEdit) {
			if (holder.cbCheck.getVisibility() != View.VISIBLE) {
				holder.cbCheck.setVisibility(View.VISIBLE);
			}
			holder.cbCheck.setChecked(entity.isChecked());
			holder.cbCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							LogTools.e(TAG, isChecked);
							if (mContext.mCheckNums < 0) {
								mContext.mCheckNums = 0;
							}
							if (isChecked) {
								mContext.mCheckNums += 1;
							} else {
								mContext.mCheckNums -= 1;
							}
							datas.get(position).setChecked(isChecked);
							if (mContext.mCheckNums != datas.size()) {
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
		String type = entity.getType();
		if (imageUrl == null)
			imageUrl = "";
		holder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);
		holder.itemRecoBigImgTitle.setText(entity.getTitle());
		Glide.with(mContext).load(imageUrl)
				.placeholder(R.drawable.item_def_big_img)
				.into(holder.itemRecoBigImg);
		String pageId = entity.getPageId();
		// Unlike the plain row, there is no empty check here; a null page id matches none of the
		// literal equals calls and falls through.
		if ("PAGE1409368873582889".equals(pageId)) {
			PageTools.setYuJinTabsBg(entity.getTitle(), holder.itemDangerLevel);
			holder.itemDangerLevel.setText(R.string.index_yujing);
		} else if ("PAGE1409368985486924".equals(pageId)
				|| "PAGE1409369001114938".equals(pageId)) {
			holder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);
			holder.itemDangerLevel.setText(R.string.tufa);
		} else if ("PAGE1446188697537187".equals(pageId)) {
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
		}
		holder.itemDangerLevel.setTextColor(Tools.getColor(mContext,
				R.color.white));
		holder.itemView.setTag(position);
	}

	/**
	 * Does nothing when no listener is registered. The tag set by the bind methods becomes the
	 * list index, so a tag of 3 turns into "3", then the Integer 3, and passes datas.get(3) along
	 * with the view.
	 */
	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			mOnItemClickListener.onItemClick(v, position, datas.get(position));
		}
	}

	/**
	 * Holds both the small-thumbnail views and the large-image views. Only the small-thumbnail
	 * views, the tag, the time and the checkbox are filled in by onBindCommViewHolder.
	 */
	public static class CommViewHolder extends RecyclerView.ViewHolder {

		public CheckBox cbCheck;
		public LinearLayout llMainView;
		// 普通的
		public View llSmallImg;
		public ImageView ivSmallImg;
		public ImageView ivPlayIcon;
		public TextView itemRcomTvContentTitle;
		public TextView itemRcomTvContent;
		// 带图片消息图片
		public LinearLayout rltBitImg;
		public TextView itemRecoBigImgTitle;
		public ImageView itemRecoBigImg;
		public ImageView ivBigPlayIcon;
		public TextView itemDangerLevel;
		public TextView itemRecomTime;

		public CommViewHolder(View itemView) {
			super(itemView);
			cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
			// Starts visible; onBindCommViewHolder hides it again whenever edit mode is off.
			cbCheck.setVisibility(View.VISIBLE);
			llMainView = (LinearLayout) itemView.findViewById(R.id.llMainView);
			llSmallImg = itemView.findViewById(R.id.llSmallImg);
			ivSmallImg = (ImageView) itemView.findViewById(R.id.ivSmallImg);
			ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);
			itemRcomTvContentTitle = (TextView) itemView
					.findViewById(R.id.itemRcomTvContentTitle);
			itemRcomTvContent = (TextView) itemView
					.findViewById(R.id.itemRcomTvContent);
			rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);
			itemRecoBigImgTitle = (TextView) itemView
					.findViewById(R.id.itemRecoBigImgTitle);
			itemRecoBigImg = (ImageView) itemView
					.findViewById(R.id.itemRecoBigImg);
			ivBigPlayIcon = (ImageView) itemView
					.findViewById(R.id.ivBigPlayIcon);
			itemDangerLevel = (TextView) itemView
					.findViewById(R.id.itemDangerLevel);
			itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
		}
	}

	/**
	 * Views for the missing-person card; the checkbox is left as the layout sets it until the bind
	 * step changes its visibility.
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
			cbCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);
			itemName = (TextView) itemView
					.findViewById(R.id.itemLostChildName);
			itemContent = (TextView) itemView
					.findViewById(R.id.itemLostChildContent);
			itemMissTime = (TextView) itemView
					.findViewById(R.id.tvRecomMissTime);
			ivPhoto = (ImageView) itemView.findViewById(R.id.ivLostChildPhoto);
			itemTable1 = (TextView) itemView.findViewById(R.id.itemTable1);
			itemTable2 = (TextView) itemView.findViewById(R.id.itemTable2);
		}
	}

	/**
	 * Views for the large-image row; onBindBigImgViewHolder does not fill in rltBitImg or
	 * ivBigPlayIcon.
	 */
	public static class BigImageViewHolder extends RecyclerView.ViewHolder {
		public CheckBox cbCheck;
		// 带图片消息图片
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
			itemRecoBigImgTitle = (TextView) itemView
					.findViewById(R.id.itemRecoBigImgTitle);
			itemRecoBigImg = (ImageView) itemView
					.findViewById(R.id.itemRecoBigImg);
			ivBigPlayIcon = (ImageView) itemView
					.findViewById(R.id.ivBigPlayIcon);
			itemDangerLevel = (TextView) itemView
					.findViewById(R.id.itemDangerLevel);
			itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);
		}
	}

}
