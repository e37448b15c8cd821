/*
 * Feeds an expandable list in two modes, held in currentView. In the branches mode each group is a
 * branch entry, index 0 being the total, and its children are a header row followed by that
 * branch's barcode lines. Tapping any child switches to the barcode mode: it gathers the tapped
 * barcode's quantity in every real branch, shows these as the children of a single header group
 * and expands it, and a tap there goes back. Each switch needs notifyDataSetChanged to redraw.
 */
package com.bribevo.oceannet.branches_quantities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bribevo.oceannet.R;
import com.bribevo.oceannet.items_search.BranchItemQuantity;

import java.util.ArrayList;
import java.util.Locale;

import tools.AppController;

class BranchesQuantitiesEListAdapter extends BaseExpandableListAdapter {

    static final int BRANCHES_VIEW = 0;
    static final int BAR_CODES_VIEW = 1;

    private Context mContext;
    private ExpandableListView expandableListView;
    /**
     * Group data from the activity; entry 0 is the total, whose children are per-barcode sums.
     */
    private ArrayList<BranchItemQuantity> branchItemQuantities;
    /**
     * Rebuilt on each drill-down tap and null before the first one; in the shown code that tap is
     * the only way into the barcode mode, so it is set whenever that mode is read.
     */
    private ArrayList<BranchItemQuantity> barcodeQuantities;
    /**
     * Starts at 0, which is BRANCHES_VIEW.
     */
    private int currentView;

    BranchesQuantitiesEListAdapter(Context context, ExpandableListView expandableListView, ArrayList<BranchItemQuantity> branchItemQuantities) {
        mContext = context;
        this.expandableListView = expandableListView;
        this.branchItemQuantities = branchItemQuantities;
    }

    // Group methods
    // region Group methods

    @Override
    public int getGroupCount() {
        // The barcode mode has a single header group.
        return currentView == BRANCHES_VIEW ? branchItemQuantities.size() : 1;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_title_value, null);
        }
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView valueTextView = (TextView) view.findViewById(R.id.valueTextView);

        // In the barcode mode i is 0 and this entry is read, but its values are replaced by column
        // titles.
        BranchItemQuantity branchItemQuantity = branchItemQuantities.get(i);
        String title = currentView == BRANCHES_VIEW ? branchItemQuantity.getBranch().getLocalizedName() : mContext.getString(R.string.branch);
        String value = currentView == BRANCHES_VIEW ? String.format(Locale.getDefault(), "%d", branchItemQuantity.getQty()) : mContext.getString(R.string.qty);

        titleTextView.setText(title);
        valueTextView.setText(value);
        valueTextView.setTextColor(ContextCompat.getColor(mContext, R.color.orange500));

        // Only the total row gets the darker background.
        if (i == 0 && currentView == BRANCHES_VIEW) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey30));
        } else view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey20));

        return view;
    }

    // endregion

    // Child methods
    // region Child methods

    @Override
    public long getChildId(int i, int j) {
        return j;
    }

    @Override
    public int getChildrenCount(int i) {
        // The +1 is the header row at child 0; e.g. a branch with three barcodes has four
        // children.
        return currentView == BRANCHES_VIEW ? branchItemQuantities.get(i).getSubQuantities().size() + 1 : barcodeQuantities.size();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        if (currentView == BRANCHES_VIEW) {
            // A fresh row is inflated on every call because the two modes use different row
            // layouts, so a passed-in view could be of the other kind.
            view = LayoutInflater.from(mContext).inflate(R.layout.row_branches_quantities, null);
            TextView barcodeTextView = (TextView) view.findViewById(R.id.barcodeTextView);
            TextView colorTextView = (TextView) view.findViewById(R.id.colorTextView);
            TextView sizeTextView = (TextView) view.findViewById(R.id.sizeTextView);
            TextView qtyTextView = (TextView) view.findViewById(R.id.qtyTextView);

            if (childPosition == 0) {
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey10));
                barcodeTextView.setText(mContext.getString(R.string.barcode));
                colorTextView.setText(mContext.getString(R.string.color));
                sizeTextView.setText(mContext.getString(R.string.size));
                qtyTextView.setText(mContext.getString(R.string.qty));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

                // Child positions are shifted by one past the header row.
                BranchItemQuantity itemQuantity = branchItemQuantities.get(groupPosition).getSubQuantities().get(childPosition - 1);
                barcodeTextView.setText(itemQuantity.getBarCode());
                colorTextView.setText(itemQuantity.getColor().getLocalizedName());
                sizeTextView.setText(itemQuantity.getSize().getLocalizedName());
                qtyTextView.setText(String.format(Locale.getDefault(), "%d", itemQuantity.getQty()));
            }
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_title_value, null);
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            TextView valueTextView = (TextView) view.findViewById(R.id.valueTextView);

            BranchItemQuantity branchItemQuantity = barcodeQuantities.get(childPosition);
            // The branch name comes from the owning branch that the click handler set on each
            // entry.
            titleTextView.setText(branchItemQuantity.getBranch().getLocalizedName());
            valueTextView.setText(String.format(Locale.getDefault(), "%d", branchItemQuantity.getQty()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentView == BRANCHES_VIEW) {
                    // A group without barcodes has only its header row: there is none to open.
                    if (branchItemQuantities.get(groupPosition).getSubQuantities().isEmpty()) return;
                    currentView = BAR_CODES_VIEW;
                    // Selected barcode; child 0 is the header row, so rows are shifted by one
                    int subIndex = Math.max(childPosition - 1, 0);
                    // E.g. child 0 and child 1 both pick barcode index 0, and child 3 picks index
                    // 2.
                    String barCode = branchItemQuantities.get(groupPosition).getSubQuantities().get(subIndex).getBarCode();

                    // Generate bar codes quantities for selected barcode (All branches)
                    barcodeQuantities = new ArrayList<>();
                    // Starts at 1 to skip the total entry, so only real branches are listed.
                    for (int i = 1; i < branchItemQuantities.size(); i++) {
                        for (BranchItemQuantity subQuantity : branchItemQuantities.get(i).getSubQuantities()) {
                            if (subQuantity.getBarCode().equals(barCode) && (subQuantity.getQty() > 0 || AppController.getInstance().getSettings(mContext).showNilQtys)) {
                                BranchItemQuantity quantity = new BranchItemQuantity(subQuantity);
                                // The new entry gets the owning group's branch, which the
                                // barcode-mode row shows as its title.
                                quantity.setBranch(branchItemQuantities.get(i).getBranch());
                                barcodeQuantities.add(quantity);
                            }
                        }
                    }

                    // Group 0 is the only group in this mode and must be open for its rows to
                    // show.
                    expandableListView.expandGroup(0);

                } else {
                    currentView = BRANCHES_VIEW;
                    // Collapses the header group the drill-down expanded.
                    expandableListView.collapseGroup(0);
                }

                notifyDataSetChanged();
            }
        });


        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int j) {
        // True here, while taps are still handled by the row's own click listener.
        return true;
    }

    // endregion

    int getCurrentView() {
        return currentView;
    }

    void setCurrentView(int currentView) {
        this.currentView = currentView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Views read the lists directly, so no group or child object is served.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }
}
