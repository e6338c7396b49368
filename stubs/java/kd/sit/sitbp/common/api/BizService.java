// Stand-in for the base library's BizService: a service the host finds by its name.
package kd.sit.sitbp.common.api;

public interface BizService {
    String name();
}
