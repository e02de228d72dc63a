/*
 * Reserves room above the first row of each header section and draws the headers over the list,
 * pinning the current section's header at the top. getItemOffsets and onDrawOver both rely on
 * hasNewHeader to find section starts, and on getHeader to supply a bound, measured header view.
 * Header holders are cached in mHeaders by header id and are reused by both passes, so getHeader
 * must run before a header's height is read.
 */
package com.ralsalia.calculator.view.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes room above the first row of each section and draws the section's header there. The
 * header of the section at the top of the list stays pinned at the top until the next section's
 * header pushes it up.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter mAdapter;
    /**
     * Keyed by header id, so all rows of one section share a holder, which getHeader rebinds for
     * the row it is asked about.
     */
    private final SparseArray<RecyclerView.ViewHolder> mHeaders = new SparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasNewHeader(position)) {
            // getHeader measures and lays out the header first, so its height is valid here even
            // on the first pass.
            outRect.top = getHeader(parent, position).getHeight();
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The first visible row that has a header decides which header is pinned; later section
        // starts are drawn in place and may push it up.
        View pinned = null;
        int pinnedTop = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips rows without an adapter position or past the adapter's end, and rows whose
            // header id is negative.
            if (!isValid(position) || mAdapter.getHeaderId(position) < 0) {
                continue;
            }
            if (pinned == null) {
                pinned = getHeader(parent, position);
                if (hasNewHeader(position)) {
                    // If the top row starts its own section, its header sits just above the row
                    // unless that would go above the padding. Example: padding 0, row top 50,
                    // header 40 gives a pinned top of max(0, 10) = 10.
                    pinnedTop = Math.max(pinnedTop, child.getTop() - pinned.getHeight());
                }
                continue;
            }
            if (hasNewHeader(position)) {
                View header = getHeader(parent, position);
                int top = child.getTop() - header.getHeight();
                // The next section's header pushes the pinned one up.
                pinnedTop = Math.min(pinnedTop, top - pinned.getHeight());
                drawHeader(c, parent, header, top);
            }
        }
        if (pinned != null) {
            // Drawn last, so the pinned header covers any section header it overlaps.
            drawHeader(c, parent, pinned, pinnedTop);
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, View header, int top) {
        c.save();
        // Headers are laid out at x = 0 and at the list's inner width, so the canvas is shifted by
        // the left padding and the target top.
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restore();
    }

    private boolean isValid(int position) {
        // Positions beyond the adapter's current item count are treated like NO_POSITION.
        return position != RecyclerView.NO_POSITION && position < mAdapter.getItemCount();
    }

    private boolean hasNewHeader(int position) {
        if (!isValid(position)) {
            return false;
        }
        int id = mAdapter.getHeaderId(position);
        // Position 0 with a non-negative id always starts a section; otherwise a section starts
        // when the id differs from the previous row's.
        return id >= 0 && (position == 0 || id != mAdapter.getHeaderId(position - 1));
    }

    /**
     * Returns the header of the section holding position, bound for that row and laid out at the
     * list's width. One holder is kept per header id.
     */
    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        int id = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaders.get(id);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mHeaders.put(id, holder);
        }
        mAdapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Remeasures only when the header asks for layout or the list's inner width changed, so a
        // rebound header whose content changes size relies on that layout request.
        if (header.isLayoutRequested() || header.getWidth() != width) {
            // Before the list has a width, the header is measured at its own preferred width.
            int widthSpec = width > 0
                    ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // A fixed positive height in the header's layout params is enforced; any other value
            // lets the header take its natural height.
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }
}
