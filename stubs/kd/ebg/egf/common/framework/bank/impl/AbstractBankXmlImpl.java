/* Stand-in for the platform's base of bank implementations that speak XML; nothing of it is called here. */
package kd.ebg.egf.common.framework.bank.impl;

public abstract class AbstractBankXmlImpl {
}
