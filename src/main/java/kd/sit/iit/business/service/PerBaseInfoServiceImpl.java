/*
 * Serves person base information from hrpi_person. Each row there is the person itself, so the
 * person id is the row's own id rather than person.id. This service overrides the base class's id
 * lookup, its latest-version filter and its tax-file grouping to match. Its query appends id,
 * boid, modifytime and sourcevid to the requested properties, and the date-range variant ignores
 * the range and returns the current version.
 */
package kd.sit.iit.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.enums.YesOrNoEnum;
import kd.sit.sitbp.common.model.DateRange;

/**
 * 基础信息服务
 */
public class PerBaseInfoServiceImpl extends AbstractPerInfoService {

    @Override
    public long getPersonId(DynamicObject dy) {
        return dy.getLong("id");
    }

    @Override
    public DynamicObject[] queryLatest(List<Long> ids, Set<String> props) {
        // Same current-version filter as the base class, but on id, because rows of hrpi_person
        // are persons.
        QFilter qf = new QFilter("id", "in", ids);
        qf.and("iscurrentversion", "=", YesOrNoEnum.YES.getCode());
        qf.and("datastatus", "=", "1");

        return query(props, qf);
    }

    @Override
    public DynamicObject[] query(Set<String> props, QFilter filter) {
        // A null filter returns this empty array instead of running a query.
        DynamicObject[] queryList = new DynamicObject[0];
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_person");
        if (null != filter) {
            // Extra fields are appended so that callers can read id and modifytime; for example,
            // props {name} select name,id,boid,modifytime,sourcevid.
            queryList = serviceHelper.query(String.join(",", props) + ",id,boid,modifytime,sourcevid",
                    new QFilter[]{filter});
        }
        return queryList;
    }

    @Override
    public DynamicObject[] queryByDate(long boId, DateRange dateRange, Set<String> props) {
        // dateRange is not used; boId is treated as a person id and the current version is
        // returned.
        return queryLatest(Collections.singletonList(boId), props);
    }

    /**
     * 查询基础信息获取属性集属性
     *
     * @param personAndDate 人员与时间信息
     * @param props         属性集
     * @return 以税务档案id为key的DynamicObject的map
     */
    @Override
    public HashMap<Long, DynamicObject> queryByDate(Map<Long, Map<String, Object>> personAndDate, Set<String> props) {
        List<Long> personIds = Lists.newArrayListWithCapacity(personAndDate.size());
        HashMap<Long, List<Long>> taxFileIdsOfPerson = Maps.newHashMapWithExpectedSize(personAndDate.size());
        // Builds a map from person id to tax file ids; for example, tax files 10 and 11 on person
        // 5 give {5=[10,11]} and personIds [5,5].
        personAndDate.forEach((taxFileId, personIdAndDate) -> {
            personIds.add((Long) personIdAndDate.get("personId"));
            List<Long> list = taxFileIdsOfPerson.computeIfAbsent((Long) personIdAndDate.get("personId"), ky -> Lists.newArrayListWithExpectedSize(4));
            list.add(taxFileId);
        });

        DynamicObject[] dys = queryLatest(personIds,
                props);
        // Grouped by id rather than person.id, matching the fields that hrpi_person rows carry.
        Map<Long, List<DynamicObject>> notsprops = Arrays.stream(dys).collect(Collectors.groupingBy(ele -> ele.getLong("id")));
        HashMap<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(personAndDate.size());
        taxFileIdsOfPerson.forEach((personId, taxFileIds) -> {
            for (Long taxFileId : taxFileIds) {
                // Both tax files of a shared person receive the same first row, and persons with
                // no current row produce no entry.
                List<DynamicObject> list = notsprops.get(personId);
                if (!CollectionUtils.isEmpty(list)) {
                    result.put(taxFileId, list.get(0));
                }
            }
        });

        return result;
    }
}
