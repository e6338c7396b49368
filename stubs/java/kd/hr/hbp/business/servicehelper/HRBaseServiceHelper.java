// Stand-in for the host platform's HRBaseServiceHelper: reads one entity's rows from the in-memory
// store. The select list is not applied: the stored rows come whole.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return MemoryStore.query(entityName, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return MemoryStore.query(entityName, filters, orderBy);
    }

    public DynamicObject loadSingle(Object id) {
        return MemoryStore.load(entityName, id);
    }
}
