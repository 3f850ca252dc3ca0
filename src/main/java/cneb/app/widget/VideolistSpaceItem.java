/*
 * Sets the gaps around each RecyclerView item from its span index in a GridLayoutManager grid.
 */
package cneb.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视频列表网格的间距：每个格子下方留 space，左右两列外侧留 space、中间合计 space；
 * 占满整行的条目（头部、刷新、加载更多）不加间距。
 */
public class VideolistSpaceItem extends RecyclerView.ItemDecoration {

	private int space;

	public VideolistSpaceItem(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Without a grid manager or grid layout params there is no column to go by, so only the
		// bottom gap is added.
		if (!(manager instanceof GridLayoutManager) || !(params instanceof GridLayoutManager.LayoutParams)) {
			outRect.set(0, 0, 0, space);
			return;
		}
		int spanCount = ((GridLayoutManager) manager).getSpanCount();
		GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
		if (lp.getSpanSize() >= spanCount) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		int spanIndex = lp.getSpanIndex();
		// 外侧 space，内侧各 space/2，各列宽度一致
		outRect.left = spanIndex == 0 ? space : space / 2;
		outRect.right = spanIndex == spanCount - 1 ? space : space / 2;
		outRect.top = 0;
		outRect.bottom = space;
	}
}
