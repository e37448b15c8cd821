/*
 * Holds one line of a movement summary: a name, an integer quantity, and a cost and a value as
 * floats. It is built from a JSON object or from direct values, and it is Serializable so lists of
 * it can travel in intent extras.
 */
package com.bribevo.oceannet.item_card.movement_summary;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;

public class MovementSummaryRow implements Serializable {

    private String movementName;
    private int qty;
    private float cost, value;

    /**
     * This constructor reads only Qty, Cost and Value, so the name stays null until
     * setMovementName is called.
     */
    public MovementSummaryRow(JSONObject row) {
        qty = JSONHelper.getInt(row,"Qty");
        cost = JSONHelper.getFloat(row,"Cost");
        value = JSONHelper.getFloat(row,"Value");
    }



    public MovementSummaryRow(String movementName, int qty, float cost, float value){
        this.movementName = movementName;
        this.qty = qty;
        this.cost = cost;
        this.value = value;
    }

    public String getMovementName() {
        return movementName;
    }

    public void setMovementName(String movementName) {
        this.movementName = movementName;
    }

    public int getQty() {
        return qty;
    }

    public float getCost() {
        return cost;
    }

    public float getValue() {
        return value;
    }
}
