/* Stand-in for the platform's bank service contract: one request in, one response out. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService<REQ, RESP, PREPARED> {

    RESP doBiz(REQ request);
}
