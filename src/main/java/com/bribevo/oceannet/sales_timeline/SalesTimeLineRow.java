/*
 * Carries one branch's row of the sales timeline: a short branch name and four movement
 * quantities, for one week, two weeks, one month and three months back. The rows are read from a
 * service JSON object or built from given values. The timeline activity reads every field, both
 * for its table and for the graph drawn from the first row.
 */
package com.bribevo.oceannet.sales_timeline;

import org.json.JSONObject;

import tools.JSONHelper;

public class SalesTimeLineRow {

    private String branchShortName;
    private int oneWeekBeforeMovementQty, twoWeeksBeforeMovementQty, oneMonthBeforeMovementQty, threeMonthsBeforeMovementQty;

    public SalesTimeLineRow(JSONObject obj) {
        // Uses one fixed key, "BrShortName", whatever the language, unlike the localized name keys
        // in SaleQtyDetailsRow.
        branchShortName = JSONHelper.getString(obj, "BrShortName");
        oneWeekBeforeMovementQty = JSONHelper.getInt(obj, "OneWeekBeforeMovementQty");
        twoWeeksBeforeMovementQty = JSONHelper.getInt(obj, "TwoWeeksBeforeMovementQty");
        oneMonthBeforeMovementQty = JSONHelper.getInt(obj, "OneMonthBeforeMovementQty");
        threeMonthsBeforeMovementQty = JSONHelper.getInt(obj, "ThreeMonthsBeforeMovementQty");
    }

    /**
     * Builds a row from values already at hand, with no JSON parsing; the arguments are stored as
     * given.
     */
    public SalesTimeLineRow(String branchShortName, int oneWeekBeforeMovementQty, int twoWeeksBeforeMovementQty, int oneMonthBeforeMovementQty, int threeMonthsBeforeMovementQty) {
        this.branchShortName = branchShortName;
        this.oneWeekBeforeMovementQty = oneWeekBeforeMovementQty;
        this.twoWeeksBeforeMovementQty = twoWeeksBeforeMovementQty;
        this.oneMonthBeforeMovementQty = oneMonthBeforeMovementQty;
        this.threeMonthsBeforeMovementQty = threeMonthsBeforeMovementQty;
    }

    public String getBranchShortName() {
        return branchShortName;
    }
    public int getOneWeekBeforeMovementQty() {
        return oneWeekBeforeMovementQty;
    }
    public int getTwoWeeksBeforeMovementQty() {
        return twoWeeksBeforeMovementQty;
    }
    public int getOneMonthBeforeMovementQty() {
        return oneMonthBeforeMovementQty;
    }
    public int getThreeMonthsBeforeMovementQty() {
        return threeMonthsBeforeMovementQty;
    }
}
