// Stand-in for the base library's BaseDataConverter: converts the shapes callers pass to Long,
// String, Boolean and Date.
package kd.sit.sitbp.common.util.datatype;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class BaseDataConverter {
    public static <T> T convert(Object value, Class<T> type) {
        return convert(value, type, null);
    }

    public static <T> T convert(Object value, Class<T> type, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        String text = value.toString().trim();
        Object converted;
        if (type == Long.class) {
            converted = value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
        } else if (type == String.class) {
            converted = text;
        } else if (type == Boolean.class) {
            converted = value instanceof Number ? ((Number) value).intValue() != 0 : "true".equalsIgnoreCase(text) || "1".equals(text);
        } else if (type == Date.class) {
            converted = value instanceof Number ? new Date(((Number) value).longValue())
                    : Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
        } else {
            throw new IllegalArgumentException("cannot convert to " + type.getName());
        }
        return type.cast(converted);
    }

    public static String toString(Object value) {
        return convert(value, String.class);
    }
}
