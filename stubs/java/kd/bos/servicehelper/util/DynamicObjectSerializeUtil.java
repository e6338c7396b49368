// Stand-in for the host platform's DynamicObjectSerializeUtil: rows as text, for debug logs.
package kd.bos.servicehelper.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;

public class DynamicObjectSerializeUtil {
    public static String serialize(DynamicObject[] rows, DynamicObjectType type) {
        return type.getName() + Arrays.toString(rows);
    }
}
