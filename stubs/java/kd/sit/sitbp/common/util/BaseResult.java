// Stand-in for the base library's BaseResult: an outcome with its data, status and message.
package kd.sit.sitbp.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.sit.sitbp.common.enums.ResultStatusEnum;

public class BaseResult<T> {
    private final boolean success;
    private final int status;
    private final String message;
    private final T data;

    private BaseResult(boolean success, int status, String message, T data) {
        this.success = success;
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public static <T> BaseResult<T> success(T data) {
        return new BaseResult<>(true, 200, null, data);
    }

    public static <T> BaseResult<T> fail(String message) {
        return new BaseResult<>(false, ResultStatusEnum.ERROR.getCode(), message, null);
    }

    public static Map<String, Object> packageResult(boolean success, int status, String message, Object data) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("success", success);
        result.put("status", status);
        result.put("message", message);
        result.put("data", data);
        return result;
    }

    /** The result as the map that services answer with; data only when withData is true. */
    public Map<String, Object> toMap(boolean withData) {
        Map<String, Object> result = packageResult(success, status, message, data);
        if (!withData) {
            result.remove("data");
        }
        return result;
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

    public T getData() {
        return data;
    }
}
