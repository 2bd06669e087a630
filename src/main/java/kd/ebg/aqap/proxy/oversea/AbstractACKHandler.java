/*
 * Handles bank ACK files. run scans the ACK directory for the bank version and stores each file's
 * raw text in the database with the ACK type. It then decrypts the file through the inherited
 * handleDecryFile and, when the bank parameter is_need_pgp is true, also stores the decrypted text
 * under its name with decryption_prefix in front. The decrypted file goes to the subclass's
 * processFile, whose PaymentInfo results are written through OverseaDBHelper.updatePayInfos, and
 * the original file is then moved to the ACK backup directory. preTask runs first, and afterTask
 * runs in the finally block even when run throws.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.List;

import kd.bos.orm.util.Assert;
import kd.ebg.aqap.common.constant.BankFileTypeEnum;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.apache.commons.io.FileUtils;

public abstract class AbstractACKHandler extends AbstractOverseaHandler {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractACKHandler.class);

    //返回支付信息数据，绑定OverseaDBHelper存储
    protected abstract List<PaymentInfo> processFile(File file);

    /**
     * AbstractBizScheduleJob.fileSaveAs calls this to decide which downloaded files are moved into
     * the ACK directory that run scans.
     */
    @Override
    public abstract boolean isNeedToProcessFile(String fileName);

    @Override
    public void run() {
        try {
            preTask();
            logger.infoIndex("开始处理银行ACK文件");
            EBContext context = EBContext.getContext();
            // The local context supplies the bank version for the backup directory at the cutFile
            // call below, so it must exist before any file is handled.
            Assert.notNull(context, "EBContext not init");
            String xmlAckFilePath = OverseaFileStorageUtil.getXmlAckFilePath(this.context.getBankVersionID());
            List<File> files = OverseaFileStorageUtil.scanFiles(FileCommonUtils.getFileByPath(xmlAckFilePath));
            if (CollectionUtil.isEmpty(files)) {
                logger.info("扫描ack文件目录{}获取到文件数量为0,本次不处理", xmlAckFilePath);
                return;
            }
            logger.info("扫描ack文件目录{}获取到文件数量：{}", xmlAckFilePath, files.size());
            files.forEach(file -> {
                File newFile = null;
                try{
                    saveFileContentToDB(FileUtils.readFileToString(file, RequestContextUtils.getCharset()), file.getName(), BankFileTypeEnum.ACK.getName());
                    newFile = handleDecryFile(file);
                    // Boolean.parseBoolean yields false for a missing value or any text other than
                    // "true" (case ignored), so the decrypted copy is stored only when the
                    // parameter is explicitly true.
                    String needPgp = RequestContextUtils.getBankParameterValue("is_need_pgp");
                    if(Boolean.parseBoolean(needPgp)){
                        String newName = newFile.getName();
                        newName = decryption_prefix + newName;
                        saveFileContentToDB(FileUtils.readFileToString(newFile, RequestContextUtils.getCharset()), newName, BankFileTypeEnum.ACK.getName());
                    }
                }catch (Exception e1) {
                    logger.error("解密文件"+file.getName()+"异常",e1);
                }
                // Only the original file is moved to backup once processing finishes. An exception in
                // processFile or updatePayInfos is only logged: the file stays for the next run and
                // the remaining files still get processed.
                if (newFile!= null && newFile.exists()) {
                    try {
                        List<PaymentInfo> paymentInfos = processFile(newFile);
                        if (CollectionUtil.isNotEmpty(paymentInfos)) {
                            OverseaDBHelper.updatePayInfos(paymentInfos);
                        }

                        logger.info("银行的付款应答报告：文件名=" + file.getName());
                        if (OverseaFileStorageUtil.cutFile(file, OverseaFileStorageUtil.getXmlAckBakFilePath(context.getBankVersionID()))) {
                            logger.info("备份付款应答报告成功:" +file.getName());
                        } else {
                            logger.error("备份付款应答报告失败:" + file.getName());
                        }
                    } catch (Exception e2) {
                        logger.error("处理付款应答报告" + file.getName() + "异常", e2);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("银行的ACK文件处理异常", e);
            throw e;
        } finally {
            afterTask();
        }
    }
}
