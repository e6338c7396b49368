// Stand-in for the base library's BaseMapRootConfig: copies the declared parameters of a raw map
// into a context, persist ones as fixed parameters and the others as temporary ones.
package kd.sit.sitbp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMapRootConfig<C extends ApiParam<?>> implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Whether parameters that no child declares are kept too, as temporary ones. */
    private final boolean keepUndeclared;
    private List<ParamConfig<?>> children;

    protected BaseMapRootConfig(boolean keepUndeclared) {
        this.keepUndeclared = keepUndeclared;
    }

    protected List<ParamConfig<?>> computeChildrenIfAbsent(int size) {
        if (children == null) {
            children = new ArrayList<>(size);
        }
        return children;
    }

    /** A missing required parameter fails the context, and standardValidate then does not run. */
    public void apply(C context, Map<String, ?> rawParam) {
        Map<String, Object> undeclared = new HashMap<>(rawParam);
        for (ParamConfig<?> child : computeChildrenIfAbsent(0)) {
            Object value = undeclared.remove(child.getName());
            if (value == null && child.isRequired()) {
                context.requestFail("missing required parameter: " + child.getName());
                return;
            } else if (value != null && child.isPersist()) {
                context.addFixParam(child.getName(), value);
            } else if (value != null) {
                context.addTempParam(child.getName(), value);
            }
        }
        if (keepUndeclared) {
            undeclared.forEach(context::addTempParam);
        }
        standardValidate(context);
    }

    protected void standardValidate(C context) {
    }
}
