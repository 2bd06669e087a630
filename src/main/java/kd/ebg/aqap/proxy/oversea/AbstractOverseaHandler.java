/*
 * Shared base for bank-file handlers. preTask replaces the thread context with a fresh one built
 * from this handler's context, and afterTask removes it again. Between them, subclasses call
 * handleDecryFile to optionally PGP-decrypt a file, getRootFromFile or readFileContentAsString to
 * parse XML or SWIFT text, and saveFileContentToDB to archive file contents. Bank parameters and
 * the customer and bank version IDs come from the thread context.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.model.BankFile;
import kd.ebg.aqap.common.model.repository.BankFileRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.utils.GetKeyStoreHelper;
import kd.ebg.aqap.proxy.oversea.utils.JDom11Utils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.PgpHelper;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jdom2.Document;
import org.jdom2.Element;

public abstract class AbstractOverseaHandler extends AbstractBizHandler {

    /**
     * Prepended to the decrypted file's name when its text is archived, so it is stored apart from
     * the encrypted original's record.
     */
    protected final String decryption_prefix = "decryption_";
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractOverseaHandler.class);

    protected void preTask(){
        // The customer, bank version and bank login come from the handler's inherited context;
        // every sequence ID is newly generated, the request sequence is empty, and the log request
        // ID is the current time in milliseconds.
        EBContext childContext = EBContext.builder().createTime(System.currentTimeMillis())
                .customID(this.context.getCustomID())
                .requestSeqID("")
                .bizName("fileParse")
                .subBizName("fileParse")
                .bankVersionID(this.context.getBankVersionID())
                .bankLoginID(this.context.getBankLoginID())
                .bizSeqID(Sequence.gen18Sequence())
                .logBizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(String.valueOf(System.currentTimeMillis()))
                .loggerBankNo(Sequence.gen18Sequence())
                .loggerBatchNo(Sequence.gen18Sequence())
                .loggerDetailNo(Sequence.gen18Sequence())
                .build();
        // The new context is set before initParameter so bank parameters load for it, and the MDC
        // is cleared before initialising, so log lines carry only the new IDs.
        EBContext.setContext(childContext);
        EBContext.initParameter();
        MDCUtil.clearBankMDC();
        MDCUtil.initMDC(childContext);
    }

    protected void afterTask(){
        EBContext.destroy();
        // Drops the instance's reference as well as the thread context.
        this.context = null;
    }

    public File handleDecryFile(File file) throws Exception {
        // Only the value "true", in any case, turns decryption on; a null or any other value
        // returns the input file itself.
        String needPgp = RequestContextUtils.getBankParameterValue("is_need_pgp");
        File decodeFile;
        //如果需要pgp解密
        if ("true".equalsIgnoreCase(needPgp)) {
            decodeFile = decryPgpFile(file);
        } else {
            decodeFile = file;
        }
        return decodeFile;
    }

    protected File decryPgpFile(File file) throws Exception {
        String privateKey = GetKeyStoreHelper.getPgpPrivateKey("custom_pgp_private_key");
        char[] password = RequestContextUtils.getBankParameterValue("custom_pgp_private_key_ciper").toCharArray();
        String newName = file.getName();
        // ".PGP" becomes ".TXT" and ".pgp" becomes ".txt", for example "STMT.PGP" becomes
        // "STMT.TXT". replace changes every match, and uppercase is checked first. A name with
        // neither suffix is kept as it is.
        if(newName.contains(".PGP")){
            newName = newName.replace(".PGP",".TXT");
        }else if(newName.contains(".pgp")){
            newName = newName.replace(".pgp",".txt");
        }
        EBContext context = EBContext.getContext();
        // The plaintext is written to the bank version's original-file directory, not beside the
        // input file.
        File decodeFile = FileCommonUtils.getFileByPath(OverseaFileStorageUtil.getOriginalFilePath(context.getBankVersionID()) + File.separator + newName);
        //解密文件并写入明文文件
        PgpHelper pgp = PgpHelper.getInstance();
        // The output file is created before decryption starts; try-with-resources closes both
        // streams even when decryption throws.
        try (
                FileInputStream fileInputStream = new FileInputStream(file);
                FileOutputStream fileOutputStream = new FileOutputStream(decodeFile)
        ) {
            // The private key text is turned back into a stream using the request charset.
            pgp.decryptStream(fileInputStream, fileOutputStream, IOUtils.toInputStream(privateKey, RequestContextUtils.getCharset()), password);
        }
        logger.info("pgp解密成功,解密后文件:" + decodeFile.getAbsolutePath());
        return decodeFile;
    }

    /**
     * Reads the whole file into memory in the given encoding before JDom11Utils parses it.
     */
    protected Element getRootFromFile(File file, String encoding) throws Exception {
        String fileContent = FileUtils.readFileToString(file, encoding);
        Document doc = JDom11Utils.str2Doc(fileContent, encoding);
        return doc.getRootElement();
    }

    /**
     * 读取swift文件内容并转为List<SwiftTextBlock>
     *
     * @param file 文件
     * @return 文件内容
     */
    protected List<SwiftTextBlock> readFileContentAsString(File file) throws Exception {
        // Lines containing "{1:" to "{4:" are treated as headers and skipped. A line that is
        // exactly "-" or "-}" closes one message, and every other line is buffered. Lines after
        // the last terminator are dropped, and the file is always read as UTF-8.
        StringBuilder buffer = new StringBuilder();
        List<SwiftTextBlock> list = new ArrayList<>();
        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
             BufferedReader reader = new BufferedReader(inputStreamReader)
        ) {
            String line;
            while ((line = reader.readLine()) != null) {
                //包含以下内容，表示此行在一个报文的外面，故不放入buffer中
                if (line.contains("{1:") || line.contains("{2:") || line.contains("{3:") || line.contains("{4:")) {
                    continue;
                }
                //一个报文结束
                if ("-".equals(line) || "-}".equals(line)) {
                    // For example, a buffer of ":20:REF\n:25:ACC\n" is trimmed and wrapped into
                    // "{4:\n:20:REF\n:25:ACC\n-}" before parsing.
                    String content = packToSwiftTextBlock(buffer.toString().trim());
                    SwiftTextBlock swiftTextBlock = new SwiftTextBlock();
                    swiftTextBlock.setUnParserText(content);
                    //解析swift
                    swiftTextBlock.parserText();
                    list.add(swiftTextBlock);
                    // A fresh buffer keeps one message's lines out of the next.
                    buffer = new StringBuilder();
                    continue;
                }
                buffer.append(line).append("\n");
            }
        } catch (Exception e) {
            // The error is logged with the file name and rethrown, so callers get no partial list.
            logger.error("读取文件" + file.getName() + "发生异常:" + e.getMessage(), e);
            throw e;
        }
        return list;
    }

    /**
     * 转换swift文件内容,
     *
     * @return 转换后内容
     */
    protected String packToSwiftTextBlock(String content) {
        return "{4:" + "\n" + content + "\n-}";
    }

    /**
     * 保存文件内容到数据库
     */
    protected void saveFileContentToDB(String fileContent,String fileName,String fileType){
        // The transaction date is today and the creation time is now; the customer and bank
        // version come from the thread context, so preTask must have run.
        BankFile bankFile = new BankFile();
        bankFile.setFileName(fileName);
        bankFile.setFileType(fileType);
        bankFile.setTransDate(LocalDate.now());
        bankFile.setFileContent(fileContent);
        bankFile.setCustomID(EBContext.getContext().getCustomID());
        bankFile.setBankVersionId(EBContext.getContext().getBankVersionID());
        bankFile.setCreateTime(LocalDateTime.now());
        BankFileRepository bankFileRepository = SpringContextUtil.getBean(BankFileRepository.class);
        bankFileRepository.save(bankFile);
    }
}
