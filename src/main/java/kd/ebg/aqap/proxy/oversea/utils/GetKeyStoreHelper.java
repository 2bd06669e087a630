/*
 * Loads a stored PGP key for the current request's bank login and customer and returns it as a
 * string. Both public methods follow the same path. They fetch the certificate record through the
 * UserCertRepository bean and throw a localized service exception if there is none. They then
 * Base64-decode the stored content according to its cipher version, decrypt it with DesUtil and
 * convert the bytes to a string. They differ only in the error message, and both need a request
 * context that already carries the bank login and customer IDs.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class GetKeyStoreHelper {

    public static String getPgpPrivateKey(String customPgpPriKey) {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // The given key identifier is the first lookup argument, and the bank login ID and
        // customer ID come from the request context. A key configured for another login or
        // customer is therefore not found.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(customPgpPriKey, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取客户pgp私钥失败，请先到对应前置机配置页面配置私钥。", "GetKeyStoreHelper_0", "ebg-aqap-proxy", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        // Decryption uses the customer ID and cert ID from the stored record, not from the
        // request, together with the cipher version read from the stored content.
        byte[] fileContent = DesUtil.decryptProxyCert(
                cipherInfo.getFileBytes(),
                certInfo.getCustomID(),
                cipherInfo.getCipherVersion(),
                certInfo.getCertID());
        return getKey(fileContent);
    }

    public static String getPgpPublicKey(String bankPgpPubKey) {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(bankPgpPubKey, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取银行pgp公钥失败，请先到对应前置机配置页面配置公钥", "GetKeyStoreHelper_1", "ebg-aqap-proxy", new Object[0]));
        }
        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] fileContent = DesUtil.decryptProxyCert(
                cipherInfo.getFileBytes(),
                certInfo.getCustomID(),
                cipherInfo.getCipherVersion(),
                certInfo.getCertID());
        return getKey(fileContent);
    }

    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);

        // version 0 uses the JDK decoder, later versions the commons-codec one
        if (cipherInfo.getCipherVersion() == 0) {
            // The JDK basic decoder throws IllegalArgumentException on any character outside the
            // Base64 alphabet, such as a line break, while the commons-codec decoder skips such
            // characters. Version 0 data must therefore be unbroken Base64.
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent) {
        return StringUtils.byteToString(fileContent);
    }
}
