/*
 * Stand-in for the Digipass utilities' UtilitiesSDK, which is the maker's own and not in this
 * repository. It holds only the members that the DSAPP client releases call, doing the real work
 * with the JDK and Bouncy Castle: hexadecimal helpers, random bytes, SHA-256, HMAC-SHA-256,
 * PBKDF2-HMAC-SHA-256, AES in CFB and CTR modes, and the decoding of the files' hidden strings.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic and text utilities of the Digipass SDK.
 */
public final class UtilitiesSDK {

    /** Hash algorithm code: SHA-256. */
    private static final byte HASH_SHA256 = 3;

    /** Cipher algorithm code: AES. */
    private static final byte CIPHER_AES = 3;

    /** Cipher mode code: CFB with 128-bit segments, no padding. */
    private static final byte MODE_CFB = 3;

    /** Cipher mode code: CTR, no padding. */
    private static final byte MODE_CTR = 4;

    /** The key stream that the hidden strings are XORed with. */
    private static final byte[] HIDDEN_KEY = hexaToBytes(
        "6DD64815047D4C2CF223A5D07C911706A3AC0B47E08DE5A5B9943C1535874678FCB8C7EFFFE1FFC84E9909EC87F646"
        + "710B99BF3611338F702FFB908AC6D8505266168BBE84B7CC72EDEC33D27605B67FB16C2E85128B37C72F96C96D"
        + "8CCC650ABD298C9B70FB4B0156DAEA7530");

    private static final SecureRandom RANDOM = new SecureRandom();

    private UtilitiesSDK() {
    }

    /**
     * @param value a string
     * @return <code>true</code> if the string is <code>null</code> or empty
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @param value a byte array
     * @return <code>true</code> if the array is <code>null</code> or empty
     */
    public static boolean isNullOrEmpty(byte[] value) {
        return value == null || value.length == 0;
    }

    /**
     * @param value a string
     * @return <code>true</code> if the string holds only the characters 0-9, A-F and a-f
     */
    public static boolean isHexaDecimal(String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f')) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param hexa a hexadecimal string
     * @return the bytes it stands for
     */
    public static byte[] hexaToBytes(String hexa) {
        byte[] bytes = new byte[hexa.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexa.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * @param bytes a byte array
     * @return its upper case hexadecimal form
     */
    public static String bytesToHexa(byte[] bytes) {
        StringBuilder hexa = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hexa.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            hexa.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hexa.toString();
    }

    /**
     * @param length the number of bytes
     * @return a response holding <code>length</code> random bytes
     */
    public static UtilitiesSDKCryptoResponse generateRandomByteArray(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return success(bytes);
    }

    /**
     * Hashes data.
     *
     * @param algorithm 3 for SHA-256
     * @param data the data to hash
     * @return a response holding the digest
     */
    public static UtilitiesSDKCryptoResponse hash(byte algorithm, byte[] data) {
        if (algorithm != HASH_SHA256) {
            return failure();
        }
        try {
            return success(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            return failure();
        }
    }

    /**
     * Computes a keyed-hash message authentication code.
     *
     * @param algorithm 3 for HMAC-SHA-256
     * @param data the data to authenticate
     * @param key the key
     * @return a response holding the MAC
     */
    public static UtilitiesSDKCryptoResponse hmac(byte algorithm, byte[] data, byte[] key) {
        if (algorithm != HASH_SHA256) {
            return failure();
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return success(mac.doFinal(data));
        } catch (Exception e) {
            return failure();
        }
    }

    /**
     * Derives a key from a password with PBKDF2.
     *
     * @param algorithm 3 for PBKDF2 with HMAC-SHA-256
     * @param password the password
     * @param salt the salt
     * @param iterations the number of iterations
     * @param length the key length in bytes
     * @return a response holding the key
     */
    public static UtilitiesSDKCryptoResponse deriveKey(byte algorithm, byte[] password, byte[] salt, int iterations,
        int length) {
        if (algorithm != HASH_SHA256) {
            return failure();
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(password, salt, iterations);
        return success(((KeyParameter) generator.generateDerivedParameters(length * 8)).getKey());
    }

    /**
     * Encrypts data.
     *
     * @param algorithm 3 for AES
     * @param mode 3 for CFB, 4 for CTR
     * @param key the key
     * @param iv the 16-byte initial vector, or initial counter block in CTR mode
     * @param data the data to encrypt
     * @return a response holding the encrypted data, as long as the data
     */
    public static UtilitiesSDKCryptoResponse encrypt(byte algorithm, byte mode, byte[] key, byte[] iv, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, algorithm, mode, key, iv, data);
    }

    /**
     * Decrypts data.
     *
     * @param algorithm 3 for AES
     * @param mode 3 for CFB, 4 for CTR
     * @param key the key
     * @param iv the 16-byte initial vector, or initial counter block in CTR mode
     * @param data the data to decrypt
     * @return a response holding the decrypted data, as long as the data
     */
    public static UtilitiesSDKCryptoResponse decrypt(byte algorithm, byte mode, byte[] key, byte[] iv, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, algorithm, mode, key, iv, data);
    }

    private static UtilitiesSDKCryptoResponse crypt(int operation, byte algorithm, byte mode, byte[] key, byte[] iv,
        byte[] data) {
        if (algorithm != CIPHER_AES || (mode != MODE_CFB && mode != MODE_CTR)) {
            return failure();
        }
        try {
            Cipher cipher = Cipher.getInstance(mode == MODE_CFB ? "AES/CFB/NoPadding" : "AES/CTR/NoPadding");
            cipher.init(operation, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return success(cipher.doFinal(data));
        } catch (Exception e) {
            return failure();
        }
    }

    /**
     * Decodes one of the hidden strings of the files.
     *
     * @param hidden the hidden string, in hexadecimal
     * @return the clear string
     */
    public static String xsVUhL4q6C(String hidden) {
        byte[] bytes = hexaToBytes(hidden);
        StringBuilder clear = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            clear.append((char) ((bytes[i] ^ HIDDEN_KEY[i]) & 0xFF));
        }
        return clear.toString();
    }

    private static UtilitiesSDKCryptoResponse success(byte[] outputData) {
        return new UtilitiesSDKCryptoResponse(UtilitiesSDKCryptoResponse.SUCCESS, outputData);
    }

    private static UtilitiesSDKCryptoResponse failure() {
        return new UtilitiesSDKCryptoResponse(UtilitiesSDKCryptoResponse.FAILURE, null);
    }
}
