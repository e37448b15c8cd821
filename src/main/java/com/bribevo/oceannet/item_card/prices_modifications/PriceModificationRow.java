/*
 * Holds one price change read from a JSON object: its date, a type string, and the old and new
 * prices, which are exposed read-only through getters. It is Serializable so lists of it can be
 * passed between activities.
 */
package com.bribevo.oceannet.item_card.prices_modifications;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;

public class PriceModificationRow implements Serializable {

    private String date, type;
    private float priceBefore, priceAfter;

    public PriceModificationRow(JSONObject jsonRow){
        String tempDate = JSONHelper.getString(jsonRow, "Date");
        // Keeps only the first 10 characters: a value shaped "YYYY-MM-DD hh:mm:ss" becomes
        // "YYYY-MM-DD", while strings of 10 or fewer characters are kept whole.
        this.date = tempDate.length() > 10 ? tempDate.substring(0, 10) : tempDate;
        this.type = JSONHelper.getString(jsonRow, "CPType");
        this.priceBefore = JSONHelper.getFloat(jsonRow, "OldPrice");
        this.priceAfter = JSONHelper.getFloat(jsonRow, "NewPrice");
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public float getPriceBefore() {
        return priceBefore;
    }

    public float getPriceAfter() {
        return priceAfter;
    }
}
