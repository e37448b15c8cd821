/*
 * Holds one best-seller material row: the inherited material data plus sale, stock and purchase
 * quantities and sale cost and value, all read once from the same JSON object at construction.
 */
package com.bribevo.oceannet.best_sellers;

import java.io.Serializable;

import modals.Material;

import org.json.JSONObject;

import tools.JSONHelper;

public class BestSellerMaterial extends Material implements Serializable {

    private int saleQty;
    private int stockQty;
    private float saleCost;
    private float saleValue;
    private int purchaseQty;


    /**
     * Package-private, so only code in this package builds these rows; the superclass constructor
     * reads the same JSON object first.
     */
    BestSellerMaterial(JSONObject materialJSON) {
        super(materialJSON);

        saleQty = JSONHelper.getInt(materialJSON, "BLQty");
        stockQty = JSONHelper.getInt(materialJSON, "Qty");
        saleCost = JSONHelper.getFloat(materialJSON, "BLCost");
        saleValue = JSONHelper.getFloat(materialJSON, "BLVal");
        purchaseQty = JSONHelper.getInt(materialJSON, "PQty");
    }

    public int getSaleQty() {
        return saleQty;
    }

    int getStockQty() {
        return stockQty;
    }

    float getSaleCost() {
        return saleCost;
    }

    float getSaleValue() {
        return saleValue;
    }


    public int getPurchaseQty() {
        return purchaseQty;
    }
}
