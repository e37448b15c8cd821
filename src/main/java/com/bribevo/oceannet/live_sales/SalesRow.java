/*
 * Holds one report line and its nested sub rows. It is Serializable so rows can travel in Intent
 * extras between the live sales screens.
 */
package com.bribevo.oceannet.live_sales;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import tools.JSONHelper;

public class SalesRow implements Serializable {

    String id = "0";
    String name = "";
    int qty = 0;
    float value = 0;
    int fractionDigitsCount = 0;
    ArrayList<SalesRow> subRows = new ArrayList<>();

    SalesRow() {
    }

    /**
     * Only name, qty and value come from JSON, from "Col", "Qty" and "Val"; id stays "0" and
     * fractionDigitsCount stays 0.
     */
    SalesRow(JSONObject json) {
        this.name = JSONHelper.getString(json, "Col");
        this.qty = JSONHelper.getInt(json, "Qty");
        this.value = JSONHelper.getFloat(json, "Val");
    }

    /**
     * With the default 0 digits this gives "%.0f"; with 2 it gives "%.2f", so 7.456 shows as
     * "7.46".
     */
    public String getDecimalFormat() {
        return "%." + Integer.toString(fractionDigitsCount) + "f";
    }


}
