/*
 * Shows the main function grid on the generic RecyclerViewAdapter, with one icon and label per
 * ResData item. Each tile takes its text, text color and icon from resource ids in the item, and
 * its marker dot shows until the item's isClicked flag is set. Taps go to the item click listener
 * inherited from the base class, along with the item and its position.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.ResData;

public class MainFunctionAdapter extends RecyclerViewAdapter<ResData> {

    public MainFunctionAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolderBase getViewHolder(View view, int viewType) {
        return new FunctionHolder(view);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.main_function_grid_item;
    }

    @Override
    protected void refreshView(RecyclerView.ViewHolder viewHolder, final int itemPosition, final ResData item) {

        final FunctionHolder holder = (FunctionHolder) viewHolder;
        holder.txt.setText(item.resStringId);
        // textColor is a color resource id, resolved here against the context.
        holder.txt.setTextColor(context.getResources().getColor(item.textColor));
        holder.iv.setImageResource(item.resIconId);
        // INVISIBLE rather than GONE keeps the dot's space, so the tile does not shift once the
        // item is clicked.
        holder.ivDot.setVisibility(item.isClicked ? View.INVISIBLE : View.VISIBLE);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, itemPosition);
                }
            }
        });
    }


    private static class FunctionHolder extends ViewHolderBase {
        ImageView iv, ivDot;
        TextView txt;
        RelativeLayout layout;

        FunctionHolder(View view) {
            super(view);
        }

        @Override
        protected void findViewById(View root) {
            iv = (ImageView) root.findViewById(R.id.iv);
            ivDot = (ImageView) root.findViewById(R.id.iv_dot);
            txt = (TextView) root.findViewById(R.id.txt);
            layout = (RelativeLayout) root.findViewById(R.id.layout);
        }
    }
}
