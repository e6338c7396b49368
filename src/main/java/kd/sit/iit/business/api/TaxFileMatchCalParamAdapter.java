/*
 * Binds ParamAdapter to Map<Object, Object>, Map<String, Object> and TaxFileMatchCalContext, so
 * tax-file matching adapters share one signature.
 */
package kd.sit.iit.business.api;

import java.util.Map;

import kd.sit.iit.business.model.TaxFileMatchCalContext;
import kd.sit.sitbp.common.api.ParamAdapter;

public interface TaxFileMatchCalParamAdapter extends ParamAdapter<Map<Object, Object>, Map<String, Object>, TaxFileMatchCalContext> {
}
