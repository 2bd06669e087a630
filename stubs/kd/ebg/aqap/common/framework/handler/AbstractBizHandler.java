/* Stand-in for the platform's background handler of one bank login's work, run on a thread pool. */
package kd.ebg.aqap.common.framework.handler;

import kd.ebg.egf.common.context.EBContext;

public abstract class AbstractBizHandler implements Runnable {

    protected EBContext context;

    public void initContext(EBContext context) {
        this.context = context;
    }

    /**
     * Whether a downloaded file of this name is one this handler processes.
     */
    public abstract boolean isNeedToProcessFile(String fileName);
}
