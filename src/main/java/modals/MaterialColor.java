/*
 * Reads a colour's id and Arabic and English names from "ColorID", "ColorName" and "ColorEName",
 * choosing the localized name by Tools.isArabic(); the no-argument constructor assigns nothing.
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class MaterialColor extends Modal implements Serializable {

    public MaterialColor(JSONObject jsonObject) {
        id = JSONHelper.getString(jsonObject, "ColorID");
        name = JSONHelper.getString(jsonObject, "ColorName");
        eName = JSONHelper.getString(jsonObject, "ColorEName");
        localizedName = Tools.isArabic() ? name : eName;
    }

    public MaterialColor() {
    }
}
