/*
 * Supplies the crypto building blocks for the client protocol: random bytes, elliptic-curve key
 * pairs on one named curve, password-based keys, an elliptic-curve shared secret, and AES-CBC done
 * either through UtilitiesSDK or through Bouncy Castle. deriveSharedSecret relies on EcKeyCodec to
 * serialise the shared point before hashing it. deriveKey falls back to Pbkdf2 when the SDK path
 * is not chosen. Every method is static, and the only shared state is one SecureRandom used for
 * key generation. Failures from the cipher calls surface as DSAPPException with INTERNAL_ERROR.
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
import com.cyvevex.dsapp.client.constants.DSAPPErrorCodes;
import com.cyvevex.dsapp.client.constants.SrpParameters;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import java.math.BigInteger;
import java.security.SecureRandom;

public class CryptoHelper
{
    /**
     * Shared across all calls; generateEcKeyPair is the only method here that reads it.
     */
    private static SecureRandom secureRandom = new SecureRandom();


    /**
     * Delegates to the SDK generator and returns only the output array of its response, which
     * holds the requested number of bytes.
     */
    public static byte[] generateRandomBytes(int size)
    {
        return UtilitiesSDK.generateRandomByteArray(size).getOutputData();
    }

    public static AsymmetricCipherKeyPair generateEcKeyPair()
    {
        // The curve name comes at run time from UtilitiesSDK.xsVUhL4q6C. The same call appears in
        // computeSharedPoint and in EcKeyCodec, so all of them must resolve to the same curve for
        // keys to work together.
        X9ECParameters prms = X962NamedCurves.getByName(UtilitiesSDK.xsVUhL4q6C("1DA42178614F791A8412"));
        ECCurve curve = prms.getCurve();
        // Domain parameters are copied field by field (curve, generator G, order N, cofactor H)
        // into the form ECKeyPairGenerator expects.
        ECDomainParameters params = new ECDomainParameters(curve, prms.getG(), prms.getN(), prms.getH());
        ECKeyGenerationParameters keyGenParams = new ECKeyGenerationParameters(params, secureRandom);
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(keyGenParams);

        return generator.generateKeyPair();
    }

    /**
     * Returns a 16-byte key. With a null or empty password, a fixed default from SrpParameters is
     * used instead: B when useDigipass is true, A otherwise. Both sides must share those defaults.
     */
    public static byte[] deriveKey(String password, boolean useDigipass)
    {
        byte[] key;
        if(UtilitiesSDK.isNullOrEmpty(password))
        {
            key = UtilitiesSDK.hexaToBytes(useDigipass ? SrpParameters.defaultKeyHexB : SrpParameters.defaultKeyHexA);
        }
        else
        {
            // Salt, iteration count 1024 and key length 16 are fixed, so the same password always
            // gives the same key within a branch.
            String salt = UtilitiesSDK.xsVUhL4q6C("5D");
            int iterations = 1024;
            int keyLength = 16;
            // The SDK derivation and Pbkdf2.pbkdf2 are separate paths chosen by the flag. A key
            // made by one is only reproduced by the same path.
            if(useDigipass)
            {
                key = UtilitiesSDK.deriveKey((byte)3, password.getBytes(), salt.getBytes(), iterations, keyLength).getOutputData();
            }
            else{
                key = Pbkdf2.pbkdf2(password.getBytes(), salt.getBytes(), iterations, keyLength);
            }
        }

        return key;
    }

    /**
     * Multiplies the server's public point by the client's private scalar and encodes the result
     * as 64 bytes via EcKeyCodec.encodePoint. It then hashes those bytes with the SDK and keeps
     * the first 16; for example, a 32-byte digest is cut to its leading 16 bytes. The digest must
     * be at least 16 bytes long or the copy throws.
     */
    public static byte[] deriveSharedSecret(ECPrivateKeyParameters clientPrivateKey, ECPublicKeyParameters serverPublicKey)
    {
        ECPoint.Fp sharedPoint = computeSharedPoint(clientPrivateKey, serverPublicKey);
        UtilitiesSDKCryptoResponse sharedSecretResponse = UtilitiesSDK.hash((byte)3, EcKeyCodec.encodePoint(sharedPoint));
        byte[] sharedHash = sharedSecretResponse.getOutputData();

        byte[] sharedSecret = new byte[16];
        System.arraycopy(sharedHash, 0, sharedSecret, 0, 16);

        return sharedSecret;
    }

    /**
     * Rebuilds the server point from its affine coordinates on the named curve. If the point fails
     * the curve check, it is rejected with IllegalArgumentException before any multiplication with
     * the private scalar.
     */
    private static ECPoint.Fp computeSharedPoint(ECPrivateKeyParameters clientPrivateKey, ECPublicKeyParameters serverPublicKey)
    {
        ECCurve.Fp curve = (ECCurve.Fp)X962NamedCurves.getByName(UtilitiesSDK.xsVUhL4q6C("1DA42178614F791A8412")).getCurve();
        BigInteger q = curve.getQ();

        ECPoint serverPublicPoint = serverPublicKey.getQ();
        // Coordinates are taken from the key's point and reattached to the curve fetched here, so
        // the validity check runs against this curve rather than the curve the key carried.
        BigInteger serverPublicX = serverPublicPoint.getX().toBigInteger();
        BigInteger serverPublicY = serverPublicPoint.getY().toBigInteger();

        ECFieldElement.Fp serverX = new ECFieldElement.Fp(q, serverPublicX);
        ECFieldElement.Fp serverY = new ECFieldElement.Fp(q, serverPublicY);

        ECPoint.Fp sharedPoint = new ECPoint.Fp(curve, serverX, serverY);
        if(!sharedPoint.isValid())
        {
            throw new IllegalArgumentException();
        }
        // Scalar multiplication by d gives the shared point; the cast holds because the point was
        // built on an Fp curve.
        sharedPoint = (ECPoint.Fp) sharedPoint.multiply(clientPrivateKey.getD());

        return sharedPoint;
    }

    /**
     * Runs SDK encryption or decryption with fixed algorithm and mode codes. Any non-zero return
     * code becomes DSAPPException INTERNAL_ERROR, so the SDK's specific code is not passed on.
     */
    public static byte[] transformDigipass(boolean encrypt, byte[] key, byte[] data, byte[] iv) throws DSAPPException
    {
        UtilitiesSDKCryptoResponse response;
        if(encrypt)
        {
            response = UtilitiesSDK.encrypt((byte)3, (byte)3, key, iv, data);
        }
        else{
            response = UtilitiesSDK.decrypt((byte)3, (byte)3, key, iv, data);
        }
        if(response.getReturnCode() != 0)
        {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
        }

        return response.getOutputData();
    }

    /**
     * Bouncy Castle AES in CBC mode with PaddedBufferedBlockCipher's default PKCS7 padding; the
     * encrypt flag picks the direction. Any exception, such as a wrong key length or bad padding
     * on decryption, is wrapped as DSAPPException INTERNAL_ERROR.
     */
    public static byte[] aesCbcCrypt(boolean encrypt, byte[] key, byte[] data, byte[] iv) throws DSAPPException
    {
        try
        {
            AESEngine aesEngine = new AESEngine();

            CipherParameters params = new KeyParameter(key);

            // A null iv leaves only the key in the parameters, so no IV is handed to the cipher.
            if (iv != null)
            {
                params = new ParametersWithIV(params, iv);
            }

            CBCBlockCipher cbcCipher = new CBCBlockCipher(aesEngine);
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cbcCipher);

            cipher.init(encrypt, params);

            // getOutputSize is an upper bound, and decryption strips padding, so the real length
            // is tracked and the buffer trimmed below. For example, 20 plaintext bytes encrypt to
            // 32, and decrypting those 32 yields 20.
            byte[] encryptedBytes = new byte[cipher.getOutputSize(data.length)];
            int length = 0;
            for (int i = 0; i < data.length; i++)
            {
                length += cipher.processByte(data[i], encryptedBytes, length);
            }

            // doFinal handles the last block and adds or removes padding; its byte count must be
            // added to length.
            length += cipher.doFinal(encryptedBytes, length);

            byte[] encryptedData = new byte[length];
            System.arraycopy(encryptedBytes, 0, encryptedData, 0, length);

            return encryptedData;
        }
        catch (Exception ex)
        {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }
}
