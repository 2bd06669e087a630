/*
 * Sends a payment batch to an overseas bank as a file. The file can be PGP encrypted and signed,
 * and it is uploaded over SFTP. doBiz runs the steps in order: pack builds the message text,
 * writePayFile stores a copy and writes the file to disk, an SFTP channel is opened and the file
 * uploaded, and parse turns the upload result into payment states. A process flag in the shared
 * EBContext records the current stage, so the catch block can choose an error message.
 * getPayFileName is left to subclasses.
 */
package kd.ebg.aqap.proxy.oversea.bank;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPayTransfer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.constant.BankFileTypeEnum;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.BankFile;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.BankFileRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.utils.FileContentWriterUtil;
import kd.ebg.aqap.proxy.oversea.utils.GetKeyStoreHelper;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSFTPUtils;
import kd.ebg.aqap.proxy.oversea.utils.PgpHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.sdk.ebg.trd.proxy.pgp.SDKPrivateKey;
import kd.sdk.ebg.trd.proxy.pgp.SDKPublicKey;
import kd.sdk.ebg.trd.proxy.pgp.SDKSecretKey;

import org.apache.commons.io.IOUtils;

/**
 * Both IPayTransfer and IPay are implemented here; subclasses supply the file name used for the
 * repository record and for the files on disk.
 */
public abstract class AbstractOverseaPayImpl implements IPayTransfer,IPay {

    private EBGLogger logger =EBGLogger.getInstance().getLogger(AbstractOverseaPayImpl.class);
    /**
     * Stage codes kept in the context's process flag; each reuses an id from EBExceptionEnum.
     */
    public static final int PROCESS_PACK = EBExceptionEnum.PACK_EXCEPTION.getId() ;

    public static final int PROCESS_CONNECTION = EBExceptionEnum.CONNECTION_EXCEPTION.getId();

    public static final int PROCESS_CONNECTED = EBExceptionEnum.CONNECTED_EXCEPTION.getId();

