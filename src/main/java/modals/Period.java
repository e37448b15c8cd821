/*
 * Holds a start date and an end date, set once, and is serializable so it can be put in an intent
 * extra.
 */
package modals;

import java.io.Serializable;
import java.util.Date;

public class Period implements Serializable {

    private Date startDate;
    private Date endDate;

    public Period(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
