/* Stand-in for the platform SDK's PGP key type: holds the BouncyCastle PGPSecretKeyRingCollection. */
package kd.sdk.ebg.trd.proxy.pgp;

import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;

public class SDKSecretKeyRingCollection {

    private final PGPSecretKeyRingCollection key;

    public SDKSecretKeyRingCollection(PGPSecretKeyRingCollection key) {
        this.key = key;
    }

    public PGPSecretKeyRingCollection getKey() {
        return key;
    }
}
