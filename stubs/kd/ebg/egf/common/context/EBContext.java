/* Stand-in for the platform's bank request context, one per thread. */
package kd.ebg.egf.common.context;

import java.util.Collections;
import java.util.Map;

import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

public class EBContext {

    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private long createTime;
    private String customID;
    private String requestSeqID;
    private String bizName;
    private String subBizName;
    private String bankVersionID;
    private String bankLoginID;
    private String bizSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String loggerBankNo;
    private String loggerBatchNo;
    private String loggerDetailNo;
    private boolean schedule;
    private IParameter parameter = new IParameter(Collections.emptyMap());
    private Map<String, String> runningParams;
    private CodeLess codeLess;
    private int processFlag;
    private Throwable throwableAfterSend;
    private Exception exceptionMsg;
    private BankAcnt bankAcnt;

    public static Builder builder() {
        return new Builder();
    }

    public static void setContext(EBContext context) {
        CURRENT.set(context);
    }

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public static void destroy() {
        CURRENT.remove();
    }

    /**
     * Loads the parameters of the current context's bank login.
     */
    public static void initParameter() {
        EBContext context = getContext();
        BankLogin login = SpringContextUtil.getBean(BankLoginRepository.class)
                .findEnableByBankLoginIdAndCustomId(context.bankLoginID, context.customID);
        context.parameter = new IParameter(login == null ? Collections.emptyMap() : login.getParameters());
    }

    public String getCustomID() {
        return customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public IParameter getParameter() {
        return parameter;
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(Map<String, String> runningParams) {
        this.runningParams = runningParams;
    }

    public CodeLess getCodeLess() {
        return codeLess;
    }

    public void setCodeLess(CodeLess codeLess) {
        this.codeLess = codeLess;
    }

    public int getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(int processFlag) {
        this.processFlag = processFlag;
    }

    public void setThrowableAfterSend(Throwable throwableAfterSend) {
        this.throwableAfterSend = throwableAfterSend;
    }

    public void setExceptionMsg(Exception exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    /**
     * The account of the current payment or balance request, set by the platform's caller.
     */
    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public static class Builder {
        private final EBContext context = new EBContext();

        public Builder createTime(long createTime) {
            context.createTime = createTime;
            return this;
        }

        public Builder customID(String customID) {
            context.customID = customID;
            return this;
        }

        public Builder requestSeqID(String requestSeqID) {
            context.requestSeqID = requestSeqID;
            return this;
        }

        public Builder bizName(String bizName) {
            context.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            context.subBizName = subBizName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankLoginID(String bankLoginID) {
            context.bankLoginID = bankLoginID;
            return this;
        }

        public Builder bizSeqID(String bizSeqID) {
            context.bizSeqID = bizSeqID;
            return this;
        }

        public Builder logBizSeqID(String logBizSeqID) {
            context.logBizSeqID = logBizSeqID;
            return this;
        }

        public Builder logRequestSeqID(String logRequestSeqID) {
            context.logRequestSeqID = logRequestSeqID;
            return this;
        }

        public Builder loggerBankNo(String loggerBankNo) {
            context.loggerBankNo = loggerBankNo;
            return this;
        }

        public Builder loggerBatchNo(String loggerBatchNo) {
            context.loggerBatchNo = loggerBatchNo;
            return this;
        }

        public Builder loggerDetailNo(String loggerDetailNo) {
            context.loggerDetailNo = loggerDetailNo;
            return this;
        }

        public Builder schedule(boolean schedule) {
            context.schedule = schedule;
            return this;
        }

        public EBContext build() {
            return context;
        }
    }
}
