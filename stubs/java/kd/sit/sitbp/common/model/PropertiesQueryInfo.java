// Stand-in for the base library's PropertiesQueryInfo: which entity, and which properties, to query.
package kd.sit.sitbp.common.model;

public class PropertiesQueryInfo {
    private final String entityName;

    private PropertiesQueryInfo(String entityName) {
        this.entityName = entityName;
    }

    /** The store gives rows whole, so the properties are not kept. */
    public static PropertiesQueryInfo special(String entityName, String[] props) {
        return new PropertiesQueryInfo(entityName);
    }

    public String getEntityName() {
        return entityName;
    }
}
