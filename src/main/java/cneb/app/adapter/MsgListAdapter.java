/*
 * Feeds a RecyclerView of IndexEntity messages with two row kinds: items of type "phoa" use the
 * big-image layout, and all others use the text layout with an optional small image. The adapter
 * is the click listener of every row. Each row's tag holds the position it was bound at, which
 * onClick uses to pass the item to the registered OnRecyclerViewItemClickListener. In edit mode
 * each row shows a checkbox whose state is written into the entity and passed to the owning
 * MsgListFragment through updateDelList. Outside edit mode, binding clears the entity's checked
 * flag.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.entity.IndexEntity;
import cneb.app.fragment.MsgListFragment;
import cneb.app.interfaces.OnRecyclerViewItemClickListener;
import cneb.app.utils.LogTools;
import cneb.app.utils.PageTools;
import cneb.app.utils.Tools;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/** 消息列表数据适配器
 */
public class MsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {

	/**
	 * Stays null until setOnItemClickListener is called. While it is null, row clicks do nothing.
	 */
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	/**
	 * Public and replaced whole by setDatas. getItemCount treats null as an empty list.
	 */
	public List<IndexEntity> datas = null;
	/**
	 * When true, rows show their checkboxes. bindEditBigImage and bindEditForComm read it on every
	 * bind.
	 */
	private boolean mIsEdit;
	private Context mContext;
	private MsgListFragment mFragment;
	private BitmapUtils mBitmapUtils;

	/**
	 * Only the ordinals are used, as the view-type ints returned by getItemViewType and tested in
	 * onCreateViewHolder.
	 */
	public static enum ITEM_TYPE {
		ITEM_TYPE_TEXT, ITEM_TYPE_BIG_IMG,
	}

	private MsgListAdapter() {

	}

	public MsgListAdapter(Context context, MsgListFragment fragment, List<IndexEntity> datas) {
		this.mContext = context;
		this.datas = datas;
		this.mFragment = fragment;
		mBitmapUtils = new BitmapUtils(mContext);
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public int getItemViewType(int position) {

		// A negative position or a null or empty list returns the text type from
		// SelfTracksAdapter's enum. onCreateViewHolder builds the text layout for any value that
		// is not this class's ITEM_TYPE_BIG_IMG ordinal.
		if (position < 0 || datas == null || datas.size() <= 0) {
			return SelfTracksAdapter.ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}

		// A position equal to the list size is one past the last item, and it also gets the text
		// type.
		if (position == datas.size()) {
			return SelfTracksAdapter.ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}

		IndexEntity indexEntity = datas.get(position);
		// A null entry falls back to the text layout.
		if (indexEntity == null) {
			return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
		}

		String type = indexEntity.getType();
		// Only the type "phoa" picks the big-image layout. A null or empty type counts as text.
		if (!TextUtils.isEmpty(type) && indexEntity.getType().equals("phoa")) {

			LogTools.d("ContentValues", "大图Item", datas.get(position).getId(), datas.get(position).getTitle(),
					datas.get(position).getImgUrl());
			return ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal();
		}

		return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();

	}

	/**
	 * Swaps in the given list object itself and rebinds every row.
	 */
	public void setDatas(List<IndexEntity> data) {
		this.datas = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {

		return datas == null ? 0 : datas.size();

	}

	/**
	 * Rebinding every row lets each bind show or hide its checkbox for the new mode.
	 */
	public void setIsEdit(boolean isEdit) {

		mIsEdit = isEdit;
		notifyDataSetChanged();

	}

	/**
	 * Only clears the flag. Rows change when they are next bound, since no refresh is requested
	 * here.
	 */
	public void restoreDefault() {
		mIsEdit = false;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		// Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
		// params without adding it to the parent here.
		if (viewType == ITEM_TYPE.ITEM_TYPE_BIG_IMG.ordinal()) {

			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_big_img_list, viewGroup, false);

			BigImageViewHolder bigImageViewHolder = new BigImageViewHolder(view);
			// Both row kinds send their clicks to this adapter's onClick.
			view.setOnClickListener(this);

			return bigImageViewHolder;
		}

		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_page_list,
				viewGroup, false);
		CommViewHolder holder = new CommViewHolder(view);
		view.setOnClickListener(this);
		return holder;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		IndexEntity entity = datas.get(position);

		// The holder's class, fixed by view type in onCreateViewHolder, picks the bind method.
		if (viewHolder instanceof CommViewHolder) {
			onBindCommViewHolder((CommViewHolder) viewHolder, position, entity);
		} else if (viewHolder instanceof BigImageViewHolder) {

			onBindBigImgViewHolder((BigImageViewHolder) viewHolder, position, entity);
		}

	}

