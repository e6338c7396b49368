/*
 * Binds ParamAdapter to Map<Object, Object>, Map<String, Object> and TaxFileSaveContext, so
 * tax-file save adapters share one signature.
 */
package kd.sit.iit.business.api;

import java.util.Map;

import kd.sit.iit.business.model.TaxFileSaveContext;
import kd.sit.sitbp.common.api.ParamAdapter;

public interface TaxFileSaveParamAdapter extends ParamAdapter<Map<Object, Object>, Map<String, Object>, TaxFileSaveContext> {
}
