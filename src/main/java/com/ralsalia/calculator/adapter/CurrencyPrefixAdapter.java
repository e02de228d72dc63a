/*
 * Lists currency prefixes as selectable tiles and reports which one is tapped. The first position
 * shows the add view in place of the name layout, and every other position shows the prefix's sort
 * name. Each tile's selected state comes from the item's isSeleted flag. Taps go out as positions
 * through OnItemClickListener, and nothing here changes the selection itself.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.CurrencyPrefix;

import java.util.List;

public class CurrencyPrefixAdapter extends RecyclerView.Adapter<CurrencyPrefixAdapter.ViewHolder> {
    private Context context;

    public CurrencyPrefixAdapter(Context context, List<CurrencyPrefix> list) {
        this.context = context;
        this.mCurrencyPrefixList = list;
    }

    private List<CurrencyPrefix> mCurrencyPrefixList;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CurrencyPrefixAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_currency_prefix, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CurrencyPrefix currencyPrefix = mCurrencyPrefixList.get(position);
        // Position 0 is the add tile whatever its item holds; its name text is still set below,
        // but its layout is hidden.
        if (position == 0) {
            holder.llIsAdd.setVisibility(View.VISIBLE);
            holder.llCategoryName.setVisibility(View.GONE);
        } else {
            holder.llIsAdd.setVisibility(View.GONE);
            holder.llCategoryName.setVisibility(View.VISIBLE);

        }
        holder.textView.setText(currencyPrefix.getSortName());
        // Selected state follows the item flag, so a change appears only after the caller updates
        // the flag and rebinds the tile.
        holder.flContent.setSelected(currencyPrefix.isSeleted());
        holder.flContent.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured at bind time; with no listener set, the
                        // tap is ignored.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCurrencyPrefixList == null ? 0 : mCurrencyPrefixList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout flContent;
        private TextView textView;
        private LinearLayout llCategoryName;
        private LinearLayout llIsAdd;

        public ViewHolder(View itemView) {
            super(itemView);
            flContent = (FrameLayout) itemView.findViewById(R.id.fl_content);
            textView = (TextView) itemView.findViewById(R.id.textview_category_name);
            llCategoryName = (LinearLayout) itemView.findViewById(R.id.ll_category_name);
            llIsAdd = (LinearLayout) itemView.findViewById(R.id.ll_is_add);

        }
    }

    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener onItemClickListener;
}
