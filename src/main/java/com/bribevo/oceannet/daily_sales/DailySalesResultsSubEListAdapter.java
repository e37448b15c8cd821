/*
 * Renders the per-branch breakdown nested inside each child of the results list. There is one
 * group per DailySalesRow, optionally headed by its date or shift number. Under each group come 16
 * fixed slots of report lines, followed by one slot per payment row. Slots hidden by the filters
 * or by a zero value come back as a bare View with no text. The parent adapter sets this list's
 * height from its own count of visible slots, so the visibility rules here and there must match.
 */
package com.bribevo.oceannet.daily_sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import modals.PaymentRow;

import tools.AppController;

class DailySalesResultsSubEListAdapter extends BaseExpandableListAdapter
{
    private ArrayList<DailySalesRow> dailySalesRows;
    private Context mContext;
    private int sortTypeID, reportTypeID;
    private boolean showCash, showReturns;

    DailySalesResultsSubEListAdapter(ArrayList<DailySalesRow> dailySalesRows, Context mContext, int sortTypeID, int reportTypeID, boolean showReturns, boolean showCash)
    {
        this.dailySalesRows = dailySalesRows;
        this.mContext = mContext;
        this.sortTypeID = sortTypeID;
        this.reportTypeID = reportTypeID;
        this.showReturns = showReturns;
        this.showCash = showCash;
    }

    @Override
    public int getGroupCount()
    {
        return dailySalesRows.size();
    }

    @Override
    public int getChildrenCount(int i)
    {
        //16 equals the row items count
        return dailySalesRows.get(i).getPaymentRows().size() + 16;
    }

    @Override
    public Object getGroup(int i)
    {
        // Views are built straight from dailySalesRows, so the group and child objects are not
        // needed.
        return null;
    }

    @Override
    public Object getChild(int i, int i1)
    {
        return null;
    }

    @Override
    public long getGroupId(int i)
    {
        return i;
    }

    @Override
    public long getChildId(int i, int i1)
    {
        return i1;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup)
    {
        if (sortTypeID == 0)
        {
            // A sort type of 0 gives an empty header. sortTypeID is fixed for each adapter, so in
            // the other branch a recycled header is always one this method inflated.
            return new View(mContext);
        }

        else if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sub_child_live_sales_results, viewGroup, false);
        }

        convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey10));

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        TextView qtyTextView = convertView.findViewById(R.id.qtyTextView);
        TextView valueTextView = convertView.findViewById(R.id.valueTextView);

        DailySalesRow dailySalesRow = dailySalesRows.get(i);

        //Date
        if (sortTypeID == 1)
        {
            // Keeps only the text before the first space, dropping any time part after it.
            titleTextView.setText(dailySalesRow.getDateStr().split(" ")[0]);
        }

        //Shift no.
        else if (sortTypeID == 2)
        {
            titleTextView.setText(Integer.toString(dailySalesRow.getShiftNo()));
        }

        else
        {
            // Other sort types still show quantity and value, with a blank title.
            titleTextView.setText("");
        }

        qtyTextView.setText(String.format(Locale.getDefault(),"%d", dailySalesRow.getQty()));
        // The row's decimal format string is used as the String.format pattern for net sales.
        valueTextView.setText(String.format(Locale.getDefault(), dailySalesRow.getDecimalFormat(), dailySalesRow.getNetSales()));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup)
    {
        // A hidden line's empty View comes back for reuse too, and it has no text views.
        if (convertView == null || convertView.findViewById(R.id.titleTextView) == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_title_value, viewGroup, false);
        }

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        TextView valueTextView = convertView.findViewById(R.id.valueTextView);

        // A slot whose condition is off (returns without showReturns, cash lines without
        // showCash, report-type lines when reportTypeID != 0) is never shown, as the parent
        // adapter counts it.
        float val = 0;
        // val starts at 0. Each branch below combines a position with its filter, so a
        // filtered-out position matches no later branch and falls to the final else.
        DailySalesRow dailySalesRow = dailySalesRows.get(groupPosition);

        //Sales
        if (childPosition == 0)
        {
            titleTextView.setText(R.string.sales);
            val = dailySalesRow.getSales();
        }

        //Returns
        else if (childPosition == 1 && showReturns)
        {
            titleTextView.setText(R.string.returns);
            // With showReturns off, position 1 falls through to the final else and comes back as a
            // bare View.
            val = dailySalesRow.getReturns();
        }

        //Discounts
        else if (childPosition == 2)
        {
            titleTextView.setText(R.string.discounts);
            val = dailySalesRow.getDiscounts();
        }

        //Extras
        else if (childPosition == 3)
        {
            titleTextView.setText(R.string.additions);
            val = dailySalesRow.getExtras();
        }

        //Tax
        else if (childPosition == 4)
        {
            titleTextView.setText(R.string.taxes);
            val = dailySalesRow.getTax();
        }

        //Corrections
        else if (childPosition == 5 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.corrections);
            val = dailySalesRow.getCorrections();
        }

        //Credit Invoices
        else if (childPosition == 6 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.credit_bills);
            val = dailySalesRow.getCreditInvoices();
        }

        //Received cash
        else if (childPosition == 7 && reportTypeID == 0 && showCash)
        {
            titleTextView.setText(R.string.received_cash);
            val = dailySalesRow.getReceivedCash();
        }

        //Returned cash
        else if (childPosition == 8 && reportTypeID == 0 && showCash)
        {
            titleTextView.setText(R.string.returned_cash);
            val = dailySalesRow.getReturnedCash();
        }

        //Export return vouchers
        else if (childPosition == 9 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.return_voucher_export);
            val = dailySalesRow.getExportReturnVoucher();
        }

        //Collect return vouchers
        else if (childPosition == 10 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.return_voucher_collect);
            val = dailySalesRow.getCollectReturnVoucher();
        }

        //Export reservations
        else if (childPosition == 11 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.reservations_export);
            val = dailySalesRow.getExportReservations();
        }

        //Collect reservations
        else if (childPosition == 12 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.reservation_collect);
            val = dailySalesRow.getCollectReservations();
        }

        //Expenses
        else if (childPosition == 13 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.expenses);
            val = dailySalesRow.getExpenses();
        }

        //Other currencies
        else if (childPosition == 14 && reportTypeID == 0)
        {
            titleTextView.setText(R.string.currencies);
            val = dailySalesRow.getOtherCurrencies();
        }

        //Net cash
        else if (childPosition == 15)
        {
            titleTextView.setText(R.string.net_cash);
            val = dailySalesRow.getNetCash();
        }

        //Payment rows
        else if (childPosition > 15 && reportTypeID == 0)
        {
            // Subtracting 16 maps a position to its payment row; for example, position 17 reads
            // payment row 1.
            PaymentRow paymentRow = dailySalesRow.getPaymentRows().get(childPosition - 16);
            titleTextView.setText(paymentRow.getLocalizedName());
            val = paymentRow.getValue();
        }

        else
        {
            return new View(mContext);
        }

        // The text is set before the zero test; a zero line is then replaced by a bare View unless
        // showNilQtys is on.
        valueTextView.setText(String.format(Locale.getDefault(), dailySalesRow.getDecimalFormat(), val));

        // This uses the same showNilQtys setting that the parent adapter reads when it counts
        // lines for the height.
        if (val != 0 || AppController.getInstance().getSettings(mContext).showNilQtys)
        {
            return convertView;
        }
        else
        {
            return new View(mContext);
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1)
    {
        // Lines are display only; taps on them are not selected.
        return false;
    }
}
