/*
 * Writes a string as UTF-8 through commons-io to the file that FileCommonUtils resolves for a
 * path. A failed write becomes the platform's service exception, whose localized message names the
 * path and whose cause is the IOException.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;

import org.apache.commons.io.FileUtils;

/**
 * Writes text files in UTF-8, creating the parent directories and replacing any existing file.
 */
public class FileContentWriterUtil {

    public static void writeUTF8FileContent(String path, String content) {
        File file = FileCommonUtils.getFileByPath(path);
        try {
            FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("写文件: %s发生异常。", "FileContentWriterUtil_0", "ebg-aqap-proxy"), path), e);
        }
    }
}
