// Stand-in for the base library's BizServiceFactory: the BizService of a name, found with
// java.util.ServiceLoader.
package kd.sit.sitbp.common.util;

import java.util.ServiceLoader;

import kd.sit.sitbp.common.api.BizService;

public class BizServiceFactory {
    @SuppressWarnings("unchecked")
    public static <T extends BizService> T lookup(String name) {
        for (BizService service : ServiceLoader.load(BizService.class)) {
            if (service.name().equals(name)) {
                return (T) service;
            }
        }
        throw new IllegalArgumentException("no BizService named " + name);
    }
}
