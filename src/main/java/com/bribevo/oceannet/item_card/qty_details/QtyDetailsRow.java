/*
 * Holds one color and size line of quantity data: received, sold, damaged and total. It is built
 * either from a JSON object read through JSONHelper or directly from values. It is Serializable,
 * so a list of these rows can travel as an intent extra to QtyDetailsActivity.
 */
package com.bribevo.oceannet.item_card.qty_details;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class QtyDetailsRow implements Serializable {
    private String colorID, colorName;
    private String sizeID, sizeName;
    private int receivedQty, saleQty, damagedQty, totalQty;

    public QtyDetailsRow(JSONObject jsonObject) {
        this.colorID = JSONHelper.getString(jsonObject, "ColorID");
        // The name language is fixed at parse time: "ColorName" is read when Tools.isArabic is
        // true and "ColorEName" otherwise, so a later locale change does not update rows already
        // built.
        this.colorName = JSONHelper.getString(jsonObject, Tools.isArabic() ? "ColorName" : "ColorEName");
        this.sizeID = JSONHelper.getString(jsonObject, "SizeID");
        this.sizeName = JSONHelper.getString(jsonObject, "SizeName");
        // The received figure is read from the key "Recieved", spelled as written here, so it must
        // match the JSON field name exactly.
        this.receivedQty = JSONHelper.getInt(jsonObject, "Recieved");
        this.saleQty = JSONHelper.getInt(jsonObject, "Sale");
        this.damagedQty = JSONHelper.getInt(jsonObject, "Damaged");
        this.totalQty = JSONHelper.getInt(jsonObject, "Qty");
    }

    /**
     * This constructor sets only names and quantities, so colorID and sizeID stay null for rows
     * built this way.
     */
    public QtyDetailsRow(String colorName, String sizeName, int receivedQty, int saleQty, int damagedQty, int totalQty) {
        this.colorName = colorName;
        this.sizeName = sizeName;
        this.receivedQty = receivedQty;
        this.saleQty = saleQty;
        this.damagedQty = damagedQty;
        this.totalQty = totalQty;
    }

    public String getColorID() {
        return colorID;
    }

    public String getColorName() {
        return colorName;
    }

    public String getSizeID() {
        return sizeID;
    }

    public String getSizeName() {
        return sizeName;
    }

    public int getReceivedQty() {
        return receivedQty;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public int getDamagedQty() {
        return damagedQty;
    }

    public int getTotalQty() {
        return totalQty;
    }
}
