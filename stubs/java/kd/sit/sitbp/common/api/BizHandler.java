// Stand-in for the base library's BizHandler: the steps that fill a request context.
package kd.sit.sitbp.common.api;

import kd.sit.sitbp.common.model.ApiParam;

public interface BizHandler<A, B, C extends ApiParam<A>> {
    C newParam(B rawParam);

    void prepareHead(C param);

    void prepareBody(C param);

    void dealData(C param);

    void recoveryFromCache(C param, B rawParam);
}
