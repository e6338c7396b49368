/*
 * Shared base for the person-information services. Subclasses supply query(props, filter) against
 * their own entity, and the methods here build filters and group the results on top of it.
 * queryLatest narrows a list of person ids to current versions with datastatus 1. queryByDate(Map,
 * Set) calls queryLatest to map each tax file id to its person's first row. newerThan orders rows
 * by modifytime.
 */
package kd.sit.iit.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.iit.business.api.PersonInfoService;
import kd.sit.sitbp.common.enums.YesOrNoEnum;

/**
 * 方法抽取的个人信息服务抽象类
 */
public abstract class AbstractPerInfoService implements PersonInfoService {

    @Override
    public long getPersonId(DynamicObject dy) {
        // Rows of the subclass entities refer to the person, so the id is read through person.id.
        return dy.getLong("person.id");
    }

    @Override
    public DynamicObject[] queryLatest(List<Long> ids, Set<String> props) {
        // Filters on the referenced person; a subclass whose entity is the person itself overrides
        // this to filter on id.
        QFilter qf = new QFilter("person.id", "in", ids);
        qf.and("iscurrentversion", "=", YesOrNoEnum.YES.getCode());
        qf.and("datastatus", "=", "1");

        return query(props, qf);
    }


    /**
     * 比较时间，相同情况不适用
     * @param firstObj 第一个对象
     * @param secondObj 第二个对象
     * @return  firstObj的modifytime是否早于secondObj
     */
    @Override
    public boolean newerThan(DynamicObject firstObj, DynamicObject secondObj) {
        // A missing first object or modifytime gives false. Otherwise a missing second gives true,
        // so when both are missing the result is false. Equal times also give false because before
        // is strict.
        if (firstObj == null || firstObj.getDate("modifytime") == null) {
            return false;
        }
        if (secondObj == null || secondObj.getDate("modifytime") == null) {
            return true;
        }
        return firstObj.getDate("modifytime").before(secondObj.getDate("modifytime"));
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
        // Inverts the input so that each personId value collects the tax file ids pointing at it;
        // personIds holds duplicates when several tax files share a person.
        personAndDate.forEach((taxFileId, personIdAndDate) -> {
            personIds.add((Long) personIdAndDate.get("personId"));
            List<Long> list = taxFileIdsOfPerson.computeIfAbsent((Long) personIdAndDate.get("personId"), ky -> Lists.newArrayListWithExpectedSize(4));
            list.add(taxFileId);
        });

        DynamicObject[] dys = queryLatest(personIds,
                props);
        // Groups the latest rows by person; the date information in personAndDate plays no part in
        // this lookup.
        Map<Long, List<DynamicObject>> notsprops = Arrays.stream(dys).collect(Collectors.groupingBy(ele -> ele.getLong("person.id")));
        HashMap<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(personAndDate.size());
        taxFileIdsOfPerson.forEach((personId, taxFileIds) -> {
            for (Long taxFileId : taxFileIds) {
                // Only the first row of a person's group is used, and a tax file whose person has
                // no current row gets no entry in the result.
                List<DynamicObject> list = notsprops.get(personId);
                if (!CollectionUtils.isEmpty(list)) {
                    result.put(taxFileId, list.get(0));
                }
            }
        });

        return result;
    }

}
