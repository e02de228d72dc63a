/*
 * Grid adapter that lists Unit entries by full name and symbol and marks the row at selectIndex
 * with a check image. Each bound row installs a click handler that reports the unit and its
 * data-list index to the listener set on the base adapter.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.utils.StringUtils;

public class SelectUnitAdapter extends RecyclerViewAdapter<Unit> {
    private int selectIndex = 0;

    public SelectUnitAdapter(Context context) {
        super(context);
    }

    /**
     * Sends no notification, so visible rows keep their old mark until they are rebound.
     */
    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    @Override
    protected ViewHolderBase getViewHolder(View itemView, int type) {
        return new UnitHolder(itemView);
    }

    @Override
    protected int getItemLayoutId(int type) {
        return R.layout.unit_grid_item;
    }

    @Override
    protected void refreshView(RecyclerView.ViewHolder viewHolder, final int itemPosition, final Unit item) {
        if(viewHolder instanceof UnitHolder){
            UnitHolder holder = (UnitHolder)viewHolder;
            holder.txtUnitName.setText(item.getFullName());
            holder.txtUnit.setText(StringUtils.getMathSymbolString(item.getAbbreviation()));
            // The handler captures itemPosition at bind time, which is why the base adapter
            // rebinds shifted rows after insert and remove.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(item, itemPosition);
                    }
                }
            });

            // Visibility is set on both branches because holders are recycled; GONE also drops the
            // check image's space on unselected rows.
            holder.ivSelect.setVisibility(itemPosition == selectIndex ? View.VISIBLE : View.GONE);
        }

    }

    private static class UnitHolder extends ViewHolderBase {
        TextView txtUnit;
        TextView txtUnitName;
        LinearLayout layout;
        ImageView ivSelect;

        UnitHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called from the ViewHolderBase constructor, so these fields are set before any bind.
         */
        @Override
        protected void findViewById(View view) {
            txtUnit = (TextView) view.findViewById(R.id.txt_unit);
            txtUnitName = (TextView) view.findViewById(R.id.txt_unit_name);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            ivSelect = (ImageView) view.findViewById(R.id.iv_select);
        }
    }
}
