/*
 * Reads a country's id and Arabic and English names from "CountryID", "CountryName" and
 * "CountryEName" into the inherited fields, picking the localized one by Tools.isArabic().
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Country extends Modal implements Serializable {

    public Country(JSONObject json) {
        id = JSONHelper.getString(json, "CountryID");
        name = JSONHelper.getString(json, "CountryName");
        eName = JSONHelper.getString(json, "CountryEName");
        localizedName = Tools.isArabic() ? name : eName;
    }
}
