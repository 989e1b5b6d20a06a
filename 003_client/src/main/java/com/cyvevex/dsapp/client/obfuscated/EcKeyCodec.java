/*
 * Converts EC keys between Bouncy Castle parameter objects and fixed-width hex text, and turns a
 * point into raw bytes for hashing. Each scalar or coordinate is written as exactly 64 hex
 * characters by left-padding. A public key is therefore 128 characters, X then Y, and
 * decodePublicKey splits it at that boundary. encodePublicPoint differs in byte order: each
 * 32-byte coordinate is reversed before joining, and EcCrypto hashes that form to get a shared
 * secret.
 */
package com.cyvevex.dsapp.client.obfuscated;

import bc.org.bouncycastle.asn1.x9.X962NamedCurves;
import bc.org.bouncycastle.asn1.x9.X9ECParameters;
import bc.org.bouncycastle.crypto.params.ECDomainParameters;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.math.BigInteger;

public final class EcKeyCodec {

    /**
     * Output is 64 bytes: reversed X, then reversed Y; an X of 0x0102 padded to 00…00 01 02 is
     * written as 02 01 00…00.
     */
    public static byte[] encodePublicPoint(final ECPoint.Fp point)
    {
        StringBuilder hexString = new StringBuilder(point.getX().toBigInteger().toString(16));

        // BigInteger.toString(16) drops leading zeros, so the prefix from UtilitiesSDK is inserted
        // at the front until the text is exactly 64 characters.
        while (hexString.length() != 64) {
            hexString.insert(0, UtilitiesSDK
                    .xsVUhL4q6C("5D"));
        }

        // Each coordinate is written with its bytes in reverse order
        final byte[] px = reverseBytes(HexUtils.hexStringToBytes(hexString.toString()));
        hexString = new StringBuilder(point.getY().toBigInteger().toString(16));

        while (hexString.length() != 64) {
            hexString.insert(0, UtilitiesSDK
                    .xsVUhL4q6C("5D"));
        }
        final byte[] py = reverseBytes(HexUtils.hexStringToBytes(hexString.toString()));

        // Converting to hex and back joins px and py into one array, with px first.
        return HexUtils.hexStringToBytes(HexUtils.bytesToHex(px) + HexUtils.bytesToHex(py));
    }

    /**
     * Returns a new array in reverse order, e.g. {1,2,3} becomes {3,2,1}, and leaves the input
     * unchanged.
     */
    private static byte[] reverseBytes(final byte[] input)
    {
        final int length = input.length;
        final byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = input[length - i - 1];
        }
        return result;
    }

    /**
     * Writes the private scalar as 64 upper-case hex characters, padded like the coordinates;
     * decodePrivateKey reads this back.
     */
    public static String encodePrivateKey(final ECPrivateKeyParameters key)
    {
        final StringBuilder hexValue = new StringBuilder(key.getD().toString(16).toUpperCase());

        while (hexValue.length() != 64) {
            hexValue.insert(0, UtilitiesSDK
                    .xsVUhL4q6C("5D"));
        }
        return hexValue.toString();
    }

    /**
     * The digits from toString(16) stay lower case here, unlike encodePrivateKey; decodePublicKey
     * parses either case.
     */
    public static String encodePublicKey(final ECPublicKeyParameters key)
    {
        StringBuilder hexValue = new StringBuilder(key.getQ().getX().toBigInteger().toString(16));

        while (hexValue.length() != 64) {
            hexValue.insert(0, UtilitiesSDK
                    .xsVUhL4q6C("5D"));
        }
        final String px = hexValue.toString();

        hexValue = new StringBuilder(key.getQ().getY().toBigInteger().toString(16));

        while (hexValue.length() != 64) {
            hexValue.insert(0, UtilitiesSDK
                    .xsVUhL4q6C("5D"));
        }
        final String py = hexValue.toString();

        return px + py;
    }

    public static ECPrivateKeyParameters decodePrivateKey(final String encodedKey)
    {
        final X9ECParameters ecParams =
                X962NamedCurves.getByName(UtilitiesSDK
                        .xsVUhL4q6C("1DA42178614F791A8412"));
        final ECDomainParameters domainParams =
                new ECDomainParameters(ecParams.getCurve(), ecParams.getG(), ecParams.getN(),
                        ecParams.getH());
        // Leading padding does not change d; text that is not hex makes the BigInteger constructor
        // throw NumberFormatException.
        final BigInteger d = new BigInteger(encodedKey, 16);

        return new ECPrivateKeyParameters(d, domainParams);

    }

    public static ECPublicKeyParameters decodePublicKey(final String encodedKey)
    {
        final X9ECParameters ecParams =
                X962NamedCurves.getByName(UtilitiesSDK
                        .xsVUhL4q6C("1DA42178614F791A8412"));
        final ECDomainParameters domainParams =
                new ECDomainParameters(ecParams.getCurve(), ecParams.getG(), ecParams.getN(),
                        ecParams.getH());
        // Expects at least 128 characters: the first 64 are X and the next 64 are Y; shorter text
        // makes substring throw, and anything after 128 is ignored.
        final String px = encodedKey.substring(0, 64);
        final String py = encodedKey.substring(64, 128);
        final BigInteger x = new BigInteger(px, 16);
        final BigInteger y = new BigInteger(py, 16);
        final ECPoint encodedPoint = ecParams.getCurve().createPoint(x, y, false);

        return new ECPublicKeyParameters(encodedPoint, domainParams);

    }

}
