/*
 * Builds a season lookup from a JSON row and fixes its display name at construction from the app
 * language.
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Season extends Modal implements Serializable {

    /**
     * Reads Season-prefixed keys, so a whole material row can be passed in.
     */
    public Season(JSONObject json) {
        id = JSONHelper.getString(json, "SeasonID");
        name = JSONHelper.getString(json, "SeasonName");
        eName = JSONHelper.getString(json, "SeasonEName");
        // The name is set once, so an existing season keeps it after a language switch.
        localizedName = Tools.isArabic() ? name : eName;
    }
}
