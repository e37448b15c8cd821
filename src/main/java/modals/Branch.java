/*
 * Holds a branch id with Arabic and English names, which are filled from JSON, copied from another
 * Branch or left empty; getLocalizedName falls back to name and then eName when no localized name
 * is set.
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Branch implements Serializable {
    private int id;
    private String name;
    private String eName;
    private String localizedName;

    /**
     * Copies through the getters, so when the source's localizedName field is null the copy stores
     * the fallback value.
     */
    public Branch(Branch branch) {
        id = branch.getId();
        name = branch.getName();
        eName = branch.getEName();
        localizedName = branch.getLocalizedName();
    }

    public Branch() {
    }

    /**
     * A null JSON leaves id at 0 and all names null. localizedName is name when Tools.isArabic()
     * is true, otherwise eName.
     */
    public Branch(JSONObject branchJSON) {
        if (branchJSON != null) {
            id = JSONHelper.getInt(branchJSON, "BranchID", false);
            name = JSONHelper.getString(branchJSON, "BranchName");
            eName = JSONHelper.getString(branchJSON, "BranchEName");
            localizedName = Tools.isArabic() ? name : eName;
        }
    }

    /**
     * Returns the fallback without storing it: with localizedName null, name null and eName
     * "Main", the result is "Main".
     */
    public String getLocalizedName() {
        String retVal = localizedName;
        if (localizedName == null) {
            if (name != null)
                retVal = name;
            else if (eName != null)
                retVal = eName;
        }

        return retVal;
    }

    public void setLocalizedName(String value) {
        localizedName = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getEName() {
        return eName;
    }
}
