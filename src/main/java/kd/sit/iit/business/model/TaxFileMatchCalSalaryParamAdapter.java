/*
 * Adapts a validated matching request for the salary caller. It supplies the iit app cache and the
 * operateKey entry of the external map as cache key. decorateParamContext sets the context's
 * country for single-region requests and converts the data map into tax file ids per country. It
 * stores them with taxFileIdsMap, which TaxFileMatchCalHandler.prepareBody reads.
 */
package kd.sit.iit.business.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.sit.iit.business.api.TaxFileMatchCalParamAdapter;
import kd.sit.sitbp.common.model.CacheParamAdapter;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

import org.apache.commons.collections.MapUtils;

public class TaxFileMatchCalSalaryParamAdapter extends CacheParamAdapter<Map<Object, Object>, Map<String, Object>, TaxFileMatchCalContext> implements TaxFileMatchCalParamAdapter {
    protected IAppCache cache() {
        return AppCache.get("iit");
    }

    @Override
    protected String cacheKey(Map<String, Object> map) {
        // MapUtils.getString gives null when the map lacks operateKey.
        return MapUtils.getString(map, "operateKey");
    }

    @Override
    protected void decorateParamContext(TaxFileMatchCalContext taxFileMatchCalContext, Map<String, Object> map) {
        if (taxFileMatchCalContext.isRegionSingle()) {
            // The country fixed param is taken out and stored on the context as a Long, which the
            // WhenRegionSingle lookups then use.
            Object country = taxFileMatchCalContext.removeFixParam("country");
            if (country != null) {
                taxFileMatchCalContext.setCountry(BaseDataConverter.convert(country, Long.class));
            }
        }
        // Relies on the param config having reshaped data into a map whose values are collections
        // or arrays.
        Map<Object, Object> data = (Map<Object, Object>) taxFileMatchCalContext.removeTempParam("data");
        Map<Long, List<Long>> fileIdOfCountry = Maps.newHashMapWithExpectedSize(data.size());
        for (Map.Entry<Object, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            // The size is measured first to presize the list. Array.getLength handles arrays of
            // any element type, primitive ones included.
            int size;
            if (value instanceof Collection) {
                size = ((Collection) value).size();
            } else {
                size = Array.getLength(value);
            }
            List<Long> valueLong = Lists.newArrayListWithExpectedSize(size);
            if (value instanceof Collection) {
                for (Object obj : ((Collection) value)) {
                    valueLong.add(BaseDataConverter.convert(obj, Long.class));
                }
            } else {
                for (int i = 0; i < size; i++) {
                    valueLong.add(BaseDataConverter.convert(Array.get(value, i), Long.class));
                }
            }
            // If two raw keys convert to the same Long, the later entry in iteration order
            // replaces the earlier list.
            fileIdOfCountry.put(BaseDataConverter.convert(entry.getKey(), Long.class), valueLong);
        }
        taxFileMatchCalContext.taxFileIdsMap(fileIdOfCountry);
    }
}
