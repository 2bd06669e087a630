/* Stand-in for the platform's exception kinds; the id tells the step where a request failed. */
package kd.ebg.egf.common.exception;

public enum EBExceptionEnum {
    PACK_EXCEPTION(1), CONNECTION_EXCEPTION(2), CONNECTED_EXCEPTION(3), PARSE_EXCEPTION(4);

    private final int id;

    EBExceptionEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
