/*
 * Shows a live sales report, passed in a LiveSalesData extra, as an expandable list of groups and
 * their child rows, with the overall quantity and value above it. onCreate must unpack the extra
 * into fields before findViews binds the views and listeners. Tapping an entry in a child row's
 * inner list calls OnClick, which asks OceanService for that entry's lines. didGetLiveSalesItems
 * then turns the returned JSON into BillMaterial objects and opens LiveSalesItemsActivity. Tapping
 * finalTextView instead merges all third-level rows by name and opens LiveSalesTotalsActivity with
 * them.
 */
package com.bribevo.oceannet.live_sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.annotation.Nullable;

import modals.BillMaterial;
import modals.IndexPath;

import ocean_service.OceanService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.AppController;
import tools.JSONHelper;
import tools.OCNIndicator;

public class LiveSalesResultsActivity extends LocalizationActivity implements LiveSalesResultsExpandableListAdapter.OnItemClickListener, OceanService.GetLiveSalesItemsHandler {

    /**
     * Three levels deep: groups, each group's child rows, and each child's own rows. The
     * expandable list shows the first two levels, and each child's inner list shows the third.
     */
    private ArrayList<SalesRow> reportArray;
    /**
     * totalVal and totalQty are copied from data and passed unchanged to the totals screen; they
     * are never recomputed from the rows.
     */
    private float totalVal = 0;
    private int totalQty = 0;
    private int groupingTypeID;
    private Date startDate, endDate;
    private LiveSalesData data;
    private OceanService service;

