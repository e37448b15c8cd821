/*
 * Shows, in an expandable list, how much of one item each branch holds; the item is the
 * COMPUTER_NO intent extra. On the first resume it fetches the branch list, and only when that
 * arrives does it fetch the item's quantities, so quantities are always grouped with the branches
 * already known. The quantities are grouped twice: per branch with that branch's barcodes, and per
 * barcode summed across branches into a leading total entry. Back first leaves the adapter's
 * barcode drill-down before closing the screen.
 */
package com.bribevo.oceannet.branches_quantities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.items_search.BranchItemQuantity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.annotation.Nullable;

import modals.Branch;

import ocean_service.OceanService;

import tools.AppController;
import tools.OCNAlert;
import tools.OCNIndicator;

public class BranchesQuantitiesActivity extends LocalizationActivity implements OceanService.GetMaterialQuantitiesHandler, OceanService.GetBranchesHandler {

    /**
     * Item key from the intent; when it is null an error is shown and the screen closes.
     */
    private String computerNo;
    private OceanService service;

    private ExpandableListView expandableListView;
    BranchesQuantitiesEListAdapter adapter;
    /**
     * Makes the fetch run on the first onResume only, not each time the screen comes back to the
     * front.
     */
    private boolean activityDidStart;

    /**
     * Set by didGetBranches and used to give each quantity group its full Branch object.
     */
    private ArrayList<Branch> branches;

    // region Initialisation

