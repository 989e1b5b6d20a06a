/*
 * Provides the elliptic-curve and symmetric cryptography helpers for the client, split between
 * Bouncy Castle classes and UtilitiesSDK routines. Key pairs are generated on a named curve. A
 * shared secret is reached by multiplying a peer public point by the local private scalar,
 * encoding that point with EcKeyCodec and hashing it down to 16 bytes. Symmetric keys come from a
 * secret string stretched by UtilitiesSDK or Pbkdf2, or from a constant when the secret is empty.
 * Data is then encrypted or decrypted by either the SDK cipher or a Bouncy Castle AES-CBC path,
 * and both report failure as DSAPPException -4501.
 */
package com.cyvevex.dsapp.client.obfuscated;

import bc.org.bouncycastle.asn1.x9.X962NamedCurves;
import bc.org.bouncycastle.asn1.x9.X9ECParameters;
import bc.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import bc.org.bouncycastle.crypto.BufferedBlockCipher;
import bc.org.bouncycastle.crypto.CipherParameters;
import bc.org.bouncycastle.crypto.engines.AESEngine;
import bc.org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import bc.org.bouncycastle.crypto.modes.CBCBlockCipher;
import bc.org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import bc.org.bouncycastle.crypto.params.ECDomainParameters;
import bc.org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;
import bc.org.bouncycastle.crypto.params.KeyParameter;
import bc.org.bouncycastle.crypto.params.ParametersWithIV;
import bc.org.bouncycastle.math.ec.ECCurve;
import bc.org.bouncycastle.math.ec.ECFieldElement;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class EcCrypto {

    /**
     * One SecureRandom instance is shared by every key pair generated in generateKeyPair.
     */
    private static final SecureRandom random = new SecureRandom();

    public static byte[] generateRandomBytes(final int byteCount)
    {
        // Asks UtilitiesSDK for byteCount random bytes and hands back its output data as is.
        UtilitiesSDKCryptoResponse response = UtilitiesSDK.generateRandomByteArray(byteCount);
        return response.getOutputData();
    }

    public static AsymmetricCipherKeyPair generateKeyPair()
    {
        // The curve name comes from a UtilitiesSDK string lookup; the same argument is passed in
        // computeSharedPoint and EcKeyCodec, where keys and points are rebuilt on the curve it
        // names.
        X9ECParameters ecParams =
                X962NamedCurves.getByName(UtilitiesSDK
                        .xsVUhL4q6C("1DA42178614F791A8412"));
        ECDomainParameters domainParams =
                new ECDomainParameters(ecParams.getCurve(), ecParams.getG(), ecParams.getN(),
                        ecParams.getH());

        // The private scalar of the new pair is drawn from the shared random source over these
        // domain parameters.
        ECKeyGenerationParameters keyGenParams =
                new ECKeyGenerationParameters(domainParams, random);
        ECKeyPairGenerator keyPairGenerator = new ECKeyPairGenerator();
        keyPairGenerator.init(keyGenParams);
        return keyPairGenerator.generateKeyPair();
    }


    /**
     * Returns 16 bytes stretched from secretString, or, when secretString is null or empty, the
     * decoded bytes of one of two hex constants chosen by digipassSdk.
     */
    public static byte[] deriveKey(String secretString, boolean digipassSdk)
    {
        // isEmpty covers both null and "", so neither reaches getBytes below.
        if (HexUtils.isEmpty(secretString)) {
            // Sanitize empty secret using the constant hard-coded key
            String hardcodedKey;
            if (digipassSdk) {
                hardcodedKey = CryptoConstants.defaultKeyHexB;
            } else {
                hardcodedKey = CryptoConstants.defaultKeyHexA;
            }
            return HexUtils.hexStringToBytes(hardcodedKey);
        } else {
            // Derive the actual key from the secret
            final String saltString = UtilitiesSDK
                    .xsVUhL4q6C("5D");
            final byte[] key;

            // Both branches use 1024 rounds and a 16-byte output, so the SDK route and the Pbkdf2
            // route are asked for the same key size.
            final int iterations = 1024;
            final int keyLength = 16;

            if (digipassSdk) {
                UtilitiesSDKCryptoResponse response = UtilitiesSDK.deriveKey(
                        (byte) 3,
                        secretString.getBytes(), saltString.getBytes(),
                        iterations, keyLength);
                key = response.getOutputData();
            } else {
                // getBytes uses the platform default charset for both the secret and the salt.
                key = Pbkdf2.pbkdf2Derive(secretString.getBytes(),
                        saltString.getBytes(), iterations, keyLength);
            }
            return key;
        }
    }


    /**
     * The same private key and peer key always give the same result: the first 16 bytes of the
     * hash of the shared point, in the 64-byte form from encodePublicPoint.
     */
    public static byte[] deriveSharedSecret(final ECPrivateKeyParameters privateKey,
                                             final ECPublicKeyParameters publicKey)
    {
        final ECPoint.Fp point = computeSharedPoint(privateKey, publicKey);

        final UtilitiesSDKCryptoResponse response = UtilitiesSDK.hash((byte) 3, EcKeyCodec.encodePublicPoint(point));
        final byte[] result = new byte[16];
        System.arraycopy(response.getOutputData(), 0, result, 0, 16);

        return result;
    }

    /**
     * The peer point is rebuilt from its coordinates on the named curve so that it can be checked
     * before the private scalar d is applied to it.
     */
    private static ECPoint.Fp computeSharedPoint(final ECPrivateKeyParameters privateKey,
                                                 final ECPublicKeyParameters publicKey)
    {
        final X9ECParameters ecParams =
                X962NamedCurves.getByName(UtilitiesSDK
                        .xsVUhL4q6C("1DA42178614F791A8412"));
        final BigInteger curveP = ((ECCurve.Fp) ecParams.getCurve()).getQ();
        final ECPoint publicKeyPoint = publicKey.getQ();
        final BigInteger px = publicKeyPoint.getX().toBigInteger();
        final BigInteger py = publicKeyPoint.getY().toBigInteger();


        final ECPoint.Fp p1 = new ECPoint.Fp(ecParams.getCurve(), new ECFieldElement.Fp(curveP, px),
                new ECFieldElement.Fp(curveP, py));
        // A point that is not on the curve is rejected with IllegalArgumentException before any
        // multiplication with the private scalar.
        if (!p1.isValid()) {
            throw new IllegalArgumentException();
        }
        final BigInteger k = privateKey.getD();
        return (ECPoint.Fp) p1.multiply(k);
    }

    /**
     * Both directions pass the same two codes to UtilitiesSDK, so data encrypted here decrypts
     * here with the same key and iv; any nonzero return code becomes DSAPPException -4501 and no
     * output is returned.
     */
    public static byte[] digipassCipher(final boolean isEncryption, final byte[] key, final byte[] data, final byte[] iv) throws DSAPPException
    {
        UtilitiesSDKCryptoResponse response;

        if (isEncryption) {
            response = UtilitiesSDK.encrypt((byte) 3,
                    (byte) 3, key, iv, data);
        } else {
            response = UtilitiesSDK.decrypt((byte) 3,
                    (byte) 3, key, iv, data);
        }
        if (response.getReturnCode() != 0) {
            throw new DSAPPException(-4501);
        }
        return response.getOutputData();
    }

    /**
     * The key must be 16, 24 or 32 bytes for AES; when initializationVector is null, only the key
     * is handed to init.
     */
    public static byte[] aesCbcCrypt(final boolean isEncryption, final byte[] secret, final byte[] data, final byte[] initializationVector) throws DSAPPException {
        try {
            final AESEngine aes = new AESEngine();

            CipherParameters cipherParams =
                    new KeyParameter(secret);

            if (initializationVector != null) {
                cipherParams =
                        new ParametersWithIV(cipherParams, initializationVector);
            }

            final CBCBlockCipher cbcBlockCipher =
                    new CBCBlockCipher(aes);
            final BufferedBlockCipher aesCipher =
                    new PaddedBufferedBlockCipher(cbcBlockCipher);

            // init must run before getOutputSize and processByte, because those calls depend on
            // the chosen direction and key.
            aesCipher.init(isEncryption, cipherParams);

            // getOutputSize is an upper bound. Encrypting 20 bytes needs 32, but on decryption the
            // padding is stripped in doFinal, so 32 bytes of ciphertext may yield only 20 written
            // bytes.
            final int outputLength = aesCipher.getOutputSize(data.length);
            final byte[] resultBuffer = new byte[outputLength];
            int writeIndex = 0;
            for (final byte currentByte : data) {
                writeIndex += aesCipher.processByte(currentByte, resultBuffer, writeIndex);
            }
            // doFinal flushes the last block and adds or removes padding; a bad pad on decryption
            // throws here.
            writeIndex += aesCipher.doFinal(resultBuffer, writeIndex);

            // Trims the buffer to the bytes actually written.
            final byte[] result = new byte[writeIndex];

            System.arraycopy(resultBuffer, 0, result, 0, writeIndex);
            return result;
        } catch (final Exception e) {
            // Any failure, from a wrong key length to bad padding, is reported as DSAPPException
            // -4501 with the cause attached.
            throw new DSAPPException(-4501, e);
        }
    }

}
