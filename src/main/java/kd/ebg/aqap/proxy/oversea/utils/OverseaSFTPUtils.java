/*
 * Connects to a bank's SFTP server using per-bank parameters read from the current EBContext, then
 * uploads one local file or downloads every regular file from a configured remote directory.
 * connect reads host, port and credentials and retries startConnect. startConnect can write a
 * private key, fetched and decrypted by getFtpCert, into a per-customer local cert folder, and it
 * enforces strict host key checking against the ftp_known_hosts parameter. Both upload and the
 * batch download disconnect the session and channel when they finish, so each ChannelSftp serves
 * one operation. lsFile is the only public operation that leaves the connection open.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 海外SFTP工具类
 **/
public class OverseaSFTPUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaSFTPUtils.class);
    private static OverseaSFTPUtils instance = null;

    /**
     * Lazily creates the single instance; the class has no fields beyond the static logger and
     * this instance, so callers share no per-call state through it.
     */
    public static OverseaSFTPUtils getInstance() {
        if (instance == null) {
            instance = new OverseaSFTPUtils();
        }
        return instance;
    }

    private OverseaSFTPUtils() {

    }

    /**
     * 上传文件--单个文件
     *
     * @param uploadFilePath 上传文件路径
     */
    public boolean upload(String uploadFilePath, ChannelSftp sftp) {

        // Resolves the path to a File and delegates; the remote target directory is taken from the
        // bank parameters, not from the caller.
        return upload(FileCommonUtils.getFileByPath(uploadFilePath), sftp);
    }

    /**
     * 上传文件--单个文件
     *
     * @param uploadFile 上传文件
     */
    public boolean upload(File uploadFile, ChannelSftp sftp) {
        try {
            EBContext context = EBContext.getContext();
            IParameter parameter = context.getParameter();
            // Any exception on this path, including a missing context or parameter, is logged and
            // turned into false rather than thrown.
            String ftpPath = parameter.getBankParameter("ftp_upload_path");
            return upload(ftpPath, uploadFile, sftp);
        } catch (Exception e) {
            logger.error("SFTP上传文件失败。", e);
            return false;
        }
    }


    /**
     * Opens its own connection, lists ftp_download_path and passes the entries to
     * downloadBatchFiles; ignoreFile is a file-name prefix to skip, and every failure is logged
     * rather than thrown.
     */
    public void downloadAllFiles(String desFileDir, String ignoreFile) {
        ChannelSftp sftp = null;

        try {
            EBContext context = EBContext.getContext();
            IParameter parameter = context.getParameter();
            String ftpPath = parameter.getBankParameter("ftp_download_path");
            sftp = connect();
            logger.info("建立SFTP连接成功。");
            Vector allFiles = sftp.ls(ftpPath);
            Iterator iterator = allFiles.iterator();
            while (iterator.hasNext()) {
                ChannelSftp.LsEntry downloadFile = (ChannelSftp.LsEntry) iterator.next();
                // Directory entries are removed in place through iterator.remove, which allows
                // deletion while walking the Vector, so the logged count covers only non-directory
                // entries.
                boolean dir = downloadFile.getAttrs().isDir();
                if (dir) {
                    iterator.remove();
                }
            }
            logger.info("SFTP路径为：" + ftpPath + "，获取到文件数：" + allFiles.size());
            downloadBatchFiles(ftpPath, allFiles, desFileDir, sftp, ignoreFile);
        } catch (SftpException e) {
            logger.error("获取待下载文件列表失败。", e);
        } catch (Exception e) {
            logger.error("SFTP下载文件失败。", e);
        } finally {
            // This release also runs when an exception stopped downloadBatchFiles before it could
            // close the session and channel itself.
            logger.info("释放SFTP连接开始。");
            try {
                if (null != sftp) {
                    Session session = sftp.getSession();
                    sftp.disconnect();
                    if (null != session) {
                        session.disconnect();
                    }
                }
            } catch (JSchException e) {
                logger.error("释放SFTP连接异常", e);
            }
            logger.info("释放SFTP连接成功。");
        }
    }


    /**
     * Key authentication is attempted only when ftpCertFileName is non-empty; an existing key file
     * is reused as is and is not overwritten with the stored certificate.
     */
    public ChannelSftp startConnect(String host, int port, String username,
                                    String ftpPassword, String ftpCertFileName, String ftpCertPassword) throws JSchException {

        JSch jsch = new JSch();
        Channel channel;
        logger.info("准备建立SFTP连接。");
        //如果使用证书
        if (!StringUtils.isEmpty(ftpCertFileName)) {
            String ftpCert = getFtpCert();
            // If getFtpCert finds nothing, no identity is added and login relies on the password
            // alone.
            if (StringUtils.isNotEmpty(ftpCert)) {
                File cert = FileCommonUtils.getFileByPath(getFtpCertPath(), ftpCertFileName);
                String ftpCertPath = this.getFtpCertPath() + File.separator + ftpCertFileName;

                if (!cert.exists()) {
                    logger.info("证书不存在，开始保存到对应目录:" + ftpCertPath);
                    FileContentWriterUtil.writeUTF8FileContent(ftpCertPath, ftpCert);
                    File fileByPath = FileCommonUtils.getFileByPath(ftpCertPath);
                    if (fileByPath.exists()) {
                        logger.info("证书保存成功");
                    }
                }
                // An empty certificate password means the key file is loaded as unencrypted.
                if (StringUtils.isEmpty(ftpCertPassword)) {
                    jsch.addIdentity(ftpCertPath);
                } else {
                    jsch.addIdentity(ftpCertPath, ftpCertPassword);
                }
            }
        }
        // 只接受主机密钥登记在银行参数ftp_known_hosts（known_hosts格式）中的服务器
        String knownHosts = RequestContextUtils.getBankParameterValue("ftp_known_hosts");
        // With StrictHostKeyChecking set to yes, JSch rejects any server whose key is not in this
        // loaded list, so an empty parameter leaves no host acceptable.
        if (StringUtils.isNotEmpty(knownHosts)) {
            jsch.setKnownHosts(new ByteArrayInputStream(knownHosts.getBytes(StandardCharsets.UTF_8)));
        }
        Session session = jsch.getSession(username, host, port);
        session.setConfig("StrictHostKeyChecking", "yes");
        // 设置会话超时时间（单位ms）
        session.setTimeout(600000);
        if (!StringUtils.isEmpty(ftpPassword)) {
            session.setPassword(ftpPassword);
        }

        session.connect(30000);
        // A failed channel open disconnects the session before rethrowing, so each failed attempt
        // in connect's retry loop leaves no session open.
        try {
            channel = session.openChannel("sftp");
            channel.connect();
        } catch (JSchException e) {
            session.disconnect();
            throw e;
        }
        ChannelSftp sftp = (ChannelSftp) channel;
        logger.info("Connected to " + host + ".");
        return sftp;
    }

    /**
     * The ftp_cert_path parameter is passed to startConnect as the certificate file name.
     * Integer.parseInt throws NumberFormatException on a missing or non-numeric exchangePort, and
     * that error is not retried.
     */
    public ChannelSftp connect() throws JSchException {
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String ftpIP = parameter.getBankParameter("ip");
        String ftpPortStr = parameter.getBankParameter("exchangePort");
        String ftpCertPath = parameter.getBankParameter("ftp_cert_path");
        String ftpUserName = parameter.getBankParameter("ftp_user_name");
        String ftpPassword = parameter.getBankParameter("ftp_password");
        String ftpCertPassword = parameter.getBankParameter("ftp_cert_password");

        int ftpPort = Integer.parseInt(ftpPortStr);
        int count = 0;
        int timeoutCount = 3;
        int time = 5;
        // Trace: count starts at 0 and the first failure makes it 1, which is at most 3, so the
        // loop waits 5 s and retries. The fourth failure makes count 4 and rethrows, which gives 4
        // attempts and 15 s of waiting in total.
        while (count <= timeoutCount) {
            try {
                return startConnect(ftpIP, ftpPort,
                        ftpUserName, ftpPassword, ftpCertPath, ftpCertPassword);
            } catch (JSchException e) {
                if (++count <= timeoutCount) {
                    logger.error("SFTP建立连接出错",e);
                    try {
                        Thread.sleep(time * 1000);
                    } catch (InterruptedException interruptedException) {
                        logger.error(interruptedException.getMessage());
                        // Restores the interrupt flag and gives up by rethrowing the original
                        // connection error instead of the interruption.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                    logger.error("准备第" + count + "次重连");
                } else {
                    logger.info("SFTP重连已超出最大次数");
                    throw e;
                }
            }
        }
        return null;
    }

    /**
     * Changes into directory and stores the file under its own name. The finally block closes the
     * session and channel on every path, so the caller's sftp cannot be reused afterwards.
     */
    private boolean upload(String directory, File uploadFile, ChannelSftp sftp) {
        if (!uploadFile.exists()) {
            logger.error("上传文件失败，待上传文件[" + uploadFile.getAbsolutePath() + "]不存在");
            return false;
        }
        FileInputStream fis = null;
        boolean flag;
        try {
            // 切换目录
            sftp.cd(directory);
            fis = new FileInputStream(uploadFile);
            try {
                // 以与待上传文件相同的名字上传到当前目录
                sftp.put(fis, uploadFile.getName());
                logger.info("上传文件成功!");
                flag = true;
            } catch (Exception e) {
               logger.error("上传文件出错", e);
               return false;
            }
        } catch (FileNotFoundException e) {
            logger.error("找不到待上传文件" + uploadFile.getAbsolutePath(), e);
            return false;
        } catch (SftpException e) {
            logger.error("SFTP连接异常。", e);
            return false;
        } finally {
            try {
                // The session is disconnected before the channel. The local stream is closed in
                // the same block, after the connection is released.
                clear(sftp.getSession());
                sftp.disconnect();
                if (fis != null) {
                    fis.close();
                }
            } catch (JSchException | IOException e) {
                logger.error("关闭SFTP连接出错", e);
            }
        }
        return flag;
    }
    /**
     * needDeleteFile becomes true only if the running parameter is_need_delete_file equals "true",
     * ignoring case. A null or absent value gives false.
     */
    private void downloadBatchFiles(String directory, Vector downloadFiles, String saveFilePath, ChannelSftp sftp, String ignoreFilePrefix) {
        File saveFile = FileCommonUtils.getFileByPath(saveFilePath);
        if (!saveFile.exists() && !saveFile.isDirectory()) {
            // 不存在目录则创建
            saveFile.mkdirs();
        }
        String isNeedDeleteFile = null;
        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        if(!CollectionUtils.isEmpty(runningParams)){

            isNeedDeleteFile = runningParams.get("is_need_delete_file");
        }
        boolean needDeleteFile = Boolean.parseBoolean(isNeedDeleteFile);
        int length = downloadFiles.size();
        for (int i = 0; i < length; i++) {
            ChannelSftp.LsEntry downloadFile = (ChannelSftp.LsEntry) downloadFiles.get(i);
            String downloadFileName = downloadFile.getFilename();
            // The "." and ".." entries are skipped. With ignoreFilePrefix "tmp_", a file named
            // "tmp_a.txt" is skipped as well.
            if (".".equalsIgnoreCase(downloadFileName) || "..".equalsIgnoreCase(downloadFileName)) {
                continue;
            }
            if (StringUtils.isNotEmpty(ignoreFilePrefix) && downloadFileName.startsWith(ignoreFilePrefix)) {
                continue;
            }

            try {
                logger.info("切换到Sftp目录：" + directory);
                // 切换到当前要下载的目录
                sftp.cd(directory);
                // param1:下载的文件名字 param2:下载到本地的目录
                sftp.get(downloadFileName, saveFilePath);
                logger.info("下载文件" + downloadFileName + "到" + saveFilePath + "成功");
                if (needDeleteFile) {
                    try {
                        // A file is deleted only after its download succeeded. A failed delete is
                        // logged and the loop goes on, as it does after a failed download.
                        sftp.rm(directory + "/" + downloadFileName);
                        logger.info("下载文件完成后删除sftp上对应文件成功");
                    } catch (SftpException e) {
                        logger.error("删除sftp上文件：" + downloadFileName + "失败,忽略此步",e);
                    }
                }
            } catch (SftpException e) {
                logger.error("下载文件" + downloadFileName + "失败:{}", e.getMessage());
            }
        }
        // Closes the connection after the loop, so the ChannelSftp passed in cannot be used after
        // this returns.
        try {
            clear(sftp.getSession());
            sftp.disconnect();
        } catch (JSchException e) {
            logger.error("关闭SFTP连接出错", e);
        }
    }


    /**
     * A null or already disconnected session is left untouched.
     */
    private void clear(Session session) {
        if (session != null) {
            // 先判断session是否已连接
            if (session.isConnected()) {
                session.disconnect();
            }
        }
    }


    /**
     * Looks up the certificate stored under the config ID "ftp_cert_path" for the request's bank
     * login ID and custom ID. It returns null when none is found; otherwise it decodes and
     * decrypts the content and returns it as text, which startConnect writes to the key file.
     */
    public String getFtpCert(){
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository
                .findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("ftp_cert_path",
                                                                          RequestContextUtils.getRequestContext()
                                                                                  .getBankLoginID(),
                                                                          RequestContextUtils.getRequestContext()
                                                                                  .getCustomID());
        if (certInfo == null) {
            return null;
        }
        CipherInfo cipherInfo = this.getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil
                .decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo.getCipherVersion(),
                                  certInfo.getCertID());

        return this.getKey(fileContent);
    }
    private CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);

        // Version 0 uses the JDK decoder, which throws IllegalArgumentException on characters
        // outside Base64. Other versions use commons-codec, which skips such characters.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }

        return cipherInfo;
    }

    private String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }

    /**
     * Returns user.dir/cert/<customID>, giving each customer its own folder, and creates it first
     * if missing.
     */
    private String getFtpCertPath() {
        EBContext context = EBContext.getContext();
        String customID = context.getCustomID();
        String storageRootPath = System.getProperty("user.dir");
        checkAndCreatePath(storageRootPath + File.separator + "cert" + File.separator + customID);
        return storageRootPath + File.separator + "cert" + File.separator + customID;
    }
    private void checkAndCreatePath(String path) {
        File file = FileCommonUtils.getFileByPath(path);

        if (!file.exists()) {
            try {
                // File.mkdirs reports failure by returning false, so the catch only sees runtime
                // exceptions such as SecurityException.
                file.mkdirs();
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("创建路径: %s发生异常。",
                                                              "OverseaSFTPUtils_2", "ebg-aqap-proxy"), path), e);
            }
        }

    }
    /**
     * Returns the names of non-directory entries in listing order, skipping any element that is
     * not an LsEntry; a null listing yields an empty list, and the connection is left open.
     */
    public static List<String> lsFile(ChannelSftp sftp, String file) throws Exception {
        List<String> list = new ArrayList<>(10);
        Vector entries = sftp.ls(file);
        if (entries != null) {

            for (int i = 0; i < entries.size(); i++) {
                Object obj = entries.elementAt(i);
                if (obj instanceof ChannelSftp.LsEntry) {
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) obj;
                    if (!entry.getAttrs().isDir()) {
                        list.add(entry.getFilename());
                    }
                }
            }
        }

        return list;
    }

}
