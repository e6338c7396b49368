/*
 * Serves time-sequenced person properties from hrpi_pertsprop, where each row is valid from bsed
 * to bsled. Unlike the other person services, it matches rows by date. The single-person
 * queryByDate returns every row overlapping a range, sorted by boid and then by newest modifytime.
 * The map variant picks, for each tax file, the first row whose validity overlaps that tax file's
 * own date range, and newerThan compares bsed instead of modifytime.
 */
package kd.sit.iit.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.enums.YesOrNoEnum;
import kd.sit.sitbp.common.model.DateRange;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * 时序性信息 服务
 */
public class PerTSPropServiceImpl extends AbstractPerInfoService {
    @Override
    public DynamicObject[] query(Set<String> props, QFilter filter) {
        DynamicObject[] queryList = new DynamicObject[0];
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_pertsprop");
        if (null != filter) {
            // Appends bsed and bsled so that callers can test validity, and person.id for grouping
            // by person.
            queryList = serviceHelper.query(String.join(",", props) + ",bsed,bsled,person.id" +
                            ",boid,sourcevid",
                    new QFilter[]{filter});
        }
        return queryList;
    }

    @Override
    public DynamicObject[] queryByDate(long boId, DateRange dateRange, Set<String> props) {
        // Overlap test with inclusive ends: a row with bsed day 3 and bsled day 10 matches a range
        // of days 5 to 20, since 3 <= 20 and 10 >= 5.
        QFilter filter = new QFilter("person.id", "=", boId);
        filter.and("bsed", "<=", dateRange.getTo());
        filter.and("bsled", ">=", dateRange.getFrom());
        // Accepts datastatus 0, 1 or 2, a wider set than the single value 1 used by queryLatest.
        filter.and("datastatus", "in", new String[]{"1", "2", "0"});

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_pertsprop");
        // Only the requested props are selected; rows are sorted by boid and then by latest
        // modifytime first.
        return serviceHelper.query(String.join(",", props), new QFilter[]{filter},
                "boid,modifytime desc");
    }

    /**
     * 时序性信息比较生效日期，相同情况不适用
     * @param firstObj 第一个对象
     * @param secondObj 第二个对象
     * @return  firstObj的bsed是否早于secondObj
     */
    @Override
    public boolean newerThan(DynamicObject firstObj, DynamicObject secondObj) {
        // A null first object or bsed gives false; otherwise a null second gives true. Equal bsed
        // values give false.
        if (firstObj == null || firstObj.getDate("bsed") == null) {
            return false;
        }
        if (secondObj == null || secondObj.getDate("bsed") == null) {
            return true;
        }
        return firstObj.getDate("bsed").before(secondObj.getDate("bsed"));
    }

    /**
     * 查询时序性信息
     * @param personAndDate 人员与时间信息
     * @param props 属性集
     * @return  以税务档案id为key的Map
     */
    @Override
    public HashMap<Long, DynamicObject> queryByDate(Map<Long, Map<String, Object>> personAndDate, Set<String> props) {
        HashSet<Long> personIds = Sets.newHashSetWithExpectedSize(personAndDate.size());
        HashMap<Long, List<Long>> taxFileIdsOfPerson = Maps.newHashMapWithExpectedSize(personAndDate.size());
        personAndDate.forEach((taxFileId, personIdAndDate) -> {
            // A set, so duplicate person ids collapse when several tax files share a person.
            personIds.add((Long) personIdAndDate.get("personId"));
            List<Long> list = taxFileIdsOfPerson.computeIfAbsent((Long) personIdAndDate.get("personId"), ky -> Lists.newArrayListWithExpectedSize(4));
            list.add(taxFileId);
        });
        QFilter filter = new QFilter("person.id", "in", personIds);
        filter.and("datastatus", "in", new String[]{"1", "2", "0"});
        // Reads only rows whose iscurrentversion holds the NO code, not the current-version rows.
        filter.and("iscurrentversion", "=", YesOrNoEnum.NO.getCode());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_pertsprop");
        DynamicObject[] dys = serviceHelper.query(String.join(",", props) + ",bsed,bsled,person.id" +
                        ",boid,sourcevid",
                new QFilter[]{filter});
        // All matched rows of each person, in the order the query returned them, since no sort is
        // given.
        Map<Long, List<DynamicObject>> pertsprops = Arrays.stream(dys).collect(Collectors.groupingBy(ele -> ele.getLong("person.id")));
        HashMap<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(personAndDate.size());
        HashMap<Long, List<DynamicObject>> rowsOfTaxFile = Maps.newHashMapWithExpectedSize(personAndDate.size());
        taxFileIdsOfPerson.forEach((personId, taxFileIds) -> {
            for (Long taxFileId : taxFileIds) {
                List<DynamicObject> list = pertsprops.get(personId);
                // Tax files whose person has no rows get no entry, and tax files of a shared
                // person share the same row list.
                if (list != null) {
                    rowsOfTaxFile.put(taxFileId, list);
                }
            }
        });
        rowsOfTaxFile.forEach((taxFileId, persons) -> {
            if (persons == null) {
                return;
            }
            // Each tax file's own dateRange decides which row fits, so two tax files of one person
            // can receive different rows.
            DateRange dateRange = (DateRange) personAndDate.get(taxFileId).get("dateRange");
            for (DynamicObject person : persons) {
                // The first overlapping row wins; for example, with a range of days 5 to 20 and
                // rows [1,3], [4,8], [9,30], the row [4,8] is chosen. Tax files with no
                // overlapping row are left out of the result.
                if (SitDateUtil.isDateRangeOverlap(person.getDate("bsed"), person.getDate("bsled"),
                        dateRange.getFrom(), dateRange.getTo())) {
                    result.put(taxFileId, person);
                    break;
                }
            }

        });

        return result;
    }


}
