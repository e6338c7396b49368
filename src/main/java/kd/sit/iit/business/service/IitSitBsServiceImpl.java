/*
 * For each given country, finds the tax period whose start and end dates enclose a date; name()
 * returns iitSitBsService.
 */
package kd.sit.iit.business.service;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sit.iit.business.api.IitSitBsService;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;

/**
 * 基础资料服务实现
 */
public class IitSitBsServiceImpl implements IitSitBsService {
    @Override
    public Map<Long, DynamicObject> matchPeriods(Set<Long> countryIds, Date date) {
        PropertiesQueryInfo info = PropertiesQueryInfo.special("sitbs_taxperiod",
                new String[]{"id", "taxperiodprg.country", "startdate", "enddate", "perioddate"});
        // Both bounds are inclusive, so a date equal to enddate or startdate still matches.
        DynamicObject[] query = SitDataServiceHelper.commonQuery(info, new QFilter[]{
                new QFilter("taxperiodprg.country.id", "in", countryIds),
                new QFilter("startdate", "<=", date),
                new QFilter("enddate", ">=", date)
        });
        // Keyed by country id. If several periods match one country, the first returned is kept,
        // and countries with no match are absent.
        return Arrays.stream(query)
                .collect(Collectors.toMap(ele -> ele.getLong("taxperiodprg.country.id"), ele -> ele, (k1, k2) -> k1));
    }

    public String name() {
        return "iitSitBsService";
    }
}
