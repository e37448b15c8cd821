/*
 * Sets the layout and looks up the list in onCreate, then shows the "ARRAY" extra if there is one.
 * showRows is the only way rows reach the list, so a subclass can call it later with rows it loads
 * itself. Back and the home arrow both finish with the zoom animation.
 */
package com.bribevo.oceannet.item_card.movement_summary;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;

import tools.AppController;

/**
 * Shows the named movement summary rows passed under "ARRAY" as a list under a header row.
 * BranchesMovementActivity shows its rows, one per branch, through it as well.
 */
public class MovementSummaryActivity extends LocalizationActivity {

    private ListView listView;

    /**
     * Replaces any earlier adapter. listView must already be set, so call this only after onCreate
     * has run.
     */
    protected void showRows(ArrayList<MovementSummaryRow> rows) {
        listView.setAdapter(new MovementSummaryListAdapter(this, rows));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_summary);
        listView = findViewById(R.id.listView);

        ArrayList<MovementSummaryRow> rows = (ArrayList<MovementSummaryRow>) getIntent().getSerializableExtra("ARRAY");
        // A missing extra leaves the list empty until showRows is called.
        if (rows != null) showRows(rows);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
