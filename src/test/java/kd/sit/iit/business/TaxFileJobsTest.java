/*
 * Drives the tax-file service and the tax base-data service against regions, the app that serves
 * each region, page configs and tax files, all kept in the in-memory store. store rebuilds the
 * same fixture before each test: four countries, an app record for every country except 1, an
 * enabled page config for 86 and a disabled one for 852, a January 2024 tax period for 86, and
 * five tax files. Service results are maps with success, message and data; the data helper unwraps
 * a success and assertFailure checks a failure. Most tests pair a served region with region 1 to
 * see how a region with no app is reported.
 */
package kd.sit.iit.business;

import static kd.host.example.HostExample.row;
import static kd.sit.iit.business.PersonJobsTest.date;
import static kd.sit.iit.business.PersonJobsTest.map;
import static kd.sit.iit.business.PersonJobsTest.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.MemoryStore;
import kd.host.example.HostExample;
import kd.sit.iit.business.api.IitTaxFileService;
import kd.sit.iit.business.api.TaxBaseDataService;
import kd.sit.sitbp.common.enums.DataEditStatusEnum;
import kd.sit.sitbp.common.util.BizServiceFactory;

/**
 * Service results hold untyped data, so the casts in data and in the tests are unchecked.
 */
@SuppressWarnings("unchecked")
class TaxFileJobsTest {
    /**
     * Edit-status codes that are passed to the preview calls and compared with the editStatus
     * parameters they return.
     */
    private static final int WRITE = DataEditStatusEnum.WRITE.getCode();
    private static final int READ_ONLY = DataEditStatusEnum.READ_ONLY.getCode();
    private final IitTaxFileService taxFiles = BizServiceFactory.lookup("iitTaxFileService");
    /**
     * Filled by store and read by taxFile and by the tests, so it must be filled before any tax
     * file row is built.
     */
    private final Map<Long, DynamicObject> countries = new HashMap<>();

    /**
     * Countries 86 and 852 are served by app itc, 81 by itc without a page config, 1 by no app.
     * Tax files of region 86: 501 (current version of boid 501), 502 (older version of 501), 504
     * (stopped), 505 (ends 2024-01-10); 503 is of region 852.
     */
    @BeforeEach
    void store() {
        MemoryStore.clear();
        HostExample.storePersons();
        DynamicObject itc = row("bos_devportal_bizapp", 9, "number", "itc");
        // Each entry is an id and a name; the id serves both as the country row id and as its
        // regionapp row id.
        for (Object[] c : new Object[][]{{86L, "China"}, {852L, "Hong Kong"}, {81L, "Japan"}, {1L, "Nowhere"}}) {
            countries.put((Long) c[0], row("bd_country", (Long) c[0], "name", c[1]));
            // The cast unboxes the id, so this compares numbers. Country 1 gets no regionapp row,
            // which the no-app tests rely on.
            if ((Long) c[0] != 1L) {
                MemoryStore.save(row("sitbs_regionapp", (Long) c[0], "country", countries.get(c[0]), "app", itc));
            }
        }
        MemoryStore.save(countries.values().toArray(new DynamicObject[0]));
        // Config 61 gives region 86 the form itc_taxfile_card and is enabled. Config 62 for 852 is
        // disabled and carries the number HK-01, which the error message is expected to name, and
        // region 81 has no config at all. Period 71 covers 2024-01-01..2024-01-31 for region 86.
        MemoryStore.save(row("sitbs_pagecfg", 61, "taxregion", countries.get(86L), "businesstype", "10", "formid", "itc_taxfile_card", "enable", "1"),
                row("sitbs_pagecfg", 62, "taxregion", countries.get(852L), "businesstype", "10", "number", "HK-01", "enable", "0"),
                row("sitbs_taxperiod", 71, "taxperiodprg", row("sitbs_taxperiodprg", 7, "country", countries.get(86L)),
                        "startdate", date("2024-01-01"), "enddate", date("2024-01-31")));
        DynamicObject zhang = MemoryStore.load("hrpi_person", 1001L);
        DynamicObject li = MemoryStore.load("hrpi_person", 1002L);
        // Arguments are id, boid, person, region, bsed and bsled. Files 501 and 502 share boid
        // 501, and 502 and 505 end 2024-01-10: before the 2024-01-15 date of matchParams but
        // inside the January period.
        MemoryStore.save(taxFile(501, 501, zhang, 86, "2020-01-01", "2099-12-31"),
                taxFile(502, 501, zhang, 86, "2019-01-01", "2024-01-10"),
                taxFile(503, 503, li, 852, "2020-01-01", "2099-12-31"),
                taxFile(504, 504, zhang, 86, "2020-01-01", "2099-12-31"),
                taxFile(505, 505, li, 86, "2023-01-01", "2024-01-10"));
        // These flags are changed on the loaded rows after saving, and the tests expect the
        // service to see the change; the preview tests set status the same way.
        MemoryStore.load("itc_taxfile", 502L).set("iscurrentversion", "0");
        MemoryStore.load("itc_taxfile", 504L).set("stoptax", true);
    }

