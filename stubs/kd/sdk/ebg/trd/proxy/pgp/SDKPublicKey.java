/* Stand-in for the platform SDK's PGP key type: holds the BouncyCastle PGPPublicKey. */
package kd.sdk.ebg.trd.proxy.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

public class SDKPublicKey {

    private final PGPPublicKey key;

    public SDKPublicKey(PGPPublicKey key) {
        this.key = key;
    }

    public PGPPublicKey getKey() {
        return key;
    }
}
