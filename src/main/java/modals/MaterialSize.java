/*
 * Builds a size lookup from a JSON row and fixes its displayed name at construction.
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class MaterialSize extends Modal implements Serializable {

    /**
     * Reads Size-prefixed keys; sizes often have no English name, which then falls back to the
     * name.
     */
    public MaterialSize(JSONObject json) {
        id = JSONHelper.getString(json, "SizeID");
        name = JSONHelper.getString(json, "SizeName");
        eName = JSONHelper.getString(json, "SizeEName");
        localizedName = Tools.isArabic() || eName == null || eName.isEmpty() ? name : eName;
    }

    /**
     * Leaves every field null.
     */
    public MaterialSize() {
    }
}
