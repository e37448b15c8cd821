/*
 * Lists the fields a filter can target, each with a fixed int code; fromValue maps a code back by
 * scanning values().
 */
package modals;

import java.io.Serializable;

public enum FilterSpecifier implements Serializable {
    none(0),
    item(1),
    season(2),
    department(3),
    country(4),
    brand(5),
    fabric(6),
    itemType(7),
    supplier(8),
    year(9),
    itemsList(10),
    showArea(11);

    /**
     * Unknown codes give none: fromValue(5) returns brand, and fromValue(42) returns none.
     */
    static FilterSpecifier fromValue(int value) {
        for (FilterSpecifier specifier : values()) {
            if (specifier.getValue() == value) {
                return specifier;
            }
        }
        return none;
    }

    private final int value;

    public int getValue() {
        return value;
    }

    FilterSpecifier(int value) {
        this.value = value;
    }
}
