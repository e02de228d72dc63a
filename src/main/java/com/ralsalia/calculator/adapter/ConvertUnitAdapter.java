/*
 * Binds a list of Unit items into rows showing the full name, the abbreviation after
 * StringUtils.getMathSymbolString, and the value with its decimal point localized. The overrides
 * give the base adapter the row layout, the holder type and the per-row binding. Each bind
 * installs two click handlers: the value text reports view, item and position to
 * onCustomClickListener, and the whole row reports item and position to onItemClickListener.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.utils.StringUtils;

public class ConvertUnitAdapter extends RecyclerViewAdapter<Unit> {
    private Context context;

    public ConvertUnitAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected ViewHolderBase getViewHolder(View view, int viewType) {
        return new ConvertUnitHolder(view);
    }

    @Override
    protected void refreshView(final RecyclerView.ViewHolder holder, final int itemPosition, final Unit item) {
        if (holder instanceof ConvertUnitHolder) {
            ConvertUnitHolder convertUnitHolder = (ConvertUnitHolder) holder;
            // Rows alternate by position: odd positions get the light background and even ones
            // white, so position 0 is white and position 1 is light.
            int bgColor = itemPosition % 2 != 0 ? context.getResources().getColor(R.color.bg_shape_light) : context.getResources().getColor(R.color.white_bg);
            convertUnitHolder.layoutMain.setBackgroundColor(bgColor);
            convertUnitHolder.txtUnitFullName.setText(item.getFullName());
            convertUnitHolder.txtUnitName.setText(StringUtils.getMathSymbolString(item.getAbbreviation()));
            String value = String.format("%s", item.getUnitValue());
            // The pattern matches a literal dot, so each dot in the formatted value becomes the
            // dec_point_rel4 string; "12.5" gives "12", then that string, then "5".
            value = value.replaceAll("[.]", context.getString(R.string.dec_point_rel4));
            convertUnitHolder.txtUnitValue.setText(value);
            // New handlers are set on every bind and capture this bind's item and position. The
            // listener fields are read only at click time, so a listener set after binding still
            // receives clicks, and a null one makes the tap do nothing.
            convertUnitHolder.txtUnitValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCustomClickListener != null) {
                        onCustomClickListener.onClick(v, item, itemPosition);
                    }
                }
            });
            convertUnitHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item, itemPosition);
                    }
                }
            });
        }

    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.convert_unit_list_item;
    }

    /**
     * Static, so holders keep no reference to the adapter; findViewById fills its fields from the
     * inflated row.
     */
    private static class ConvertUnitHolder extends ViewHolderBase {
        LinearLayout layout;
        LinearLayout layoutMain;
        TextView txtUnitFullName;
        TextView txtUnitName;
        TextView txtUnitValue;

        ConvertUnitHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViewById(View itemView) {
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layout_main);
            txtUnitFullName = (TextView) itemView.findViewById(R.id.txt_unit_full_name);
            txtUnitName = (TextView) itemView.findViewById(R.id.txt_unit_name);
            txtUnitValue = (TextView) itemView.findViewById(R.id.txt_unit_value);
        }
    }
}
