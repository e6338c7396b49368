// The start: plays the host platform's part and no more. It fills the in-memory store with two
// persons, looks up "PersonGatherService" as the host does and prints what findByIdList gives back.
package kd.host.example;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.sit.iit.business.api.PersonGatherService;
import kd.sit.sitbp.common.util.BizServiceFactory;

public class HostExample {

    public static void main(String[] args) {
        storePersons();
        PersonGatherService service = BizServiceFactory.lookup("PersonGatherService");
        List<DynamicObject> persons = service.findByIdList(Arrays.asList(1001L, 1002L), null);
        for (DynamicObject person : persons) {
            System.out.printf("name=%s number=%s credentialsnum=%s gender=%s education=%s marriagestatus=%s%n",
                    person.get("name"), person.get("number"), person.get("credentialsnum"), person.get("gender"),
                    person.get("education"), person.get("marriagestatus"));
        }
    }

    /** Two persons, 1001 and 1002, each with a current row in the five hrpi entities. */
    public static void storePersons() {
        Object[][] persons = {
                {1001L, "Zhang San", "E1001", "110101199001011234", "male", "bachelor", "married"},
                {1002L, "Li Si", "E1002", "110101199202025678", "female", "master", "single"}};
        for (Object[] p : persons) {
            long id = (Long) p[0];
            DynamicObject person = row("hrpi_person", id, "number", p[2], "name", p[1]);
            MemoryStore.save(person,
                    row("hrpi_percre", id + 10, "person", person, "number", p[3], "credentialstype", "ID card", "ismajor", true),
                    row("hrpi_pernontsprop", id + 20, "person", person, "gender", p[4], "nationality", "CN", "birthday", new Date(0)),
                    row("hrpi_pereduexp", id + 30, "person", person, "education", p[5], "ishighestdegree", "1"),
                    row("hrpi_pertsprop", id + 40, "person", person, "marriagestatus", p[6], "bsed", new Date(0), "bsled", new Date(Long.MAX_VALUE)));
        }
    }

    /** A current row (boid = id, datastatus "1", iscurrentversion "1") with the given property values. */
    public static DynamicObject row(String entity, long id, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        row.set("id", id);
        row.set("boid", id);
        row.set("datastatus", "1");
        row.set("iscurrentversion", "1");
        row.set("modifytime", new Date(1700000000000L));
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }
}
