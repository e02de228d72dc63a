/*
 * Shows past calculations, one formula and its result per row, by filling in the layout, holder
 * and binding hooks of the generic RecyclerViewAdapter. A tap on a row hands that row's
 * HistoryItem and position to the listener set through setOnHistoryItemClickListener.
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.entity.HistoryItem;

public class HistoryRecordAdapter extends RecyclerViewAdapter<HistoryItem>{
    private onHistoryItemClickListener mOnHistoryItemClickListener;
    public void setOnHistoryItemClickListener(onHistoryItemClickListener onHistoryItemClickListener){
        mOnHistoryItemClickListener = onHistoryItemClickListener;
    }
    public HistoryRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolderBase getViewHolder(View view, final int viewType) {
        return new HistoryRecordHolder(view);
    }

    @Override
    protected int getItemLayoutId(final int viewType) {
        return R.layout.history_record_list_item;
    }

    /**
     * Sets both texts and replaces the row's click listener on each bind, so a tap reports the
     * item and position from the latest bind.
     */
    @Override
    protected void refreshView(final RecyclerView.ViewHolder holder, final int itemPosition, final HistoryItem item) {
        final HistoryRecordHolder recordHolder = (HistoryRecordHolder)holder;
        recordHolder.txtFormula.setText(item.formula);
        recordHolder.txtResult.setText(item.result);

        recordHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, a tap does nothing.
                if(mOnHistoryItemClickListener != null){
                    mOnHistoryItemClickListener.onClick(item, itemPosition);
                }
            }
        });
    }

    private static class HistoryRecordHolder extends ViewHolderBase {

        TextView txtFormula;
        TextView txtResult;


        HistoryRecordHolder(View view) {
            super(view);
        }

        /**
         * Fills the two text fields from the row view and fixes both to left-to-right, so formulas
         * and results read in order under right-to-left locales.
         */
        @Override
        protected void findViewById(View root) {

            txtFormula = (TextView)root.findViewById(R.id.txt_formula);
            txtResult = (TextView)root.findViewById(R.id.txt_result);
            txtFormula.setTextDirection(View.TEXT_DIRECTION_LTR);
            txtResult.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * Receives the tapped history item and its position.
     */
    public interface onHistoryItemClickListener{
        void onClick(HistoryItem item, int position);
    }

}
