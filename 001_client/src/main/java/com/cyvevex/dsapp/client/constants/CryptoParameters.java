package com.cyvevex.dsapp.client.constants;

import bc.java.security.SecureRandom;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;

import java.math.BigInteger;

/**
* The <b>CryptoParameters</b> class holds the default key used for crypto-operations.
*/
public final class CryptoParameters {

    /** This is the secure random generator. */
    public static final SecureRandom random = new SecureRandom();

    /** This is the default key used when no password is given (version A). */
    public static final String defaultKeyHexA = UtilitiesSDK.xsVUhL4q6C("2BE47A5746490F1FC067E1E03EA25535E0984E76D6BBA7E0FBD70A2D05B3004D");

    /** This is the default key used when no password is given (version B). */
    public static final String defaultKeyHexB = UtilitiesSDK.xsVUhL4q6C("59EF0D22334A0A6FC662E3E63AA55244949D4D76A1BFA3E38DD50D5406BF773A");

    /** Used in SRP challenge. */
    public static final BigInteger generator = BigInteger.valueOf(2L);


    /**
     *  Used in SRP challenge.
     */
    public static final BigInteger modulus =
        new BigInteger("AC6BDB41324A9A9BF166DE5E1389582FAF72B665" +
                       "1987EE07FC3192943DB56050A37329CBB4A099ED" +
                       "8193E0757767A13DD52312AB4B03310DCD7F48A9" +
                       "DA04FD50E8083969EDB767B0CF6095179A163AB3" +
                       "661A05FBD5FAAAE82918A9962F0B93B855F97993" +
                       "EC975EEAA80D740ADBF4FF747359D041D5C33EA7" +
                       "1D281E446B14773BCA97B43A23FB801676BD207A" +
                       "436C6481F1D2B9078717461A5B9D32E688F87748" +
                       "544523B524B0D57D5EA77A2775D2ECFA032CFBDB" +
                       "F52FB3786160279004E57AE6AF874E7303CE5329" +
                       "9CCC041C7BC308D82A5698F3A8D0C38271AE35F8" +
                       "E9DBFBB694B5C803D89F7AE435DE236D525F5475" +
                       "9B65E372FCD68EF20FA7111F9E4AFF73",
                       16);
}
