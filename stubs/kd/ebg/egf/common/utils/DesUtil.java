/*
 * Stand-in for the platform's protected certificate store decryption. The stand-in store keeps
 * certificates base64-encoded with cipher version 0 and no encryption, so the bytes come back
 * unchanged.
 */
package kd.ebg.egf.common.utils;

public class DesUtil {

    public static byte[] decryptProxyCert(byte[] data, String customID, int cipherVersion, String certID) {
        return data;
    }
}
