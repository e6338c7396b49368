// Stand-in for the base library's ParamConfig: one declared request parameter.
package kd.sit.sitbp.common.model;

import java.io.Serializable;

public class ParamConfig<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private boolean required;
    private boolean persist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isPersist() {
        return persist;
    }

    public void setPersist(boolean persist) {
        this.persist = persist;
    }
}
