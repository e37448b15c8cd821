/*
 * Describes a named group of branches read from JSON. The member branch ids are kept as one text
 * field, and a separate branch list is created empty on first access.
 */
package modals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Tools;

public class BranchesGroup {
    private int id;
    private String name;
    private String eName;
    private String localizedName;
    private String branchesIDs;

    private ArrayList<Branch> branchesArray;

    /**
     * The list is not filled from JSON; callers add to the instance returned here.
     */
    public ArrayList<Branch> getBranchesArray() {
        if (branchesArray == null)
            branchesArray = new ArrayList<>();
        return branchesArray;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getBranchesIDs() {
        if (branchesIDs == null)
            branchesIDs = "";

        return branchesIDs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEName(String eName) {
        this.eName = eName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public BranchesGroup(JSONObject branchesGroupJSON) {
        if (branchesGroupJSON != null) {
            // org.json getters throw on a missing key, and the catch skips the rest. Without
            // "GroupEName", for example, localizedName and branchesIDs stay null, and
            // getBranchesIDs later turns the latter into "".
            try {
                id = branchesGroupJSON.getInt("GroupID");
                name = branchesGroupJSON.getString("GroupName");
                eName = branchesGroupJSON.getString("GroupEName");
                localizedName = Tools.isArabic() ? name : eName;
                branchesIDs = branchesGroupJSON.getString("BranchID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives a blank group: id 0 and every text field "".
     */
    public BranchesGroup() {
        id = 0;
        name = "";
        eName = "";
        localizedName = "";
        branchesIDs = "";
    }
}
