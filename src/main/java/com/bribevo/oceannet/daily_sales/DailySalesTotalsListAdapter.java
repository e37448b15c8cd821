/*
 * Feeds a list view with the totals of one DailySalesRow as title-and-value lines: sixteen fixed
 * lines in a set order from sales to net cash, then one line per payment row. Each line reuses or
 * inflates a title-value layout, fills it, and formats the value with the row's decimal pattern in
 * the default locale. A line whose value is zero is replaced by a bare View unless the app
 * settings ask to show nil quantities. The list keeps its count, and that line shows nothing.
 */
package com.bribevo.oceannet.daily_sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.Locale;

import modals.PaymentRow;

import tools.AppController;

class DailySalesTotalsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; getCount and getView read its current values and payment rows on each
     * call.
     */
    private DailySalesRow totalsRow;


    DailySalesTotalsListAdapter(Context context, DailySalesRow totalsRow) {
        mContext = context;
        this.totalsRow = totalsRow;
    }


    @Override
    public int getCount() {
        // 16 fixed total rows followed by one row per payment row
        return 16 + totalsRow.getPaymentRows().size();
    }

    /**
     * Returns null for every position; the shown data is read from totalsRow inside getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A hidden line's empty View comes back for reuse too, and it has no text views.
        if (view == null || view.findViewById(R.id.titleTextView) == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            view = inflater.inflate(R.layout.row_title_value, viewGroup, false);


        }

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView),
                valueTextView = (TextView) view.findViewById(R.id.valueTextView);

        float value;

        if (position == 0) {
            titleTextView.setText(R.string.sales);
            value = totalsRow.getSales();
        } else if (position == 1) {
            titleTextView.setText(R.string.returns);
            value = totalsRow.getReturns();
        } else if (position == 2) {
            titleTextView.setText(R.string.discounts);
            value = totalsRow.getDiscounts();
        } else if (position == 3) {
            titleTextView.setText(R.string.additions);
            value = totalsRow.getExtras();
        } else if (position == 4) {
            titleTextView.setText(R.string.taxes);
            value = totalsRow.getTax();
        } else if (position == 5) {
            titleTextView.setText(R.string.corrections);
            value = totalsRow.getCorrections();
        } else if (position == 6) {
            titleTextView.setText(R.string.credit_bills);
            value = totalsRow.getCreditInvoices();
        } else if (position == 7) {
            titleTextView.setText(R.string.received_cash);
            value = totalsRow.getReceivedCash();
        } else if (position == 8) {
            titleTextView.setText(R.string.returned_cash);
            value = totalsRow.getReturnedCash();
        } else if (position == 9) {
            titleTextView.setText(R.string.return_voucher_export);
            value = totalsRow.getExportReturnVoucher();
        } else if (position == 10) {
            titleTextView.setText(R.string.return_voucher_collect);
            value = totalsRow.getCollectReturnVoucher();
        } else if (position == 11) {
            titleTextView.setText(R.string.reservations_export);
            value = totalsRow.getExportReservations();
        } else if (position == 12) {
            titleTextView.setText(R.string.reservation_collect);
            value = totalsRow.getCollectReservations();
        } else if (position == 13) {
            titleTextView.setText(R.string.expenses);
            value = totalsRow.getExpenses();
        } else if (position == 14) {
            titleTextView.setText(R.string.currencies);
            value = totalsRow.getOtherCurrencies();
        } else if (position == 15) {
            titleTextView.setText(R.string.net_cash);
            value = totalsRow.getNetCash();
        } else {
            // Positions from 16 on map to payment rows by offset, so position 17 shows payment row
            // 1. getCount keeps this index within the list.
            PaymentRow paymentRow = totalsRow.getPaymentRows().get(position - 16);
            titleTextView.setText(paymentRow.getLocalizedName());
            value = paymentRow.getValue();
        }

        // With 2 fraction digits, a value of 3.5 shows as 3.50; the decimal separator follows the
        // device locale.
        valueTextView.setText(String.format(Locale.getDefault(), totalsRow.getDecimalFormat(), value));

        // The float is compared exactly with zero, so any non-zero remainder still shows. The
        // settings are fetched again for each line.
        if (value == 0 && !AppController.getInstance().getSettings(mContext).showNilQtys) return new View(mContext);

        return view;
    }



}
