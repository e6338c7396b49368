// Stand-in for the base library's DateRange: made from two dates.
package kd.sit.sitbp.common.model;

import java.io.Serializable;
import java.util.Date;

public class DateRange implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Date from;
    private final Date to;

    public DateRange(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }
}