    private DynamicObject taxFile(long id, long boid, DynamicObject person, long region, String bsed, String bsled) {
        // Every file starts with status A and the number TF plus its id, so assertions on number
        // identify the file.
        return row("itc_taxfile", id, "boid", boid, "number", "TF" + id, "person", person, "taxregion", countries.get(region),
                "status", "A", "bsed", date(bsed), "bsled", date(bsled));
    }

    private static Map<String, Object> matchParams(Object data, String sense) {
        // sense is the scene code that the tests switch between 1 and 0, while date and props stay
        // fixed. The map is mutable so callers can change or break one parameter at a time.
        return map("srcType", "salary", "date", date("2024-01-15"), "sense", sense, "props", Collections.singletonList("number"), "data", data);
    }

    private static Map<Long, Map<String, Object>> data(Map<String, Object> result) {
        // The service's message is passed as the failure text, so a failed call shows its reason.
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("message")));
        return (Map<Long, Map<String, Object>>) result.get("data");
    }

    @Test
    void matchCalTaxFilesOfOneRegion() {
        // calculation scene: the January period of sitbs_taxperiod, one file per boid
        Map<Long, Map<String, Object>> calc = data(taxFiles.matchCalTaxFiles(matchParams(Collections.singletonMap(86L, Arrays.asList(501L, 502L, 505L)), "1")));
        // other scenes: the date alone; a list of ids names its country apart
        Map<String, Object> listParams = matchParams(Arrays.asList(501, 502, 505), "0");
        // A plain list of ids carries no country, so the country is given separately here; the ids
        // are ints, not longs.
        listParams.put("country", 86L);
        Map<Long, Map<String, Object>> byDate = data(taxFiles.matchCalTaxFiles(listParams));

        // The calculation window is the January period, and all three files overlap it. Files 501
        // and 502 share boid 501, so only one of them counts, which leaves two entries whose boids
        // are 501 and 505.
        assertEquals(2, calc.size());
        assertEquals(Arrays.asList(501L, 505L), Arrays.asList(calc.values().stream().map(v -> v.get("boid")).sorted().toArray()));
        // With the date alone, 2024-01-15 falls after the 2024-01-10 end of 502 and 505, so only
        // 501 is left.
        assertEquals(Collections.singleton(501L), byDate.keySet());
        assertEquals("TF501", byDate.get(501L).get("number"));
        assertEquals(501L, byDate.get(501L).get("boid"));
    }

    @Test
    void matchCalTaxFilesOfSeveralRegionsSkipsARegionWithoutApp() {
        Map<Long, List<Long>> data = new HashMap<>();
        data.put(86L, Arrays.asList(501L, 504L));
        data.put(852L, Collections.singletonList(503L));
        // Region 1 has no app, and its file 599 does not exist.
        data.put(1L, Collections.singletonList(599L));

        Map<Long, Map<String, Object>> matched = data(taxFiles.matchCalTaxFiles(matchParams(data, "0")));

        // Region 1 is skipped rather than failing the whole call. Stopped file 504 is left out,
        // which gives 501 and 503.
        assertEquals(2, matched.size());
        assertEquals("TF503", matched.get(503L).get("number"));
        assertEquals(501L, matched.get(501L).get("boid"));
    }

    @Test
    void matchCalTaxFilesOfALaterBatchUnderTheSameOperateKeyGivesItsOwnFiles() {
        Map<String, Object> first = matchParams(Collections.singletonMap(86L, Collections.singletonList(501L)), "1");
        first.put("operateKey", "batches-of-one-calculation");
        // The copy keeps the same operateKey, so the second call acts as the next batch of one
        // calculation, with different files.
        Map<String, Object> second = new HashMap<>(first);
        second.put("data", Collections.singletonMap(86L, Arrays.asList(505L, 504L)));

        assertEquals(Collections.singleton(501L), data(taxFiles.matchCalTaxFiles(first)).keySet());
        // The second batch must give only its own file 505, since 504 is stopped, and not 501 from
        // the first batch.
        assertEquals(Collections.singleton(505L), data(taxFiles.matchCalTaxFiles(second)).keySet());
    }

    @Test
    void matchCalTaxFilesRefusesParameterMistakes() {
        // Each map breaks a single parameter of an otherwise valid request.
        Map<String, Object> noDate = matchParams(Collections.singletonMap(86L, Collections.singletonList(501L)), "1");
        noDate.remove("date");
        Map<String, Object> propsNotAList = matchParams(Collections.singletonMap(86L, Collections.singletonList(501L)), "1");
        propsNotAList.put("props", "number");
        Map<String, Object> unknownSrcType = matchParams(Collections.singletonMap(86L, Collections.singletonList(501L)), "1");
        unknownSrcType.put("srcType", "bonus");
        Map<String, Object> dataNotAList = matchParams(Collections.singletonMap(86L, 501L), "1");

        assertFailure(taxFiles.matchCalTaxFiles(noDate), "date");
        assertFailure(taxFiles.matchCalTaxFiles(propsNotAList), "参数props格式不正确");
        // A bare list of ids with no country is refused.
        assertFailure(taxFiles.matchCalTaxFiles(matchParams(Arrays.asList(501L, 502L), "1")), "必须指定国家/地区");
        assertFailure(taxFiles.matchCalTaxFiles(unknownSrcType), "bonus");
        assertFailure(taxFiles.matchCalTaxFiles(dataNotAList), "参数data格式不正确");
        // Unlike the several-region case, a request whose only region has no app fails, and the
        // message names the region id 1.
        assertFailure(taxFiles.matchCalTaxFiles(matchParams(Collections.singletonMap(1L, Collections.singletonList(599L)), "1")), "1");
    }

    private static void assertFailure(Map<String, Object> result, String inMessage) {
        // Checks that the call failed and that its message holds the given text; the full message
        // is shown when the containment check fails.
        assertEquals(Boolean.FALSE, result.get("success"));
        assertTrue(String.valueOf(result.get("message")).contains(inMessage), String.valueOf(result.get("message")));
    }

    @Test
    void saveTaxFilesWritesThroughTheRegionsApp() {
        // Region 852 is served by an app. Region 1 is not, and its record carries only the region.
        Map<String, Object> served = map("taxregion", countries.get(852L), "person", MemoryStore.load("hrpi_person", 1002L), "number", "TF-new");
        Map<String, Object> unserved = map("taxregion", countries.get(1L));

        // The input maps are written to as well: the unserved one receives failreason and failmsg,
        // which are checked below.
        List<Map<String, Object>> results = (List<Map<String, Object>>) taxFiles.saveTaxFiles(Arrays.asList(served, unserved), "0", "0").get("data");

        // Result order is not relied on, so the saved entry is found by its taxfileid.
        Map<String, Object> saved = results.stream().filter(r -> r.get("taxfileid") != null).findFirst().get();
        assertEquals("TF-new", MemoryStore.load("itc_taxfile", saved.get("taxfileid")).get("number"));
        assertEquals(401, unserved.get("failreason"));
        // The message is expected to name region id 1.
        assertTrue(unserved.get("failmsg").toString().contains("1"));
        assertEquals(2, results.size());
    }

    @Test
    void synTaxFileDataWritesThroughTheRegionsApp() {
        // The served record updates the existing file 501, moving its status from A to C.
        Map<String, Object> served = taxFileRecord(9L, 86L);
        ((Map<String, Object>) served.get("taxfile")).put("id", 501L);
        // sourceid is the int 10 here. After the call the same map is expected to hold the long
        // 10L.
        Map<String, Object> unserved = taxFileRecord(10, 1L);

        Map<String, Object> result = taxFiles.synTaxFileData(Arrays.asList(served, unserved), "0", "1");

        List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("data");
        assertEquals(2, data.size());
        // A synced record has operationstatus 1. The unserved one gets 0 and error code 1010
        // written into its own map.
        Map<String, Object> synced = data.stream().filter(r -> "1".equals(r.get("operationstatus"))).findFirst().get();
        assertEquals(501L, synced.get("taxfileid"));
        assertEquals("C", MemoryStore.load("itc_taxfile", 501L).get("status"));
        assertEquals("0", unserved.get("operationstatus"));
        assertEquals("1010", unserved.get("errorcode"));
        assertEquals(10L, unserved.get("sourceid"));
    }

    @Test
    void synTaxFileDataRefusesMissingTaxFileOrRegion() {
        // Three failing inputs are tried: an empty list, a list whose second record has no taxfile
        // even though the first is valid, and a record whose taxfile lacks taxregion.
        Map<String, Object> noTaxFile = taxFileRecord(1L, 86L);
        noTaxFile.remove("taxfile");
        Map<String, Object> noRegion = taxFileRecord(2L, 86L);
        ((Map<String, Object>) noRegion.get("taxfile")).remove("taxregion");

        for (List<Map<String, Object>> records : Arrays.asList(Collections.<Map<String, Object>>emptyList(),
                Arrays.asList(taxFileRecord(3L, 86L), noTaxFile), Collections.singletonList(noRegion))) {
            Map<String, Object> result = taxFiles.synTaxFileData(records, "0", "1", "0");
            // Each input is refused as a whole with status 300, not record by record.
            assertEquals(300, result.get("status"));
            assertEquals(Boolean.FALSE, result.get("success"));
        }
        // 506 is the first id above the fixture's files 501..505.
        assertNull(MemoryStore.load("itc_taxfile", 506L));
    }

    private static Map<String, Object> taxFileRecord(Object sourceId, Long region) {
        // sourceId is an Object so tests can pass an int or a long; the region goes into the
        // nested taxfile map as a Long.
        return map("sourceid", sourceId, "taxfile", map("taxregion", region, "status", "C"));
    }

    @Test
    void findTaxFilesOfARegion() {
        Map<String, Object> file = (Map<String, Object>) taxFiles.findTaxFile(86L, 501L, props("number"), false).get("data");
        Map<Long, ?> files = (Map<Long, ?>) taxFiles.findTaxFiles(86L, Arrays.asList(501L, 502L, 504L), props("number"), false, false).get("data");
        Map<Long, ?> ofPerson = (Map<Long, ?>) taxFiles.findTaxFilesOfPerson(86L, 1001L, props("number"), true, Collections.singleton(501L)).get("data");
        Map<String, Map<Long, Map<String, Object>>> props = taxFiles.findPropOfTaxFile(86L,
                Collections.singletonMap("hrpi_person", Collections.singleton(1002L)), Collections.singletonMap("hrpi_person", props("name")));

        assertEquals("TF501", file.get("number"));
        // Of 501, 502 and 504, only 501 is expected: 502 is an older version and 504 is stopped.
        assertEquals(Collections.singleton(501L), files.keySet());
        // Person 1001's region-86 files are 501, 502 and 504. 501 is the id in the passed set and
        // 502 is not current, which leaves 504, even though it is stopped.
        assertEquals(Collections.singleton(504L), ofPerson.keySet());
        // The result is keyed by entity name, then by record id.
        assertEquals("Li Si", props.get("hrpi_person").get(1002L).get("name"));
        // Region 1 has no app, so lookups there fail or give an empty map.
        assertEquals(Boolean.FALSE, taxFiles.findTaxFile(1L, 501L, props("number"), false).get("success"));
        assertTrue(taxFiles.findPropOfTaxFile(1L, Collections.emptyMap(), Collections.emptyMap()).isEmpty());
    }

    @Test
    void findPropOfTaxFileAcrossRegions() {
        // Each data entry pairs a region with a tax file; 599 sits in region 1, which has no app.
        Map<String, Object> params = map("props", Collections.singletonList("number"),
                "data", Arrays.asList(map("regionId", 86L, "taxFileId", 501L), map("regionId", 852L, "taxFileId", 503L), map("regionId", 1L, "taxFileId", 599L)));

        Map<Long, Map<String, Object>> props = data(taxFiles.findPropOfTaxFile(params));
        // The same map with listResult set to true asks for a list instead of the id-keyed map.
        params.put("listResult", true);
        List<?> list = (List<?>) taxFiles.findPropOfTaxFile(params).get("data");

        assertEquals("TF501", props.get(501L).get("number"));
        assertEquals("TF503", props.get(503L).get("number"));
        // The unserved file gets its own failure entry naming its country, Nowhere, while the
        // other files succeed. The list form holds all three entries.
        assertEquals(Boolean.FALSE, props.get(599L).get("success"));
        assertTrue(props.get(599L).get("message").toString().contains("Nowhere"));
        assertEquals(3, list.size());
    }

    @Test
    void validateSalaryTaxFileRelAsksTheRegionsApp() {
        Map<String, Object> params = map("taxfileid", 501L, "personid", 1001L);

        // File 501 belongs to person 1001, so the pair is valid; changing the person to 1002 makes
        // it invalid.
        assertEquals(Boolean.TRUE, taxFiles.validateSalaryTaxFileRel(86L, params).get("success"));
        params.put("personid", 1002L);
        assertEquals(Boolean.FALSE, taxFiles.validateSalaryTaxFileRel(86L, params).get("success"));
    }

    @Test
    void taxFilePreviewMergesTheReferenceFileWhenWriting() {
        // Arguments are region 86, file 501, write mode, reference file 505 and the page id prefix
        // p1.
        FormShowParameter form = (FormShowParameter) taxFiles.taxFilePreviewFormParameter(86L, 501L, WRITE, 505L, "p1").get("data");

        // The form id comes from enabled page config 61 of region 86.
        assertEquals("itc_taxfile_card", form.getFormId());
        // The caption ends with the name of file 501's owner, person 1001.
        assertEquals("人员个税档案 - Zhang San", form.getCaption());
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
        // The page id is the prefix followed by the tax file id: p1 plus 501.
        assertEquals("p1501", form.getPageId());
        assertEquals(WRITE, form.getCustomParam("editStatus"));
        assertEquals(61L, form.getCustomParam("cfgid"));
        // relateIds point at reference file 505 and its owner 1002, while field values such as
        // itc_taxfile.number still come from file 501.
        Map<String, Object> relateIds = (Map<String, Object>) form.getCustomParam("relateIds");
        assertEquals(505L, relateIds.get("itc_taxfile"));
        assertEquals(1002L, relateIds.get("iit_person"));
        assertEquals("TF501", form.getCustomParam("itc_taxfile.number"));
        // The same related ids and field values are cached as JSON under relateFileKeyInfo of page
        // p1501.
        String cached = new PageCache("p1501").get("relateFileKeyInfo");
        assertTrue(cached.contains("\"itc_taxfile\":505") && cached.contains("\"itc_taxfile.number\":\"TF501\""), cached);
    }

    @Test
    void taxFilePreviewIsReadOnlyForStatusBOrE() {
        for (String status : new String[]{"B", "E"}) {
            // Status B or E forces read-only editing. The requested WRITE is kept as
            // editStatusOld, and reference 505 is not merged, so relateIds still point at 501. The
            // loop overwrites the status, so E replaces B on the second pass.
            MemoryStore.load("itc_taxfile", 501L).set("status", status);

            FormShowParameter form = (FormShowParameter) taxFiles.taxFilePreviewFormParameter(86L, 501L, WRITE, 505L, "p1").get("data");

            assertEquals(READ_ONLY, form.getCustomParam("editStatus"));
            assertEquals(WRITE, form.getCustomParam("editStatusOld"));
            assertEquals("true", form.getCustomParam("isOnlyView"));
            assertEquals(501L, ((Map<String, Object>) form.getCustomParam("relateIds")).get("itc_taxfile"));
        }
    }

    @Test
    void taxFilePreviewNeedsAnEnabledPageConfig() {
        // Region 81 is served by the app but has no page config at all.
        Map<String, Object> none = taxFiles.taxFilePreviewFormParameter(81L, 501L, WRITE, 0L, "p1");
        // Region 852's config is disabled, and the failure is expected to name its number, HK-01;
        // this case goes through the ByVid variant.
        Map<String, Object> disabled = taxFiles.taxFilePreviewFormParameterByVid(852L, 503L, WRITE, 0L, "p1");

        assertFailure(none, "没有可用的多视图方案");
        assertFailure(disabled, "HK-01");
    }

    @Test
    void taxFilePreviewByVidReadsTheBasicDataView() {
        // Basic-data row 701 ties file 501 to contact 801 and person 1001, and sets no bank card.
        MemoryStore.save(row("itc_taxdatabasic", 701, "taxfile", MemoryStore.load("itc_taxfile", 501L),
                "taxcontact", row("itc_taxcontact", 801), "taxperson", row("iit_person", 1001)));

        // Here the fourth argument is basic-data id 701, not a reference tax file, and the page id
        // becomes p2501.
        FormShowParameter form = (FormShowParameter) taxFiles.taxFilePreviewFormParameterByVid(86L, 501L, READ_ONLY, 701L, "p2").get("data");

        assertEquals("人员个税档案 - Zhang San", form.getCaption());
        assertEquals(701L, form.getCustomParam("taxDataBasicId"));
        assertEquals("true", form.getCustomParam("isOnlyView"));
        Map<Object, Object> relateIds = (Map<Object, Object>) form.getCustomParam("relateIds");
        assertEquals(801L, relateIds.get("itc_taxcontact"));
        assertEquals(1001L, relateIds.get("iit_person"));
        // A related entity with no row is expected as 0 rather than left out.
        assertEquals(0L, relateIds.get("itc_bankcard"));
        // Read-only mode is passed on to each related entity's edit status.
        assertEquals(READ_ONLY, form.getCustomParam("itc_taxcontact.editStatus"));
        assertTrue(new PageCache("p2501").get("relateFileKeyInfo").contains("\"itc_taxcontact\":801"));
    }

    @Test
    void findDataByCountryMergesTheAppsBaseData() {
        // Region 86 has a taxrate row and a deduction row, and 852 has one taxrate row; each row's
        // number is expected to map to its name.
        MemoryStore.save(row("itc_taxbasedata", 1, "country", countries.get(86L), "type", "taxrate", "number", "R1", "name", "3%"),
                row("itc_taxbasedata", 2, "country", countries.get(86L), "type", "deduction", "number", "D1", "name", "5000"),
                row("itc_taxbasedata", 3, "country", countries.get(852L), "type", "taxrate", "number", "HK1", "name", "2%"));
        TaxBaseDataService baseData = BizServiceFactory.lookup("TaxBaseDataService");

        // Only taxrate is asked for, so the deduction row of 86 is expected to be left out.
        Map<String, Object> result = baseData.findDataByCountry(Arrays.asList(86L, 852L), Collections.singletonList("taxrate"));

        // Table rows are country ids and columns are types; each cell maps a number to a name.
        Table<Long, String, Map<String, String>> table = (Table<Long, String, Map<String, String>>) result.get("data");
        assertEquals(Collections.singletonMap("R1", "3%"), table.get(86L, "taxrate"));
        assertEquals(Collections.singletonMap("HK1", "2%"), table.get(852L, "taxrate"));
        assertFalse(table.contains(86L, "deduction"));
        // Including country 1, which has no app, makes the call unsuccessful, even with a null
        // type list.
        assertEquals(Boolean.FALSE, baseData.findDataByCountry(Arrays.asList(86L, 1L), null).get("success"));
    }
}
