/*
 * Converts curve keys and points between Bouncy Castle parameter objects and hex strings or byte
 * arrays, always on the curve named through UtilitiesSDK.xsVUhL4q6C. Coordinates and scalars are
 * left-padded to 64 hex characters so each fills a fixed 32-byte slot. encodePoint makes the bytes
 * CryptoHelper hashes, while the key encode and decode methods produce and parse hex strings.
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

public class EcKeyCodec
{
    /**
     * Returns x followed by y, each as 32 bytes in reversed, least-significant-first order, 64
     * bytes in total. encodePublicKey differs: it keeps most-significant-first hex.
     */
    public static byte[] encodePoint(ECPoint.Fp ecPoint)
    {
        BigInteger xAux = ecPoint.getX().toBigInteger();
        String xVal = xAux.toString(16);

        // BigInteger.toString(16) drops leading zeros, so the value is padded back to the fixed
        // 64-character width before conversion.
        while(!(xVal.length() == 64)){
            xVal = UtilitiesSDK.xsVUhL4q6C("5D") + xVal;
        }

        byte[] x = UtilitiesSDK.hexaToBytes(xVal);
        x = reverseBytes(x);

        BigInteger yAux = ecPoint.getY().toBigInteger();
        String yVal = yAux.toString(16);

        while(!(yVal.length() == 64)){
            yVal = UtilitiesSDK.xsVUhL4q6C("5D") + yVal;
        }
        byte[] y = UtilitiesSDK.hexaToBytes(yVal);
        y = reverseBytes(y);

        String hexa = UtilitiesSDK.bytesToHexa(x);
        hexa += UtilitiesSDK.bytesToHexa(y);

        return UtilitiesSDK.hexaToBytes(hexa);
    }

    /**
     * Returns a new array in reverse order, e.g. {1,2,3} becomes {3,2,1}; the input array is left
     * as it was.
     */
    private static byte[] reverseBytes(byte[] byteResult)
    {
        byte[] tmp = new byte[byteResult.length];
        for(int i=0; i < byteResult.length; i++)
        {
            tmp[i] = byteResult[(byteResult.length - i) -1];
        }
        return tmp;
    }

    /**
     * Hex of the private scalar d in upper case, left-padded to 64 characters; decodePrivateKey
     * parses it back.
     */
    public static String encodePrivateKey(ECPrivateKeyParameters privateKeyParams)
    {
        String privKey = privateKeyParams.getD().toString(16).toUpperCase();
        while(!(privKey.length() == 64)){
            privKey = UtilitiesSDK.xsVUhL4q6C("5D") + privKey;
        }
        return privKey;
    }

    /**
     * Returns 128 hex characters, x then y, each padded to 64, most significant first and in
     * toString's lower case; decodePublicKey splits it at character 64.
     */
    public static String encodePublicKey(ECPublicKeyParameters pubKey)
    {
        BigInteger bigDx = pubKey.getQ().getX().toBigInteger();
        String dxStr = bigDx.toString(16);

        while(!(dxStr.length() == 64))
        {
            dxStr = UtilitiesSDK.xsVUhL4q6C("5D") + dxStr;
        }

        BigInteger bigDy = pubKey.getQ().getY().toBigInteger();
        String dyStr = bigDy.toString(16);

        while(!(dyStr.length() == 64))
        {
            dyStr = UtilitiesSDK.xsVUhL4q6C("5D") + dyStr;
        }

        return dxStr + dyStr;
    }

    /**
     * Parses dStr as base 16; a string that is not hex throws NumberFormatException.
     */
    public static ECPrivateKeyParameters decodePrivateKey(String dStr)
    {
        X9ECParameters prms = X962NamedCurves.getByName(UtilitiesSDK.xsVUhL4q6C("1DA42178614F791A8412"));
        ECDomainParameters keyParams = new ECDomainParameters(prms.getCurve(), prms.getG(), prms.getN(), prms.getH());

        BigInteger d = new BigInteger(dStr, 16);

        return new ECPrivateKeyParameters(d, keyParams);
    }

    /**
     * Expects at least 128 hex characters: x in the first 64, y in the next 64. A shorter string
     * throws StringIndexOutOfBoundsException, and extra characters are ignored. Whether the point
     * lies on the curve is checked later, in CryptoHelper.computeSharedPoint.
     */
    public static ECPublicKeyParameters decodePublicKey(String ePubStr)
    {
        X9ECParameters prms = X962NamedCurves.getByName(UtilitiesSDK.xsVUhL4q6C("1DA42178614F791A8412"));
        ECDomainParameters keyParams = new ECDomainParameters(prms.getCurve(), prms.getG(), prms.getN(), prms.getH());

        String xPubStr = ePubStr.substring(0, 64);
        String yPubStr = ePubStr.substring(64, 128);

        BigInteger ePubX = new BigInteger(xPubStr, 16);
        BigInteger ePubY = new BigInteger(yPubStr, 16);

        ECPoint ePubPoint = prms.getCurve().createPoint(ePubX, ePubY, false);

        return new ECPublicKeyParameters(ePubPoint, keyParams);
    }

}
