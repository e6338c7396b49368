/*
 * Exercises the person-gathering service, the person-info services chosen by entity name, the SDK
 * tax-person query and the tax-period matcher against an in-memory store. Each test starts from a
 * cleared store that holds only the persons saved by HostExample.storePersons. It then adds the
 * rows it needs with row and MemoryStore.save, calls the service and checks the fields that come
 * back. The static helpers date, map and props build dates, parameter maps and property sets, and
 * TaxFileJobsTest imports them as well. storeMarriageHistory adds three non-current versions of
 * one marital-status record, which gives the date-range lookups time slices to choose among.
 */
package kd.sit.iit.business;

import static kd.host.example.HostExample.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.host.example.HostExample;
import kd.sit.iit.business.api.IitSitBsService;
import kd.sit.iit.business.api.PersonGatherService;
import kd.sit.iit.business.api.PersonInfoService;
import kd.sit.iit.business.sdkservice.TaxPersonQueryServiceImpl;
import kd.sit.iit.business.service.PerTSPropServiceImpl;
import kd.sit.sitbp.common.model.DateRange;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BizServiceFactory;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

class PersonJobsTest {
    /**
     * Looked up by name once per test instance; JUnit 5 creates a new instance for each test
     * method by default, so the service is fetched again for every test.
     */
    private final PersonGatherService gather = BizServiceFactory.lookup("PersonGatherService");

    /**
     * Every date in these tests goes through the platform converter, so stored row dates and query
     * ranges are built the same way.
     */
    static Date date(String text) {
        return BaseDataConverter.convert(text, Date.class);
    }

