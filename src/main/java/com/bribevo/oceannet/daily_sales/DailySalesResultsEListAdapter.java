/*
 * Feeds the results screen's expandable list. Each top row is a group, and each of its sub rows
 * becomes a child view that embeds a nested ExpandableListView driven by
 * DailySalesResultsSubEListAdapter. Tapping a child toggles its index path in expandedIndexPaths
 * and calls notifyDataSetChanged. getChildView then sets the nested list's height to zero or to a
 * height computed by counting the lines the nested adapter will show. The counting rules repeat
 * the conditions in the nested adapter's getChildView and header logic, so the two must change
 * together.
 */
package com.bribevo.oceannet.daily_sales;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nonnull;

import modals.IndexPath;
import modals.PaymentRow;

import tools.AppController;

class DailySalesResultsEListAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    private ArrayList<DailySalesRow> reportArray;
    /**
     * getChildView creates a fresh IndexPath on each call, so contains and remove here match
     * entries through IndexPath.equals.
     */
    private ArrayList<IndexPath> expandedIndexPaths;
    private int sortTypeID, reportTypeID;
    private boolean showReturns, showCash;
    private OnItemClickListener onItemClickListener;

    DailySalesResultsEListAdapter(Context c, ArrayList<DailySalesRow> array, int sortTypeID, int reportTypeID, boolean showReturns, boolean showCash, @Nonnull OnItemClickListener onItemClickListener)
    {
        this.mContext = c;
        this.reportArray = array;
        this.expandedIndexPaths = new ArrayList<>();
        this.sortTypeID = sortTypeID;
        this.reportTypeID = reportTypeID;
        this.onItemClickListener = onItemClickListener;
        this.showReturns = showReturns;
        this.showCash = showCash;
    }

    @Override
    public int getGroupCount()
    {
        return reportArray.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // The children of a group are its sub rows; each child is titled by its branch.
        return reportArray.get(groupPosition).getSubRows().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return reportArray.get(groupPosition).getName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return reportArray.get(groupPosition).getSubRows().get(childPosition).getName();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are plain positions, which hasStableIds reports as stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_live_sales_results, viewGroup, false);
        }

        TextView valueTextView = convertView.findViewById(R.id.valueTextView);
        TextView titleTextView = convertView.findViewById(R.id.groupTextView);
        TextView qtyTextView = convertView.findViewById(R.id.qtyTextView);

        DailySalesRow item = reportArray.get(groupPosition);

        valueTextView.setText(String.format(item.getDecimalFormat(), item.getNetSales()));
        titleTextView.setText(item.getName());
        qtyTextView.setText(String.format(Locale.getDefault(),"%d", item.getQty()));

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.child_daily_sales_results, viewGroup, false);
        }

        TextView valueTextView = convertView.findViewById(R.id.valueTextView);
        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        TextView qtyTextView = convertView.findViewById(R.id.qtyTextView);
        ExpandableListView listView = convertView.findViewById(R.id.listView);

        final DailySalesRow row = reportArray.get(groupPosition).getSubRows().get(childPosition);

        valueTextView.setText(String.format(row.getDecimalFormat(), row.getNetSales()));
        titleTextView.setText(row.getBranch().getLocalizedName());
        qtyTextView.setText(String.format(Locale.getDefault(),"%d", row.getQty()));

        final IndexPath indexPath = new IndexPath(groupPosition, childPosition);

        // Item clicks on the nested list reach the activity with this child's path and the flat
        // position clicked within the nested list.
        if (onItemClickListener != null)
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    onItemClickListener.OnClick(indexPath, position);
                }
            });
        }

        // A new nested adapter is set on every bind, including when a recycled view is reused.
        listView.setAdapter(new DailySalesResultsSubEListAdapter(row.getSubRows(), mContext, sortTypeID, reportTypeID, showReturns, showCash));

        // A click on the whole child row toggles it. notifyDataSetChanged rebinds the visible
        // rows, so the new height below takes effect.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (expandedIndexPaths.contains(indexPath))
                {
                    expandedIndexPaths.remove(indexPath);
                }
                else
                {
                    expandedIndexPaths.add(indexPath);
                }

                notifyDataSetChanged();
            }
        });

        /**
         * Calculate the listView height
         * */
        final float density = mContext.getResources().getDisplayMetrics().densityDpi;
        // The density read above is densityDpi, an integer dots-per-inch value stored as a float,
        // and it is used below to turn dp into pixels.
        int heightPx = 0;
        int numberOfGroups = 0;

        for (DailySalesRow dailySalesRow : row.getSubRows())
        {
            // When showNilQtys is on, every eligible line counts even if its value is zero, as in
            // the nested adapter.
            boolean showNilQtys = AppController.getInstance().getSettings(mContext).showNilQtys;

            if (sortTypeID != 0)
            {
                // One header line per sub row when sorting by something other than 0, matching the
                // nested getGroupView, which returns an empty View for sort type 0.
                numberOfGroups +=1;
            }

            //Sales
            if (dailySalesRow.getSales() != 0 || showNilQtys)
            {
                numberOfGroups +=1;
            }

            //Returns
            if (((dailySalesRow.getReturns() != 0) || showNilQtys) && showReturns)
            {
                // Returns count only when showReturns is set, like child position 1 in the nested
                // adapter.
                numberOfGroups +=1;
            }

            //Discounts
            if (dailySalesRow.getDiscounts() != 0 || showNilQtys)
            {
                numberOfGroups +=1;
            }

            //Extras
            if (dailySalesRow.getExtras() != 0 || showNilQtys)
            {
                numberOfGroups +=1;
            }

            //Tax
            if (dailySalesRow.getTax() != 0 || showNilQtys)
            {
                numberOfGroups +=1;
            }

            //Corrections
            if ((dailySalesRow.getCorrections() != 0 || showNilQtys) && reportTypeID == 0)
            {
                // Positions 5 to 14 in the nested adapter need reportTypeID 0, and the two cash
                // lines also need showCash.
                numberOfGroups +=1;
            }

            //Credit Invoices
            if ((dailySalesRow.getCreditInvoices() != 0 || showNilQtys) && reportTypeID == 0)
            {
                numberOfGroups +=1;
            }

            //Received cash
            if ((dailySalesRow.getReceivedCash() != 0 || showNilQtys) && reportTypeID == 0 && showCash)
            {
                numberOfGroups +=1;
            }

            //Returned cash
            if ((dailySalesRow.getReturnedCash() != 0 || showNilQtys) && reportTypeID == 0 && showCash)
            {
                numberOfGroups +=1;
            }

            //Export return vouchers
            if ((dailySalesRow.getExportReturnVoucher() != 0 || showNilQtys) && reportTypeID == 0)
            {
                numberOfGroups +=1;
            }

            //Collect return vouchers
            if ((dailySalesRow.getCollectReturnVoucher() != 0 || showNilQtys) && reportTypeID == 0)
            {
                numberOfGroups +=1;
            }

            //Export reservations
            if ((dailySalesRow.getExportReservations() != 0 || showNilQtys) && reportTypeID == 0)
            {
                numberOfGroups +=1;
            }

            //Collect reservations
            if ((dailySalesRow.getCollectReservations() != 0 || showNilQtys) && reportTypeID == 0)
            {
                numberOfGroups +=1;
            }

            //Expenses
            if ((dailySalesRow.getExpenses() != 0 || showNilQtys) && reportTypeID == 0)
            {
                numberOfGroups +=1;
            }

            //Other currencies
            if ((dailySalesRow.getOtherCurrencies() != 0 || showNilQtys) && reportTypeID == 0)
            {
                numberOfGroups +=1;
            }

            //Net cash
            if (dailySalesRow.getNetCash() != 0 || showNilQtys)
            {
                // Net cash, like sales, discounts, extras and tax, is eligible in every report
                // type.
                numberOfGroups +=1;
            }

            // Each payment row adds one line, only in report type 0, matching nested child
            // positions above 15.
            for (PaymentRow paymentRow : dailySalesRow.getPaymentRows())
            {
                if ((paymentRow.getValue() != 0 || showNilQtys) && reportTypeID == 0)
                {
                    numberOfGroups +=1;
                }
            }
        }

        // Converts 40 dp per line to pixels. Multiplying before dividing keeps the integer result
        // exact: at 480 dpi, 40*480/160 = 120 px, and 5 lines give 600 px.
        heightPx = (40 * (int)density / DisplayMetrics.DENSITY_DEFAULT * numberOfGroups);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // An expanded child adds one divider between each pair of lines. A collapsed child gets
        // height 0, which hides its nested list.
        params.height = expandedIndexPaths.contains(indexPath) ? heightPx + (listView.getDividerHeight() * (numberOfGroups - 1)) : 0;
        listView.setLayoutParams(params);
        listView.requestLayout();

        // All nested groups are expanded so their lines render inside the fixed height, which
        // already counts both headers and lines.
        for (int x = 0; x < row.getSubRows().size(); x++)
        {
            listView.expandGroup(x);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children must be selectable for the row click listener to receive taps.
        return true;
    }

    /**
     * Implemented by DailySalesResultsActivity, which passes itself in.
     */
    interface OnItemClickListener
    {
        void OnClick(IndexPath indexPath, int pos);
    }
}