    private void findViews() {
        final TextView qtyTextView = (TextView) findViewById(R.id.qtyTextView);
        TextView valueTextView = (TextView) findViewById(R.id.valueTextView);
        final TextView finalTextView = (TextView) findViewById(R.id.finalTextView);
        qtyTextView.setText(Integer.toString(totalQty));
        // The pattern is built from the currency's digit count, for example 2 gives "%.2f", so
        // 12.5 shows as "12.50".
        valueTextView.setText(String.format("%." + AppController.getInstance().getDbConfig().getCurrency().getNumberOfDigitsAfterFloatingPoint() + "f", totalVal));
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        if (this.reportArray != null) {
            LiveSalesResultsExpandableListAdapter adapter = new LiveSalesResultsExpandableListAdapter(this, this.reportArray, this);
            expandableListView.setAdapter(adapter);
            // Every group is expanded at once, so child rows are visible without tapping group
            // headers.
            for (int i=0; i<adapter.getGroupCount(); i++)
                expandableListView.expandGroup(i);
        }

        finalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a report there are no rows to merge, as findViews shows no list then.
                if (reportArray == null) return;
                ArrayList<SalesRow> array = new ArrayList<>();
                ArrayList<SalesRow> itemsArray = new ArrayList<>();
                // Flattens the third level: two groups with one child each, holding 2 and 3 rows,
                // give five entries in itemsArray.
                for (SalesRow salesRow : reportArray)
                    for (SalesRow subRow : salesRow.subRows)
                        itemsArray.addAll(subRow.subRows);
                ArrayList<String> mergedNames = new ArrayList<>();
                // mergedNames holds the names already merged, so each distinct name yields
                // exactly one row. Rows sharing a name but differing in id merge under the first
                // row's id.
                for (final SalesRow item : itemsArray)
                    if (!mergedNames.contains(item.name)) {
                        // Gathers every entry in itemsArray with this name, including item itself.
                        // The whole list is scanned once for each new name, so the cost grows with
                        // the square of the item count.
                        ArrayList<SalesRow> items = Lists.newArrayList(Collections2.filter(itemsArray, new Predicate<SalesRow>() {
                            @Override public boolean apply(@Nullable SalesRow salesRow) {
                                return salesRow != null && salesRow.name.equals(item.name);
                            }
                        }));
                        if (items.size() > 0) {
                            int qty = 0;
                            float val = 0;
                            // Totals go into a copy so the rows shown in the list keep their own values
                            SalesRow firstRow = items.get(0);
                            SalesRow itemSalesRow = new SalesRow();
                            itemSalesRow.id = firstRow.id;
                            itemSalesRow.name = firstRow.name;
                            itemSalesRow.fractionDigitsCount = firstRow.fractionDigitsCount;
                            itemSalesRow.subRows = firstRow.subRows;
                            // Example: two "A" entries with qty 2, value 3.5 and qty 1, value 1.5
                            // merge into one row with qty 3 and value 5.0.
                            for (SalesRow it : items) {
                                qty += it.qty;
                                val += it.value;
                            }
                            itemSalesRow.qty = qty;
                            itemSalesRow.value = val;
                            array.add(itemSalesRow);
                            mergedNames.add(itemSalesRow.name);
                        }
                    }

                // When no third-level rows exist, nothing is opened.
                if (array.size() > 0) {
                    Collections.sort(array, new Comparator<SalesRow>() {
                        @Override
                        public int compare(SalesRow r1, SalesRow r2) {
                            // The arguments are swapped, so the order is descending: values 5 and
                            // 12 sort as 12, then 5.
                            return Float.compare(r2.value, r1.value);
                        }
                    });
                    Intent intent = new Intent(LiveSalesResultsActivity.this, LiveSalesTotalsActivity.class);
                    // The ArrayList of Serializable SalesRow travels as a Serializable extra and
                    // is read back under the same "ARRAY" key.
                    intent.putExtra("ARRAY", array);
                    intent.putExtra("VAL", LiveSalesResultsActivity.this.totalVal);
                    intent.putExtra("QTY", LiveSalesResultsActivity.this.totalQty);
                    LiveSalesResultsActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void OnClick(IndexPath indexPath, int itemIndex) {
        // section selects the group and row selects the child within it; itemIndex is the tapped
        // position in that child's inner list.
        SalesRow salesRow = this.reportArray.get(indexPath.section).subRows.get(indexPath.row);
        SalesRow itemSalesRow = salesRow.subRows.get(itemIndex);
        OCNIndicator.show(LiveSalesResultsActivity.this);
        this.service = new OceanService(this);
        // The child row's id must be a numeric string, or parseInt throws before the request is
        // sent.
        this.service.getLiveSalesItems(this.data.getStartDate(), this.data.getEndDate(), Integer.parseInt(salesRow.id), this.data.getGroupingTypeID(), itemSalesRow.id, true, this);
    }

    @Override
    public void didGetLiveSalesItems(JSONArray itemsArrays) {
        // The progress indicator shown in OnClick is hidden before parsing, so it clears even when
        // the array is empty.
        OCNIndicator.hide(LiveSalesResultsActivity.this);
        ArrayList<BillMaterial> itemsArray = new ArrayList<>();
        for (int i=0; i<itemsArrays.length(); i++)
            try {
                JSONObject json = itemsArrays.getJSONObject(i);
                // An object that throws JSONException is printed and left out, and the remaining
                // objects are still converted.
                BillMaterial billMaterial = new BillMaterial(json);
                // The total value is set separately from the same object's "Val" field.
                billMaterial.setTotalValue(JSONHelper.getFloat(json, "Val"));
                itemsArray.add(billMaterial);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        Intent intent = new Intent(LiveSalesResultsActivity.this, LiveSalesItemsActivity.class);
        // The "Data" key carries the whole LiveSalesData object.
        intent.putExtra("Data", this.data);
        intent.putExtra("Array", itemsArray);
        LiveSalesResultsActivity.this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sales_results);
        // onCreate needs a LiveSalesData under "Data"; without it data is null and the next line
        // throws.
        this.data = (LiveSalesData) getIntent().getSerializableExtra("Data");
        this.reportArray = this.data.getReportArray();
        this.totalVal = this.data.getTotalVal();
        this.totalQty = this.data.getTotalQty();
        this.groupingTypeID = this.data.getGroupingTypeID();
        this.startDate = this.data.getStartDate();
        this.endDate = this.data.getEndDate();
        // Runs last, because it reads the totals and reportArray set just above.
        findViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed, so both exits use the same slide
        // animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the closing transition uses these slide animations instead of the
        // default.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