	/**
	 * 
	 * @Description:大图item
	 * @param viewHolder
	 * @param position
	 * @param entity
	 */
	private void onBindBigImgViewHolder(BigImageViewHolder viewHolder, final int position,
			IndexEntity entity) {

		String imgUrl = entity.getImgUrl();

		viewHolder.itemRecoBigImgTitle.getPaint().setFakeBoldText(true);

		viewHolder.itemRecoBigImgTitle.setText(entity.getTitle());

		mBitmapUtils.display(viewHolder.itemRecoBigImg, imgUrl);

		String pageId = entity.getPageId();

		// Picks the label and background for the tag from the page id; unmatched ids get the
		// layout's empty blue tag.
		if ("PAGE1409368873582889".equals(pageId)) {

			PageTools.setYuJinTabsBg(entity.getTitle(), viewHolder.itemDangerLevel); // 根据不同预警类型，显示不同预警图背景
			viewHolder.itemDangerLevel.setText(R.string.index_yujing);

		} else if ("PAGE1409368985486924".equals(pageId)
				|| "PAGE1409369001114938".equals(pageId)) {
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

			viewHolder.itemDangerLevel.setText(R.string.tufa);

		} else if ("PAGE1446188697537187".equals(pageId)) {// 自然灾害科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag1_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else if ("PAGE1446255552328891".equals(pageId)) {// 事故灾难科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag2_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else if ("PAGE1446256179934398".equals(pageId)) {// 公共卫生科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag3_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else if ("PAGE1446256449922875".equals(pageId)) {// 社会安全科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag4_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else {// 其他页面：布局本来的空白标签，不留复用行上一条的标签

			viewHolder.itemDangerLevel.setText("");
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		}

		// The white text colour is applied after every branch, so all tags share it.
		viewHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));

		// onClick reads this tag back to find the item, so it is set on every bind, including
		// recycled rows.
		viewHolder.itemView.setTag(position);

		// The listener captures this bind's position. A click stores the box's new state in that
		// entity and passes the entity to the fragment's updateDelList.
		viewHolder.msgCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox cb = (CheckBox) view;
				datas.get(position).setChecked(cb.isChecked());
				mFragment.updateDelList(datas.get(position));

			}
		});

		// Runs after the listener is set, so the checkbox's visibility and tick match the current
		// edit mode.
		bindEditBigImage(viewHolder, entity);

	}

	/**
	 * 根据CheckBox状态绑定数据
	 * @param viewHolder
	 * @param entity
	 */  
	private void bindEditBigImage(BigImageViewHolder viewHolder, IndexEntity entity) {
		// 根据CheckBox状态绑定数据
		if (mIsEdit) {
			// Visibility is changed only when it differs from the target.
			if (viewHolder.msgCheck.getVisibility() != View.VISIBLE) {
				viewHolder.msgCheck.setVisibility(View.VISIBLE);
			}
			viewHolder.msgCheck.setChecked(entity.isChecked());

		} else {
			if (viewHolder.msgCheck.getVisibility() != View.GONE) {
				viewHolder.msgCheck.setVisibility(View.GONE);
			}
			// Outside edit mode the entity's flag is cleared too, so ticks from an edit session do
			// not survive once the row is rebound.
			entity.setChecked(false);
		}
	}

	/**
	 * 
	 * @Description:处理普通item
	 * @param viewHolder
	 * @param position
	 * @param entity
	 */
	private void onBindCommViewHolder(CommViewHolder viewHolder, final int position, IndexEntity entity) {

		String imgUrl = entity.getImgUrl();

		viewHolder.itemRecomTime.setText(entity.getPublishdate());

		String type = entity.getType();

		viewHolder.itemRcomTvContentTitle.getPaint().setFakeBoldText(true);

		viewHolder.itemRcomTvContentTitle.setText(entity.getTitle());

		viewHolder.itemRcomTvContent.setText(entity.getBrief());

		// A recycled row may have hidden the brief or the image area, or shown the play icon, for
		// the item it showed before.
		viewHolder.itemRcomTvContent.setVisibility(View.VISIBLE);
		viewHolder.llSmallImg.setVisibility(View.VISIBLE);
		viewHolder.ivPlayIcon.setVisibility(View.GONE);

		// A non-empty type chooses the media handling. An empty or null type only decides whether
		// the small image is shown.
		if (!TextUtils.isEmpty(type)) {

			// Audio rows keep the brief's space but hide it, and show a fixed radio picture with
			// the radio play icon. No image is loaded from imgUrl.
			if (type.equals("audi")) {

				viewHolder.itemRcomTvContent.setVisibility(View.INVISIBLE);

				viewHolder.ivSmallImg.setImageResource(R.drawable.radio_picture);

				viewHolder.ivPlayIcon.setImageResource(R.drawable.radio_btn_play);

				viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);

			} else {

				// With an image URL the picture is loaded, and for "vide" the video play icon is
				// shown over it. Without a URL the whole small-image area is hidden.
				if (!TextUtils.isEmpty(imgUrl)) {

					if (type.equals("vide")) {

						viewHolder.ivPlayIcon.setImageResource(R.drawable.video_btn_play);

						viewHolder.ivPlayIcon.setVisibility(View.VISIBLE);
					}

					mBitmapUtils.display(viewHolder.ivSmallImg, imgUrl);
				} else {

					viewHolder.llSmallImg.setVisibility(View.GONE);
				}

			}

		} else {// 根据imgUrl是否为空，判断是否显示小图

			if (!TextUtils.isEmpty(imgUrl)) {

				mBitmapUtils.display(viewHolder.ivSmallImg, imgUrl);
			} else {

				viewHolder.llSmallImg.setVisibility(View.GONE);
			}
		}

		String pageId = entity.getPageId();

		// Same page-id-to-tag mapping as in onBindBigImgViewHolder. Every branch sets the tag's
		// text, so a recycled row does not keep the previous item's label.
		if ("PAGE1409368873582889".equals(pageId)) {

			PageTools.setYuJinTabsBg(entity.getTitle(), viewHolder.itemDangerLevel); // 根据不同预警类型，显示不同预警图背景
			viewHolder.itemDangerLevel.setText(R.string.index_yujing);

		} else if ("PAGE1409368985486924".equals(pageId)
				|| "PAGE1409369001114938".equals(pageId)) {

			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

			viewHolder.itemDangerLevel.setText(R.string.tufa);

		} else if ("PAGE1446188697537187".equals(pageId)) {// 自然灾害科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag1_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else if ("PAGE1446255552328891".equals(pageId)) {// 事故灾难科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag2_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else if ("PAGE1446256179934398".equals(pageId)) {// 公共卫生科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag3_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else if ("PAGE1446256449922875".equals(pageId)) {// 社会安全科普

			viewHolder.itemDangerLevel.setText(R.string.kepu_tag4_text);
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		} else {// 其他页面：布局本来的空白标签，不留复用行上一条的标签

			viewHolder.itemDangerLevel.setText("");
			viewHolder.itemDangerLevel.setBackgroundResource(R.drawable.news_type_blue);

		}

		viewHolder.itemDangerLevel.setTextColor(Tools.getColor(mContext, R.color.white));

		// onClick turns this tag back into the position.
		viewHolder.itemView.setTag(position);

		// As for big-image rows, the listener captures this bind's position and updates that
		// entity and the fragment.
		viewHolder.msgCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				datas.get(position).setChecked(((CheckBox) view).isChecked());
				mFragment.updateDelList(datas.get(position));

			}
		});

		// Runs last so the checkbox matches the current edit mode.
		bindEditForComm(viewHolder, entity);

	}

	/**
	 * 根据CheckBox状态绑定数据
	 * 
	 * @param viewHolder
	 * @param entity
	 */
	private void bindEditForComm(CommViewHolder viewHolder, IndexEntity entity) {
		// 根据CheckBox状态绑定数据
		if (mIsEdit) {
			if (viewHolder.msgCheck.getVisibility() != View.VISIBLE) {
				viewHolder.msgCheck.setVisibility(View.VISIBLE);
			}
			viewHolder.msgCheck.setChecked(entity.isChecked());

		} else {
			if (viewHolder.msgCheck.getVisibility() != View.GONE) {
				viewHolder.msgCheck.setVisibility(View.GONE);
			}
			entity.setChecked(false);
		}
	}

	/**
	 * Only rows made in onCreateViewHolder carry this listener, and their tag is the Integer
	 * position from the last bind.
	 */
	@Override
	public void onClick(View view) {

		if (mOnItemClickListener != null) {
			// The Integer tag is read back through its string form before indexing datas.
			int position = Integer.valueOf(String.valueOf(view.getTag()));
			mOnItemClickListener.onItemClick(view, position, datas.get(position));
		}

	}

	/**
	 * Caches the views of the item_page_list layout, looked up once when the holder is created.
	 */
	public static class CommViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout llMainView;

		public View llSmallImg;

		public ImageView ivSmallImg;

		public ImageView ivPlayIcon;

		public TextView itemRcomTvContentTitle;

		public TextView itemRcomTvContent;

		public TextView itemDangerLevel;

		public TextView itemRecomTime;

		public CheckBox msgCheck;

		public CommViewHolder(View itemView) {
			super(itemView);

			llMainView = (LinearLayout) itemView.findViewById(R.id.llMainView);

			llSmallImg = itemView.findViewById(R.id.llSmallImg);

			ivSmallImg = (ImageView) itemView.findViewById(R.id.ivSmallImg);

			ivPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlayIcon);

			itemRcomTvContentTitle = (TextView) itemView.findViewById(R.id.itemRcomTvContentTitle);

			itemRcomTvContent = (TextView) itemView.findViewById(R.id.itemRcomTvContent);

			itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);

			itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);

			msgCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);

		}

	}

	/**
	 * Caches the views of the item_big_img_list layout. Like CommViewHolder, it exposes
	 * itemDangerLevel and the cbCheck box as msgCheck, so the tag and edit code has the same shape
	 * for both row kinds.
	 */
	public static class BigImageViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout rltBitImg;

		public TextView itemRecoBigImgTitle;

		public ImageView itemRecoBigImg;

		public ImageView ivBigPlayIcon;

		public TextView itemDangerLevel;

		public TextView itemRecomTime;

		public CheckBox msgCheck;

		public BigImageViewHolder(View itemView) {
			super(itemView);

			rltBitImg = (LinearLayout) itemView.findViewById(R.id.rltBitImg);

			itemRecoBigImgTitle = (TextView) itemView.findViewById(R.id.itemRecoBigImgTitle);

			itemRecoBigImg = (ImageView) itemView.findViewById(R.id.itemRecoBigImg);

			ivBigPlayIcon = (ImageView) itemView.findViewById(R.id.ivBigPlayIcon);

			itemDangerLevel = (TextView) itemView.findViewById(R.id.itemDangerLevel);

			itemRecomTime = (TextView) itemView.findViewById(R.id.itemRecomTime);

			msgCheck = (CheckBox) itemView.findViewById(R.id.cbCheck);

		}

	}
}
