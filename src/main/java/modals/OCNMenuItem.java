/*
 * Carries a tile's interface kind, label and icon image id as public fields for the menu to read.
 */
package modals;

/**
 * One tile of the main menu.
 */
public class OCNMenuItem {

    public OCNInterfaceType type;
    public String name;
    public int iconImageID;

    /**
     * The flag and the GUID are given by the menu but read by nothing here.
     */
    public OCNMenuItem(OCNInterfaceType type, String name, boolean flag, int iconImageID, String guid) {
        this.type = type;
        this.name = name;
        this.iconImageID = iconImageID;
    }
}
