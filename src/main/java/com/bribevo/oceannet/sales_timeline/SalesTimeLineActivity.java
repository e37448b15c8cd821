/*
 * Shows the sales timeline for one computer number taken from the launching intent. The number is
 * fetched only when it is non-empty. The success callback appends one table row per branch, with
 * the short name and four movement quantities (one week, two weeks, one month, three months), and
 * highlights the first row. It then plots a four-point line graph from the first row's quantities
 * alone. On failure, the indicator is hidden and the service message is shown.
 */
package com.bribevo.oceannet.sales_timeline;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import ocean_service.OceanService;

import tools.AppController;
import tools.OCNAlert;
import tools.OCNIndicator;

public class SalesTimeLineActivity extends LocalizationActivity implements OceanService.GetSalesTimeLineHandler {

    private GraphView graph;
    private String computerNo;

    private void findViews() {
        graph = findViewById(R.id.graph);

        // With a null or empty computer number, no request is made and the table and graph stay as
        // laid out.
        if (computerNo != null&& computerNo.length() > 0) {
            getItemTimeLineSales();
        }
    }
    private void getItemTimeLineSales() {
        OCNIndicator.show(SalesTimeLineActivity.this);
        new OceanService(SalesTimeLineActivity.this).getSalesTimeLine(computerNo, SalesTimeLineActivity.this);
    }

    @Override
    public void didGetSalesTimeLine(ArrayList<SalesTimeLineRow> rows) {
        OCNIndicator.hide(SalesTimeLineActivity.this);

        // Rows are appended after whatever the layout already holds in this table.
        TableLayout tableLayout = findViewById(R.id.tableLayout);

        for (final SalesTimeLineRow row : rows) {
            TableRow tableRow = new TableRow(SalesTimeLineActivity.this);
            TextView branchNameTextView = new TextView(SalesTimeLineActivity.this);
            TextView oneWeekBeforeMovementQtyTextView = new TextView(SalesTimeLineActivity.this);
            TextView twoWeeksBeforeMovementQtyTextView = new TextView(SalesTimeLineActivity.this);
            TextView oneMonthBeforeMovementQtyTextView = new TextView(SalesTimeLineActivity.this);
            TextView threeMonthsBeforeMovementQtyTextView = new TextView(SalesTimeLineActivity.this);

            // SalesTimeLineRow does not override equals, so indexOf matches by identity and only
            // the first list element is highlighted.
            if (rows.indexOf(row) == 0) {
                tableRow.setBackgroundColor(ContextCompat.getColor(SalesTimeLineActivity.this, R.color.orange10));
            }

            tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Integer division truncates the density ratio: 480 dpi gives 480/160 = 3, so 15 px;
            // 240 dpi gives 1, so 5 px.
            int paddingPixel = (5 * (getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
            tableRow.setPadding(0, paddingPixel, 0, paddingPixel);

            branchNameTextView.setText(row.getBranchShortName());
            oneWeekBeforeMovementQtyTextView.setText(String.format(Locale.ENGLISH, "%d", row.getOneWeekBeforeMovementQty()));
            twoWeeksBeforeMovementQtyTextView.setText(String.format(Locale.ENGLISH, "%d", row.getTwoWeeksBeforeMovementQty()));
            oneMonthBeforeMovementQtyTextView.setText(String.format(Locale.ENGLISH, "%d", row.getOneMonthBeforeMovementQty()));
            threeMonthsBeforeMovementQtyTextView.setText(String.format(Locale.ENGLISH, "%d", row.getThreeMonthsBeforeMovementQty()));

            // The name aligns to the view's start edge, so it follows the layout direction; the
            // four quantities are centred.
            branchNameTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            oneWeekBeforeMovementQtyTextView.setGravity(Gravity.CENTER);
            twoWeeksBeforeMovementQtyTextView.setGravity(Gravity.CENTER);
            oneMonthBeforeMovementQtyTextView.setGravity(Gravity.CENTER);
            threeMonthsBeforeMovementQtyTextView.setGravity(Gravity.CENTER);

            branchNameTextView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            oneWeekBeforeMovementQtyTextView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            twoWeeksBeforeMovementQtyTextView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            oneMonthBeforeMovementQtyTextView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            threeMonthsBeforeMovementQtyTextView.setTextColor(ContextCompat.getColor(this, R.color.color_text));

            tableRow.addView(branchNameTextView);
            tableRow.addView(oneWeekBeforeMovementQtyTextView);
            tableRow.addView(twoWeeksBeforeMovementQtyTextView);
            tableRow.addView(oneMonthBeforeMovementQtyTextView);
            tableRow.addView(threeMonthsBeforeMovementQtyTextView);

            tableLayout.addView(tableRow);
        }

        // No rows means nothing to plot
        if (rows.isEmpty()) {
            return;
        }

        // Only the first row feeds the graph.
        SalesTimeLineRow row = rows.get(0);
        // Point 0 is fixed at zero; each later point is the difference between neighbouring
        // columns. With 3 months = 100, 1 month = 40, 2 weeks = 25 and 1 week = 10, the points are
        // (0,0), (1,60), (2,15) and (3,15).
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(new DataPoint[] {
                new DataPoint(0, 0),
                new DataPoint(1, row.getThreeMonthsBeforeMovementQty() - row.getOneMonthBeforeMovementQty()),
                new DataPoint(2, row.getOneMonthBeforeMovementQty() - row.getTwoWeeksBeforeMovementQty()),
                new DataPoint(3, row.getTwoWeeksBeforeMovementQty() - row.getOneWeekBeforeMovementQty())
        });

        series.setTitle(this.getString(R.string.time_line_sales));
        series.setColor(ContextCompat.getColor(this, R.color.color_btn));
        series.setDrawDataPoints(true);
        // Radius and thickness are in GraphView's own units; draw-points must be on for the radius
        // to show.
        series.setDataPointsRadius(10);
        series.setThickness(8);

        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
        // Four labels, one per x position 0 to 3, in the order the table columns run from oldest
        // to newest.
        staticLabelsFormatter.setHorizontalLabels(new String[] {this.getString(R.string.three_months), this.getString(R.string.month),
                this.getString(R.string.two_weeks), this.getString(R.string.week) });
        // The static formatter replaces the default numeric axis labels and must be set on this
        // graph's renderer to take effect.
        graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

        graph.addSeries(series);
    }

    @Override
    public void failedToGetSalesTimeLine(String msg) {
        OCNIndicator.hide(SalesTimeLineActivity.this);
        // Unlike the sale-quantity screen, a failure here also shows the service message to the
        // user.
        OCNAlert.showErrorMessage(SalesTimeLineActivity.this, msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_time_line);

        computerNo =  getIntent().getStringExtra("COMPUTER_NO");

        findViews();
    }
    @Override
    public void onResume() {
        super.onResume();
        AppController.setContext(SalesTimeLineActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // The custom transition is applied after finish, so it animates this activity's exit.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
}
