// Stand-in for the base library's SitDateUtil.
package kd.sit.sitbp.common.util;

import java.util.Date;

public class SitDateUtil {
    /** Whether start1..end1 and start2..end2 share a day; the ends are included. */
    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }
}
