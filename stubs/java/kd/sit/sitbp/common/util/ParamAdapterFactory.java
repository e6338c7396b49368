// Stand-in for the base library's ParamAdapterFactory: the adapter registered for the request's srcType.
package kd.sit.sitbp.common.util;

import java.util.Map;

import kd.bos.extension.ExtensionFactory;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class ParamAdapterFactory {
    public static <T> BaseResult<T> getBySrcType(Class<T> type, Map<String, Object> params) {
        String srcType = BaseDataConverter.toString(params.get("srcType"));
        try {
            return BaseResult.success(ExtensionFactory.getExtensionFacotry(type).getExtension(srcType));
        } catch (IllegalArgumentException e) {
            return BaseResult.fail("srcType " + srcType + " is not supported");
        }
    }
}
