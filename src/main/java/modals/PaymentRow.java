/*
 * Built from one JSON payment row: the type's id and names come from PaymentType-prefixed keys,
 * and the paid sum comes from "Value".
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

/**
 * The sum paid through one payment type.
 */
public class PaymentRow extends Modal implements Serializable {

    private float value;

    public PaymentRow(JSONObject json) {
        id = JSONHelper.getString(json, "PaymentTypeID");
        name = JSONHelper.getString(json, "PaymentTypeName");
        eName = JSONHelper.getString(json, "PaymentTypeEName");
        // The display name is fixed here from the app language.
        localizedName = Tools.isArabic() ? name : eName;
        value = JSONHelper.getFloat(json, "Value");
    }

    public float getValue() {
        return value;
    }
}
