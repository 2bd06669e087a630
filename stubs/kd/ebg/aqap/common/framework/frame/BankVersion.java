/* Stand-in for the platform's bank version: the handlers of a bank plug-in and its download setting. */
package kd.ebg.aqap.common.framework.frame;

import java.util.List;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;

public class BankVersion {

    private final String bankVersionId;
    private final boolean needDeleteSftpFile;
    private final List<Class<? extends AbstractBizHandler>> overseaHandlerClasses;

    public BankVersion(String bankVersionId, boolean needDeleteSftpFile,
                       List<Class<? extends AbstractBizHandler>> overseaHandlerClasses) {
        this.bankVersionId = bankVersionId;
        this.needDeleteSftpFile = needDeleteSftpFile;
        this.overseaHandlerClasses = overseaHandlerClasses;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public boolean isNeedDeleteSftpFile() {
        return needDeleteSftpFile;
    }

    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        return overseaHandlerClasses;
    }
}
