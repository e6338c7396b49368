// Stand-in for the host platform's IAppCache: an app's cache, keeping the objects themselves.
package kd.bos.entity.cache;

public interface IAppCache {
    <T> T get(String key);

    void put(String key, Object value);
}
