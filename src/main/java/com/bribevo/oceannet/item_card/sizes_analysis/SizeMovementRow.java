/*
 * Holds one size's stock movement figures, namely opening, purchase, workshop, income, outcome,
 * sale, damaged and balance, on top of MaterialSize. The JSON constructor hands the same object to
 * MaterialSize first and then reads the eight quantities. The class is Serializable so a list can
 * be passed as an intent extra to SizesAnalysisActivity, where SizesAnalysisEListAdapter reads the
 * getters.
 */
package com.bribevo.oceannet.item_card.sizes_analysis;

import java.io.Serializable;

import modals.MaterialSize;

import org.json.JSONObject;

import tools.JSONHelper;

public class SizeMovementRow extends MaterialSize implements Serializable {
    /**
     * The zero initializers run before either constructor body, so any quantity not assigned later
     * reads as 0.
     */
    private int openingQty = 0, purchaseQty = 0, workshopQty = 0, incomeQty = 0, outcomeQty = 0, saleQty = 0, damagedQty = 0, balanceQty = 0;

    public SizeMovementRow(JSONObject jsonObject) {
        super(jsonObject);
        this.openingQty = JSONHelper.getInt(jsonObject, "Opening");
        this.purchaseQty = JSONHelper.getInt(jsonObject, "Purchase");
        // The workshop figure comes from the JSON key "WearHouse", not from a key named after
        // workshops.
        this.workshopQty = JSONHelper.getInt(jsonObject, "WearHouse");
        this.incomeQty = JSONHelper.getInt(jsonObject, "Income");
        this.outcomeQty = JSONHelper.getInt(jsonObject, "Outcome");
        this.saleQty = JSONHelper.getInt(jsonObject, "Sale");
        // The key here is "Damage", which differs from the "Damaged" key used by QtyDetailsRow.
        this.damagedQty = JSONHelper.getInt(jsonObject, "Damage");
        // The balance is taken as sent under "Qty"; it is not computed from the other seven
        // figures.
        this.balanceQty = JSONHelper.getInt(jsonObject, "Qty");
    }

    /**
     * No super call is written, so Java implicitly calls MaterialSize's no-argument constructor,
     * and only the eight quantities are set here.
     */
    public SizeMovementRow(int openingQty, int purchaseQty, int workshopQty, int incomeQty, int outcomeQty, int saleQty, int damagedQty, int balanceQty) {
        this.openingQty = openingQty;
        this.purchaseQty = purchaseQty;
        this.workshopQty = workshopQty;
        this.incomeQty = incomeQty;
        this.outcomeQty = outcomeQty;
        this.saleQty = saleQty;
        this.damagedQty = damagedQty;
        this.balanceQty = balanceQty;
    }


    public int getOpeningQty() {
        return openingQty;
    }

    public int getPurchaseQty() {
        return purchaseQty;
    }

    public int getWorkshopQty() {
        return workshopQty;
    }

    public int getIncomeQty() {
        return incomeQty;
    }

    public int getOutcomeQty() {
        return outcomeQty;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public int getDamagedQty() {
        return damagedQty;
    }

    public int getBalanceQty() {
        return balanceQty;
    }
}
