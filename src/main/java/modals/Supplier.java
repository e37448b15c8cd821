package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Supplier extends Modal implements Serializable {

    /**
     * Reads Supplier-prefixed keys, so a whole material row can be passed in.
     */
    public Supplier(JSONObject json) {
        id = JSONHelper.getString(json, "SupplierID");
        name = JSONHelper.getString(json, "SupplierName");
        eName = JSONHelper.getString(json, "SupplierEName");
        localizedName = Tools.isArabic() ? name : eName;
    }
}
