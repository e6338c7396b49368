// Stand-in for the base library's DataEditStatusEnum: how a form opens a record.
package kd.sit.sitbp.common.enums;

public enum DataEditStatusEnum {
    READ_ONLY(0), WRITE(1);

    private final int code;

    DataEditStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
