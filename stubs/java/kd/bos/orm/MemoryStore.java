// Stand-in for the host platform's database: an in-memory store of rows by entity, filled by the
// example and the tests, read by the query helpers in stubs/.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Map<String, List<DynamicObject>> ROWS = new ConcurrentHashMap<>();

    private MemoryStore() {
    }

    public static void clear() {
        ROWS.clear();
    }

    /** Stores each row under its entity name, replacing a stored row with the same id. */
    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            List<DynamicObject> entityRows = ROWS.computeIfAbsent(row.getDataEntityType().getName(), key -> new CopyOnWriteArrayList<>());
            entityRows.removeIf(stored -> stored != row && row.get("id") != null && QFilter.compare(stored.get("id"), row.get("id")) == 0);
            if (!entityRows.contains(row)) {
                entityRows.add(row);
            }
        }
    }

    /** The stored rows of the entity that pass every filter, ordered by the fields of orderBy ("boid,modifytime desc"). */
    public static DynamicObject[] query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = ROWS.getOrDefault(entity, new ArrayList<>()).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row)))
                .collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String field : orderBy.split(",")) {
                String[] parts = field.trim().split("\\s+");
                Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(parts[0]), b.get(parts[0]));
                order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
            }
            rows.sort(order);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject load(String entity, Object id) {
        DynamicObject[] rows = query(entity, new QFilter[]{new QFilter("id", "=", id)}, null);
        return rows.length == 0 ? null : rows[0];
    }
}
