/*
 * Extends GridView so it measures every row and reorders channels by long-press dragging.
 * dispatchTouchEvent records the latest finger position, which onItemLongClick and startDrag use
 * to snapshot the pressed cell into a bitmap and remember where it was grabbed. onTouchEvent then
 * maps each move onto a grid position and asks the adapter to exchange items, and dispatchDraw
 * paints the snapshot under the finger. Drag state lives in mDragPosition, with INVALID_POSITION
 * meaning idle, and stopDrag resets it and releases the parent's touch interception.
 */
package cneb.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import cneb.app.adapter.NewsChannelDragAdapter;

/**
 * 我的频道网格：不滚动（嵌在 ScrollView 中），可用时长按一个频道拖动排序。
 * 第一个频道固定，不能拖动，也不能被换到别处。手指经过另一个格子时调用
 * NewsChannelDragAdapter.exchange 把被拖的频道移到那里，拖动中那一格留空，
 * 松手后 setShowDropItem(true) 让它重新显示。
 * 网格只在编辑状态下 setEnabled(true)，不可用时收不到长按，也就不能拖动。
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

	/**
	 * The finger position in grid coordinates, refreshed before every touch event, because
	 * onItemLongClick receives no coordinates.
	 */
	private int mLastX;
	private int mLastY;
	/** 被拖动频道当前所在位置，不在拖动时为 INVALID_POSITION */
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	/**
	 * The distance from the cell's top-left corner to the finger at grab time, so the floating
	 * bitmap keeps the same grab point as it moves.
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	private Paint mDragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(this);
		// An alpha of 200 out of 255 makes the dragged copy slightly see-through over the cells
		// beneath it.
		mDragPaint.setAlpha(200);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. With AT_MOST the grid
		// takes the full height of all rows and leaves scrolling to the enclosing ScrollView.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mLastX = (int) ev.getX();
		mLastY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is excluded here and again as a drop target in onTouchEvent, which keeps the
		// first channel in place. Returning false lets the long press behave as usual.
		if (!isEnabled() || position <= 0 || getDragAdapter() == null) {
			return false;
		}
		startDrag(view, position);
		return true;
	}

	private void startDrag(View view, int position) {
		// A cell that has not been laid out has no size to snapshot, so the drag does not start.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		mDragOffsetX = mLastX - view.getLeft();
		mDragOffsetY = mLastY - view.getTop();
		mDragPosition = position;
		getDragAdapter().setShowDropItem(false);
		// The cell is hidden, and the adapter is told to hide its drop item, so that only the
		// floating copy is visible.
		view.setVisibility(View.INVISIBLE);
		ViewParent parent = getParent();
		if (parent != null) {
			// This stops an enclosing ScrollView from taking over the move events as a scroll
			// while the channel is dragged.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// pointToPosition returns INVALID_POSITION over gaps or outside the cells. Each
				// time the finger enters a new cell other than 0, the adapter moves the dragged
				// channel there and the drag position follows it.
				if (position != INVALID_POSITION && position != 0 && position != mDragPosition) {
					getDragAdapter().exchange(mDragPosition, position);
					mDragPosition = position;
				}
				// The grid is redrawn on every move, even without an exchange, so the floating
				// bitmap follows the finger.
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
		}
		// While dragging, every event is consumed, so GridView's own scrolling and click handling
		// stay out of it.
		return true;
	}

	private void stopDrag() {
		mDragPosition = INVALID_POSITION;
		mDragBitmap = null;
		NewsChannelDragAdapter adapter = getDragAdapter();
		if (adapter != null) {
			adapter.setShowDropItem(true);
			// The cell hidden in startDrag is still INVISIBLE. notifyDataSetChanged rebinds the
			// cells, and the adapter can then show the dropped item again.
			adapter.notifyDataSetChanged();
		}
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 被拖动的频道画在手指下方，浮在其他格子之上
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mLastX - mDragOffsetX, mLastY - mDragOffsetY, mDragPaint);
		}
	}

	private NewsChannelDragAdapter getDragAdapter() {
		ListAdapter adapter = getAdapter();
		// Dragging needs the adapter's exchange and setShowDropItem. Any other adapter yields
		// null, and long presses then never start a drag.
		return adapter instanceof NewsChannelDragAdapter ? (NewsChannelDragAdapter) adapter : null;
	}
}
