/*
 * Feeds an expandable list in two modes held in currentDataView. In the size-analysis mode, each
 * size is a group with eight children, one for each movement type. In any other mode, there is one
 * group titled with that movement and one child per size showing its quantity. Tapping a child in
 * analysis mode switches to that child's movement, tapping any child in a movement mode switches
 * back, and each switch calls notifyDataSetChanged so counts and views are rebuilt.
 * SizesAnalysisActivity reads and resets the mode for back navigation.
 */
package com.bribevo.oceannet.item_card.sizes_analysis;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

public class SizesAnalysisEListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<SizeMovementRow> sizeMovementRows;
    /**
     * Defaults to 0, which is DATA_VIEW_SIZES_ANALYSIS, so a new adapter starts in the per-size
     * view.
     */
    private int currentDataView;

    /**
     * These are instance fields rather than static ones, so callers reach them through an adapter
     * instance. Child position p in the analysis view maps to mode p + 1; for example, child 2
     * (workshop) maps to DATA_VIEW_WORKSHOPS = 3.
     */
    public final int
            DATA_VIEW_SIZES_ANALYSIS = 0,
            DATA_VIEW_OPENING = 1,
            DATA_VIEW_PURCHASES = 2,
            DATA_VIEW_WORKSHOPS = 3,
            DATA_VIEW_INCOME = 4,
            DATA_VIEW_OUTCOME = 5,
            DATA_VIEW_SALES = 6,
            DATA_VIEW_EQUALIZATION = 7,
            DATA_VIEW_BALANCE_QTY = 8;

    public SizesAnalysisEListAdapter(Context mContext, ArrayList<SizeMovementRow> sizeMovementRows) {
        this.mContext = mContext;
        this.sizeMovementRows = sizeMovementRows;
    }

    @Override
    public int getGroupCount() {
        // Any mode other than 0 yields a single group that gathers every size as its children.
        if (currentDataView == DATA_VIEW_SIZES_ANALYSIS)
            return sizeMovementRows.size();
        else
            return 1;
    }

    @Override
    public int getChildrenCount(int i) {
        // The 8 must stay in step with cases 0 to 7 in getChildView and in the click mapping;
        // adding a movement means changing all three.
        if (currentDataView == DATA_VIEW_SIZES_ANALYSIS)
            return 8;
        else
            return sizeMovementRows.size();
    }

    @Override
    public Object getGroup(int i) {
        // Views are built from positions directly, so neither groups nor children expose a data
        // object.
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only newly created views get layout params, padding and text color. Background and title
        // are set on every call, because a recycled header may come from the other mode.
        if (convertView == null) {
            convertView = new TextView(mContext);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            // Converts 10 dp to pixels as densityDpi * 10 / 160. At 480 dpi this gives 30 px, and
            // at 240 dpi it gives 15 px; multiplying before the integer division keeps that half
            // step, where dividing first would give 10.
            int padding = mContext.getResources().getDisplayMetrics().densityDpi * 10 / DisplayMetrics.DENSITY_DEFAULT;
            convertView.setPadding(padding, padding, padding, padding);
            ((TextView) convertView).setTextColor(ContextCompat.getColor(mContext, R.color.color_text));
        }
        // The light-blue background marks size headers, and the orange background marks a
        // single-movement header.
        convertView.setBackgroundColor(currentDataView == DATA_VIEW_SIZES_ANALYSIS ? Color.parseColor("#E8EFFF") : ContextCompat.getColor(mContext, R.color.orange500));

        String title;
        switch (currentDataView) {
            case DATA_VIEW_SIZES_ANALYSIS:
                title = sizeMovementRows.get(listPosition).getLocalizedName();
                break;
            case DATA_VIEW_OPENING:
                title = mContext.getString(R.string.opening);
                break;
            case DATA_VIEW_PURCHASES:
                title = mContext.getString(R.string.purchase);
                break;
            case DATA_VIEW_WORKSHOPS:
                title = mContext.getString(R.string.workshop);
                break;
            case DATA_VIEW_INCOME:
                title = mContext.getString(R.string.income);
                break;
            case DATA_VIEW_OUTCOME:
                title = mContext.getString(R.string.outcome);
                break;
            case DATA_VIEW_SALES:
                title = mContext.getString(R.string.sales);
                break;
            case DATA_VIEW_EQUALIZATION:
                // The equalization mode is titled with the damaged string and, in getChildView,
                // shows the damaged quantities.
                title = mContext.getString(R.string.damaged);
                break;
            case DATA_VIEW_BALANCE_QTY:
                title = mContext.getString(R.string.balance_qty);
                break;
            default:
                // This branch is reached only if currentDataView holds a value outside 0 to 8.
                title = "";
        }
        ((TextView) convertView).setText(title);
        return convertView;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The exact-class check rejects the plain View returned for zero-quantity rows, which can
        // come back as convertView but has no text views. It also means the row is reused only
        // when row_title_value's root is exactly a RelativeLayout.
        if (convertView != null && convertView.getClass() == RelativeLayout.class) {
            // The Layout is Already Created and Ready to be Reused
        } else {
            // Inflating with a null parent drops the layout params declared on the XML root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_title_value, null);
        }
        TextView valueTextView = convertView.findViewById(R.id.valueTextView);
        TextView titleTextView = convertView.findViewById(R.id.titleTextView);

        String name;
        int qty;
        // In analysis mode, the group position picks the size and the child position picks the
        // movement.
        if (currentDataView == DATA_VIEW_SIZES_ANALYSIS) {
            convertView.setBackgroundColor(Color.WHITE);

            SizeMovementRow row = sizeMovementRows.get(listPosition);
            switch (expandedListPosition) {
                case 0:
                    name = mContext.getString(R.string.opening_title);
                    qty = row.getOpeningQty();
                    break;
                case 1:
                    name = mContext.getString(R.string.purchase);
                    qty = row.getPurchaseQty();
                    break;
                case 2:
                    name = mContext.getString(R.string.workshop);
                    qty = row.getWorkshopQty();
                    break;
                case 3:
                    name = mContext.getString(R.string.income);
                    qty = row.getIncomeQty();
                    break;
                case 4:
                    name = mContext.getString(R.string.outcome);
                    qty = row.getOutcomeQty();
                    break;
                case 5:
                    name = mContext.getString(R.string.sale);
                    qty = row.getSaleQty();
                    break;
                case 6:
                    name = mContext.getString(R.string.damaged);
                    qty = row.getDamagedQty();
                    break;
                case 7:
                    name = mContext.getString(R.string.balance_qty);
                    qty = row.getBalanceQty();
                    break;
                default:
                    name = "";
                    qty = 0;
            }
        } else { // Sizes Movements
            // The background is set in both branches because recycled rows may carry the other
            // color; only the first size row is tinted orange.
            if (expandedListPosition == 0)
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange10));
            else
                convertView.setBackgroundColor(Color.WHITE);

            // Here the child position indexes the sizes, and listPosition is ignored because there
            // is only one group.
            SizeMovementRow row = sizeMovementRows.get(expandedListPosition);
            name = row.getLocalizedName();
            switch (currentDataView) {
                case DATA_VIEW_OPENING:
                    qty = row.getOpeningQty();
                    break;
                case DATA_VIEW_PURCHASES:
                    qty = row.getPurchaseQty();
                    break;
                case DATA_VIEW_WORKSHOPS:
                    qty = row.getWorkshopQty();
                    break;
                case DATA_VIEW_INCOME:
                    qty = row.getIncomeQty();
                    break;
                case DATA_VIEW_OUTCOME:
                    qty = row.getOutcomeQty();
                    break;
                case DATA_VIEW_SALES:
                    qty = row.getSaleQty();
                    break;
                case DATA_VIEW_EQUALIZATION:
                    qty = row.getDamagedQty();
                    break;
                case DATA_VIEW_BALANCE_QTY:
                    qty = row.getBalanceQty();
                    break;
                default:
                    qty = 0;
            }
        }
        // qty also decides the return below: when it is 0, the row is replaced by a new empty View
        // that has no click listener, so zero rows cannot be tapped.
        titleTextView.setText(name);
        // Locale.ENGLISH keeps the digits in ASCII form under any app locale.
        valueTextView.setText(String.format(Locale.ENGLISH, "%d", qty));

        // Clicking a row switches between the per-size analysis and a single movement across all sizes
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, tapping child 4 (outcome) sets mode 5, and the list then shows one
                // group with one child per size. The default case covers child 7 (balance).
                if (currentDataView == DATA_VIEW_SIZES_ANALYSIS) {
                    switch (expandedListPosition) {
                        case 0:
                            currentDataView = DATA_VIEW_OPENING;
                            break;
                        case 1:
                            currentDataView = DATA_VIEW_PURCHASES;
                            break;
                        case 2:
                            currentDataView = DATA_VIEW_WORKSHOPS;
                            break;
                        case 3:
                            currentDataView = DATA_VIEW_INCOME;
                            break;
                        case 4:
                            currentDataView = DATA_VIEW_OUTCOME;
                            break;
                        case 5:
                            currentDataView = DATA_VIEW_SALES;
                            break;
                        case 6:
                            currentDataView = DATA_VIEW_EQUALIZATION;
                            break;
                        default:
                            currentDataView = DATA_VIEW_BALANCE_QTY;
                            break;
                    }
                } else {
                    currentDataView = DATA_VIEW_SIZES_ANALYSIS;
                }
                // Needed so the list asks again for group and child counts, which change with the
                // mode.
                notifyDataSetChanged();
            }
        });

        // Rows with a zero quantity are hidden
        if (qty == 0)
            return new View(mContext);
        else
            return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    public int getCurrentDataView() {
        // SizesAnalysisActivity compares this value with DATA_VIEW_SIZES_ANALYSIS to decide
        // whether back should leave the screen.
        return currentDataView;
    }

    public void setCurrentDataView(int currentDataView) {
        this.currentDataView = currentDataView;
        // Refreshes the list at once so the restored mode is drawn without any tap.
        notifyDataSetChanged();
    }
}
