/*
 * Manages news channels in two grids: the user's own channels, which can be dragged, and the
 * remaining ones. In edit mode, tapping a channel in one grid moves it to the other. The target
 * adapter first appends it hidden; after a short delay, a snapshot of the tapped cell is animated
 * toward the target's last visible cell. When the animation ends, the hidden item is shown and the
 * source adapter drops the item marked for removal. Both lists are loaded from NewsChannelCache
 * and, on leaving outside edit mode, written back to per-user files and to the cache with
 * RESULT_OK.
 */
package cneb.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.BaseActivity;
import cneb.app.R;
import cneb.app.adapter.NewsChannelDragAdapter;
import cneb.app.adapter.NewsChannelOtherAdapter;
import cneb.app.db.NewsChannelCache;
import cneb.app.entity.NewsChannelTable;
import cneb.app.utils.FileUtils;
import cneb.app.utils.LogTools;
import cneb.app.utils.Tools;
import cneb.app.widget.DragGridView;
import cneb.app.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class NewsChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG  = NewsChannelActivity.class.getSimpleName();
	private DragGridView mUserGv;
	private MyGridView mOtherGv;
	private Button mBtnEdit;
	private TextView mTvMyChinnelTip;
	private TextView mTvMoreChinnelTip;

	private NewsChannelDragAdapter mUserAdapter;
	private NewsChannelOtherAdapter mOtherAdapter;
	private List<NewsChannelTable> mUserList = new ArrayList<NewsChannelTable>();
	private List<NewsChannelTable> mOtherList = new ArrayList<NewsChannelTable>();
	
	/**
	 * Moving channels is allowed only while this is true, and leaving saves only while it is
	 * false.
	 */
	public boolean mIsEdit = false;
	
	/** 是否允许添加频道，防止多次快速点击 */
	private boolean isFinishAddNewsChannel = true;
	/** 是否允许移除频道，防止多次快速点击 */
	private boolean isFinishRemoveNewsChannel = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_channel);
		initView();
	}

	/**
	 * Leaving while still in edit mode finishes without writing the lists or setting a result, so
	 * the caller sees no RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		if(!mIsEdit){
			// The file names are prefixed with the login user id, so each user's channel order is
			// kept separately.
			FileUtils.writeToFile(this, getLoginUserId() + "USR_NEWS_CHANNEL.json", mUserList);
			FileUtils.writeToFile(this, getLoginUserId() + "OTHER_NEWS_CHANNEL.json", mOtherList);
			NewsChannelCache.getInstance().saveMyNewsChannelTables(mUserList);
			NewsChannelCache.getInstance().saveOtherNewsChannelTables(mOtherList);
			setResult(RESULT_OK);
		}
		finish();
	}

	public void initView() {
		mUserGv = (DragGridView) findViewById(R.id.userGridView);
		mOtherGv = (MyGridView) findViewById(R.id.otherGridView);
		mBtnEdit = (Button) findViewById(R.id.btnEdit);
		mTvMyChinnelTip = (TextView) findViewById(R.id.tvMyChinnelTip);
		mTvMyChinnelTip.setText(Tools.getStr(this, R.string.myChannelTip));
		mTvMoreChinnelTip = (TextView) findViewById(R.id.tvMoreChinnelTip);
		mTvMoreChinnelTip.setText("");
		
		// Fills this activity's own lists from the cache. Changes here reach the cache only
		// through the save calls in onBackPressed.
		mUserList.addAll(NewsChannelCache.getInstance().getMyNewsChannelTables());
		mOtherList.addAll(NewsChannelCache.getInstance().getOtherNewsChannelTables());
		
		mUserAdapter = new NewsChannelDragAdapter(this, mUserList,true);
		mOtherAdapter = new NewsChannelOtherAdapter(this, mOtherList,false);
		
		mUserGv.setAdapter(mUserAdapter);
		mOtherGv.setAdapter(mOtherAdapter);
		// Both grids stay disabled until the edit button turns edit mode on.
		mUserGv.setEnabled(false);
		mOtherGv.setEnabled(false);
		
		mUserGv.setOnItemClickListener(this);
		mOtherGv.setOnItemClickListener(this);
		
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		/**频道管理编辑按钮*/
		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles edit mode: it enables or disables both grids and swaps the tip texts.
				// The user adapter is refreshed so its cells redraw for the new mode.
				if(!mIsEdit){
					mIsEdit = true;
					mBtnEdit.setText("完 成");
					mTvMyChinnelTip.setText(R.string.myChannelEditTip);
					mTvMoreChinnelTip.setText(R.string.MoreChannelTip);
					mUserGv.setEnabled(true);
					mOtherGv.setEnabled(true);
					mUserAdapter.notifyDataSetChanged();
				} else {
					mIsEdit = false;
					mBtnEdit.setText("编 辑");
					mTvMyChinnelTip.setText(R.string.myChannelTip);
					mTvMoreChinnelTip.setText("");
					mUserGv.setEnabled(false);
					mOtherGv.setEnabled(false);
					mUserAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/** 移动动画View */
	private ImageView getView(View view) {
		// The old drawing cache is destroyed first so the snapshot shows the cell as it is now.
		// The bitmap is copied with createBitmap before the cache is switched off again.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	/** 获取移动View */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		// Adds the snapshot to the overlay and places it at the given window location using left
		// and top margins.
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/** 得到需要进行动画的viewGroup */
	private ViewGroup getMoveViewGroup() {
		// A full-size LinearLayout is added to the window's decor view, so the snapshot can travel
		// over both grids without being clipped by either one.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**频道item移动动画
	 * @param startView 开始View
	 * @param startPos 动画开始坐标
	 * @param endPos 动画结束坐标
	 * @param text item文字
	 * @param target 点击所在的GridView
	 * @param isUser true是用户频道列表，反之为其他频道列表
	 */
	private void MoveAnim(View startView, int[] startPos, int[] endPos,String text, final GridView target, final boolean isUser) {
		// Runs a 300 ms translate from startPos to endPos on a snapshot placed in a temporary
		// overlay. Because fillAfter is false, the snapshot does not stay at the end position; it
		// is removed when the animation ends.
		int[] initLocation = new int[2];
		startView.getLocationInWindow(initLocation);
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, startView,
				initLocation);
		TranslateAnimation moveAnimation = new TranslateAnimation(startPos[0],
				endPos[0], startPos[1], endPos[1]);
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// isUser true means the channel left the user grid. In that case the other adapter
				// reveals its hidden appended item and the user adapter drops the item marked by
				// setRemove; the else branch does the same in the other direction.
				moveViewGroup.removeView(mMoveView);
				if (isUser) {
					mOtherAdapter.setVisible(true);
					mOtherAdapter.notifyDataSetChanged();
					mUserAdapter.remove();
				} else {
					mUserAdapter.setVisible(true);
					mUserAdapter.notifyDataSetChanged();
					mOtherAdapter.remove();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		// Rapid repeated taps, as judged by Tools, are ignored before anything else runs.
		if (Tools.isFastDouble600Click()) {
			return;
		}
		
		switch (parent.getId()) {
//		点击其他频道，添加到我的频道
		case R.id.otherGridView:
			// The snapshot is taken before the edit-mode check, so a tap outside edit mode still
			// captures one and then returns.
			final ImageView moveImageView = getView(view);
			if(!mIsEdit){
				return;
			} else {
				if(moveImageView != null){
					// Only one add can run at a time. The flag is set back to true inside the
					// delayed runnable, after the animation has started.
					if(!isFinishAddNewsChannel){
						return;
					} else {
						isFinishAddNewsChannel = false;
					}
					TextView newTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final NewsChannelTable channel = ((NewsChannelOtherAdapter) parent
							.getAdapter()).getItem(position);//获取点击的频道内容
					// The channel is appended hidden so the target cell already exists when its
					// position is measured as the animation's end point.
					mUserAdapter.setVisible(false); 
					mUserAdapter.addItem(channel); //添加到最后一个
					
					// The 50 ms delay gives the grid time to lay out the appended item before its
					// last visible child is measured.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								mUserGv.getChildAt(mUserGv.getLastVisiblePosition()).getLocationInWindow(endLocation); 
								MoveAnim(moveImageView, startLocation , endLocation, channel.getName(), mOtherGv ,false); 
								// Marks the tapped position for removal; the item is removed when
								// the animation ends.
								mOtherAdapter.setRemove(position);
								isFinishAddNewsChannel = true;
								LogTools.d(TAG, "startLocation:" + startLocation,"position:" + position,"channelName:" + channel.getName());
							} catch (Exception localException) { }
						}
					}, 50L);
				}
			}
			break;
//		点击我的频道，移除频道
		case R.id.userGridView:
			// Only one remove can run at a time. The first channel and any id listed in
			// mNoDelChannelList can never be moved out of the user grid.
			if(!isFinishRemoveNewsChannel){
				return;
			} 
			if (position == 0){ //第一个频道不可移除
				return;
			}
			if(!mIsEdit){
				return;
			} else {
				final NewsChannelTable newsChannelTable = ((NewsChannelDragAdapter) parent.getAdapter()).getItem(position);
				if (mUserAdapter.mNoDelChannelList.contains(newsChannelTable.getId())) {//不可删除频道
					return;
				} else {
					final ImageView moveImageView1 = getView(view);
					if(moveImageView1 != null){
						isFinishRemoveNewsChannel = false;
						TextView textView = (TextView) view.findViewById(R.id.text_item);
						final int[] startLocation = new int[2];
						textView.getLocationInWindow(startLocation);
						// The same steps as the add case run in the other direction: append hidden
						// to the other grid, measure its last visible cell after 50 ms, animate,
						// and mark the user-grid position for removal.
						mOtherAdapter.setVisible(false); //显示加入动画的，隐藏原来的GridView中的Item
						mOtherAdapter.addItem(newsChannelTable); //添加到最后一个

						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									int[] endLocation = new int[2];
									mOtherGv.getChildAt(mOtherGv.getLastVisiblePosition()).getLocationInWindow(endLocation);
									MoveAnim(moveImageView1, startLocation , endLocation, newsChannelTable.getName(), mUserGv, true);
									mUserAdapter.setRemove(position);
									isFinishRemoveNewsChannel = true;
									LogTools.d(TAG, "startLocation:" + startLocation,"position:" + position,"channelName:" + newsChannelTable.getName());
								} catch (Exception localException) {}
							}
						}, 50L);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
