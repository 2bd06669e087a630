/*
 * Builds a per-customer, per-bank-version directory tree under the process working directory and
 * moves files between its folders. Every path getter calls getStorageRootPath and then getPath,
 * and both try to create any missing directories. cutFile moves a file without overwriting an
 * existing one, and scanFiles lists the files in a folder that are ready to process.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.proxy.oversea.CompratorByLastModified;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

public class OverseaFileStorageUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaFileStorageUtil.class);

    public static String getOverseaPayFilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "pay", bankVersionID);
    }

    public static String getMT940FilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "mt940", bankVersionID);
    }

    public static String getMT942FilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "mt942", bankVersionID);
    }

    public static String getXmlAckFilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "xmlack", bankVersionID);
    }

    public static String getMT940BakFilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "mt940_bak", bankVersionID);
    }

    public static String getMT942BakFilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "mt942_bak", bankVersionID);
    }

    public static String getXmlAckBakFilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "xmlack_bak", bankVersionID);
    }

    public static String getDownloadFileTempPath(String bankVersionID) {
        return getPath(getStorageRootPath(), "temp", bankVersionID);
    }

    public static String getOriginalFilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "original", bankVersionID);
    }

    public static String getOverseaIgnoreFilePath(String bankVersionID) {
        return getPath(getStorageRootPath(), "ignore", bankVersionID);
    }

    public static String getOverseaAttachmentPath(String bankVersionID) {
        return getPath(getStorageRootPath(), "attachment", bankVersionID);
    }

    public static String getStorageRootPath() {
        EBContext context = EBContext.getContext();
        // The customer ID comes from EBContext, so this must run inside a context with a customer
        // set. For example, user.dir /app and customer C1 give /app/oversea/C1.
        String customID = context.getCustomID();
        String storageRootPath = System.getProperty("user.dir");
        checkAndCreatePath(storageRootPath + File.separator + "oversea" + File.separator + customID);
        return storageRootPath + File.separator + "oversea" + File.separator + customID;
    }

    private static String getPath(String rootPath, String path, String bankVersionID) {
        StringBuilder sb = new StringBuilder();
        // The bank version sits above the folder kind. Root /app/oversea/C1, version V1 and
        // "mt940" give /app/oversea/C1/V1/mt940 on a system using "/".
        sb.append(rootPath).append(File.separator).append(bankVersionID).append(File.separator).append(path);
        String fixedPath = sb.toString();
        checkAndCreatePath(fixedPath);
        return fixedPath;
    }

    private static void checkAndCreatePath(String path) {
        File file = FileCommonUtils.getFileByPath(path);
        if (!file.exists()) {
            try {
                // Only exceptions thrown by mkdirs, such as a SecurityException, reach the catch
                // and are rethrown as a service exception naming the path.
                file.mkdirs();
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("创建路径: %s发生异常。", "OverseaFileStorageUtil_2", "ebg-aqap-proxy", new Object[0]), path), e);
            }
        }

    }

    public static boolean cutFile(File file, String destPath) {
        // A source that no longer exists counts as already moved, so true is returned without
        // touching the target folder.
        if (!file.exists()) {
            return true;
        } else {
            File destDir = FileCommonUtils.getFileByPath(destPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File destFile = FileCommonUtils.getFileByPath(destPath, file.getName());

            // append a numeric suffix until the target name is free
            int index;
            // Suffixes go after the full name, extension included: if a.txt and a.txt-1 exist in
            // the target, the file is moved as a.txt-2.
            for (index = 1; destFile.exists(); ++index) {
                destFile = FileCommonUtils.getFileByPath(destPath, file.getName() + "-" + index);
            }

            // The result is that of File.renameTo, which can be false, for example when the target
            // is on another file system; the source then stays in place.
            return file.renameTo(destFile);
        }
    }

    public static List<File> scanFiles(File dir) {
        List<File> list = new LinkedList<>();
        // listFiles returns null when dir is not a directory or cannot be read, which yields an
        // empty list. Subdirectories are not filtered out.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (!isFileCompleted(file)) {
                    // A file that fails the check is only logged and left in place, so a later
                    // scan picks it up.
                    logger.info("文件'" + file.getAbsolutePath() + "'未接收完成，等待下次处理");
                } else {
                    list.add(file);
                }
            }

            list.sort(CompratorByLastModified.File_LastModified_Asc_Comprator);
        }

        return list;
    }

    // a file still being written cannot be renamed, so renaming it to itself tests completion
    private static boolean isFileCompleted(File file) {
        return file.renameTo(file);
    }
}
