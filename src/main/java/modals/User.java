/*
 * Keeps the user name from a login reply; the constructor leaves the public hasFullAccess false.
 */
package modals;

import org.json.JSONObject;

import tools.JSONHelper;

public class User {

    private String userName;
    public boolean hasFullAccess;

    public User(JSONObject json) {
        userName = JSONHelper.getString(json, "UserName");
    }

    public String getUserName() {
        return userName;
    }
}
