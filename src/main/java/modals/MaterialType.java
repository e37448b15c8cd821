/*
 * Builds a material type lookup from a JSON row and fixes its displayed name at construction from
 * the app language.
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class MaterialType extends Modal implements Serializable {

    /**
     * Reads Type-prefixed keys, so a whole material row can be passed in.
     */
    public MaterialType(JSONObject json) {
        id = JSONHelper.getString(json, "TypeID");
        name = JSONHelper.getString(json, "TypeName");
        eName = JSONHelper.getString(json, "TypeEName");
        // The name is chosen once here, so a later language switch does not change an existing
        // instance.
        localizedName = Tools.isArabic() ? name : eName;
    }
}
