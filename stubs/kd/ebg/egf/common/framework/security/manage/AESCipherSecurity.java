/*
 * Stand-in for the platform's protected certificate store envelope: the stand-in store holds
 * plain base64 text, which is cipher version 0.
 */
package kd.ebg.egf.common.framework.security.manage;

public class AESCipherSecurity {

    public CipherInfo getCipherInfo(String data) {
        return new CipherInfo(0, data);
    }
}
