// Stand-in for the base library's SitDataServiceHelper: which app serves a country, read from the
// sitbs app, and queries of the in-memory store.
package kd.sit.sitbp.business.servicehelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.SITMServiceUtils;

public class SitDataServiceHelper {
    public static BaseResult<String> findAppInfo(Long country) {
        BaseResult<Map<Long, String>> apps = findAppInfoOfRegions(Collections.singletonList(country));
        return apps.isSuccess() ? BaseResult.success(apps.getData().get(country)) : BaseResult.fail(apps.getMessage());
    }

    /** A country without an app fails the whole result. */
    @SuppressWarnings("unchecked")
    public static BaseResult<Map<Long, String>> findAppInfoOfRegions(Collection<Long> countries) {
        Map<Long, DynamicObject> appInfos = (Map<Long, DynamicObject>) SITMServiceUtils.invokeSITService("sitbs", "ISITBSService",
                "getAppInfoOfRegion", new Object[]{countries});
        Map<Long, String> apps = new HashMap<>(countries.size());
        for (Long country : countries) {
            DynamicObject appInfo = appInfos.get(country);
            if (appInfo == null) {
                return BaseResult.fail("no app is configured for country " + country);
            }
            apps.put(country, appInfo.getString("app.number"));
        }
        return BaseResult.success(apps);
    }

    public static DynamicObject[] commonQuery(PropertiesQueryInfo info, QFilter[] filters) {
        return MemoryStore.query(info.getEntityName(), filters, null);
    }
}
