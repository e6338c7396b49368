// Stand-in for the base library's TaxFileInfoServiceFactory: hands a tax file's key info on to the
// form that opens it, as custom parameters.
package kd.sit.sitbp.common.model;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

public class TaxFileInfoServiceFactory {
    public static void decorateFormShowParameter(FormShowParameter parameter, DynamicObject taxFile, Map<String, Object> keyInfo) {
        keyInfo.forEach(parameter::setCustomParam);
    }
}
