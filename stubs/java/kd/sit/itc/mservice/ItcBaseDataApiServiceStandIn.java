// Stand-in for the itc app's micro-service itcBaseDataApiService: a country's tax base data from
// itc_taxbasedata rows (country, type, number, name) in the in-memory store.
package kd.sit.itc.mservice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.HashBasedTable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.util.BaseResult;

public class ItcBaseDataApiServiceStandIn {

    /** data: country id x base data type -> number -> name; every type when types is empty. */
    public Map<String, Object> findBaseData(Long country, List<String> types) {
        QFilter filter = new QFilter("country.id", "=", country);
        if (types != null && !types.isEmpty()) {
            filter.and("type", "in", types);
        }
        HashBasedTable<Long, String, LinkedHashMap<String, String>> table = HashBasedTable.create();
        for (DynamicObject row : MemoryStore.query("itc_taxbasedata", new QFilter[]{filter}, "type,number")) {
            LinkedHashMap<String, String> items = table.get(country, row.getString("type"));
            if (items == null) {
                items = new LinkedHashMap<>();
                table.put(country, row.getString("type"), items);
            }
            items.put(row.getString("number"), row.getString("name"));
        }
        return BaseResult.packageResult(true, 200, null, table);
    }
}
