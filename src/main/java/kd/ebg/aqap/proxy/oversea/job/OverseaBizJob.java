/*
 * Runs a scheduled download for the current tenant's enabled oversea bank login points, optionally
 * narrowed to one point by the bank_login_id parameter. Logins are grouped by bank version, and a
 * group is kept only when that version's metadata collector has SFTPMetaDataTemplate, or a subtype
 * of it, as its parent class. For each kept login, the job sets an EBContext on the current thread
 * and builds handlers from it. It then calls the parent's downLoadFile and fileSaveAs, submits
 * each handler to the oversea thread pool for the tenant and bank version, and clears the thread's
 * context and MDC.
 */
package kd.ebg.aqap.proxy.oversea.job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.AbstractBizScheduleJob;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class OverseaBizJob extends AbstractBizScheduleJob {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaBizJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> parameter) throws KDException {
        // The tenant comes from the thread's current RequestContext, not from the requestContext
        // argument.
        String tenantId = RequestContext.get().getTenantId();
        logger.info("开始执行银行定时调度");
        BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
        //获取有效的oversea集团下的银行支付点
        List<BankLogin> lists = bankLoginRepository.findOverseaBankByCustomId(tenantId);
        if (CollectionUtil.isEmpty(lists)) {
            logger.info("银行前置机配置未找到，调度不再执行");
            return;
        }
        // A bank_login_id that finds no enabled login leaves the full list in place, so every
        // oversea login point is still processed.
        if (parameter != null && !parameter.isEmpty()) {
            //如果参数中有bank_login_id，单独执行一个支付点
            String bankLoginId = (String) parameter.get("bank_login_id");
            if (StringUtils.isNotEmpty(bankLoginId)) {
                BankLogin bankLogin = bankLoginRepository.findEnableByBankLoginIdAndCustomId(bankLoginId, tenantId);
                if (bankLogin != null) {
                    lists.clear();
                    lists.add(bankLogin);
                }
            }
        }

        // Grouping by bank version lets the collector lookup and the template check run once per
        // version instead of once per login.
        Map<String, List<BankLogin>> collect = lists.stream().collect(Collectors.groupingBy(BankLogin::getBankVersionId));
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();

        //获取符合继承SFTPMetaDataTemplate的插件
        Map<String, List<BankLogin>> resultMap = new HashMap<>(10);
        collect.entrySet().stream().forEach(entry -> {
            BankMetaDataCollector bankMetaDataCollectorImpl = bankBundleManager.getBankMetaDataCollectorImpl(entry.getKey());
            if (bankMetaDataCollectorImpl != null) {
                // The check is made on the collector's superclass, so a collector whose parent is
                // SFTPMetaDataTemplate or any subclass of it qualifies.
                boolean assignableFrom = SFTPMetaDataTemplate.class.isAssignableFrom(bankMetaDataCollectorImpl.getClass().getSuperclass());
                if (assignableFrom) {
                    //满足符合继承SFTPMetaDataTemplate的插件，获取插件下所有的bank_version_id，进行下载文件
                    resultMap.put(entry.getKey(), entry.getValue());
                }
            }
        });
        if (resultMap.isEmpty()) {
            logger.info("插件未继承SFTPMetaDataTemplate，不需要进行文件下载");
            return;
        }
        for (Map.Entry<String, List<BankLogin>> entry : resultMap.entrySet()) {
            List<BankLogin> bankLogins = entry.getValue();
            bankLogins.stream().forEach(bankLogin -> {
                //构建上下文
                EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).
                        customID(tenantId).requestSeqID("")
                        .bizName("downloadFile").subBizName("downloadFile").
                                bankVersionID(bankLogin.getBankVersionId())
                        .bankLoginID(bankLogin.getKey().getBankLoginId())
                        .bizSeqID(Sequence.gen18Sequence()).logBizSeqID(Sequence.gen18Sequence())
                        .
                                logRequestSeqID(String.valueOf(System.currentTimeMillis()))
                        .loggerBankNo(Sequence.gen18Sequence()).loggerBatchNo(Sequence.gen18Sequence()).
                                loggerDetailNo(Sequence.gen18Sequence()).schedule(true)
                        .build();
                // The context is bound to this thread before the handlers are built and before
                // initParameter and initMDC, which run on this thread after it.
                EBContext.setContext(context);

                List<AbstractBizHandler> handlers = init(context);
                if (CollectionUtil.isEmpty(handlers)) {
                    // The context is removed before the early return so the next login on this
                    // thread does not inherit it; the return skips only this login.
                    EBContext.destroy();
                    return;
                }
                EBContext.initParameter();
                //清除mdc，防止有的地方没清除
                MDCUtil.clearBankMDC();
                MDCUtil.initMDC();
                logger.infoIndex("开始下载文件");

                String bankVersionId = bankLogin.getBankVersionId();
                // Files are downloaded and saved before any handler is submitted, so the handlers
                // start only after fileSaveAs has returned.
                super.downLoadFile(bankVersionId);
                super.fileSaveAs(bankVersionId, handlers);

                handlers.forEach(handler -> {
                    // The pool is looked up per handler, keyed by tenant and bank version, so
                    // versions run in their own pools.
                    ThreadPool overseaThreadPool = EBThreadPools.getOverseaThreadPool(tenantId, bankVersionId);
                    overseaThreadPool.execute(handler);
                });
                // The handlers hold their own context, so this thread's context and MDC are cleared.
                EBContext.destroy();
                MDCUtil.clearBankMDC();
            });
        }
    }

    /**
     * Records the version's delete-after-download flag as is_need_delete_file in the context's
     * running params, then builds one handler per configured oversea handler class, each
     * initialised with the same context. With no classes configured the list is empty, and the
     * caller then skips the login. A class that cannot be instantiated (newInstance needs an
     * accessible no-argument constructor) is logged and left out.
     */
    private List<AbstractBizHandler> init(EBContext context) {
        BankVersion bankVersionInfo = BankBundleManager.getInstance().getBankVersionInfo(context.getBankVersionID());
        //获取是否下载后删除文件
        boolean needDeleteSftpFile = bankVersionInfo.isNeedDeleteSftpFile();
        Map<String, String> runningParams = context.getRunningParams();
        if (CollectionUtils.isEmpty(runningParams)) {
            runningParams = new HashMap<>();
        }
        //将是否删除文件的标记放入上下文中
        runningParams.put("is_need_delete_file", String.valueOf(needDeleteSftpFile));
        // The map is set back because a new map replaces an empty one.
        context.setRunningParams(runningParams);
        List<Class<? extends AbstractBizHandler>> overseaHandlerClasses = bankVersionInfo
                .getOverseaHandlerClasses();

        List<AbstractBizHandler> lists = new ArrayList<>(5);
        if (CollectionUtil.isEmpty(overseaHandlerClasses)) {
            return lists;
        }
        for (Class<? extends AbstractBizHandler> overseaHandlerClass : overseaHandlerClasses) {
            try {
                AbstractBizHandler abstractBizHandler = overseaHandlerClass.newInstance();
                abstractBizHandler.initContext(context);
                lists.add(abstractBizHandler);
            } catch (InstantiationException | IllegalAccessException e) {
                logger.error("init error", e);
            }
        }
        return lists;

    }


}
