/* Stand-in for the platform's marker of balance query implementations. */
package kd.ebg.aqap.business.balance.atomic;

public interface IBalanceTransfer {
}
