/*
 * Reads a brand's id and Arabic and English names from "BrandID", "BrandName" and "BrandEName"
 * into the inherited fields, picking the localized one by Tools.isArabic().
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Brand extends Modal implements Serializable {

    public Brand(JSONObject json) {
        id = JSONHelper.getString(json, "BrandID");
        name = JSONHelper.getString(json, "BrandName");
        eName = JSONHelper.getString(json, "BrandEName");
        localizedName = Tools.isArabic() ? name : eName;
    }
}
