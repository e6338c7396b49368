// Stand-in for the host platform's StringUtils.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
