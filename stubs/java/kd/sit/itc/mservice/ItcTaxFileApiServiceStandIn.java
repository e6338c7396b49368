// Stand-in for the itc app's micro-service itcTaxFileApiService: answers from, and writes to,
// itc_taxfile rows (id, boid, number, person, taxregion, status, bsed, bsled, stoptax,
// iscurrentversion) in the in-memory store.
package kd.sit.itc.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.SitDateUtil;

@SuppressWarnings("unchecked")
public class ItcTaxFileApiServiceStandIn {
    private static final String TAX_FILE = "itc_taxfile";

    /** data: file id -> the props; stopped files only with isShowStopTax, older versions only with useHis. */
    public Map<String, Object> findTaxFiles(List<Long> taxFileIds, Set<String> props, boolean isShowStopTax, boolean useHis) {
        return ok(propsById(files(new QFilter("id", "in", taxFileIds), isShowStopTax, useHis), props));
    }

    public Map<String, Object> findTaxFile(long taxFileId, Set<String> props, boolean includeStop) {
        DynamicObject[] files = files(new QFilter("id", "=", taxFileId), includeStop, true);
        return files.length == 0 ? BaseResult.packageResult(false, 404, "tax file " + taxFileId + " not found", null) : ok(values(files[0], props));
    }

    /** data: file id -> the props of the person's current files, less the excluded ones. */
    public Map<String, Object> findTaxFilesOfPerson(long personId, Set<String> props, boolean isShowStopTax, Set<Long> excludeFileIds) {
        Map<Long, Map<String, Object>> data = propsById(files(new QFilter("person.id", "=", personId), isShowStopTax, false), props);
        if (excludeFileIds != null) {
            data.keySet().removeAll(excludeFileIds);
        }
        return ok(data);
    }

    /** Entity -> record id -> the props asked for that entity. */
    public Map<String, Map<Long, Map<String, Object>>> findPropOfTaxFile(Map<String, Set<Long>> idGroup, Map<String, Set<String>> propGroup) {
        Map<String, Map<Long, Map<String, Object>>> result = new HashMap<>(idGroup.size());
        idGroup.forEach((entity, ids) -> result.put(entity,
                propsById(MemoryStore.query(entity, new QFilter[]{new QFilter("id", "in", ids)}, "id"), propGroup.get(entity))));
        return result;
    }

    /** data: file id -> the props named by "props", for the file ids in "data". */
    public Map<String, Object> findPropOfTaxFile(Map<String, Object> params) {
        return ok(propsById(MemoryStore.query(TAX_FILE, new QFilter[]{new QFilter("id", "in", params.get("data"))}, "id"),
                (Collection<String>) params.get("props")));
    }

    /** data: file id -> boid and the props, for the files among the ids that are not stopped and whose bsed..bsled overlaps the period. */
    public Map<String, Object> matchCalTaxFiles(List<Long> taxFileIds, TaxPeriodEntity period, Set<String> props) {
        Map<Long, Map<String, Object>> data = new LinkedHashMap<>();
        for (DynamicObject file : files(new QFilter("id", "in", taxFileIds), false, true)) {
            if (SitDateUtil.isDateRangeOverlap(file.getDate("bsed"), file.getDate("bsled"), period.getStartDate(), period.getEndDate())) {
                Map<String, Object> values = values(file, props);
                values.put("boid", file.getLong("boid"));
                data.put(file.getLong("id"), values);
            }
        }
        return ok(data);
    }

