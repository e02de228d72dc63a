/*
 * Generic RecyclerView adapter that shows header views first, then the data list, then footer
 * views, and leaves item layouts, view holders and binding to subclasses. Adapter positions map to
 * these three sections by subtracting the header count. Header and footer rows get negative view
 * types that onCreateViewHolder turns back into list indexes. An optional no-data view is kept as
 * an extra header while the list is empty, so methods that change data add or remove it before
 * notifying. Under a staggered grid, header and footer rows span every column.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsalia.calculator.listener.OnCustomClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter {
    OnItemClickListener<T> onItemClickListener;
    OnCustomClickListener<T> onCustomClickListener;
    private List<T> list = new ArrayList<>();
    private List<View> viewHeaders = new ArrayList<>();
    private List<View> viewFooters = new ArrayList<>();
    private View noDataView;
    protected Context context;

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setOnCustomClickListener(OnCustomClickListener<T> onCustomClickListener) {
        this.onCustomClickListener = onCustomClickListener;
    }

    public View getNoDataView() {
        return noDataView;
    }

    public void setNoDataView(View noDataView) {
        this.noDataView = noDataView;
    }

    /**
     * The placeholder is shown by appending it after the other headers; the contains check stops
     * it from being added twice.
     */
    private void addNoDataViewToHeader() {
        if (noDataView != null && !viewHeaders.contains(noDataView))
            viewHeaders.add(noDataView);
    }

    private void removeNoDataViewFromHeader() {
        if (noDataView != null && viewHeaders.contains(noDataView))
            viewHeaders.remove(noDataView);
    }

    /**
     * Assigns a new list instead of clearing the old one, so a List returned earlier by getData
     * keeps its old contents.
     */
    public void clearData() {
        list = new ArrayList<>();
        addNoDataViewToHeader();
    }

    /**
     * Appends only non-null, non-empty input, then shows or hides the placeholder from the
     * resulting size. Passing null to an empty adapter therefore still shows it.
     */
    public void addData(List<T> items) {
        if (items != null && items.size() > 0) {
            list.addAll(items);
        }

        if (list.size() > 0) {
            removeNoDataViewFromHeader();
        } else {
            addNoDataViewToHeader();
        }

        this.notifyDataSetChanged();
    }


    /**
     * Returns the live list, so changes made through it send no notification.
     */
    public List<T> getData() {
        return list;
    }

    public void remove(int position, final T item) {
        // Removes only when the element at position equals item; on a mismatch the list is
        // unchanged. With 2 headers and position 3, the removed adapter row is 5.
        if (list.get(position).equals(item)) {
            list.remove(position);
            notifyItemRemoved(viewHeaders.size() + position);
            // Rebinds the rows after the removed one so that the item positions bound to them
            // shift down by one.
            notifyItemRangeChanged(viewHeaders.size() + position, list.size() - position);
        }

        // change to no data view;
        if (list.size() == 0 && noDataView != null) {
            // Removing the last item adds the placeholder header and moves every row, so a full
            // refresh follows.
            addNoDataViewToHeader();
            notifyDataSetChanged();
        }
    }

    public void insert(int position, final T item) {
        // change no data view;
        if (list.size() == 0 && noDataView != null) {
            // Taking the placeholder out of the headers changes the header offset, so per-row
            // notifications would point at wrong rows; a full refresh is used instead.
            removeNoDataViewFromHeader();
            list.add(position, item);
            notifyDataSetChanged();
        } else {
            list.add(position, item);
            notifyItemInserted(viewHeaders.size() + position);
            // The count list.size() - position covers the inserted row and every row after it.
            notifyItemRangeChanged(viewHeaders.size() + position, list.size() - position);
        }
    }

    public void addHeader(View view) {
        if (view == null)
            return;
        viewHeaders.add(view);
        notifyDataSetChanged();
    }

    /**
     * Notifies even when the view was not a header.
     */
    public void removeHeader(View view) {
        if (view == null)
            return;
        if (viewHeaders.contains(view)) {
            viewHeaders.remove(view);
        }
        notifyDataSetChanged();
    }

    public void addFooter(View view) {
        if (view == null)
            return;
        viewFooters.add(view);
        notifyDataSetChanged();
    }

    public void removeFooter(View view) {
        if (view == null)
            return;
        if (viewFooters.contains(view)) {
            viewFooters.remove(view);
        }
        notifyDataSetChanged();
    }

    public void removeAllHeader() {
        viewHeaders = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void removeAllFooter() {
        viewFooters = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Header i gets type i - 1000, so the second header is -999; footer j gets j - 2000.
        if (position < viewHeaders.size())
            return position + VIEW_TYPES.Header;
        if (position < viewHeaders.size() + list.size()) {
            // Data rows use the subclass type, which must lie outside -2000..-1 to reach
            // inflation.
            return getType(list.get(position - viewHeaders.size()));
        }
        return position + VIEW_TYPES.Footer - viewHeaders.size() - list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Types -1000..-1 are headers and -2000..-1001 are footers. Subtracting the base gives the
        // list index, and the stored view is wrapped in an anonymous holder.
        if (viewType < 0 && viewType >= VIEW_TYPES.Header) {
            return new RecyclerView.ViewHolder(viewHeaders.get(viewType - VIEW_TYPES.Header)) {
            };
        } else if (viewType < VIEW_TYPES.Header && viewType >= VIEW_TYPES.Footer) {
            return new RecyclerView.ViewHolder(viewFooters.get(viewType - VIEW_TYPES.Footer)) {
            };
        }
        // Any other type is a data row. Its layout is inflated without attaching to the parent and
        // wrapped by the subclass holder.
        int layoutId = getItemLayoutId(viewType);
        View view = LayoutInflater.from(parent.getContext()).
                inflate(layoutId, parent, false);

        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (position < viewHeaders.size()) {
            setFullSpan(holder);
        } else if (position < viewHeaders.size() + list.size()) {
            // Passes the index into the data list, not the adapter position.
            refreshView(holder, position - viewHeaders.size(), getItem(position - viewHeaders.size()));
        } else {
            setFullSpan(holder);
        }
    }

    private void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Layout params of other layout managers are left unchanged.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    protected abstract void refreshView(RecyclerView.ViewHolder holder, final int itemPosition, final T item);

    protected abstract int getItemLayoutId(int type);

    /**
     * By default every data row uses type 0.
     */
    protected int getType(T item) {
        return 0;
    }

    protected abstract ViewHolderBase getViewHolder(View itemView, int type);

    @Override
    public int getItemCount() {
        return viewHeaders.size() + list.size() + viewFooters.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Base offsets: each header or footer adds its list index to one of these.
     */
    private class VIEW_TYPES {
        public static final int Header = -1000;
        public static final int Footer = -2000;
    }
}
