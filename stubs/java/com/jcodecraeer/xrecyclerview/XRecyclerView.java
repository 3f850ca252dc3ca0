/*
 * Stand-in for XRecyclerView, on the support RecyclerView. The adapter is wrapped: a refresh
 * indicator row first, then the views given to addHeaderView, then the adapter's items, then a
 * load-more row. onRefresh comes from refresh() or from a downward pull released at the top of
 * the list; setRefreshing only shows or hides the indicator. onLoadMore comes when the last item
 * is reached by scrolling (not while refreshing, loading or after setNoMore(true)). The indicator
 * rows are a plain ProgressBar with a text: the progress styles and the arrow image are accepted
 * and not drawn.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;

    private final List<View> mHeaderViews = new ArrayList<View>();
    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    private boolean mIsRefreshing;
    private boolean mIsLoadingData;
    private boolean mIsNoMore;
    private float mPullStartY = -1;

    private FrameLayout mRefreshRow;
    private View mRefreshContent;
    private FrameLayout mFooterRow;
    private View mFooterProgress;
    private TextView mFooterText;
    private View mFooterContent;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshRow = new FrameLayout(context);
        mRefreshContent = indicator(context, "正在刷新...");
        mRefreshRow.addView(mRefreshContent);
        mFooterRow = new FrameLayout(context);
        mFooterContent = indicator(context, "正在加载...");
        mFooterProgress = ((ViewGroup) mFooterContent).getChildAt(0);
        mFooterText = (TextView) ((ViewGroup) mFooterContent).getChildAt(1);
        mFooterRow.addView(mFooterContent);
    }

    private static View indicator(Context context, String text) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(pad, 0, 0, 0);
        row.addView(tv);
        row.setVisibility(GONE);
        return row;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
        if (!enabled) {
            setRefreshing(false);
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            mIsLoadingData = false;
            updateFooter();
        }
    }

    /**
     * Empty body, so the style is ignored here, unlike XRecyclerView, which applies the chosen
     * progress style to its refresh header.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * Empty body, so the style is ignored here, unlike XRecyclerView, which applies it to the
     * loading-more footer.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * Empty body, so the resource is ignored here, unlike XRecyclerView, which sets it as the
     * arrow image of its refresh header.
     */
    public void setArrowImageView(int resId) {
    }

    /** Shows or hides the refresh indicator; does not call onRefresh. */
    public void setRefreshing(boolean refreshing) {
        // In XRecyclerView, setRefreshing(true) with pull refresh enabled and a listener set also
        // calls onRefresh; here only refresh() or a released pull does that.
        mIsRefreshing = refreshing && mPullRefreshEnabled;
        mRefreshContent.setVisibility(mIsRefreshing ? VISIBLE : GONE);
    }

    /** What a pull-down does: shows the indicator and calls onRefresh. */
    public void refresh() {
        if (mPullRefreshEnabled && mLoadingListener != null) {
            setRefreshing(true);
            mLoadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
        setNoMore(false);
    }

    public void loadMoreComplete() {
        mIsLoadingData = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        mIsLoadingData = false;
        mIsNoMore = noMore;
        updateFooter();
    }

    private void updateFooter() {
        boolean show = mLoadingMoreEnabled && (mIsLoadingData || mIsNoMore);
        mFooterContent.setVisibility(show ? VISIBLE : GONE);
        mFooterProgress.setVisibility(mIsLoadingData ? VISIBLE : GONE);
        mFooterText.setText(mIsLoadingData ? "正在加载..." : "没有更多了");
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pullDistance = 60 * getResources().getDisplayMetrics().density;
                if (mPullStartY >= 0 && ev.getY() - mPullStartY > pullDistance && !mIsRefreshing
                        && atTop()) {
                    refresh();
                }
                mPullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The refresh row (position 0) is laid out at the top; canScrollVertically(-1) can't tell, the row being empty. */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (mLoadingListener == null || !mLoadingMoreEnabled || mIsLoadingData || mIsNoMore || mIsRefreshing
                || mWrapAdapter == null || mWrapAdapter.mAdapter.getItemCount() == 0
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= mWrapAdapter.getItemCount() - 2) {
            mIsLoadingData = true;
            updateFooter();
            mLoadingListener.onLoadMore();
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter mAdapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        int headerCount() {
            return 1 + mHeaderViews.size();
        }

        boolean isRow(int position) {
            return position < headerCount() || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return headerCount() + mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH_HEADER;
            if (position < headerCount()) return TYPE_HEADER_BASE + position - 1;
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            return mAdapter.getItemViewType(position - headerCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row;
            if (viewType == TYPE_REFRESH_HEADER) {
                row = mRefreshRow;
            } else if (viewType == TYPE_FOOTER) {
                row = mFooterRow;
            } else if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size()) {
                return new RowHolder(mHeaderViews.get(viewType - TYPE_HEADER_BASE));
            } else {
                return mAdapter.onCreateViewHolder(parent, viewType);
            }
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RowHolder(row);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isRow(position)) {
                mAdapter.onBindViewHolder(holder, position - headerCount());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isRow(position)) {
                mAdapter.onBindViewHolder(holder, position - headerCount(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
                glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isRow(position) ? glm.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
