/*
 * Fills a list view with a header row followed by one row for each MovementSummaryRow in the list
 * given at construction. getCount adds one position for the header, and getView maps any later
 * position p to list index p-1. The header keeps the texts built into the row layout and gets a
 * blue tint. The first data row is tinted yellow and the rest are transparent. Each data row shows
 * the name, the quantity, and the cost and value to three decimals in the device locale.
 */
package com.bribevo.oceannet.item_card.movement_summary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

class MovementSummaryListAdapter extends BaseAdapter {

    private ArrayList<MovementSummaryRow> arrayList;
    private Context mContext;

    MovementSummaryListAdapter(Context mContext, ArrayList<MovementSummaryRow> arrayList){
        this.mContext = mContext;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // The extra position is the header, so an empty list still shows one row.
        return arrayList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header always gets a fresh row: a reused data row no longer holds the layout's texts.
        if (convertView == null || position == 0){
            // Inflated rows come from a single layout that serves both the header and data rows;
            // only the code below makes them differ.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_item_card_movement_summery, null);
        }
        LinearLayout row = convertView.findViewById(R.id.row);
        TextView movementNameTextView = convertView.findViewById(R.id.movementNameTextView);
        TextView qtyTextView = convertView.findViewById(R.id.qtyTextView);
        TextView costTextView = convertView.findViewById(R.id.costTextView);
        TextView valueTextView = convertView.findViewById(R.id.valueTextView);

        // position 0 is the header row
        if (position == 0){
            row.setBackgroundColor(Color.parseColor("#E8EFFF"));
            return convertView;
        }
        else if (position == 1){
            // Position 1 is the first list entry, and only it gets this tint.
            row.setBackgroundColor(Color.parseColor("#FFF8E8"));
        }
        else {
            // Other rows keep the layout's plain background, also when reused.
            row.setBackgroundColor(Color.TRANSPARENT);
        }

        // Skips the header's slot: position 3, for example, reads list index 2.
        MovementSummaryRow movementSummaryRow = arrayList.get(position-1);

        movementNameTextView.setText(movementSummaryRow.getMovementName());
        qtyTextView.setText(String.format(Locale.getDefault(), "%d",movementSummaryRow.getQty()));
        // Formatting in the default locale means the separator follows the device: a cost of 2.5
        // shows as "2.500", or "2,500" where a comma is the decimal mark.
        costTextView.setText(String.format(Locale.getDefault(), "%.3f",movementSummaryRow.getCost()));
        valueTextView.setText(String.format(Locale.getDefault(), "%.3f",movementSummaryRow.getValue()));

        return convertView;
    }
}
