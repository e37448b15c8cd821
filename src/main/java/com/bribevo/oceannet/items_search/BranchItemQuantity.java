/*
 * Holds a stock quantity, either for a single barcode, color and size variant or as a branch total
 * with sub-quantities under it. Four constructors each fill a different set of fields, and fields
 * a constructor does not set stay null, or 0 for qty. Only the branch and the sub-quantities can
 * be changed after construction.
 */
package com.bribevo.oceannet.items_search;

import java.util.ArrayList;

import modals.Branch;
import modals.MaterialColor;
import modals.MaterialSize;

import org.json.JSONObject;

import tools.JSONHelper;

public class BranchItemQuantity {
    private Branch branch;
    private String barCode;
    private MaterialColor color;
    private MaterialSize size;
    private int qty;
    /**
     * Set only by the three-argument branch constructor or by the setter, and null otherwise.
     */
    private ArrayList<BranchItemQuantity> subQuantities;

    public BranchItemQuantity(String barCode, MaterialColor color, MaterialSize size, int qty) {
        this.barCode = barCode;
        this.color = color;
        this.size = size;
        this.qty = qty;
    }

    /**
     * Shallow copy: it shares the branch, color and size objects and leaves subQuantities null.
     */
    public BranchItemQuantity(BranchItemQuantity itemQuantity) {
        this.branch = itemQuantity.getBranch();
        this.barCode = itemQuantity.getBarCode();
        this.color = itemQuantity.getColor();
        this.size = itemQuantity.getSize();
        this.qty = itemQuantity.getQty();
    }

    /**
     * Barcode, color and size stay null here, and qty is not checked against the sum of the
     * sub-quantities.
     */
    public BranchItemQuantity(Branch branch, int qty, ArrayList<BranchItemQuantity> subQuantities) {
        this.branch = branch;
        this.qty = qty;
        this.subQuantities = subQuantities;
    }

    public BranchItemQuantity(JSONObject json) {
        // Branch, color and size are each built from the same flat JSON object, so one record
        // carries all of their keys.
        this.branch = new Branch(json);
        this.color = new MaterialColor(json);
        this.size = new MaterialSize(json);
        this.barCode = JSONHelper.getString(json, "BarCode");
        this.qty = JSONHelper.getInt(json, "Qty");
    }

    public ArrayList<BranchItemQuantity> getSubQuantities() {
        return subQuantities;
    }

    public void setSubQuantities(ArrayList<BranchItemQuantity> subQuantities) {
        this.subQuantities = subQuantities;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public String getBarCode() {
        return barCode;
    }

    public MaterialColor getColor() {
        return color;
    }

    public MaterialSize getSize() {
        return size;
    }

    public int getQty() {
        return qty;
    }
}
