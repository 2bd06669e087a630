/*
 * Drains the MT942 inbox directory of the current bank version. Each file's raw text is archived,
 * and the file is PGP-decrypted when the bank parameter asks for it, with the decrypted text
 * archived as well. The subclass then parses the file into detail, payment and balance lists,
 * which are written together, and the original file is moved to backup. preTask must run before
 * anything reads the context, and afterTask in finally removes it. Subclasses only implement
 * processFile.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.util.Assert;
import kd.ebg.aqap.common.constant.BankFileTypeEnum;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.apache.commons.io.FileUtils;

public abstract class AbstractMT942Handler extends AbstractOverseaHandler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractMT942Handler.class);

    /**
     * Gets three empty lists to fill from the decrypted file; run writes whatever they hold to the
     * database once this returns.
     */
    protected abstract void processFile(File file, List<OverseaDetail> detailInfoList,
                                        List<PaymentInfo> payInfoList,
                                        List<OverseaBalance> balanceInfoList);

    @Override
    public void run() {
        try {
            preTask();
            logger.infoIndex("开始处理银行MT942文件");
            //初始化银行等相关参数
            EBContext context = EBContext.getContext();
            // The context comes from preTask just above; a null here means that setup failed.
            Assert.notNull(context, "EBContext not init");

            //获取文件列表
            String mt942FilePath = OverseaFileStorageUtil.getMT942FilePath(context.getBankVersionID());
            // The directory is keyed by bank version ID, so each bank version has a separate
            // inbox.
            List<File> files = OverseaFileStorageUtil.scanFiles(FileCommonUtils.getFileByPath(mt942FilePath));
            //如果没有MT942文件则结束此次处理
            if (CollectionUtil.isEmpty(files)) {
                logger.info("扫描银行MT942文件目录{}获取到文件数量为0,本次不处理", mt942FilePath);
                return;
            }
            logger.info("扫描银行MT942文件目录{}获取到文件数量：{}", mt942FilePath, files.size());

            //逐个处理文件，每个文件整体处理，处理完文件内的所有明细再处理下一个文件
            files.forEach(file -> {
                //先解析pgp密钥后的文件，然后存放它的明文和密文文件到数据库
                File newFile = null;
                // Errors while archiving or decrypting are logged and swallowed. If decryption
                // throws, newFile stays null, and the file is neither parsed nor moved to backup
                // even though its raw text may already be saved.
                try {
                    saveFileContentToDB(FileUtils.readFileToString(file, RequestContextUtils.getCharset()), file.getName(), BankFileTypeEnum.MT942.getName());
                    newFile= handleDecryFile(file);
                    // Boolean.parseBoolean matches "true" in any case, the same test
                    // handleDecryFile uses, so the decrypted text is archived only after real
                    // decryption. It is stored under a prefixed name, for example "B.TXT" becomes
                    // "decryption_B.TXT".
                    String needPgp = RequestContextUtils.getBankParameterValue("is_need_pgp");
                    if(Boolean.parseBoolean(needPgp)){
                        String newName = newFile.getName();
                        newName = decryption_prefix + newName;
                        saveFileContentToDB(FileUtils.readFileToString(newFile, RequestContextUtils.getCharset()), newName, BankFileTypeEnum.MT942.getName());
                    }
                } catch (Exception e) {
                    logger.error("解密文件"+file.getName()+"异常",e);
                }

                //解析文件并写入到业务对象
                if (newFile != null && newFile.exists()) {
                    List<OverseaDetail> detailInfoList = new ArrayList<>(16);
                    List<PaymentInfo> payInfoList = new ArrayList<>(16);
                    List<OverseaBalance> balanceInfoList = new ArrayList<>(16);
                    // Nothing inside the lambda catches exceptions from parsing, the database
                    // write or the move. They end the loop for the remaining files and are logged
                    // and rethrown by the outer catch.
                    processFile(newFile, detailInfoList, payInfoList, balanceInfoList);
                    logger.info("银行的明细报告：文件名=" + file.getName() + ",明细记录条数=" + detailInfoList.size());
                    //更新明细、付款状态和余额到数据库
                    OverseaDBHelper.updateDetailAndPayStateAndBalanceFromMT942(detailInfoList, payInfoList, balanceInfoList);
                    //移动文件到备份目录
                    OverseaFileStorageUtil.cutFile(file, OverseaFileStorageUtil.getMT942BakFilePath(context.getBankVersionID()));
                    logger.info("备份银行的MT942明细报告成功：" + file.getName());
                }
            });
        } catch (Exception e) {
            logger.error("银行的MT94文件处理异常", e);
            throw e;
        } finally {
            // Always runs, also after the early return for an empty directory.
            afterTask();
        }
    }
}
