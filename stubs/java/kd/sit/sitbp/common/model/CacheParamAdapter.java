// Stand-in for the base library's CacheParamAdapter: builds a request context with a handler, or
// takes one kept in the cache under the request's key and reads the new request into it (config,
// then decorateParamContext) without preparing it again.
package kd.sit.sitbp.common.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.cache.IAppCache;
import kd.sit.sitbp.common.api.BizHandler;
import kd.sit.sitbp.common.api.ParamAdapter;

public abstract class CacheParamAdapter<A, B extends Map<String, ?>, C extends ApiParam<A>> implements ParamAdapter<A, B, C> {

    protected abstract IAppCache cache();

    /** The key a context is cached under, or null when the request is not to be cached. */
    protected abstract String cacheKey(B rawParam);

    protected abstract void decorateParamContext(C context, B rawParam);

    @Override
    public C adapt(BaseMapRootConfig<C> config, B rawParam, BizHandler<A, B, C> handler) {
        String key = cacheKey(rawParam);
        C context = key == null ? null : cache().get(key);
        if (context != null) {
            config.apply(context, rawParam);
            decorateParamContext(context, rawParam);
            handler.recoveryFromCache(context, rawParam);
            return context;
        }
        C built = handler.newParam(rawParam);
        List<Consumer<C>> steps = Arrays.asList(param -> config.apply(param, rawParam), param -> decorateParamContext(param, rawParam),
                handler::prepareHead, handler::prepareBody, handler::dealData);
        for (Consumer<C> step : steps) {
            if (!built.isSuccess()) {
                return built;
            }
            step.accept(built);
        }
        if (key != null && built.isSuccess()) {
            cache().put(key, built);
        }
        return built;
    }
}
