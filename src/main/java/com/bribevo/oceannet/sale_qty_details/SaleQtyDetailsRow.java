/*
 * Holds one sale-quantity line, in one of two forms. A fetched row is parsed from JSON with its
 * branch, colour, size and quantity. A branch summary holds a branch name, a quantity total and
 * its fetched rows as subRows.
 */
package com.bribevo.oceannet.sale_qty_details;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class SaleQtyDetailsRow implements Serializable {

    private String branchID, branchName, colorID, colorName, sizeID, sizeName;
    private int qty;

    private ArrayList<SaleQtyDetailsRow> subRows;

    public SaleQtyDetailsRow(JSONObject obj) {
        branchID = JSONHelper.getString(obj, "BranchID");
        // The name key depends on Tools.isArabic: "BranchName" when it is true, "BranchEName"
        // otherwise; colour names follow the same rule, while size has a single key.
        branchName = JSONHelper.getString(obj, Tools.isArabic() ? "BranchName" : "BranchEName");
        colorID = JSONHelper.getString(obj, "ColorID");
        colorName = JSONHelper.getString(obj, Tools.isArabic() ? "ColorName" : "ColorEName");
        sizeID = JSONHelper.getString(obj, "SizeID");
        sizeName = JSONHelper.getString(obj, "SizeName");
        qty = JSONHelper.getInt(obj, "Qty");
    }

    /**
     * Summary form: the IDs, colour and size stay null.
     */
    public SaleQtyDetailsRow(String branchName, int qty, ArrayList<SaleQtyDetailsRow> subRows) {
        this.branchName = branchName;
        this.qty = qty;
        this.subRows = subRows;
    }

    public String getBranchName() {
        return branchName;
    }
    public String getColorName() {
        return colorName;
    }
    public String getSizeName() {
        return sizeName;
    }
    public int getQty() {
        return qty;
    }
    public String getBranchID() {
        return branchID;
    }

    /**
     * Null for rows built from JSON; only summaries carry sub rows.
     */
    public ArrayList<SaleQtyDetailsRow> getSubRows() {
        return subRows;
    }
}
