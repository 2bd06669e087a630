package kd.ebg.aqap.banks.demo;

import kd.ebg.aqap.proxy.oversea.AbstractCodelessForeignBalanceImpl;

/**
 * The demo bank's balance query: answered from the balances stored from its statement files.
 */
public class DemoBalanceImpl extends AbstractCodelessForeignBalanceImpl {
}
