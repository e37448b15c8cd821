/*
 * Shows per-size stock movements in an expandable list backed by SizesAnalysisEListAdapter.
 * onCreate reads the SizeMovementRow list from the "ARRAY" extra, and findViews attaches the
 * adapter and opens group 0. The adapter switches between a per-size view and a single-movement
 * view when rows are tapped, and back navigation steps out of that switch before leaving. onResume
 * registers the activity with AppController.
 */
package com.bribevo.oceannet.item_card.sizes_analysis;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;

import tools.AppController;

public class SizesAnalysisActivity extends LocalizationActivity {
    /**
     * Kept as a field so onBackPressed can read and reset the adapter's mode; it is null until
     * findViews runs.
     */
    SizesAnalysisEListAdapter adapter;
    private ArrayList<SizeMovementRow> sizeMovementRows;

    private void findViews() {
        ExpandableListView listView = findViewById(R.id.expandableListView);
        listView.setAdapter(adapter = new SizesAnalysisEListAdapter(this, sizeMovementRows));
        listView.expandGroup(0);
        // The first group stays expanded
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the click, so the default expand and collapse is skipped
                // for group 0 only. In a movement view, group 0 is the only group and holds every
                // size.
                return i == 0;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_list);
        // The cast is unchecked, so the caller must put an ArrayList of SizeMovementRow under
        // "ARRAY".
        sizeMovementRows = (ArrayList<SizeMovementRow>) getIntent().getSerializableExtra("ARRAY");
        findViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        AppController.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow shares the two-step back logic below.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // In a single-movement view, back returns the adapter to the per-size analysis and stays
        // on this screen; only a back press from the analysis view finishes the activity.
        if (adapter != null && adapter.getCurrentDataView() != adapter.DATA_VIEW_SIZES_ANALYSIS) {
            adapter.setCurrentDataView(adapter.DATA_VIEW_SIZES_ANALYSIS);
        } else {
            goBack();
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
