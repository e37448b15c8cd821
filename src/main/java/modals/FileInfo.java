/*
 * Describes one file in a sync listing, read from JSON with short keys: name "n", size "s",
 * modified time "md" and an action code "c". The SYNC_ACTION constants name the codes 1 to 4.
 */
package modals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tools.JSONHelper;

public class FileInfo {

    public static final int SYNC_ACTION_DOWNLOAD = 1;
    public static final int SYNC_ACTION_UPLOAD = 2;
    public static final int SYNC_ACTION_DELETE = 3;
    public static final int SYNC_ACTION_REPLACE = 4;

    private String name;
    private Date modifiedDate;
    private int size;
    private int syncAction;

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSyncAction() {
        return syncAction;
    }

    public void setSyncAction(int syncAction) {
        this.syncAction = syncAction;
    }

    /**
     * The date text must match yyyy/MM/dd HH:mm:ss. An empty or unparseable value falls back to
     * the current time, so modifiedDate is set after every successful construction.
     */
    public FileInfo(JSONObject jsonFileInfo) {
        String modifiedDateString = JSONHelper.getString(jsonFileInfo, "md");
        if (modifiedDateString.length() > 0) {
            // Locale.ENGLISH makes parsing of this pattern independent of the device's locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

            try {
                modifiedDate = dateFormat.parse(modifiedDateString);
            } catch (ParseException e) {
                modifiedDate = new Date();
            }

        } else {
            modifiedDate = new Date();
        }
        size = JSONHelper.getInt(jsonFileInfo, "s");
        name = JSONHelper.getString(jsonFileInfo, "n");
        syncAction = JSONHelper.getInt(jsonFileInfo, "c");
    }
}
