/*
 * Stand-in for the Digipass utilities' SRP6VascoClient, which is the maker's own and not in this
 * repository: the client side of SRP-6a, on Bouncy Castle's SRP6Client, with only the members that
 * the DSAPP client releases call.
 */
package com.cyvevex.digipass.sdk.utils.utilities.srp;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Client;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The client side of SRP-6a.
 */
public class SRP6VascoClient extends SRP6Client {

    /**
     * Initializes the client with the group and the hash algorithm.
     *
     * @param N the safe prime modulus
     * @param g the generator
     * @param hashAlgorithm 3 for SHA-256
     * @param random the random generator of the private value
     */
    public void init(BigInteger N, BigInteger g, byte hashAlgorithm, SecureRandom random) {
        init(N, g, SRP6VascoUtils.digest(hashAlgorithm), random);
    }

    /**
     * Picks a new private value a.
     *
     * @return the client public value A = g^a mod N
     */
    public BigInteger generateClientCredentials() {
        a = selectPrivateValue();
        A = g.modPow(a, N);
        return A;
    }

    /**
     * @return the private value a of the last {@link #generateClientCredentials()}
     */
    public BigInteger getPrivA() {
        return a;
    }

    /**
     * Computes the session key K = H(S), with S = (B - k g^x)^(a + u x) mod N.
     *
     * @param B the server public value
     * @param A the client public value
     * @param a the client private value
     * @param salt the user salt
     * @param identity the user identity
     * @param password the user password
     * @return a response holding K, or a non-zero return code when B is 0 mod N
     */
    public UtilitiesSDKCryptoResponse calculateHashedSecret(BigInteger B, BigInteger A, BigInteger a, byte[] salt,
        byte[] identity, byte[] password) {
        this.A = A;
        this.a = a;
        this.x = SRP6Util.calculateX(digest, N, salt, identity, password);
        try {
            BigInteger S = calculateSecret(B);
            return new UtilitiesSDKCryptoResponse(UtilitiesSDKCryptoResponse.SUCCESS,
                SRP6VascoUtils.hash(digest, SRP6VascoUtils.pad(N, S)));
        } catch (CryptoException e) {
            return new UtilitiesSDKCryptoResponse(UtilitiesSDKCryptoResponse.FAILURE, null);
        }
    }

    /**
     * Verifies the server evidence message.
     *
     * @param M2 the server evidence message
     * @param M1 the client evidence message
     * @param A the client public value
     * @param K the session key
     * @return <code>true</code> when M2 = H(A | M1 | K)
     */
    public boolean verifyServerEvidenceMessage(byte[] M2, byte[] M1, BigInteger A, byte[] K) {
        return MessageDigest.isEqual(M2, SRP6VascoUtils.hash(digest, SRP6VascoUtils.pad(N, A), M1, K));
    }
}
