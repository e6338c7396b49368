// Stand-in for the base library's ApiParam: a request context with its outcome and two parameter
// maps, fixed (kept with the context) and temporary.
package kd.sit.sitbp.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ApiParam<A> implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long country;
    private String appId;
    private boolean success = true;
    private int status = 200;
    private String message;
    private final Map<String, Object> fixParams = new HashMap<>();
    private final Map<String, Object> tempParams = new HashMap<>();

    public void requestFail(String message) {
        requestFail(message, 400);
    }

    public void requestFail(String message, int status) {
        this.success = false;
        this.message = message;
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void addFixParam(String key, Object value) {
        fixParams.put(key, value);
    }

    public Object getFixParam(String key) {
        return fixParams.get(key);
    }

    public Object removeFixParam(String key) {
        return fixParams.remove(key);
    }

    public void addTempParam(String key, Object value) {
        tempParams.put(key, value);
    }

    public Object getTempParam(String key) {
        return tempParams.get(key);
    }

    public Object removeTempParam(String key) {
        return tempParams.remove(key);
    }
}
