// Stand-in for the host platform's AppCache: one in-memory cache per app, keeping the objects themselves.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String app) {
        return CACHES.computeIfAbsent(app, key -> {
            Map<String, Object> values = new ConcurrentHashMap<>();
            return new IAppCache() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T get(String valueKey) {
                    return (T) values.get(valueKey);
                }

                @Override
                public void put(String valueKey, Object value) {
                    values.put(valueKey, value);
                }
            };
        });
    }
}