    public static final int PROCESS_PARSE = EBExceptionEnum.PARSE_EXCEPTION.getId();
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {

        try {
            // Set before packing, so a failure in pack or in writePayFile is reported as a packing
            // error.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);

            String requestStr = pack(request);

            String filePath = writePayFile(requestStr, getPayFileName(request));//加密 + 签名+备份文件

            // The flag changes only after the file is written, so a failure while opening the SFTP
            // channel is reported as a connection error.
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);

            ChannelSftp channelSftp = getSFTPConnect();

            // Once the upload has started, any throwable is stored on the context with
            // setThrowableAfterSend and null is returned, instead of throwing a pay-fail exception
            // like the outer catch does.
            try {

                boolean upload = sendPayFileToBank(filePath, channelSftp);

                // The upload result goes to parse as the string "true" or "false", and parse reads
                // it back with Boolean.parseBoolean.
                return parse(request, String.valueOf(upload));

            } catch (Throwable t) {
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }

        } catch (Exception e) {

            EBContext.getContext().setExceptionMsg(e);

            // If the flag matches neither stage, the message stays empty but the pay-fail
            // exception is still thrown.
            String errorMsg = "";

            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {

                errorMsg = ResManager.loadKDString("创建付款连接时出现异常。", "AbstractOverseaPayImpl_5", "ebg-aqap-proxy", new Object[0]);

            } else if (PROCESS_PACK == EBContext.getContext().getProcessFlag()) {

                errorMsg = ResManager.loadKDString("打包银行付款请求报文出现异常。", "AbstractOverseaPayImpl_6", "ebg-aqap-proxy", new Object[0]);

            }

            throw EBExceiptionUtil.payFailException(errorMsg, e);

        }

    }

    /**
     * Sets the state of every PaymentInfo in the request's list and wraps that same list in the
     * response. "true" in any letter case gives SUBMITED; any other string, including null, gives
     * UNKNOWN, because Boolean.parseBoolean returns false for them.
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String submitSuccess) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        if (Boolean.parseBoolean(submitSuccess)) {//文件上传成功,但对手方一定接受到我方的付款报文吗?

            EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "AbstractOverseaPayImpl_1", "ebg-aqap-proxy", new Object[0]),
                    "",
                    ResManager.loadKDString("文件上传至SFTP成功。", "AbstractOverseaPayImpl_3", "ebg-aqap-proxy", new Object[0]));
        } else {
            EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确认", "AbstractOverseaPayImpl_2", "ebg-aqap-proxy", new Object[0]),
                    "",
                    ResManager.loadKDString("文件上传至SFTP失败，请确认付款结果。", "AbstractOverseaPayImpl_4", "ebg-aqap-proxy", new Object[0]));
        }

        return new EBBankPayResponse(paymentInfos);
    }

    private ChannelSftp getSFTPConnect() throws JSchException {

        return OverseaSFTPUtils.getInstance().connect();

    }

    /**
     * Returns the utility's upload result unchanged; only a success is logged here.
     */
    private boolean sendPayFileToBank(String plainFilePath, ChannelSftp sfp) {

        logger.info("开始上传支付文件：" + plainFilePath);

        boolean uploadSuccess = OverseaSFTPUtils.getInstance().upload(plainFilePath, sfp);

        if (uploadSuccess) {

            logger.info("成功-上传支付文件。");

        }
        return uploadSuccess;
    }

    /**
     * The plain message is always stored through saveFileContent first, whether or not encryption
     * is used. Only when the bank parameter is_need_pgp equals "true", ignoring case, does
     * encryPgpFile write the file and return the encrypted path. Any other value, including null,
     * makes equalsIgnoreCase false, and the plain text is written as UTF-8 into the pay directory
     * of the current bank version.
     */
    protected String writePayFile(String payMsg, String payFileName) throws Exception {

        saveFileContent(payMsg, payFileName);

        // 文件加密
        String needPgp = RequestContextUtils.getBankParameterValue("is_need_pgp");
        if ("true".equalsIgnoreCase(needPgp)) {
            return encryPgpFile(payMsg,payFileName);
        }
        EBContext context = EBContext.getContext();

        String paymentFileDir = OverseaFileStorageUtil.getOverseaPayFilePath(context.getBankVersionID());

        String filePath = paymentFileDir + File.separator + payFileName;

        logger.info("开始生成原始支付文件：" + filePath);

        FileContentWriterUtil.writeUTF8FileContent(filePath, payMsg);

        logger.info("成功-生成原始支付文件");

        return filePath;
    }

    /**
     * Builds a PAY-type BankFile record with today's date and the context's custom id, bank
     * version and account number. Every Throwable is caught and logged, so a storage failure never
     * stops the payment.
     */
    private void saveFileContent(String payMsg, String payFileName) {

        try {
            BankFile bankFile = new BankFile();
            bankFile.setFileName(payFileName);
            bankFile.setFileType(BankFileTypeEnum.PAY.getName());
            bankFile.setTransDate(LocalDate.now());
            bankFile.setFileContent(payMsg);
            bankFile.setCustomID(EBContext.getContext().getCustomID());
            bankFile.setBankVersionId(EBContext.getContext().getBankVersionID());
            bankFile.setAccNo(EBContext.getContext().getBankAcnt().getAccNo());
            bankFile.setCreateTime(LocalDateTime.now());

            BankFileRepository bankFileRepository = SpringContextUtil.getBean(BankFileRepository.class);

            bankFileRepository.save(bankFile);


        } catch (Throwable e) {
            logger.error("付款原始文件入库异常,忽略", e);
        }
    }


    protected abstract String getPayFileName(BankPayRequest bankPayRequest);

    /**
     * Reads the bank's public key and the customer's private key, and unlocks the private key with
     * the password from the bank parameters. The plain text is written to origin_<name> in the
     * ignore directory. That file is then encrypted and signed into the pay directory under the
     * plain name, and the plain copy is moved to backup. Returns the path of the encrypted file.
     */
    protected String encryPgpFile(String payMsg, String payFileName) throws Exception {

        String paymentFileDir = getPayFilePath();

        // pgp加密
        String pgpPublicKey = GetKeyStoreHelper.getPgpPublicKey("bank_pgp_public_key");
        // pgp签名
        String pgpPrivateKey = GetKeyStoreHelper.getPgpPrivateKey("custom_pgp_private_key");
        char[] password = RequestContextUtils.getBankParameterValue("custom_pgp_private_key_ciper").toCharArray();

        PgpHelper pgp = PgpHelper.getInstance();
        // The secret-key ring and the public key are read from their text form using the request
        // charset, not a fixed encoding.
        SDKSecretKey secretKey = pgp
                .readSecretKey(IOUtils.toInputStream(pgpPrivateKey, RequestContextUtils.getCharset()));
        SDKPrivateKey prKey = pgp.findSecretKey(secretKey, password);

        SDKPublicKey puKey = pgp
                .readPublicKey(IOUtils.toInputStream(pgpPublicKey, RequestContextUtils.getCharset()));

        EBContext context = EBContext.getContext();

        String dir = OverseaFileStorageUtil.getOverseaIgnoreFilePath(context.getBankVersionID());

        File file = FileCommonUtils.getFileByPath(dir);

        // mkdirs creates the ignore directory and any missing parents before the origin file is
        // created inside it.
        if(!file.exists()){

            file.mkdirs();

        }

        String originPath = dir + File.separator + "origin_" + payFileName;

        File originFile = FileCommonUtils.getFileByPath(originPath);

        if(!originFile.exists()){

            boolean newFile = originFile.createNewFile();

            logger.info("createNewFile:{}",newFile);
        }

        String filePath = paymentFileDir + File.separator + payFileName;

        logger.info("开始生成原始支付文件：" + originPath);

        FileContentWriterUtil.writeUTF8FileContent(originPath, payMsg);

        logger.info("生成原始支付文件成功。");

        logger.info("开始加密原始支付文件：" + filePath);

        // Try-with-resources closes both streams even if encryption throws. FileOutputStream
        // truncates any existing encrypted file of the same name.
        try (FileOutputStream fileOutputStream = new FileOutputStream(FileCommonUtils.getFileByPath(filePath));

             FileInputStream fileInputStream = new FileInputStream(FileCommonUtils.getFileByPath(originPath))) {

            pgp.encryptAndSign(fileOutputStream, fileInputStream,puKey, prKey);

        }

        logger.info("生成加密支付文件成功。");

        // Runs after encryption, so the plain origin file is moved out of the ignore directory and
        // only the encrypted file stays in the pay directory.
        bakPayFile(originPath);

        return filePath;

    }

    private void bakPayFile(String plainFilePath) throws Exception {

        logger.info("开始备份文件：" + plainFilePath);

        bakFile(FileCommonUtils.getFileByPath(plainFilePath));

        logger.info("成功-备份文件");
    }

    /**
     * Moves the file into a sibling directory named after its parent plus "_bak". For example,
     * /data/ignore/origin_a.txt becomes /data/ignore_bak/origin_a.txt. A missing source file
     * returns true without doing anything.
     */
    private boolean bakFile(File file) {

        if (!file.exists()) {
            return true;
        }
        File dir = file.getParentFile();
        // backup directory sits beside the file's directory, named with a "_bak" suffix
        File destDir = FileCommonUtils.getFileByPath(dir.getParentFile() + File.separator + dir.getName() + "_bak");
        if (!destDir.exists()) {

            destDir.mkdirs();
        }
        File destFile = FileCommonUtils.getFileByPath(destDir.getAbsolutePath(), file.getName());

        // If the backup name is taken, the file is renamed origin_a.txt-1, then -2 and so on, so
        // an earlier backup is never overwritten.
        int index = 1;

        // append "-n" until the backup name is free
        while (destFile.exists()) {
            destFile = FileCommonUtils.getFileByPath(destDir.getAbsolutePath(), file.getName() + "-" + index);

            index++;

        }

        // renameTo moves the file rather than copying it, so the source is gone afterwards when
        // this returns true.
        return file.renameTo(destFile);
    }

    /**
     * Pay directory of the current bank version, ending with a separator.
     */
    private String getPayFilePath() {
        EBContext context = EBContext.getContext();
        String paymentFileDir = OverseaFileStorageUtil.getOverseaPayFilePath(context.getBankVersionID());
        return paymentFileDir + File.separator;
    }

    /**
     * Same numbered backup, but the backup directory is the given base path plus "_bak". For
     * example, "/x/pay" gives "/x/pay_bak", wherever the file itself lies.
     */
    private boolean bakFile(String bakDir, File file) {
        if (!file.exists()) {
            return true;
        }
        File destDir = FileCommonUtils.getFileByPath(bakDir + "_bak");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File destFile = FileCommonUtils.getFileByPath(destDir.getAbsolutePath(), file.getName());
        int index = 1;
        while (destFile.exists()) {
            destFile = FileCommonUtils.getFileByPath(destDir.getAbsolutePath(), file.getName() + "-" + index);
            index++;
        }
        return file.renameTo(destFile);
    }
    /**
     * No check is made by default; subclasses can override this public method.
     */
    public void preCheckInterface(BankPayRequest request) {}
}