    /** Writes each record of "data"; data: each record with the taxfileid it was written to. */
    public Map<String, Object> saveTaxFile(Map<String, Object> param) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> record : (List<Map<String, Object>>) param.get("data")) {
            Map<String, Object> result = new HashMap<>(record);
            result.put("taxfileid", write(record));
            results.add(result);
        }
        return ok(results);
    }

    /** Writes the "taxfile" of each record of "data"; data: operationstatus "1", sourceid and taxfileid per record. */
    public Map<String, Object> synTaxFileData(Map<String, Object> param) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> record : (List<Map<String, Object>>) param.get("data")) {
            Map<String, Object> result = new HashMap<>(4);
            result.put("operationstatus", "1");
            result.put("sourceid", record.get("sourceid"));
            result.put("taxfileid", write((Map<String, Object>) record.get("taxfile")));
            results.add(result);
        }
        return ok(results);
    }

    /** Whether the tax file "taxfileid" belongs to the salary file's person "personid". */
    public Map<String, Object> validateSalaryTaxFileRel(Map<String, Object> params) {
        DynamicObject file = MemoryStore.load(TAX_FILE, params.get("taxfileid"));
        boolean related = file != null && QFilter.compare(file.get("person.id"), params.get("personid")) == 0;
        return BaseResult.packageResult(related, related ? 200 : 400, related ? null : "the tax file does not belong to the person of the salary file", null);
    }

    /** The key info of a file: the given related ids with the file's own, and an editStatus per related entity. */
    public Map<String, Object> loadTaxFileKeyInfo(Map<String, Object> relateIds, DynamicObject taxFile, int editStatus) {
        Map<String, Object> ids = relateIds == null ? new HashMap<>(4) : new HashMap<>(relateIds);
        ids.put(TAX_FILE, taxFile.getLong("id"));
        ids.put("iit_person", taxFile.getLong("person.id"));
        Map<String, Object> keyInfo = loadTaxFileKeyInfoByVid(ids, taxFile, editStatus);
        keyInfo.put(TAX_FILE + ".number", taxFile.getString("number"));
        return keyInfo;
    }

    /** The key info from the related ids of a basic-data view. */
    public Map<String, Object> loadTaxFileKeyInfoByVid(Map<?, ?> relateIds, DynamicObject taxFile, int editStatus) {
        Map<String, Object> keyInfo = new HashMap<>(16);
        keyInfo.put("relateIds", relateIds);
        relateIds.keySet().forEach(entity -> keyInfo.put(entity + ".editStatus", editStatus));
        return keyInfo;
    }

    /** Writes the fields to the stored file with their id, or to a new current file; gives its id. */
    private long write(Map<String, Object> fields) {
        DynamicObject stored = MemoryStore.load(TAX_FILE, fields.get("id"));
        DynamicObject file = stored == null ? new DynamicObject(TAX_FILE) : stored;
        if (stored == null) {
            long id = 1 + Arrays.stream(MemoryStore.query(TAX_FILE, null, null)).mapToLong(row -> row.getLong("id")).max().orElse(0);
            file.set("id", id);
            file.set("boid", id);
            file.set("iscurrentversion", "1");
        }
        fields.forEach((key, value) -> {
            if (!"id".equals(key)) {
                file.set(key, value);
            }
        });
        MemoryStore.save(file);
        return file.getLong("id");
    }

    private static DynamicObject[] files(QFilter filter, boolean withStopped, boolean withOlderVersions) {
        return Arrays.stream(MemoryStore.query(TAX_FILE, new QFilter[]{filter}, "id"))
                .filter(file -> withStopped || !Boolean.TRUE.equals(file.get("stoptax")))
                .filter(file -> withOlderVersions || "1".equals(file.getString("iscurrentversion")))
                .toArray(DynamicObject[]::new);
    }

    private static Map<Long, Map<String, Object>> propsById(DynamicObject[] rows, Collection<String> props) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>(rows.length);
        for (DynamicObject row : rows) {
            result.put(row.getLong("id"), values(row, props));
        }
        return result;
    }

    private static Map<String, Object> values(DynamicObject row, Collection<String> props) {
        Map<String, Object> values = new HashMap<>(8);
        if (props != null) {
            props.forEach(prop -> values.put(prop, row.get(prop)));
        }
        return values;
    }

    private static Map<String, Object> ok(Object data) {
        return BaseResult.packageResult(true, 200, null, data);
    }
}
