/*
 * Reads a department's id and Arabic and English names from "DeptID", "DeptName" and "DeptEName"
 * into the inherited fields, picking the localized one by Tools.isArabic().
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class MaterialDepartment extends Modal implements Serializable {

    public MaterialDepartment(JSONObject json) {
        id = JSONHelper.getString(json, "DeptID");
        name = JSONHelper.getString(json, "DeptName");
        eName = JSONHelper.getString(json, "DeptEName");
        localizedName = Tools.isArabic() ? name : eName;
    }
}
