// Stand-in for the sitbs app's micro-service ISITBSService: which app serves a country
// (sitbs_regionapp rows: country, app) and the page config of a tax region (sitbs_pagecfg rows:
// taxregion, businesstype, formid, enable, number), read from the in-memory store.
package kd.sit.sitbs.mservice;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class SitbsServiceStandIn {

    /** Country id -> the row whose app.number names the app that serves it. */
    public Map<Long, DynamicObject> getAppInfoOfRegion(Collection<Long> countries) {
        Map<Long, DynamicObject> apps = new HashMap<>(countries.size());
        for (DynamicObject row : MemoryStore.query("sitbs_regionapp", new QFilter[]{new QFilter("country.id", "in", countries)}, null)) {
            apps.putIfAbsent(row.getLong("country.id"), row);
        }
        return apps;
    }

    /** cfgid and formid of the region's enabled config; resultMsg when its configs are all disabled; empty when it has none. */
    public Map<String, Object> getPageCfgMapByTaxRegionId(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(4);
        DynamicObject[] configs = MemoryStore.query("sitbs_pagecfg", new QFilter[]{
                new QFilter("taxregion.id", "=", params.get("taxregionid")).and("businesstype", "=", params.get("businesstype"))}, null);
        for (DynamicObject config : configs) {
            if ("1".equals(config.getString("enable"))) {
                result.put("cfgid", config.getLong("id"));
                result.put("formid", config.getString("formid"));
                return result;
            }
            result.put("resultMsg", "the multi-view scheme " + config.getString("number") + " is disabled");
        }
        return result;
    }
}
