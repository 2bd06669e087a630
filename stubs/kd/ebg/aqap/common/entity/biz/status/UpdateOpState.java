/* Stand-in for the platform's record of which operation last updated a payment. */
package kd.ebg.aqap.common.entity.biz.status;

public enum UpdateOpState {
    DETAIL_SYNC_PAY_SUCCESS(1);

    private final int id;

    UpdateOpState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
