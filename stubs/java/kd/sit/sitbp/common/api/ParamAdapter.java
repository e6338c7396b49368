// Stand-in for the base library's ParamAdapter: turns a raw request into a context.
package kd.sit.sitbp.common.api;

import kd.sit.sitbp.common.model.ApiParam;
import kd.sit.sitbp.common.model.BaseMapRootConfig;

public interface ParamAdapter<A, B, C extends ApiParam<A>> {
    C adapt(BaseMapRootConfig<C> config, B rawParam, BizHandler<A, B, C> handler);
}
