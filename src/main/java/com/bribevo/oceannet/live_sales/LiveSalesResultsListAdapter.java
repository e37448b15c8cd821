/*
 * Adapts a flat list of SalesRow to rows showing title, quantity and value. Each value is
 * formatted with that row's own fraction digit count. The adapter serves both a child row's inner
 * list in the expandable report and the list on the totals screen.
 */
package com.bribevo.oceannet.live_sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

public class LiveSalesResultsListAdapter extends BaseAdapter {

    private ArrayList<SalesRow> salesRows;
    private Context mContext;

    public LiveSalesResultsListAdapter(ArrayList<SalesRow> salesRows, Context context) {
        this.salesRows = salesRows;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // salesRows must not be null; the count is read straight from it.
        return this.salesRows.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the row's name, not the SalesRow.
        return this.salesRows.get(i).name;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Recycled views are reused, and all three texts are overwritten below for the current
        // index.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sub_child_live_sales_results, parent, false);

        TextView valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        TextView qtyTextView = (TextView) convertView.findViewById(R.id.qtyTextView);
        SalesRow salesRow = this.salesRows.get(index);
        valueTextView.setText(String.format(salesRow.getDecimalFormat(), salesRow.value));
        titleTextView.setText(salesRow.name);
        qtyTextView.setText(String.format(Locale.getDefault(), "%d", salesRow.qty));
        return convertView;
    }
}
