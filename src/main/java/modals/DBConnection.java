/*
 * Holds one database connection entry: id, name, description, server, credentials and last login.
 * The JSON constructor fills only the name and description, and the other fields come from
 * setters. Each string getter replaces a null field with "" and keeps it. toString gives the
 * display text, and getConnectionString gives a key-value connection text.
 */
package modals;

import org.json.JSONException;
import org.json.JSONObject;

public class DBConnection {
    private int id;

    private String dbName;

    private String dbDescription;

    private String server;

    private String username;

    private String password;

    private String lastLoginName;

    private String lastLoginPassword;

    public void setId(int id) {
        this.id = id;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDbDescription(String dbDescription) {
        this.dbDescription = dbDescription;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLastLoginName(String lastLoginName) {
        this.lastLoginName = lastLoginName;
    }

    public void setLastLoginPassword(String lastLoginPassword) {
        this.lastLoginPassword = lastLoginPassword;
    }

    /**
     * Only "dbName" and "dbDescriptionName" are read. id stays 0, and the server, credential and
     * last-login fields stay null until a setter or getter assigns them.
     */
    public DBConnection(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has("dbName")) {
                    dbName = jsonObject.getString("dbName");
                }
                if (jsonObject.has("dbDescriptionName")) {
                    dbDescription = jsonObject.getString("dbDescriptionName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts id at 0 and the main strings at ""; lastLoginName and lastLoginPassword stay null
     * until their getters replace them with "".
     */
    public DBConnection() {
        id = 0;
        dbName = "";
        dbDescription = "";
        server = "";
        username = "";
        password = "";
    }

    public int getId() {
        return id;
    }

    /**
     * The null-to-"" replacement writes back to the field, so these getters change state on first
     * call.
     */
    public String getDbName() {
        if (dbName == null)
            dbName = "";

        return dbName;
    }

    public String getDbDescription() {
        if (dbDescription == null)
            dbDescription = "";

        return dbDescription;
    }

    public String getServer() {
        if (server == null)
            server = "";

        return server;
    }

    public String getUsername() {
        if (username == null)
            username = "";

        return username;
    }

    public String getPassword() {
        if (password == null)
            password = "";

        return password;
    }

    public String getLastLoginName() {
        if (lastLoginName == null)
            lastLoginName = "";

        return lastLoginName;
    }

    public String getLastLoginPassword() {
        if (lastLoginPassword == null)
            lastLoginPassword = "";

        return lastLoginPassword;
    }

    /**
     * With server "s", username "u", password "p" and dbName "d", the result is  server="s"
     * uid="u" pwd="p" db="d", beginning with a space.
     */
    public String getConnectionString() {
        return " server=\"" + server + "\" uid=\"" + username + "\" pwd=\"" + password + "\" db=\"" + dbName + "\"";
    }

    @Override
    public String toString() {
        // Shows the description unless it is blank, otherwise the name. The getters turn a field
        // that JSON left unset into "".
        return getDbDescription().trim().length() > 0 ? dbDescription : getDbName();
    }
}
