/*
 * Reads one bill line from JSON. The Material part is read first through the superclass
 * constructor, then the line's number, quantity, price, discount, final total and output flag come
 * from the same object.
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;

public class BillMaterial extends Material implements Serializable {
    private int number;
    private int qty;
    private float price;
    private float discount;
    private float totalValue;
    private boolean isOutput;

    public int getNumber() {
        return number;
    }

    public int getQty() {
        return qty;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }

    public float getTotalValue() {
        return totalValue;
    }

    /**
     * The only setter, letting callers replace the total read from JSON.
     */
    public void setTotalValue(float totalValue) {
        this.totalValue = totalValue;
    }

    public boolean isOutput() {
        return isOutput;
    }

    /**
     * super(materialJSON) must run first, so material fields and bill-line fields both come from
     * one flat JSON object; totalValue is taken from "FinalPrice" and is not computed here.
     */
    public BillMaterial(JSONObject materialJSON) {
        super(materialJSON);
        number = JSONHelper.getInt(materialJSON, "Number");
        qty = JSONHelper.getInt(materialJSON, "Qty");
        price = JSONHelper.getFloat(materialJSON, "Price");
        discount = JSONHelper.getFloat(materialJSON, "Discount");
        totalValue = JSONHelper.getFloat(materialJSON, "FinalPrice");
        isOutput = JSONHelper.getBoolean(materialJSON, "IsOutput");
    }
}
