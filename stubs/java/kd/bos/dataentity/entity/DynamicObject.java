// Stand-in for the host platform's DynamicObject: a row of a named entity, values by property.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.type = new DynamicObjectType(entityName);
    }

    /** A dotted name such as person.id walks the nested rows. */
    public Object get(String prop) {
        int dot = prop.indexOf('.');
        if (dot < 0) {
            return values.get(prop);
        }
        Object head = values.get(prop.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(prop.substring(dot + 1)) : null;
    }

    public long getLong(String prop) {
        Object value = get(prop);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public String getString(String prop) {
        Object value = get(prop);
        return value == null ? null : value.toString();
    }

    public Date getDate(String prop) {
        return (Date) get(prop);
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
