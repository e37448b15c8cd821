/*
 * Binds the report's groups and child rows to an ExpandableListView, and each child view also
 * hosts a ListView of that child's own rows through LiveSalesResultsListAdapter. Tapping a child
 * toggles its IndexPath in expandedIndexPaths and calls notifyDataSetChanged. The rebind then sets
 * the inner list to full height or zero depending on that set. A tap on an inner list entry goes
 * to OnItemClickListener with the child's IndexPath and the entry's position.
 */
package com.bribevo.oceannet.live_sales;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nonnull;

import modals.IndexPath;

class LiveSalesResultsExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Implemented by LiveSalesResultsActivity to fetch the lines of the tapped entry.
     */
    interface OnItemClickListener {
        void OnClick(IndexPath indexPath, int itemIndex);
    }

    private Context mContext;
    private ArrayList<SalesRow> reportArray;
    /**
     * Children whose inner list is open. The set lives only in this adapter, so a newly built
     * adapter starts with every inner list collapsed.
     */
    private ArrayList<IndexPath> expandedIndexPaths;
    private OnItemClickListener onItemClickListener;

    LiveSalesResultsExpandableListAdapter(Context context, ArrayList<SalesRow> reportArray, @Nonnull OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.reportArray = reportArray;
        this.expandedIndexPaths = new ArrayList<>();
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Views are recycled, so every text, adapter, listener and height below is set again on
        // each call to match the current position.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.child_live_sales_results, parent, false);
        TextView valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        TextView qtyTextView = (TextView) convertView.findViewById(R.id.qtyTextView);
        ListView listView = (ListView) convertView.findViewById(R.id.listView);
        SalesRow salesRow = this.reportArray.get(groupPosition).subRows.get(childPosition);
        valueTextView.setText(String.format(salesRow.getDecimalFormat(), salesRow.value));
        titleTextView.setText(salesRow.name);
        qtyTextView.setText(String.format(Locale.getDefault(), "%d", salesRow.qty));
        // A fresh IndexPath is built on every bind, so contains and remove on expandedIndexPaths
        // depend on IndexPath's equals.
        final IndexPath indexPath = new IndexPath(groupPosition, childPosition);
        if (this.onItemClickListener != null)
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    LiveSalesResultsExpandableListAdapter.this.onItemClickListener.OnClick(indexPath, position);
                }
            });
        // A new inner adapter is built on every bind, over the child's own subRows list.
        LiveSalesResultsListAdapter adapter = new LiveSalesResultsListAdapter(salesRow.subRows, mContext);
        listView.setAdapter(adapter);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandedIndexPaths.contains(indexPath))
                    expandedIndexPaths.remove(indexPath);
                else
                    expandedIndexPaths.add(indexPath);
                // Forces getChildView to run again, which recomputes the inner list height from
                // the updated set.
                notifyDataSetChanged();
            }
        });

        int mListViewCellHeightDp = 40;
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Converts 40 dp to pixels and multiplies by the row count. At 480 dpi, 480*40/160 = 120
        // px per row, so 3 rows give 360. Multiplying before dividing keeps the integer result
        // exact.
        int heightExpanded = (displayMetrics.densityDpi * mListViewCellHeightDp / DisplayMetrics.DENSITY_DEFAULT) * salesRow.subRows.size();
        int heightCollapsed = 0;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // An open list adds one divider between each pair of rows: 3 rows with 2 px dividers give
        // 360 + 2*2 = 364. A closed list gets height 0, which hides it.
        if (expandedIndexPaths.contains(indexPath))
            params.height = heightExpanded + (listView.getDividerHeight() * ((adapter.getCount()) - 1));
        else
            params.height = heightCollapsed;

        // The height is applied on every bind, so a recycled view takes the open or closed state
        // of its new position.
        listView.setLayoutParams(params);
        listView.requestLayout();

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return this.reportArray.size();
    }

    @Override
    public int getChildrenCount(int index) {
        return this.reportArray.get(index).subRows.size();
    }

    /**
     * Returns the group's name rather than the SalesRow itself; getChild does the same for
     * children.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.reportArray.get(groupPosition).name;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.reportArray.get(groupPosition).subRows.get(childPosition).name;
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

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // No click listener is set on group views, so group taps fall through to
        // ExpandableListView's own expand and collapse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_live_sales_results, parent, false);
        }

        TextView valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
        TextView groupTextView = (TextView) convertView.findViewById(R.id.groupTextView);
        TextView qtyTextView = (TextView) convertView.findViewById(R.id.qtyTextView);

        SalesRow salesRow = this.reportArray.get(groupPosition);
        valueTextView.setText(String.format(salesRow.getDecimalFormat(), salesRow.value));
        groupTextView.setText(salesRow.name);
        qtyTextView.setText(String.format(Locale.getDefault(), "%d", salesRow.qty));

        return convertView;
    }
}
