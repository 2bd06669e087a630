/*
 * Stand-in for the platform's protected certificate store, in memory. Certificates are held
 * base64-encoded with cipher version 0 (no encryption), which AESCipherSecurity and DesUtil hand
 * back unchanged.
 */
package kd.ebg.aqap.common.model.repository;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.model.CertInfo;

public class UserCertRepository {

    private final Map<String, CertInfo> certs = new ConcurrentHashMap<>();

    /**
     * Registers a certificate of a bank login under its configuration name.
     */
    public void saveCert(String bankConfigID, String bankLoginID, String customID, String content) {
        String encoded = Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
        certs.put(key(bankConfigID, bankLoginID, customID), new CertInfo(bankConfigID, customID, encoded));
    }

    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigID, String bankLoginID, String customID) {
        return certs.get(key(bankConfigID, bankLoginID, customID));
    }

    private static String key(String bankConfigID, String bankLoginID, String customID) {
        return customID + "/" + bankLoginID + "/" + bankConfigID;
    }
}
