/*
 * Gives a scheduled job the two steps that feed the bank-file handlers. downLoadFile pulls every
 * file from the SFTP server into the bank version's temporary download directory. fileSaveAs then
 * moves each downloaded file into the MT940, MT942 or ACK directory, depending on which handler
 * claims its name. The handlers scan those directories later, so fileSaveAs should follow
 * downLoadFile in the same run.
 */
package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.List;

import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.proxy.oversea.utils.OverseaFileStorageUtil;
import kd.ebg.aqap.proxy.oversea.utils.OverseaSFTPUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 获取报文
 * 1、各业务可继承
 */
public abstract class AbstractBizScheduleJob extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBizScheduleJob.class);

    /**
     * 从sftp服务器下载报文到临时目录
     */
    protected void downLoadFile(String bankVersion) {
        String downloadFileTempPath = OverseaFileStorageUtil.getDownloadFileTempPath(bankVersion);
        OverseaSFTPUtils.getInstance().downloadAllFiles(downloadFileTempPath, "");
    }

    /**
     * 将临时目录下的文件另存到对应的业务目录下
     */
    protected void fileSaveAs(String bankVersion, List<AbstractBizHandler> handlers) {
        String downloadFileTempPath = OverseaFileStorageUtil.getDownloadFileTempPath(bankVersion);
        String mt940Dir = OverseaFileStorageUtil.getMT940FilePath(bankVersion);
        String mt942Dir = OverseaFileStorageUtil.getMT942FilePath(bankVersion);
        String paymentXMLAckFileDir = OverseaFileStorageUtil.getXmlAckFilePath(bankVersion);

        File tempFile = FileCommonUtils.getFileByPath(downloadFileTempPath);
        File[] downloadFiles = tempFile.listFiles();

        // listFiles returns null when the path is not a directory, and then nothing is moved; the
        // isFile check skips subdirectories.
        if (downloadFiles != null && downloadFiles.length > 0) {
            // One handler of each kind is kept: if the list holds several of one kind, the last
            // one wins, and a kind with no handler is never used as a target.
            AbstractACKHandler abstractACKHandler = null;
            AbstractMT940Handler abstractMT940Handler = null;
            AbstractMT942Handler abstractMT942Handler = null;
            for (AbstractBizHandler handler : handlers) {
                if (AbstractACKHandler.class.isAssignableFrom(handler.getClass())) {
                    abstractACKHandler = (AbstractACKHandler) handler;
                } else if (AbstractMT940Handler.class.isAssignableFrom(handler.getClass())) {
                    abstractMT940Handler = (AbstractMT940Handler) handler;
                } else if (AbstractMT942Handler.class.isAssignableFrom(handler.getClass())) {
                    abstractMT942Handler = (AbstractMT942Handler) handler;
                }
            }
            for (File f : downloadFiles) {
                if (f.isFile()) {
                    String fileName = f.getName();
                    String desFileDir = "";
                    // Checks run in the order MT940, MT942, ACK, so a name claimed by more than
                    // one handler goes to the first match. A subclass of AbstractMT940Handler,
                    // such as AbstractCodelessCAMTHandler, is routed as MT940.
                    if(abstractMT940Handler!= null && abstractMT940Handler.isNeedToProcessFile(fileName)){
                        desFileDir = mt940Dir;
                    }else if(abstractMT942Handler!= null && abstractMT942Handler.isNeedToProcessFile(fileName)){
                        desFileDir = mt942Dir;
                    }else if(abstractACKHandler!=null && abstractACKHandler.isNeedToProcessFile(fileName)){
                        desFileDir = paymentXMLAckFileDir;
                    }
                    // Files that no handler claims stay in the temporary directory untouched.
                    if (StringUtils.isEmpty(desFileDir)) {
                        continue;
                    }
                    if (OverseaFileStorageUtil.cutFile(f, desFileDir)) {
                        logger.info("移动文件" + f.getName() + "到目录" + desFileDir + "成功");
                    } else {
                        logger.error("移动文件" + f.getName() + "失败");
                    }
                }
            }
        }
    }
}
