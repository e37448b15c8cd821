/*
 * Reuses the movement summary list screen but fills it from the network. After the parent's
 * onCreate sets up the list, it asks OceanService for the branch movement of the intent's computer
 * number, and the callback shows the rows through showRows.
 */
package com.bribevo.oceannet.item_card.branches_movement;

import android.os.Bundle;

import com.bribevo.oceannet.R;
import com.bribevo.oceannet.item_card.movement_summary.MovementSummaryActivity;
import com.bribevo.oceannet.item_card.movement_summary.MovementSummaryRow;

import java.util.ArrayList;

import ocean_service.OceanService;

import tools.OCNAlert;
import tools.OCNIndicator;

/**
 * Shows the movement of the item in "COMPUTER_NO" in each branch: one row per branch with the sold
 * qty, its cost and its value. Without a computer number it tells the user and closes.
 */
public class BranchesMovementActivity extends MovementSummaryActivity implements OceanService.GetItemBranchesMovementHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first so that the list view exists before any callback calls showRows.
        super.onCreate(savedInstanceState);

        String computerNo = getIntent().getStringExtra("COMPUTER_NO");
        if (computerNo != null) {
            OCNIndicator.show(this);
            new OceanService(this).getItemBranchesMovement(computerNo, this);
        } else {
            // Once the message is closed, the completion handler calls onBackPressed, which the
            // parent makes finish with its zoom animation.
            OCNAlert.showErrorMessage(this, getString(R.string.no_item_selected), true, new OCNAlert.CompletionHandler() {

                @Override
                public void onCompletion() {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void didGetItemBranchesMovement(ArrayList<MovementSummaryRow> rows) {
        OCNIndicator.hide(this);
        showRows(rows);
    }

    @Override
    public void failedToGetItemBranchesMovement(String error) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, error);
    }
}
