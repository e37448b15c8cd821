/*
 * Reads a fabric's id and Arabic and English names from "FabricID", "FabricName" and "FabricEName"
 * into the inherited fields, picking the localized one by Tools.isArabic().
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Fabric extends Modal implements Serializable {

    public Fabric(JSONObject json) {
        id = JSONHelper.getString(json, "FabricID");
        name = JSONHelper.getString(json, "FabricName");
        eName = JSONHelper.getString(json, "FabricEName");
        localizedName = Tools.isArabic() ? name : eName;
    }
}
