/*
 * Holds one purchase receipt: its date as received, an integer quantity, a cost and a local cost.
 * It is built from values or from a JSON object, and it is Serializable so lists of it can be
 * passed between activities. getReceiptDate trims the stored text to its date part only when it is
 * read.
 */
package com.bribevo.oceannet.item_card.purchases_movement;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;

public class PurchaseMovement implements Serializable {

    private String receiptDate;
    private int qty;
    private float cost, localCost;

    public PurchaseMovement (String date, int qty, float cost, float localCost){
        this.receiptDate = date;
        this.qty = qty;
        this.cost = cost;
        this.localCost = localCost;
    }

    public PurchaseMovement (JSONObject row){
        // The raw "TDate" text is stored unchanged; trimming happens in getReceiptDate.
        this.receiptDate = JSONHelper.getString(row,"TDate");
        this.qty = JSONHelper.getInt(row,"Qty");
        // The cost is taken from the JSON "Price" field.
        this.cost = JSONHelper.getFloat(row,"Price");
        this.localCost = JSONHelper.getFloat(row,"LocalCost");
    }

    public String getReceiptDate() {
        // Null and values of 10 characters or fewer are returned as they are. A longer value gives
        // the text before its first space, so "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD". A long
        // value with no space comes back whole.
        if (receiptDate == null || receiptDate.length() <= 10) return receiptDate;
        String[] splited = receiptDate.split(" ");
        return splited.length > 0 ? splited[0] : receiptDate;
    }

    public int getQty() {
        return qty;
    }

    public float getCost() {
        return cost;
    }

    public float getLocalCost() {
        return localCost;
    }
}
