// Stand-in for the host platform's ObjectUtils: null or empty text counts as empty.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
