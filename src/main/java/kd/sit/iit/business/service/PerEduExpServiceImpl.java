/*
 * Serves person education history from hrpi_pereduexp, limited to records flagged as the highest
 * degree, and relies on the base class for the latest-version lookup and tax-file grouping.
 */
package kd.sit.iit.business.service;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.enums.YesOrNoEnum;
import kd.sit.sitbp.common.model.DateRange;

/**
 * 个人教育经历 服务
 */
public class PerEduExpServiceImpl extends AbstractPerInfoService {

    private static final Log LOGGER = LogFactory.getLog(PerEduExpServiceImpl.class);

    @Override
    public DynamicObject[] query(Set<String> props, QFilter filter) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_pereduexp");
        // Changes the passed filter in place, so it must not be null and keeps this condition
        // afterwards.
        filter.and("ishighestdegree", "=", YesOrNoEnum.YES.getCode());

        // person.id and modifytime are selected so the inherited grouping and newerThan can read
        // them.
        return serviceHelper.query(String.join(",", props) + ",ishighestdegree,person.id,boid,modifytime,sourcevid",
                new QFilter[]{filter});
    }

    @Override
    public DynamicObject[] queryByDate(long boId, DateRange dateRange, Set<String> props) {
        // The date range is unused; this returns the current highest-degree record for the person.
        return queryLatest(Collections.singletonList(boId), props);
    }
}
