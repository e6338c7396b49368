// Stand-in for the host platform's QFilter: conditions joined by and, tested by the store against a row.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String prop, String op, Object value) {
        and(prop, op, value);
    }

    public QFilter and(String prop, String op, Object value) {
        conditions.add(new Object[]{prop, op.trim().toLowerCase(), value});
        return this;
    }

    public boolean test(DynamicObject row) {
        for (Object[] condition : conditions) {
            Object actual = row.get((String) condition[0]);
            Object expected = condition[2];
            boolean ok;
            switch ((String) condition[1]) {
                case "=":
                    ok = compare(actual, expected) == 0;
                    break;
                case "in":
                    Collection<?> values = expected instanceof Collection ? (Collection<?>) expected : Arrays.asList((Object[]) expected);
                    ok = values.stream().anyMatch(value -> compare(actual, value) == 0);
                    break;
                case "<=":
                    ok = actual != null && compare(actual, expected) <= 0;
                    break;
                case ">=":
                    ok = actual != null && compare(actual, expected) >= 0;
                    break;
                default:
                    // Only the operators =, in, <= and >= are evaluated, and any other operator
                    // throws here, unlike the platform's QFilter, which also accepts operators
                    // such as like.
                    throw new IllegalArgumentException("QFilter operator not supported: " + condition[1]);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Numbers by value, dates by time, anything else by equality or its natural order; null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a.equals(b)) {
            return 0;
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b) : 1;
    }
}
