/*
 * Stand-in for the Digipass utilities' SRP6VascoUtils, which is the maker's own and not in this
 * repository: the SRP-6a client evidence message and the keys derived from the session key, with
 * only the members that the DSAPP client releases call.
 */
package com.cyvevex.digipass.sdk.utils.utilities.srp;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

/**
 * SRP-6a helpers.
 */
public final class SRP6VascoUtils {

    /** Hash algorithm code: SHA-256. */
    private static final byte HASH_SHA256 = 3;

    private SRP6VascoUtils() {
    }

    /**
     * Computes the client evidence message M1 = H(H(N) xor H(g) | H(I) | s | A | B | K), as in RFC 2945.
     *
     * @param hashAlgorithm 3 for SHA-256
     * @param N the safe prime modulus
     * @param g the generator
     * @param A the client public value
     * @param B the server public value
     * @param K the session key
     * @param identity the user identity I
     * @param salt the user salt s
     * @return a response holding M1, or a non-zero return code for an unknown hash algorithm
     */
    public static UtilitiesSDKCryptoResponse calculateClientEvidenceMessage(byte hashAlgorithm, BigInteger N,
        BigInteger g, BigInteger A, BigInteger B, byte[] K, byte[] identity, byte[] salt) {
        if (hashAlgorithm != HASH_SHA256) {
            return new UtilitiesSDKCryptoResponse(UtilitiesSDKCryptoResponse.FAILURE, null);
        }
        Digest digest = digest(hashAlgorithm);
        byte[] hashNxorG = hash(digest, pad(N, N));
        byte[] hashG = hash(digest, pad(N, g));
        for (int i = 0; i < hashNxorG.length; i++) {
            hashNxorG[i] ^= hashG[i];
        }
        return new UtilitiesSDKCryptoResponse(UtilitiesSDKCryptoResponse.SUCCESS,
            hash(digest, hashNxorG, hash(digest, identity), salt, pad(N, A), pad(N, B), K));
    }

    /**
     * Derives a key from the session key.
     *
     * @param K the session key
     * @param label the label of the key: 0xB0 for encryption, 0xB2 for authentication
     * @return a response holding the 32-byte key H(K | label)
     */
    public static UtilitiesSDKCryptoResponse deriveKey(byte[] K, byte label) {
        return new UtilitiesSDKCryptoResponse(UtilitiesSDKCryptoResponse.SUCCESS,
            hash(new SHA256Digest(), K, new byte[] {label}));
    }

    /**
     * @param hashAlgorithm 3 for SHA-256
     * @return the digest of that algorithm
     */
    static Digest digest(byte hashAlgorithm) {
        if (hashAlgorithm != HASH_SHA256) {
            throw new IllegalArgumentException("Unknown hash algorithm " + hashAlgorithm);
        }
        return new SHA256Digest();
    }

    /**
     * @param N the modulus
     * @param value a number
     * @return the number as unsigned big-endian bytes, padded to the length of N
     */
    static byte[] pad(BigInteger N, BigInteger value) {
        return BigIntegers.asUnsignedByteArray((N.bitLength() + 7) / 8, value);
    }

    /**
     * @param digest the digest to use
     * @param parts the data to hash, one after the other
     * @return the hash of the parts
     */
    static byte[] hash(Digest digest, byte[]... parts) {
        for (byte[] part : parts) {
            digest.update(part, 0, part.length);
        }
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
