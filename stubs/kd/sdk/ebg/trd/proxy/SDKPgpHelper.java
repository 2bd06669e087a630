/* Stand-in for the platform SDK's PGP helper: hands on to BouncyCastle's OpenPGP implementation. */
package kd.sdk.ebg.trd.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import kd.sdk.ebg.trd.exception.SDKException;
import kd.sdk.ebg.trd.proxy.pgp.SDKPrivateKey;
import kd.sdk.ebg.trd.proxy.pgp.SDKPublicKey;
import kd.sdk.ebg.trd.proxy.pgp.SDKSecretKey;
import kd.sdk.ebg.trd.proxy.pgp.SDKSecretKeyRingCollection;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

public class SDKPgpHelper {

    private static final SDKPgpHelper INSTANCE = new SDKPgpHelper();

    public static SDKPgpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The first encryption key of an armored or binary public key ring.
     */
    public SDKPublicKey readPublicKey(InputStream in) throws SDKException {
        try {
            PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(in),
                    new BcKeyFingerprintCalculator());
            for (PGPPublicKeyRing ring : rings) {
                for (PGPPublicKey key : ring) {
                    if (key.isEncryptionKey()) {
                        return new SDKPublicKey(key);
                    }
                }
            }
            throw new PGPException("no encryption key in the key ring");
        } catch (Exception e) {
            throw new SDKException("cannot read the public key: " + e.getMessage(), e);
        }
    }

    /**
     * The first signing key of an armored or binary secret key ring.
     */
    public SDKSecretKey readSecretKey(InputStream input) throws SDKException {
        try {
            for (PGPSecretKeyRing ring : readSecretRings(input)) {
                for (PGPSecretKey key : ring) {
                    if (key.isSigningKey()) {
                        return new SDKSecretKey(key);
                    }
                }
            }
            throw new PGPException("no signing key in the key ring");
        } catch (Exception e) {
            throw new SDKException("cannot read the secret key: " + e.getMessage(), e);
        }
    }

    /**
     * Unlocks the secret key with its passphrase.
     */
    public SDKPrivateKey findSecretKey(SDKSecretKey pgpSecKey, char[] pass) throws SDKException {
        return new SDKPrivateKey(extract(pgpSecKey.getKey(), pass));
    }

    public SDKPrivateKey findSecretKey(SDKSecretKeyRingCollection pgpSec, long keyID, char[] pass) throws SDKException {
        PGPSecretKey key = pgpSec.getKey().getSecretKey(keyID);
        return key == null ? null : new SDKPrivateKey(extract(key, pass));
    }

    /**
     * Decrypts a message encrypted for a key of the given secret key ring, and writes its literal
     * content.
     */
    public void decryptStream(InputStream in, OutputStream out, InputStream keyIn, char[] password) throws SDKException {
        try {
            PGPSecretKeyRingCollection secretRings = readSecretRings(keyIn);
            BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(in));
            Object object = factory.nextObject();
            PGPEncryptedDataList list = object instanceof PGPEncryptedDataList
                    ? (PGPEncryptedDataList) object : (PGPEncryptedDataList) factory.nextObject();
            PGPPublicKeyEncryptedData encrypted = null;
            PGPPrivateKey privateKey = null;
            Iterator<?> it = list.getEncryptedDataObjects();
            while (privateKey == null && it.hasNext()) {
                encrypted = (PGPPublicKeyEncryptedData) it.next();
                PGPSecretKey secretKey = secretRings.getSecretKey(encrypted.getKeyID());
                privateKey = secretKey == null ? null : extract(secretKey, password);
            }
            if (privateKey == null) {
                throw new PGPException("no secret key for the message");
            }
            InputStream clear = encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey));
            BcPGPObjectFactory plain = new BcPGPObjectFactory(clear);
            Object message = plain.nextObject();
            while (!(message instanceof PGPLiteralData)) {
                if (message instanceof PGPCompressedData) {
                    plain = new BcPGPObjectFactory(((PGPCompressedData) message).getDataStream());
                } else if (message == null) {
                    throw new PGPException("the message holds no literal data");
                }
                message = plain.nextObject();
            }
            IOUtils.copy(((PGPLiteralData) message).getInputStream(), out);
            if (encrypted.isIntegrityProtected() && !encrypted.verify()) {
                throw new PGPException("message failed integrity check");
            }
        } catch (SDKException e) {
            throw e;
        } catch (Exception e) {
            throw new SDKException("cannot decrypt: " + e.getMessage(), e);
        }
    }

    /**
     * Writes an armored message of the input, signed with the private key, compressed and
     * encrypted for the public key.
     */
    public void encryptAndSign(OutputStream out, InputStream inputStream, SDKPublicKey encKey, SDKPrivateKey privateKey)
            throws SDKException {
        try (ArmoredOutputStream armored = new ArmoredOutputStream(out)) {
            PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
                    new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                            .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
            encryptor.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encKey.getKey()));
            try (OutputStream encrypted = encryptor.open(armored, new byte[1 << 16])) {
                PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
                try (OutputStream compressed = compressor.open(encrypted)) {
                    PGPSignatureGenerator signer = signer(privateKey.getKey());
                    signer.generateOnePassVersion(false).encode(compressed);
                    PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
                    try (OutputStream data = literal.open(compressed, PGPLiteralData.BINARY, "", new Date(),
                            new byte[1 << 16])) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = inputStream.read(buffer)) > 0) {
                            data.write(buffer, 0, n);
                            signer.update(buffer, 0, n);
                        }
                    }
                    signer.generate().encode(compressed);
                }
            }
        } catch (Exception e) {
            throw new SDKException("cannot encrypt and sign: " + e.getMessage(), e);
        }
    }

    /**
     * A detached signature of the input.
     */
    public byte[] createSignature(InputStream fIn, SDKPrivateKey keyIn, boolean armor) throws SDKException {
        try {
            PGPSignatureGenerator signer = signer(keyIn.getKey());
            signer.update(IOUtils.toByteArray(fIn));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream out = armor ? new ArmoredOutputStream(bytes) : new BCPGOutputStream(bytes)) {
                signer.generate().encode(out);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new SDKException("cannot sign: " + e.getMessage(), e);
        }
    }

    /**
     * Whether the detached signature is the key's signature of the data.
     */
    public boolean verifySignature(InputStream data, byte[] b, SDKPublicKey key) throws SDKException {
        try {
            BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(b)));
            Object object = factory.nextObject();
            if (object instanceof PGPCompressedData) {
                object = new BcPGPObjectFactory(((PGPCompressedData) object).getDataStream()).nextObject();
            }
            PGPSignature signature = ((PGPSignatureList) object).get(0);
            if (signature.getKeyID() != key.getKey().getKeyID()) {
                return false;
            }
            signature.init(new BcPGPContentVerifierBuilderProvider(), key.getKey());
            signature.update(IOUtils.toByteArray(data));
            return signature.verify();
        } catch (Exception e) {
            throw new SDKException("cannot verify: " + e.getMessage(), e);
        }
    }

    private static PGPSecretKeyRingCollection readSecretRings(InputStream in) throws Exception {
        return new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(in), new BcKeyFingerprintCalculator());
    }

    private static PGPPrivateKey extract(PGPSecretKey key, char[] pass) throws SDKException {
        try {
            return key.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(pass));
        } catch (PGPException e) {
            throw new SDKException("cannot unlock the secret key: " + e.getMessage(), e);
        }
    }

    private static PGPSignatureGenerator signer(PGPPrivateKey key) throws PGPException {
        PGPSignatureGenerator signer = new PGPSignatureGenerator(
                new BcPGPContentSignerBuilder(key.getPublicKeyPacket().getAlgorithm(), HashAlgorithmTags.SHA256));
        signer.init(PGPSignature.BINARY_DOCUMENT, key);
        return signer;
    }
}
