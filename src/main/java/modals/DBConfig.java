/*
 * Reads database-wide settings from one JSON object: the base currency, a start date as text, a
 * cost-by-branch flag and an image service profile id.
 */
package modals;

import org.json.JSONObject;

import tools.JSONHelper;

public class DBConfig {
    private Currency currency;
    private String dbStartDate;
    private boolean allowCostByBranch;
    private int imageServiceProfileID;

    public Currency getCurrency() {
        return currency;
    }

    public String getDBStartDate() {
        return dbStartDate;
    }

    public boolean isAllowCostByBranch() {
        return allowCostByBranch;
    }

    public int getImageServiceProfileID() {
        return imageServiceProfileID;
    }

    public DBConfig(JSONObject settingsJSON) {
        // Any exception skips the remaining reads and leaves those fields at null, false or 0.
        try {
            // The same settings object is passed to Currency, so the currency keys sit at its top
            // level; without "CurrencyID", getCurrency returns null.
            if (settingsJSON.has("CurrencyID")) {
                currency = new Currency(settingsJSON);
            }
            dbStartDate = JSONHelper.getString(settingsJSON, "dbChkDate");
            allowCostByBranch = JSONHelper.getBoolean(settingsJSON, "EnableMCost");
            imageServiceProfileID = JSONHelper.getInt(settingsJSON, "ImageServiceProfileID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
