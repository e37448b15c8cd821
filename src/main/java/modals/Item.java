/*
 * Reads an item's id and Arabic and English names from "ItemID", "ItemName" and "ItemEName" into
 * the inherited fields, picking the localized one by Tools.isArabic().
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Item extends Modal implements Serializable {

    public Item(JSONObject json) {
        id = JSONHelper.getString(json, "ItemID");
        name = JSONHelper.getString(json, "ItemName");
        eName = JSONHelper.getString(json, "ItemEName");
        localizedName = Tools.isArabic() ? name : eName;
    }
}
