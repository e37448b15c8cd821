/*
 * Serializable holder for one sales report: its list of SalesRow entries, a grouping type id, the
 * total value and quantity, and the period's start and end dates. Being Serializable lets it
 * travel as an Intent extra, as LiveSalesItemsActivity reads it under "Data".
 */
package com.bribevo.oceannet.live_sales;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class LiveSalesData implements Serializable
{

    private ArrayList<SalesRow> reportArray;
    private int groupingTypeID;
    private float totalVal ;
    private int totalQty;
    private Date startDate, endDate;

    public ArrayList<SalesRow> getReportArray() {
        return reportArray;
    }

    /**
     * Stores the caller's list itself, with no copy, so later changes to that list show through
     * getReportArray.
     */
    public void setReportArray(ArrayList<SalesRow> reportArray) {
        this.reportArray = reportArray;
    }

    public float getTotalVal() {
        return totalVal;
    }

    public void setTotalVal(float totalVal) {
        this.totalVal = totalVal;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(int totalQty) {
        this.totalQty = totalQty;
    }

    public int getGroupingTypeID() {
        return groupingTypeID;
    }

    public void setGroupingTypeID(int groupingTypeID) {
        this.groupingTypeID = groupingTypeID;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
