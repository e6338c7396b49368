/*
 * Serves non-time-sequenced person properties from hrpi_pernontsprop, adding only the entity query
 * to the base class, which filters by person.id and current version.
 */
package kd.sit.iit.business.service;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.model.DateRange;

/**
 * 非时序性信息 服务
 */
public class PerNonTSPropServiceImpl extends AbstractPerInfoService {
    @Override
    public DynamicObject[] query(Set<String> props, QFilter filter) {
        DynamicObject[] queryList = new DynamicObject[0];
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_pernontsprop");
        // A null filter yields an empty array rather than a query.
        if (null != filter) {
            // person.id and modifytime are appended so the inherited grouping and newerThan can
            // read them.
            queryList = serviceHelper.query(String.join(",", props) + ",person.id,boid,modifytime,sourcevid",
                    new QFilter[]{filter});
        }
        return queryList;
    }

    @Override
    public DynamicObject[] queryByDate(long boId, DateRange dateRange, Set<String> props) {
        // Ignores the date range and returns the current version for person boId.
        return queryLatest(Collections.singletonList(boId), props);
    }
}
