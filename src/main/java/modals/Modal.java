/*
 * Subclasses fill the protected fields in their constructors. Only the id and the chosen display
 * name are exposed.
 */
package modals;

import java.io.Serializable;

/**
 * Base of the lookup kinds: an id with an Arabic and an English name. Equal by id.
 */
public class Modal implements Serializable {

    protected String id;
    protected String name;
    protected String eName;
    protected String localizedName;

    public String getId() {
        return id;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes keeps, for example, a Season and a MaterialType with the same id
        // unequal. Two null ids count as equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Modal other = (Modal) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
