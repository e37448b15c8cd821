/*
 * Binds the per-branch summary rows to an ExpandableListView. Each group is one branch showing its
 * name and summed quantity. Its children are a header row at position 0, followed by one row per
 * fetched colour and size line. Views are built from the list handed to the constructor.
 */
package com.bribevo.oceannet.sale_qty_details;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

public class SaleQtyDetailsEListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<SaleQtyDetailsRow> saleQtyDetailsRows;

    public SaleQtyDetailsEListAdapter(Context context, ArrayList<SaleQtyDetailsRow> saleQtyDetailsRows) {
        mContext = context;
        this.saleQtyDetailsRows = saleQtyDetailsRows;
    }

    @Override
    public int getGroupCount() {
        return saleQtyDetailsRows.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One extra child for the header row, so a branch with 3 sub rows shows 4 children.
        return saleQtyDetailsRows.get(groupPosition).getSubRows().size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null, like getChild; the view methods read straight from the list rather than
        // through these.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused, so every field and the background are set below on each call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_title_value, null);
        }

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        TextView valueTextView = convertView.findViewById(R.id.valueTextView);

        SaleQtyDetailsRow row = saleQtyDetailsRows.get(groupPosition);
        titleTextView.setText(row.getBranchName());
        valueTextView.setText(String.format(Locale.ENGLISH, "%d", row.getQty()));

        convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey10));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_sale_qty_details, null);
        }

        TextView colorTextView = convertView.findViewById(R.id.colorTextView);
        TextView sizeTextView = convertView.findViewById(R.id.sizeTextView);
        TextView qtyTextView = convertView.findViewById(R.id.qtyTextView);

        // Position 0 is the column header, filled with localized labels.
        if (childPosition == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue10));
            colorTextView.setText(mContext.getString(R.string.color));
            sizeTextView.setText(mContext.getString(R.string.size));
            qtyTextView.setText(mContext.getString(R.string.qty));
        }
        else {
            // Resetting to white matters because a recycled view may have been a header with the
            // blue background.
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            // Shifted by one for the header, so childPosition 1 reads subRows index 0.
            SaleQtyDetailsRow row = saleQtyDetailsRows.get(groupPosition).getSubRows().get(childPosition-1);
            colorTextView.setText(row.getColorName());
            sizeTextView.setText(row.getSizeName());
            qtyTextView.setText(String.format(Locale.ENGLISH, "%d", row.getQty()));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
