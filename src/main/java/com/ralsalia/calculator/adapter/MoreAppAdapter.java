/*
 * Lists other apps with a logo, a name and an open or enter button, and falls back to one
 * placeholder row when the list is empty. For an empty list, getItemCount reports one item and
 * getItemViewType marks it EMPTY_VIEW; onCreateViewHolder then inflates the empty view, and
 * onBindViewHolder leaves it untouched. For real items, the package's install state is checked
 * when the row binds and again when the button is tapped. The tap passes the position, that state,
 * the package name and the URL to the listener.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.MoreAppItem;
import com.ralsalia.calculator.utils.SystemUtils;

import java.util.List;

public class MoreAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Differs from the default view type 0 that real rows get from super.getItemViewType.
     */
    private static final int EMPTY_VIEW = 1;
    private List<MoreAppItem> mData;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;

    /**
     * The list must not be null, since getItemCount and getItemViewType read its size.
     */
    public MoreAppAdapter(List<MoreAppItem> data, Context context) {
        mData = data;
        mContext = context;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both layouts are inflated against the parent without attaching, so their own layout
        // parameters apply.
        if (viewType == EMPTY_VIEW) {
            final View emptyView = inflater.inflate(R.layout.view_more_app_empty, parent, false);
            holder = new EmptyViewHolder(emptyView);
        } else {
            View view = inflater.inflate(R.layout.item_more_app, parent, false);
            holder = new MoreAppHolder(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The empty placeholder has nothing to bind, so only app rows are filled.
        if (holder instanceof MoreAppAdapter.MoreAppHolder) {
            MoreAppAdapter.MoreAppHolder viewHolder = (MoreAppAdapter.MoreAppHolder) holder;

            final MoreAppItem itemBean = mData.get(position);
            Picasso.with(mContext).load(itemBean.getLogo()).into(viewHolder.ivLogo);
            // The dot marks apps whose isOpen flag is not set.
            viewHolder.ivDot.setVisibility(itemBean.isOpen() ? View.GONE : View.VISIBLE);
            viewHolder.tvName.setText(itemBean.getAppName());
            // The label reflects whether the package is installed at bind time.
            viewHolder.tvOpen.setText(SystemUtils.isPkgInstalled(mContext, itemBean.getPackageName()) ? mContext.getString(R.string.open) : mContext.getString(R.string.enter));

            viewHolder.tvOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Install state is checked again here, so an app installed or removed
                        // after binding is reported as it is now.
                        mOnItemClickListener.onItemClick(position, SystemUtils.isPkgInstalled(mContext, itemBean.getPackageName()), itemBean.getPackageName(), itemBean.getUrl());
                    }

                }
            });


        }

    }

    @Override
    public int getItemCount() {
        // Example: an empty list gives 1 for the placeholder row, and three apps give 3.
        return mData.size() > 0 ? mData.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.size() == 0) return EMPTY_VIEW;
        return super.getItemViewType(position);
    }

    class MoreAppHolder extends RecyclerView.ViewHolder {

        public MoreAppHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            ivDot = (ImageView) itemView.findViewById(R.id.iv_dot);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvOpen = (TextView) itemView.findViewById(R.id.tv_open);

        }

        ImageView ivLogo, ivDot;
        TextView tvName;
        TextView tvOpen;

    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);

        }

    }

    /**
     * Receives the tapped position, whether the package is installed, its package name and its
     * URL.
     */
    public interface onItemClickListener {
        void onItemClick(int position, boolean hasInstalled, String packageName, String url);

    }
}
