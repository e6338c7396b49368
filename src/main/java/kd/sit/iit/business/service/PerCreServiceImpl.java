/*
 * Serves person certificate data from hrpi_percre, restricting every query to major records and
 * otherwise reusing the base class's person.id-based latest-version and grouping logic.
 */
package kd.sit.iit.business.service;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.model.DateRange;

/**
 * 个人证件信息 服务
 */
public class PerCreServiceImpl extends AbstractPerInfoService {
    @Override
    public DynamicObject[] query(Set<String> props, QFilter filter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_percre");

        // Adds to the caller's filter in place, so the filter must not be null and keeps the
        // ismajor clause afterwards.
        filter.and("ismajor", "=", true);

        return serviceHelper.query(String.join(",", props) + ",ismajor,person.id,boid,modifytime,sourcevid",
                new QFilter[]{filter});
    }

    @Override
    public DynamicObject[] queryByDate(long boId, DateRange dateRange, Set<String> props) {
        // The date range is ignored; the current major record of person boId is returned.
        return queryLatest(Collections.singletonList(boId), props);
    }
}