    /** A mutable map of the given keys and values. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value. A key that is not a String throws ClassCastException,
        // and an odd count reads past the end at i + 1 and throws ArrayIndexOutOfBoundsException.
        // A repeated key keeps its last value, so map("a", 1, "a", 2) gives {a=2}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Duplicate names collapse, and a HashSet keeps no order, so nothing may depend on the order
     * in which properties are listed.
     */
    static Set<String> props(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @BeforeEach
    void store() {
        // The store is reached through static calls and is shared between tests, so it must be
        // cleared first, or rows saved by an earlier test such as the marriage history would leak
        // into the next one.
        MemoryStore.clear();
        HostExample.storePersons();
    }

    /** Time slices of person 1001's marital status: history rows of boid 1041. */
    private void storeMarriageHistory() {
        // All three rows share boid 1041 and are non-current. Row 1142 spans
        // 2019-01-01..2020-12-31 with modifytime 2022-01-01. Row 1141 spans 2020-01-01..2020-06-01
        // with modifytime 2024-06-01. Row 1143 spans 2020-06-02..2021-12-31 with modifytime
        // 2025-01-01.
        DynamicObject person = MemoryStore.load("hrpi_person", 1001L);
        DynamicObject divorced = row("hrpi_pertsprop", 1141, "person", person, "boid", 1041L, "iscurrentversion", "0",
                "marriagestatus", "divorced", "bsed", date("2020-01-01"), "bsled", date("2020-06-01"), "modifytime", date("2024-06-01"));
        DynamicObject older = row("hrpi_pertsprop", 1142, "person", person, "boid", 1041L, "iscurrentversion", "0",
                "marriagestatus", "single", "bsed", date("2019-01-01"), "bsled", date("2020-12-31"), "modifytime", date("2022-01-01"));
        DynamicObject later = row("hrpi_pertsprop", 1143, "person", person, "boid", 1041L, "iscurrentversion", "0",
                "marriagestatus", "widowed", "bsed", date("2020-06-02"), "bsled", date("2021-12-31"), "modifytime", date("2025-01-01"));
        MemoryStore.save(divorced, older, later);
    }

    @Test
    void findByIdListGivesOnePersonPerDistinctIdInTheCallersOrder() {
        // Person 1002 is asked for twice and listed first, so the expected list has two entries,
        // with 1002 ahead of 1001.
        List<DynamicObject> persons = gather.findByIdList(Arrays.asList(1002L, 1001L, 1002L), null);

        assertEquals(2, persons.size());
        DynamicObject li = persons.get(0);
        assertEquals("Li Si", li.get("name"));
        assertEquals("E1002", li.get("number"));
        assertEquals("110101199202025678", li.get("credentialsnum"));
        assertEquals("female", li.get("gender"));
        assertEquals("master", li.get("education"));
        assertEquals("single", li.get("marriagestatus"));
        // The merged row also records which records it was built from: percre.id is certificate
        // record 1012, and person.id is the base row, read through the nested rows by dotted name.
        assertEquals(1012L, li.getLong("percre.id"));
        assertEquals(1002L, li.getLong("person.id"));
        assertEquals("Zhang San", persons.get(1).get("name"));
        assertEquals("Zhang San", gather.findById(1001L, props("name")).get("name"));
    }

    @Test
    void findByIdListReadsTheCurrentMajorCertificateAndTheHighestDegree() {
        DynamicObject person = MemoryStore.load("hrpi_person", 1001L);
        // Each added row breaks one rule. Row 2011 is not the major certificate, 2012 is major but
        // not the current version, 2031 is not the highest degree, and 2032 is the highest but has
        // datastatus -1. The expected values therefore come from the rows saved by storePersons.
        MemoryStore.save(row("hrpi_percre", 2011, "person", person, "number", "passport", "ismajor", false),
                row("hrpi_percre", 2012, "person", person, "number", "old id", "ismajor", true, "iscurrentversion", "0"),
                row("hrpi_pereduexp", 2031, "person", person, "education", "doctor", "ishighestdegree", "0"),
                row("hrpi_pereduexp", 2032, "person", person, "education", "deleted", "ishighestdegree", "1", "datastatus", "-1"));

        // unknown names no property of any record, and the call is expected to ignore it rather
        // than fail.
        DynamicObject zhang = gather.findById(1001L, props("credentialsnum", "education", "unknown"));

        assertEquals("110101199001011234", zhang.get("credentialsnum"));
        assertEquals("bachelor", zhang.get("education"));
        // name was not asked for, so it stays unset.
        assertNull(zhang.get("name"));
    }

    @Test
    void findByIdAndDateTakesTheNewestOverlappingRowPerBoid() {
        storeMarriageHistory();
        // 1141 is modified after the current row 1041; 1143 starts after the range
        DynamicObject zhang = gather.findByIdAndDate(1001L, new DateRange(date("2020-06-01"), date("2020-06-01")), props("marriagestatus"));

        // The range is the single day 2020-06-01. History row 1142 also covers that day, but its
        // modifytime 2022-01-01 is older than the 2024-06-01 of 1141, so 1141 is expected to win.
        assertEquals("divorced", zhang.get("marriagestatus"));
        // pertsprop.id shows which version was chosen.
        assertEquals(1141L, zhang.getLong("pertsprop.id"));
        // a null property set maps every property
        DynamicObject all = gather.findByIdAndDate(1001L, new DateRange(date("2020-06-01"), date("2020-06-01")), null);
        assertEquals("divorced", all.get("marriagestatus"));
        assertEquals("Zhang San", all.get("name"));
    }

    @Test
    void newerThanComparesModifytimeAndBsedForTimeSeriesRows() {
        // getPersonService returns a result wrapper, and getData takes the service for the
        // certificate entity out of it.
        PersonInfoService cre = PersonInfoService.getPersonService("hrpi_percre").getData();
        DynamicObject early = row("hrpi_percre", 1, "modifytime", date("2020-01-01"), "bsed", date("2021-01-01"));
        DynamicObject late = row("hrpi_percre", 2, "modifytime", date("2020-02-01"), "bsed", date("2019-01-01"));
        DynamicObject undated = row("hrpi_percre", 3, "modifytime", null);

        // early has the older modifytime (2020-01-01 against 2020-02-01) but the later bsed (2021
        // against 2019). These asserts therefore show which field each service weighs: the
        // certificate service ranks early as newer, while the time-slice service below ranks late
        // as newer.
        assertTrue(cre.newerThan(early, late));
        assertFalse(cre.newerThan(late, early));
        // A row is never newer than itself, a null first row is never newer, and a row with no
        // modifytime loses to a dated row in either order.
        assertFalse(cre.newerThan(early, early));
        assertFalse(cre.newerThan(null, late));
        assertFalse(cre.newerThan(undated, late));
        assertTrue(cre.newerThan(early, undated));
        PersonInfoService ts = PersonInfoService.getPersonService("hrpi_pertsprop").getData();
        assertTrue(ts.newerThan(late, early));
        assertFalse(ts.newerThan(early, late));
    }

    @Test
    void findByIdsAndDateRangesGivesAPersonPerTaxFile() {
        storeMarriageHistory();
        Map<Long, Map<String, Object>> dates = new HashMap<>();
        // Tax files 501 and 502 both belong to person 1001 for different months, and 503 belongs
        // to person 1002, so one person can yield several results keyed by tax file id.
        dates.put(501L, taxFileDates(1001L, "2020-09-01", "2020-09-30"));
        dates.put(502L, taxFileDates(1001L, "2021-06-01", "2021-06-30"));
        dates.put(503L, taxFileDates(1002L, "2021-06-01", "2021-06-30"));

        Map<Long, DynamicObject> persons = gather.findByIdsAndDateRanges(dates, props("name", "gender", "marriagestatus"));

        assertEquals("single", persons.get(501L).get("marriagestatus"));
        // For June 2021, history row 1143 (2020-06-02..2021-12-31) is the only one that covers the
        // range, because 1141 ended 2020-06-01 and 1142 ended 2020-12-31.
        assertEquals("widowed", persons.get(502L).get("marriagestatus"));
        assertEquals("Zhang San", persons.get(502L).get("name"));
        assertEquals("female", persons.get(503L).get("gender"));
        // findByIdList gives person 1002 a marital status, yet this date-ranged lookup for June
        // 2021 is expected to leave it unset.
        assertNull(persons.get(503L).get("marriagestatus"));
    }

    private static Map<String, Object> taxFileDates(long personId, String from, String to) {
        // Builds one value of the map taken by findByIdsAndDateRanges: the person id goes under
        // personId and the range under dateRange.
        return map("personId", personId, "dateRange", new DateRange(date(from), date(to)));
    }

    @Test
    void findByRecordIdsBuildsThePersonFromTheNamedRecords() {
        Map<String, Long> ids = new HashMap<>();
        // The map names which record of each entity to read: base row 1001 and certificate record
        // 1012, which belongs to person 1002, as the first test shows.
        ids.put("hrpi_person", 1001L);
        ids.put("hrpi_percre", 1012L);

        DynamicObject person = gather.findById(ids, props("name", "credentialsnum", "gender"));
        Map<String, Map<String, Object>> his = gather.queryPersonInfosHis(ids, props("name", "credentialsnum"));

        // The result mixes its sources. name comes from person 1001's base row and credentialsnum
        // from record 1012, while gender stays unset because its entity is not in the map.
        assertEquals("Zhang San", person.get("name"));
        assertEquals("110101199202025678", person.get("credentialsnum"));
        assertNull(person.get("gender"));
        // queryPersonInfosHis groups fields by the owning person's id as a string, so the
        // certificate's fields land under 1002 and the base row's fields under 1001.
        assertEquals("Zhang San", his.get("1001").get("name"));
        assertEquals("110101199202025678", his.get("1002").get("credentialsnum"));
        // A null property set still yields name, so null reads every property.
        assertEquals("Zhang San", gather.queryPersonInfosHis(ids, null).get("1001").get("name"));
        // Without an hrpi_person entry no person is built, and null is expected.
        assertNull(gather.findById(Collections.singletonMap("hrpi_percre", 1012L), null));
    }

    @Test
    void sdkQueryCallsTheIitPersonService() {
        TaxPersonQueryServiceImpl sdk = new TaxPersonQueryServiceImpl();

        // Only gender is asked for, yet person 1002's entry is expected to hold two values, number
        // beside gender, so number comes back without being asked for.
        Map<Long, Map<String, Object>> infos = sdk.queryPersonInfos(Arrays.asList(1001L, 1002L), new HashSet<>(Collections.singleton("gender")));
        // Record 1021 of hrpi_pernontsprop belongs to person 1001, and its gender is expected
        // under the key 1001.
        Map<String, Map<String, Object>> his = sdk.queryPersonInfosHis(Arrays.asList(
                Collections.singletonMap("hrpi_person", 1002L), Collections.singletonMap("hrpi_pernontsprop", 1021L)), props("name", "gender"));

        assertEquals("male", infos.get(1001L).get("gender"));
        assertEquals("E1002", infos.get(1002L).get("number"));
        assertEquals(2, infos.get(1002L).size());
        assertEquals("Li Si", his.get("1002").get("name"));
        assertEquals("male", his.get("1001").get("gender"));
        // Empty or null input gives an empty map rather than an error.
        assertTrue(sdk.queryPersonInfos(Collections.emptyList(), props("name")).isEmpty());
        assertTrue(sdk.queryPersonInfosHis(null, props("name")).isEmpty());
    }

    @Test
    void personServiceByMode() {
        // The two arrays are parallel: each entity name maps to the service class at the same
        // index.
        String[] modes = {"hrpi_person", "hrpi_percre", "hrpi_pernontsprop", "hrpi_pereduexp", "hrpi_pertsprop"};
        String[] classes = {"PerBaseInfoServiceImpl", "PerCreServiceImpl", "PerNonTSPropServiceImpl", "PerEduExpServiceImpl", "PerTSPropServiceImpl"};
        for (int i = 0; i < modes.length; i++) {
            assertEquals(classes[i], PersonInfoService.getPersonService(modes[i]).getData().getClass().getSimpleName());
        }
        // assertSame checks the exact class, not only its simple name.
        assertSame(PerTSPropServiceImpl.class, PersonInfoService.getPersonService("hrpi_pertsprop").getData().getClass());
        // An unknown entity name gives an unsuccessful result that carries a message, not an
        // exception.
        BaseResult<PersonInfoService> unknown = PersonInfoService.getPersonService("hrpi_unknown");
        assertFalse(unknown.isSuccess());
        assertEquals("PersonInfoService[hrpi_unknown] not supported", unknown.getMessage());
    }

    @Test
    void matchPeriodsGivesThePeriodHoldingTheDate() {
        DynamicObject china = row("bd_country", 86);
        // Only country 86 gets a period programme. Country 1 has none, so it is expected to be
        // absent from the map rather than mapped to null.
        DynamicObject program = row("sitbs_taxperiodprg", 7, "country", china);
        MemoryStore.save(row("sitbs_taxperiod", 1, "taxperiodprg", program, "startdate", date("2024-01-01"), "enddate", date("2024-01-31")),
                row("sitbs_taxperiod", 2, "taxperiodprg", program, "startdate", date("2024-02-01"), "enddate", date("2024-02-29")));
        IitSitBsService sitBs = BizServiceFactory.lookup("iitSitBsService");

        // 2024-01-31 is the last day of period 1, so the end date counts as inside, and period 2,
        // which starts 2024-02-01, is not chosen.
        Map<Long, DynamicObject> periods = sitBs.matchPeriods(new HashSet<>(Arrays.asList(86L, 1L)), date("2024-01-31"));

        assertEquals(1, periods.size());
        assertEquals(1L, periods.get(86L).getLong("id"));
    }
}
