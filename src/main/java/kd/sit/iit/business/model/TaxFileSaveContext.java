/*
 * Context type for tax-file save requests; it adds only a serialization id to ApiParam.
 */
package kd.sit.iit.business.model;

import java.util.Map;

import kd.sit.sitbp.common.model.ApiParam;

public class TaxFileSaveContext extends ApiParam<Map<Object, Object>> {
    private static final long serialVersionUID = 6954171526212297235L;
}
