/*
 * Picks MT940 files by name and hands their SWIFT blocks to SwiftStatementParser, which fills the
 * detail and balance lists.
 */
package kd.ebg.aqap.banks.demo;

import java.io.File;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractMT940Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * The demo bank's MT940 handler: files whose name holds "MT940".
 */
public class DemoMT940Handler extends AbstractMT940Handler {

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        // Case-insensitive, so "mt940" matches too.
        return fileName.toUpperCase().contains("MT940");
    }

    @Override
    protected void processFile(File file, List<OverseaDetail> detailInfoList, List<PaymentInfo> payInfoList,
                               List<OverseaBalance> balanceInfoList) {
        try {
            // readFileContentAsString is inherited, and its result is what parse takes as the
            // file's blocks. The file name becomes each row's source name, and any failure is
            // rethrown as a service exception.
            SwiftStatementParser.parse(readFileContentAsString(file), file.getName(), detailInfoList, balanceInfoList);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
