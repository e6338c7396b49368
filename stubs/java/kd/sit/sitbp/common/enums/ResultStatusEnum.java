// Stand-in for the base library's ResultStatusEnum.
package kd.sit.sitbp.common.enums;

public enum ResultStatusEnum {
    ERROR(500);

    private final int code;

    ResultStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