    private void findViews() {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        if (computerNo != null) {
            service = new OceanService(this);
            service.getBranches(this);
        } else {
            String title = getString(R.string.no_item_selected);
            OCNAlert.showErrorMessage(this, title, true, new OCNAlert.CompletionHandler() {

                @Override
                public void onCompletion() {
                    // Closes the screen once the alert completes, as there is no item to show.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void didGetBranches(ArrayList<Branch> result) {
        branches = result;
        // Quantities are requested only now because their grouping looks branches up in the list
        // just stored.
        service.getMaterialQuantities(computerNo,  this);
    }

    @Override
    public void failedToGetBranches(String error) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, error);
    }

    //endregion

    // region OceanService handlers

    @Override
    public void didGetMaterialQuantities(ArrayList<BranchItemQuantity> result) {
        // Per-branch groups; the total entry is inserted before them at the end.
        ArrayList<BranchItemQuantity> branchItemQuantities = new ArrayList<>();
        // Per-barcode sums across all branches; they become the children of the total entry.
        ArrayList<BranchItemQuantity> finalBarcodeQuantities = new ArrayList<>();

        // Branch IDs and barcodes already grouped, so each is handled once; each new one triggers
        // a full scan of result, so the work grows with the entry count times the number of
        // distinct branches and barcodes.
        ArrayList<Integer> branchIdsArray = new ArrayList<>();
        ArrayList<String> barCodesArray = new ArrayList<>();

        // Sum of every kept barcode total; it becomes the quantity of the total entry.
        int totalOfEverything = 0;
        // E.g. with showNilQtys off and entries (branch 1, A, 3), (branch 2, A, 2), (branch 1, B,
        // 0): branch 1 gets [A 3] total 3, branch 2 gets [A 2] total 2, barcode A sums to 5, B is
        // dropped, and totalOfEverything ends at 5.
        for (BranchItemQuantity itemQuantity : result) {
            final int branchID = itemQuantity.getBranch().getId();

            // Grouping data according to branch
            if (!branchIdsArray.contains(branchID)) {
                //Getting all items related to this branch
                ArrayList<BranchItemQuantity> branchQuantities = Lists.newArrayList(Collections2.filter(result, new Predicate<BranchItemQuantity>() {
                    @Override
                    public boolean apply(@Nullable BranchItemQuantity branchItemQuantity) {
                        if(branchItemQuantity == null || branchItemQuantity.getBranch() == null) return false;
                        // Zero or negative quantities are kept only when the showNilQtys setting
                        // is on.
                        return branchItemQuantity.getBranch().getId() == branchID && (branchItemQuantity.getQty() > 0 || AppController.getInstance().getSettings(BranchesQuantitiesActivity.this).showNilQtys);
                    }
                }));

                // A branch whose entries were all filtered out is left out of the list unless
                // showNilQtys is on.
                if(branchQuantities.size() > 0 || AppController.getInstance().getSettings(this).showNilQtys) {
                    //Sorting items according to quantity.
                    Collections.sort(branchQuantities, new Comparator<BranchItemQuantity>() {
                        @Override
                        public int compare(BranchItemQuantity first, BranchItemQuantity second) {
                            // Arguments are reversed so larger quantities come first.
                            return Integer.compare(second.getQty(), first.getQty());
                        }
                    });

                    int totalQuantity = 0;
                    for (BranchItemQuantity item : branchQuantities) {
                        totalQuantity += item.getQty();
                    }

                    //Crafting custom Branch object...
                    Branch branch = new Branch();
                    // If the id is not in the fetched branch list, the empty Branch made above is
                    // used.
                    for (Branch b : branches) {
                        if (b.getId() == branchID) {
                            branch = b;
                            break;
                        }
                    }

                    BranchItemQuantity branchItemQuantity = new BranchItemQuantity(branch, totalQuantity, branchQuantities);
                    branchItemQuantities.add(branchItemQuantity);
                }

                //Adding branch id to branch ids array for future uniqueness checks
                branchIdsArray.add(branchID);
            }

            //Grouping data according to barcode
            final String barCode = itemQuantity.getBarCode();
            if(!barCodesArray.contains(barCode)) {
                ArrayList<BranchItemQuantity> barcodeQuantities = Lists.newArrayList(Collections2.filter(result, new Predicate<BranchItemQuantity>() {
                    @Override
                    public boolean apply(@Nullable BranchItemQuantity branchItemQuantity) {
                        if(branchItemQuantity == null) return false;
                        return branchItemQuantity.getBarCode().equals(barCode) && (branchItemQuantity.getQty() > 0 || AppController.getInstance().getSettings(BranchesQuantitiesActivity.this).showNilQtys);
                    }
                }));

                // Same rule as for branches: a barcode with no kept entries is dropped unless
                // showNilQtys is on.
                if(barcodeQuantities.size() > 0 || AppController.getInstance().getSettings(this).showNilQtys) {
                    //Sort barcode quantities in descending order.
                    Collections.sort(barcodeQuantities, new Comparator<BranchItemQuantity>() {
                        @Override
                        public int compare(BranchItemQuantity first, BranchItemQuantity second) {
                            return Integer.compare(second.getQty(), first.getQty());
                        }
                    });

                    int totalItemQuantity = 0;
                    for (BranchItemQuantity item : barcodeQuantities) {
                        totalItemQuantity += item.getQty();
                        totalOfEverything += item.getQty();
                    }

                    // Color and size come from the first result entry with this barcode; the
                    // quantity is the sum over all its kept entries.
                    BranchItemQuantity barcodeQuantity = new BranchItemQuantity(itemQuantity.getBarCode(), itemQuantity.getColor(), itemQuantity.getSize(), totalItemQuantity);
                    finalBarcodeQuantities.add(barcodeQuantity);
                }
                barCodesArray.add(barCode);
            }

        }

        Branch branch = new Branch();
        branch.setLocalizedName(getString(R.string.total));
        BranchItemQuantity totalBranchItemQuantity = new BranchItemQuantity(branch, totalOfEverything, finalBarcodeQuantities);
        // Put at index 0 so the total is the first group; the adapter styles row 0 apart and skips
        // index 0 when collecting one barcode across branches.
        branchItemQuantities.add(0, totalBranchItemQuantity);

        OCNIndicator.hide(this);

        // A new adapter is built on each load and starts in the branches view.
        adapter = new BranchesQuantitiesEListAdapter(this, expandableListView, branchItemQuantities);
        expandableListView.setAdapter(adapter);
    }

    @Override
    public void failedToGetMaterialQuantities(String error) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, error);
    }

    //endregion

    // region Lifecycle
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_list);
        computerNo = getIntent().getStringExtra("COMPUTER_NO");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!activityDidStart) {
            findViews();
            activityDidStart = true;
        }
    }
    // endregion

    // region Action bar
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The adapter only exists once the quantities have been loaded
        if (adapter != null && adapter.getCurrentView() == BranchesQuantitiesEListAdapter.BAR_CODES_VIEW) {
            adapter.setCurrentView(BranchesQuantitiesEListAdapter.BRANCHES_VIEW);
            adapter.notifyDataSetChanged();
        } else {
            // Closes the screen once no drill-down is open, or before any data has loaded.
            finish();
        }
    }

    // endregion
}
