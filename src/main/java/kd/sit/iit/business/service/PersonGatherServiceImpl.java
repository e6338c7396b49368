/*
 * Builds "iit_person" objects for person ids by gathering fields from several "hrpi_" source
 * entities. PROP_MAPPING ties each target property to an "entity.field" source. generateEntityMap
 * groups the requested properties by source entity. Each public lookup then fetches that entity's
 * PersonInfoService, queries it, and copies the rows into the target objects through
 * setIitPersonField. Entities whose service lookup fails are skipped, so their properties stay
 * unset.
 */
package kd.sit.iit.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.sit.iit.business.api.PersonGatherService;
import kd.sit.iit.business.api.PersonInfoService;
import kd.sit.sitbp.common.model.DateRange;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class PersonGatherServiceImpl implements PersonGatherService {

    private static final Log LOGGER = LogFactory.getLog(PersonGatherServiceImpl.class);

    /**
     * Target property name to "sourceEntity.sourceField"; when a caller passes no properties,
     * every key here is gathered.
     */
    private static final Map<String, String> PROP_MAPPING = new HashMap<>(16);

    static {
        PROP_MAPPING.put("id", "hrpi_person.id");
        PROP_MAPPING.put("number", "hrpi_person.number");
        PROP_MAPPING.put("name", "hrpi_person.name");
        PROP_MAPPING.put("credentialstype", "hrpi_percre.credentialstype");
        PROP_MAPPING.put("credentialsnum", "hrpi_percre.number");
        PROP_MAPPING.put("nationality", "hrpi_pernontsprop.nationality");
        PROP_MAPPING.put("birthday", "hrpi_pernontsprop.birthday");
        PROP_MAPPING.put("gender", "hrpi_pernontsprop.gender");
        PROP_MAPPING.put("education", "hrpi_pereduexp.education");
        PROP_MAPPING.put("marriagestatus", "hrpi_pertsprop.marriagestatus");
    }

    @Override
    public List<DynamicObject> findByIdList(List<Long> personIds, Set<String> props) {

        // Linked map with one blank object per distinct id, so the returned list follows input
        // order and drops duplicate ids.
        Map<Long, DynamicObject> result = Maps.newLinkedHashMapWithExpectedSize(personIds.size());
        for (Long personId : personIds) {
            result.computeIfAbsent(personId, ky -> BusinessDataServiceHelper.newDynamicObject("iit_person"));
        }

        props = CollectionUtils.isEmpty(props) ? PROP_MAPPING.keySet() : props;
        // Each outer key is a source entity, and each inner map links a source field to a target
        // property, so every entity is queried once with only its own fields.
        Map<String, Map<String, String>> entityMap = generateEntityMap(props);

        for (Map.Entry<String, Map<String, String>> entry : entityMap.entrySet()) {

            Map<String, String> fieldMap = entry.getValue();
            Set<String> specificProps = fieldMap.keySet();

            BaseResult<PersonInfoService> baseResult = PersonInfoService.getPersonService(entry.getKey());
            if (!baseResult.isSuccess()) {
                BaseResult.fail(baseResult.getMessage());
                continue;
            }
            PersonInfoService service = baseResult.getData();
            DynamicObject[] infoObjs = service.queryLatest(personIds, specificProps);

            LOGGER.debug("  findByIdList : 查询长度 {}", null == infoObjs ? 0 : infoObjs.length);
            if (null != infoObjs && infoObjs.length > 0) {
                LOGGER.debug("  findByIdList : 查询长度 {}, infoObjs {}, {}", infoObjs.length, entry.getKey(), DynamicObjectSerializeUtil.serialize(infoObjs, infoObjs[0].getDynamicObjectType()));
            }
            // An entity with no rows adds nothing, and the person objects keep their blank values
            // for those properties.
            if (ArrayUtils.isEmpty(infoObjs)) {
                continue;
            }
            // Each row is routed to its person by service.getPersonId; the row overwrites earlier
            // ones unless newerThan says the stored row wins.
            mergePersonInfo(result, fieldMap, service, infoObjs);
        }

        return Lists.newArrayList(result.values());
    }

    @Override
    public DynamicObject findByIdAndDate(long personId, DateRange dateRange, Set<String> props) {

        // Holds a single person; an empty props set still yields every mapped property, because
        // generateEntityMap falls back to PROP_MAPPING itself.
        Map<Long, DynamicObject> result = new HashMap<>(2);
        result.put(personId, BusinessDataServiceHelper.newDynamicObject("iit_person"));

        Map<String, Map<String, String>> entityMap = generateEntityMap(props);

        for (Map.Entry<String, Map<String, String>> entry : entityMap.entrySet()) {

            Map<String, String> fieldMap = entry.getValue();
            Set<String> specificProps = fieldMap.keySet();

            BaseResult<PersonInfoService> baseResult = PersonInfoService.getPersonService(entry.getKey());
            if (!baseResult.isSuccess()) {
                BaseResult.fail(baseResult.getMessage());
                continue;
            }
            PersonInfoService service = baseResult.getData();
            DynamicObject[] infoObjs = service.queryByDate(personId, dateRange, specificProps);
            // Narrows the rows to one per "boid" before merging, so only one dated version per
            // business object is copied.
            DynamicObject[] latestInfoObjs = getLatestVersion(infoObjs);
            mergePersonInfo(result, fieldMap, service, latestInfoObjs);
        }

        return result.get(personId);
    }

    @Override
    public DynamicObject findById(long personId, Set<String> props) {
        List<DynamicObject> objectList = findByIdList(Collections.singletonList(personId), props);
        // findByIdList makes exactly one entry per distinct id, so a single id yields a
        // one-element list.
        return objectList.get(0);
    }

    /**
     * For props {"name","credentialsnum"} the result is {"hrpi_person":{"name":"name"},
     * "hrpi_percre":{"number":"credentialsnum"}}. Property names absent from PROP_MAPPING are
     * ignored.
     */
    private Map<String, Map<String, String>> generateEntityMap(Set<String> props) {
        Map<String, Map<String, String>> entityMap = new HashMap<>(8);
        if (CollectionUtils.isEmpty(props)) {
            for (Map.Entry<String, String> entry : PROP_MAPPING.entrySet()) {
                String mappingProp = entry.getValue();
                if (mappingProp == null) {
                    continue;
                }
                String[] split = mappingProp.split("\\.");
                entityMap.computeIfAbsent(split[0], key -> new HashMap<>(4)).put(split[1], entry.getKey());
            }
        } else {
            for (String prop : props) {
                String mappingProp = PROP_MAPPING.get(prop);
                if (mappingProp == null) {
                    continue;
                }
                String[] split = mappingProp.split("\\.");
                entityMap.computeIfAbsent(split[0], key -> new HashMap<>(4)).put(split[1], prop);
            }
        }
        return entityMap;
    }

    /**
     * Keeps the first row met for each "boid" value, so the rows' incoming order decides which
     * version survives.
     */
    private DynamicObject[] getLatestVersion(DynamicObject[] infoObjs) {

        Map<Long, DynamicObject> latestMap = Maps.newHashMapWithExpectedSize(infoObjs.length);
        for (DynamicObject info : infoObjs) {
            latestMap.putIfAbsent(info.getLong("boid"), info);
        }
        // The result order is not tied to the input order.
        return new HashSet<>(latestMap.values()).toArray(new DynamicObject[0]);
    }

    /**
     * latestMap is local to one call, so the newest-row comparison only spans rows from this
     * single entity.
     */
    private void mergePersonInfo(Map<Long, DynamicObject> result, Map<String, String> fieldMap, PersonInfoService service,
                                 DynamicObject[] infoObjs) {

        Map<Long, DynamicObject> latestMap = Maps.newHashMapWithExpectedSize(result.size());
        for (DynamicObject info : infoObjs) {
            long personId = service.getPersonId(info);

            DynamicObject iitPerson = result.get(personId);

            DynamicObject latest = latestMap.get(personId);
            if (!service.newerThan(latest, info)) {
                latestMap.put(personId, info);
                setIitPersonField(iitPerson, info, fieldMap);
            }
        }

    }

    /**
     * Copies each mapped source field into the target property, then also stores the whole row
     * under the entity name without "hrpi_", e.g. "hrpi_percre" becomes "percre".
     */
    private void setIitPersonField(DynamicObject iitPersonObject, DynamicObject personInfoObj, Map<String, String> fieldMap) {

        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            String hrpiField = entry.getKey();
            String iitField = entry.getValue();
            iitPersonObject.set(iitField, personInfoObj.get(hrpiField));
        }

        LOGGER.debug("  personInfoObj : {}", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{personInfoObj}, personInfoObj.getDynamicObjectType()));
        String name = personInfoObj.getDataEntityType().getName();
        if (StringUtils.startsWithIgnoreCase(name, "hrpi_")) {
            String field = name.replace("hrpi_", "");
            iitPersonObject.set(field, personInfoObj);
        }
        LOGGER.debug("  iitPersonObject : {}", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{iitPersonObject}, iitPersonObject.getDynamicObjectType()));
    }

    /**
     * relateIds maps entity name to the exact row id to read; the "hrpi_person" id is required and
     * identifies the single person built here.
     */
    @Override
    public DynamicObject findById(Map<String, Long> relateIds, Set<String> props) {
        Map<Long, DynamicObject> result = Maps.newLinkedHashMapWithExpectedSize(1);
        Long personId = relateIds.get("hrpi_person");
        // A missing, zero or negative person id returns null before any query is made.
        if (null == personId || 0 >= personId) {
            return null;
        }
        result.computeIfAbsent(personId, ky -> BusinessDataServiceHelper.newDynamicObject("iit_person"));

        props = CollectionUtils.isEmpty(props) ? PROP_MAPPING.keySet() : props;
        Map<String, Map<String, String>> entityMap = generateEntityMap(props);

        for (Map.Entry<String, Map<String, String>> entry : entityMap.entrySet()) {

            Map<String, String> fieldMap = entry.getValue();
            Set<String> specificProps = fieldMap.keySet();

            BaseResult<PersonInfoService> baseResult = PersonInfoService.getPersonService(entry.getKey());
            if (!baseResult.isSuccess()) {
                BaseResult.fail(baseResult.getMessage());
                continue;
            }
            PersonInfoService service = baseResult.getData();

            // Entities that have no positive row id in relateIds are skipped, even though their
            // properties were requested.
            Long id = relateIds.get(entry.getKey());
            if (null == id || id <= 0L) {
                continue;
            }
            QFilter filter = new QFilter("id", "=", id);
            DynamicObject[] infoObjs = service.query(specificProps, filter);
            // Every returned row is copied onto the one person object, so with several rows the
            // last one's values remain.
            mergePersonInfoByVid(result, fieldMap, personId, infoObjs);

        }

        // The map holds exactly one entry, created above.
        return Lists.newArrayList(result.values()).get(0);
    }

    @Override
    public Map<Long, DynamicObject> findByIdsAndDateRanges(Map<Long, Map<String, Object>> personAndDate, Set<String> props) {
        props = CollectionUtils.isEmpty(props) ? PROP_MAPPING.keySet() : props;
        Map<String, Map<String, String>> entityMap = generateEntityMap(props);

        HashMap<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(8);

        for (Map.Entry<String, Map<String, String>> entry : entityMap.entrySet()) {

            Map<String, String> fieldMap = entry.getValue();
            Set<String> specificProps = fieldMap.keySet();

            BaseResult<PersonInfoService> baseResult = PersonInfoService.getPersonService(entry.getKey());
            if (!baseResult.isSuccess()) {
                BaseResult.fail(baseResult.getMessage());
                continue;
            }
            PersonInfoService service = baseResult.getData();

            // The service returns rows already keyed, and those keys become the keys of the
            // result.
            HashMap<Long, DynamicObject> map = service.queryByDate(personAndDate, specificProps);

            // Target objects are created on first sight of a key, so a key found by any entity
            // appears in the result.
            mergePersonInfoByVid(result, fieldMap, map);
        }

        return result;
    }

    /**
     * hisIdMap maps entity name to one history row id; the result maps person id as a string to
     * target property values, not DynamicObjects.
     */
    @Override
    public Map<String, Map<String, Object>> queryPersonInfosHis(Map<String, Long> hisIdMap, Set<String> props) {
        HashMap<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(hisIdMap.size());
        Map<String, Map<String, String>> entityMap = generateEntityMap(props);

        for (Map.Entry<String, Long> entry : hisIdMap.entrySet()) {
            // Only entities that requested properties map to are read; other hisIdMap entries are
            // ignored.
            if (!entityMap.containsKey(entry.getKey())) {
                continue;
            }
            Map<String, String> fieldMap = entityMap.get(entry.getKey());
            BaseResult<PersonInfoService> baseResult = PersonInfoService.getPersonService(entry.getKey());
            if (!baseResult.isSuccess()) {
                BaseResult.fail(baseResult.getMessage());
                continue;
            }
            PersonInfoService service = baseResult.getData();
            QFilter filter = new QFilter("id", "=", entry.getValue());
            DynamicObject[] infoObjs = service.query(fieldMap.keySet(), filter);
            if (null != infoObjs && infoObjs.length > 0) {
                LOGGER.debug("  findByIdList : 查询长度 {}, infoObjs {}, {}", infoObjs.length, entry.getKey(), DynamicObjectSerializeUtil.serialize(infoObjs, infoObjs[0].getDynamicObjectType()));
                DynamicObject infoObj = infoObjs[0];
                String personIdStr;
                // A person row holds its own id, while other entities point to the person through
                // "person.id".
                if (entry.getKey().equals("hrpi_person")) {
                    personIdStr = BaseDataConverter.convert(infoObj.getLong("id"), String.class);
                } else {
                    personIdStr = BaseDataConverter.convert(infoObj.getLong("person.id"), String.class);
                }
                // Entries for the same person from different entities merge into one value map.
                Map<String, Object> tempMap = result.computeIfAbsent(personIdStr, k -> Maps.newHashMapWithExpectedSize(PROP_MAPPING.size()));
                for (Map.Entry<String, String> ent : fieldMap.entrySet()) {
                    tempMap.put(ent.getValue(), infoObj.get(ent.getKey()));
                }
            }
        }
        return result;
    }

    /**
     * Fills or extends one target object per key of map.
     */
    private void mergePersonInfoByVid(HashMap<Long, DynamicObject> result, Map<String, String> fieldMap, HashMap<Long, DynamicObject> map) {
        map.forEach((taxFileId, person) -> {
            DynamicObject iitPerson = result.computeIfAbsent(taxFileId, ky -> BusinessDataServiceHelper.newDynamicObject("iit_person"));
            setIitPersonField(iitPerson, person, fieldMap);
        });
    }

    /**
     * Every row goes to the same person; result is expected to already contain personId.
     */
    private void mergePersonInfoByVid(Map<Long, DynamicObject> result, Map<String, String> fieldMap, Long personId, DynamicObject[] infoObjs) {
        for (DynamicObject info : infoObjs) {
            DynamicObject iitPerson = result.get(personId);
            setIitPersonField(iitPerson, info, fieldMap);
        }
    }


}
