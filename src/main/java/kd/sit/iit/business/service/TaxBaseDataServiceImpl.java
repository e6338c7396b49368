/*
 * Collects base data for a set of countries by finding the application that serves each country
 * and calling that application's "BaseDataApiService".findBaseData. It merges the returned tables
 * into one row-column table. It answers with a plain map holding "success", "status" and "data".
 * If the country-to-application lookup fails, an error result carrying its message is returned
 * instead.
 */
package kd.sit.iit.business.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sit.iit.business.api.TaxBaseDataService;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.enums.ResultStatusEnum;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.SITMServiceUtils;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class TaxBaseDataServiceImpl implements TaxBaseDataService {
    @Override
    public Map<String, Object> findDataByCountry(Collection<Long> countryIds, List<String> baseDataType) {

        BaseResult<Map<Long, String>> appRes = SitDataServiceHelper.findAppInfoOfRegions(countryIds);
        if (!appRes.isSuccess()) {
            return BaseResult.packageResult(false, ResultStatusEnum.ERROR.getCode(), appRes.getMessage(), null);
        }
        Map<Long, String> appIdOfCountry = appRes.getData();

        HashBasedTable<Long, String, LinkedHashMap<String, String>> baseData = HashBasedTable.create();
        // Calls are made once per country, one application each, so a country is served only by
        // its mapped application.
        appIdOfCountry.forEach((countryId, appNumber) -> {
            Map<String, Object> appBaseData = (Map<String, Object>) SITMServiceUtils.invokeSITService(
                    appNumber, appNumber + "BaseDataApiService", "findBaseData",
                    new Object[]{countryId, baseDataType});
            // A missing or unconvertible "success" flag counts as false, and that country's data
            // is left out.
            Boolean success = BaseDataConverter.convert(appBaseData.get("success"), Boolean.class, Boolean.FALSE);
            if (!success) {
                return;
            }
            // Cells that share a row and column key are overwritten by whichever country is merged
            // later.
            baseData.putAll((HashBasedTable<Long, String, LinkedHashMap<String, String>>) appBaseData.get("data"));
        });
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);
        result.put("success", Boolean.TRUE);
        result.put("data", baseData);
        result.put("status", 200);
        return result;
    }
}
