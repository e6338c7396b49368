/*
 * Serves SDK person-profile lookups by forwarding them to the iit application's IitPersonService
 * through SITMServiceUtils.invokeSITService and reshaping the results into plain maps.
 * queryPersonInfos makes one remote call for all ids and keys each row's selected values by
 * person.id. queryPersonInfosHis makes one remote call per history request and merges the returned
 * maps. Both return an empty map when either input collection is empty.
 */
package kd.sit.iit.business.sdkservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.sit.iit.business.tax.person.TaxPersonQueryService;
import kd.sit.sitbp.common.util.SITMServiceUtils;

/**
 * 支持自定义获取人员信息（个人档案信息及历史版本）
 */
public class TaxPersonQueryServiceImpl implements TaxPersonQueryService {

    /**
     * 根据个人档案及指定字段查询个人档案的值
     *
     * @param personIds          人员id
     * @param selectProperties   动态对象selectProperties字段
     * @return 个人档案信息，当number和name都不在字段selectProperties里面才自动添加number
     */
    @Override
    public Map<Long, Map<String, Object>> queryPersonInfos(Collection<Long> personIds, Collection<String> selectProperties) {
        // Empty ids or properties return a new empty map without any remote call.
        if (CollectionUtils.isEmpty(personIds) || CollectionUtils.isEmpty(selectProperties)) {
            return Maps.newHashMap();
        }
        // When neither number nor name is requested, number is added to the caller's own
        // selectProperties, so that collection must be mutable; number then also appears as a key
        // in every returned row.
        if (!selectProperties.contains("number") && !selectProperties.contains("name")) {
            selectProperties.add("number");
        }
        // 查询人员信息集
        List<DynamicObject> personList = (List<DynamicObject>) SITMServiceUtils.invokeSITService("iit",
            "IitPersonService",
            "findByIdList",
            new Object[]{Lists.newArrayList(personIds), Sets.newHashSet(selectProperties)});
        // An empty or null remote result yields an empty map.
        if (CollectionUtils.isEmpty(personList)) {
            return Maps.newHashMap();
        }
        HashMap<Long, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(personIds.size());
        for (DynamicObject dynamicObject : personList) {
            HashMap<String, Object> tempMap = Maps.newHashMapWithExpectedSize(selectProperties.size());
            // Rows are keyed by person.id, so when two rows share one person id the later row's
            // map replaces the earlier one.
            result.put(dynamicObject.getLong("person.id"), tempMap);
            for (String selectProperty : selectProperties) {
                // Every selected property becomes a key, including properties whose value is null.
                tempMap.put(selectProperty, dynamicObject.get(selectProperty));
            }
        }
        return result;
    }

    /**
     * 查询个人档案某个时间点的旧值
     *
     * @param hisIds             历史版本查询参数
     * @param selectProperties   动态对象selectProperties字段
     * @return 个人档案历史信息
     */
    @Override
    public Map<String, Map<String, Object>> queryPersonInfosHis(List<Map<String, Long>> hisIds, Collection<String> selectProperties) {
        // 参数校验
        if (CollectionUtils.isEmpty(hisIds) || CollectionUtils.isEmpty(selectProperties)) {
            return Maps.newHashMap();
        }
        HashMap<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(hisIds.size());
        for (Map<String, Long> hisId : hisIds) {
            // Each history request is a separate remote call, and putAll merges the results, so a
            // key returned by a later request overwrites the same key from an earlier one.
            Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) SITMServiceUtils.invokeSITService("iit",
                "IitPersonService",
                "queryPersonInfosHis",
                new Object[]{hisId, Sets.newHashSet(selectProperties)});
            if (!CollectionUtils.isEmpty(map)) result.putAll(map);
        }
        return result;
    }
}
