/* Stand-in for the platform SDK's PGP key type: holds the BouncyCastle PGPSecretKey. */
package kd.sdk.ebg.trd.proxy.pgp;

import org.bouncycastle.openpgp.PGPSecretKey;

public class SDKSecretKey {

    private final PGPSecretKey key;

    public SDKSecretKey(PGPSecretKey key) {
        this.key = key;
    }

    public PGPSecretKey getKey() {
        return key;
    }
}
