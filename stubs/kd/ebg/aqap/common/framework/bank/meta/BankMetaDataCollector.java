/* Stand-in for the platform's description of a bank plug-in; the job only looks at the class of it. */
package kd.ebg.aqap.common.framework.bank.meta;

public interface BankMetaDataCollector {
}
