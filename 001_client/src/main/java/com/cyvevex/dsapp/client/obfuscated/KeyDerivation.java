package com.cyvevex.dsapp.client.obfuscated;

import bc.org.bouncycastle.crypto.digests.SHA256Digest;
import bc.org.bouncycastle.crypto.macs.HMac;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.KeyParameter;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

/**
 * The <b>KeyDerivation</b> implements the access to the KDF2-SHA256 with 1024 iterations.
 */
public class KeyDerivation {

    /**
     * Encodes an eliptic curve point as a byte array.
     *
     * @param point
     *          The point to encode.
     *
     * @return The byte array representation.
     *
     */
    public static byte[] encodePoint(ECPoint.Fp point) {
        // Each coordinate is padded to 64 hex digits (32 bytes), so the output is always 64 bytes,
        // X followed by Y.
        String asHexaX = point.getX().toBigInteger().toString(16);
        while (asHexaX.length() != 64) asHexaX = UtilitiesSDK.xsVUhL4q6C("5D") + asHexaX;
        // BigInteger gives big-endian hex, and the bytes are reversed so each coordinate is
        // written little-endian.
        byte[] x = reverseBytes(UtilitiesSDK.hexaToBytes(asHexaX));

        String asHexaY = point.getY().toBigInteger().toString(16);
        while (asHexaY.length() != 64) asHexaY = UtilitiesSDK.xsVUhL4q6C("5D") + asHexaY;
        byte[] y = reverseBytes(UtilitiesSDK.hexaToBytes(asHexaY));

        return UtilitiesSDK.hexaToBytes(UtilitiesSDK.bytesToHexa(x) + UtilitiesSDK.bytesToHexa(y));
    }

    /**
     * Reverses bytes of a byte array.
     *
     * @param inBytes
     *          The input array to reverse.
     *
     * @return The reversed array.
     */
    private static byte[] reverseBytes(byte[] inBytes){
        // Returns a new array and leaves the input unchanged; an empty input gives an empty
        // result.
        byte[] outBytes = new byte[inBytes.length];
        for (int i=0; i<outBytes.length; i++){
            outBytes[i] = inBytes[(outBytes.length-i)-1];}
        return outBytes;
    }

    /**
     * Converts a given private key as a Hexadecimal textual format.
     *
     * @param privateKey
     *          The private key to convert.
     *
     * @return A <code>String</code> holding the Hexadecimal textual format.
     *
     */
    public static String privateKeyToHex(ECPrivateKeyParameters privateKey)  {
        // The value is upper-cased and padded to 64 hex digits, so a 32-byte scalar with leading
        // zero bytes keeps its full width.
        String hexaValue = privateKey.getD().toString(16).toUpperCase();
        while (hexaValue.length() != 64) hexaValue = UtilitiesSDK.xsVUhL4q6C("5D") + hexaValue;
        return hexaValue;
    }


    /**
     * Computes the HMAC-SHA256 of the given data with the given key.
     *
     * @param key
     *          The HMAC key.
     * @param data
     *          The data to authenticate.
     *
     * @return The HMAC-SHA256 value.
     */
    private static byte[] hmacSHA256(byte[] key, byte[] data) {
        // A new digest and HMAC are built per call, so no state is kept between calls; the output
        // is 32 bytes.
        SHA256Digest sha256Digest = new SHA256Digest();
        byte[] out = new byte[sha256Digest.getDigestSize()];
        HMac hmac = new HMac(sha256Digest);
        hmac.init(new KeyParameter(key));
        hmac.update(data, 0, data.length);
        hmac.doFinal(out, 0);
        return out;
    }



    /**
     * Implements the PBKDF2-HMAC-SHA256 algorithm.
     */
    public static byte[] pbkdf2HmacSha256(byte[] password, byte[] salt, int iterations, int size) {
        byte[] U;
        // we need one extra partial iteration
        int raw_len = size / 16;
        // Example: size 32 gives raw_len 2 and keyLen 96, so three 32-byte blocks are built and
        // then trimmed to 32 bytes. For any non-negative size, keyLen exceeds size, so the result
        // is always trimmed.
        int keyLen  = (raw_len + 1) * 32;
        // construct the salt, with extra 4 bytes to hold the block
        // num
        byte[] S = new byte[salt.length + 4];
        System.arraycopy(salt, 0, S, 0, salt.length);
        // the output key
        byte[] DK = new byte[keyLen];
        // current offset in DK
        int keyOff = 0;
        // extract each block
        for (int block = 1; block <= raw_len + 1; block++) {
            // append the block number in big endian format
            S[salt.length] = (byte) (block / 0x1000000);
            // A four-byte big-endian block counter follows the salt in S and is rewritten for each
            // block, so S is reused across blocks.
            S[salt.length + 1] = (byte) ((block / 0x10000) & 0xFF);
            S[salt.length + 2] = (byte) ((block / 0x100) & 0xFF);
            S[salt.length + 3] = (byte) (block & 0xFF);
            // round 1
            byte[] derivedBlock = new byte[32];
            // Round 1 keys the HMAC with the salt plus the counter and authenticates the password.
            // Each later round keys it with the previous U. With iterations of 1 or less, only
            // round 1 runs.
            U = hmacSHA256(S, password);
            xorInto(derivedBlock, U);

            // remaining rounds
            for (int i = 1; i < iterations; i++) {
                U = hmacSHA256(U, password);
                xorInto(derivedBlock, U);
            }

            // copy the result
            System.arraycopy(derivedBlock, 0, DK, keyOff, 32);
            keyOff += 32;
        }

        if (keyLen > size) {
            byte[] ret = new byte[size];
            System.arraycopy(DK, 0, ret, 0, ret.length);
            return ret;
        } else {
            // return the full array
            return DK;
        }
    }

    /**
     * XOR a byte array with 32 bytes with another byte array with 32 bytes into first array.
     *
     * @param into
     *          The array to <b>modify</b>.
     * @param prn
     *          The array to XOR.
     */
    private static void xorInto(byte[] into, byte[] prn) {
        // Only the first 32 bytes are touched, so both arrays must hold at least 32 bytes.
        for (int i = 0; i < 32; i++)
            into[i] ^= prn[i];
    }
}
