/*
 * Stand-in for the DSAPP server, which is not in this repository: it plays the server's side of the
 * two handshakes of the DSAPP client library, DS3 activation and SRP-6a, with the same primitives as
 * the client, so that every client call can be run. It keeps no users, sessions or storage.
 */
package com.cyvevex.dsapp.server;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoUtils;

import org.bouncycastle.asn1.x9.X962NamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Server;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's side of DS3 activation ({@link Activation}) and of SRP-6a ({@link Srp}).
 */
public final class DSAPPServer {

    /** Algorithm code of AES, and of SHA-256, in the Digipass utilities. */
    private static final byte ALGORITHM = 3;

    /** Mode code of the length-keeping AES-CFB in the Digipass utilities. */
    private static final byte MODE_CFB = 3;

    /** Mode code of AES-CTR in the Digipass utilities. */
    private static final byte MODE_CTR = 4;

    private static final SecureRandom RANDOM = new SecureRandom();

    private DSAPPServer() {
    }

    /**
     * The server's side of one DS3 activation: it answers the client's registration data with its
     * encrypted public key, the encrypted nonces, the encrypted activation data and registration code.
     */
    public static final class Activation {

        private final byte[] sessionKey;
        private final byte[] serverNonce;
        private final String encryptedServerPublicKey;
        private final String encryptedNonces;
        private final String xfad;
        private final String xerc;
        private final String serverInitialVector;

        /**
         * Answers a client's registration data.
         *
         * @param chsKey the CHS key, in hexadecimal
         * @param encryptedClientPublicKeyAndNonce the client's encrypted public key and nonce, in hexadecimal
         * @param clientInitialVector the client's initial vector, in hexadecimal
         * @param activationData the activation data to send to the client
         * @param registrationCode the registration code to send, or <code>null</code> to send none
         * @throws GeneralSecurityException if the data cannot be encrypted
         */
        public Activation(String chsKey, String encryptedClientPublicKeyAndNonce, String clientInitialVector,
            String activationData, String registrationCode) throws GeneralSecurityException {
            byte[] chs = UtilitiesSDK.hexaToBytes(chsKey);
            byte[] clientData = UtilitiesSDK.decrypt(ALGORITHM, MODE_CFB, chs,
                UtilitiesSDK.hexaToBytes(clientInitialVector),
                UtilitiesSDK.hexaToBytes(encryptedClientPublicKeyAndNonce)).getOutputData();

            X9ECParameters curve = X962NamedCurves.getByName("prime256v1");
            ECPoint clientPublicKey = curve.getCurve().createPoint(
                new BigInteger(1, Arrays.copyOfRange(clientData, 0, 32)),
                new BigInteger(1, Arrays.copyOfRange(clientData, 32, 64)));
            byte[] clientNonce = Arrays.copyOfRange(clientData, 64, 68);

            BigInteger serverPrivateKey = BigIntegers.createRandomInRange(BigInteger.ONE,
                curve.getN().subtract(BigInteger.ONE), RANDOM);
            ECPoint serverPublicKey = curve.getG().multiply(serverPrivateKey).normalize();
            ECPoint shared = clientPublicKey.multiply(serverPrivateKey).normalize();
            byte[] sharedHash = UtilitiesSDK.hash(ALGORITHM, concat(reversed(shared.getAffineXCoord()),
                reversed(shared.getAffineYCoord()))).getOutputData();
            sessionKey = Arrays.copyOf(sharedHash, 16);

            serverNonce = UtilitiesSDK.generateRandomByteArray(4).getOutputData();
            byte[] iv = UtilitiesSDK.generateRandomByteArray(16).getOutputData();
            encryptedServerPublicKey = UtilitiesSDK.bytesToHexa(UtilitiesSDK.encrypt(ALGORITHM, MODE_CFB, chs, iv,
                concat(coordinate(serverPublicKey.getAffineXCoord()),
                    coordinate(serverPublicKey.getAffineYCoord()))).getOutputData());
            encryptedNonces = UtilitiesSDK.bytesToHexa(aesCbc(Cipher.ENCRYPT_MODE, sessionKey, iv,
                concat(serverNonce, clientNonce)));
            xfad = UtilitiesSDK.bytesToHexa(aesCbc(Cipher.ENCRYPT_MODE, sessionKey, iv,
                activationData.getBytes(StandardCharsets.UTF_8)));
            xerc = registrationCode == null ? "0" : UtilitiesSDK.bytesToHexa(aesCbc(Cipher.ENCRYPT_MODE, sessionKey,
                iv, registrationCode.getBytes(StandardCharsets.UTF_8)));
            serverInitialVector = UtilitiesSDK.bytesToHexa(iv);
        }

        /**
         * Checks the server nonce that the client sends back.
         *
         * @param encryptedServerNonce the client's encrypted server nonce, in hexadecimal
         * @param clientInitialVector the initial vector the client encrypted it with, in hexadecimal
         * @return <code>true</code> if it decrypts to this server's nonce
         */
        public boolean acceptsEncryptedServerNonce(String encryptedServerNonce, String clientInitialVector) {
            try {
                return Arrays.equals(serverNonce, aesCbc(Cipher.DECRYPT_MODE, sessionKey,
                    UtilitiesSDK.hexaToBytes(clientInitialVector), UtilitiesSDK.hexaToBytes(encryptedServerNonce)));
            } catch (GeneralSecurityException e) {
                return false;
            }
        }

        /** @return the session key, in hexadecimal */
        public String getSessionKey() {
            return UtilitiesSDK.bytesToHexa(sessionKey);
        }

        /** @return the server public key X || Y encrypted with the CHS key, in hexadecimal */
        public String getEncryptedServerPublicKey() {
            return encryptedServerPublicKey;
        }

        /** @return the server nonce and the client nonce encrypted with the session key, in hexadecimal */
        public String getEncryptedNonces() {
            return encryptedNonces;
        }

        /** @return the encrypted activation data, in hexadecimal */
        public String getXfad() {
            return xfad;
        }

        /** @return the encrypted registration code in hexadecimal, or "0" for none */
        public String getXerc() {
            return xerc;
        }

        /** @return the server initial vector, in hexadecimal */
        public String getServerInitialVector() {
            return serverInitialVector;
        }
    }

    /**
     * The server's side of SRP-6a for one user, over RFC 5054's 2048-bit group with SHA-256.
     */
    public static final class Srp {

        /** The modulus N of RFC 5054's 2048-bit group. */
        private static final BigInteger N = new BigInteger(
            "AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050A37329CBB4A099ED8193E0757767A13DD5"
            + "2312AB4B03310DCD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05FBD5FAAAE82918A9962F0B93B8"
            + "55F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B14773BCA97B43A23FB801676BD207A436C64"
            + "81F1D2B9078717461A5B9D32E688F87748544523B524B0D57D5EA77A2775D2ECFA032CFBDBF52FB3786160279004E5"
            + "7AE6AF874E7303CE53299CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D52"
            + "5F54759B65E372FCD68EF20FA7111F9E4AFF73", 16);

        /** The generator g of that group. */
        private static final BigInteger G = BigInteger.valueOf(2);

        private final byte[] identity;
        private final byte[] salt;
        private final SRP6Server server = new SRP6Server();
        private final BigInteger serverPublicKey;
        private BigInteger clientPublicKey;
        private byte[] clientEvidenceMessage;
        private byte[] sessionKey;

        /**
         * Registers the user with a new 16-byte salt and picks the server's ephemeral key B = k v + g^b.
         *
         * @param identity the user identity
         * @param password the user password
         */
        public Srp(String identity, String password) {
            this.identity = identity.getBytes(StandardCharsets.UTF_8);
            salt = UtilitiesSDK.generateRandomByteArray(16).getOutputData();
            SRP6VerifierGenerator verifierGenerator = new SRP6VerifierGenerator();
            verifierGenerator.init(N, G, new SHA256Digest());
            BigInteger verifier = verifierGenerator.generateVerifier(salt, this.identity,
                password.getBytes(StandardCharsets.UTF_8));
            server.init(N, G, verifier, new SHA256Digest(), RANDOM);
            serverPublicKey = server.generateServerCredentials();
        }

        /** @return the user salt, in hexadecimal */
        public String getSalt() {
            return UtilitiesSDK.bytesToHexa(salt);
        }

        /** @return the server ephemeral public key B, in hexadecimal */
        public String getServerEphemeralPublicKey() {
            return serverPublicKey.toString(16).toUpperCase();
        }

        /**
         * Computes the session key K = H(S), S = (A v^u)^b mod N, and checks the client evidence message.
         *
         * @param clientEphemeralPublicKey the client ephemeral public key A, in hexadecimal
         * @param clientEvidenceMessage the client evidence message M1, in hexadecimal
         * @return <code>true</code> if M1 is the one computed from this server's values
         * @throws CryptoException if A is 0 mod N
         */
        public boolean acceptsClientEvidenceMessage(String clientEphemeralPublicKey, String clientEvidenceMessage)
            throws CryptoException {
            clientPublicKey = new BigInteger(clientEphemeralPublicKey, 16);
            sessionKey = UtilitiesSDK.hash(ALGORITHM, padded(server.calculateSecret(clientPublicKey)))
                .getOutputData();
            this.clientEvidenceMessage = UtilitiesSDK.hexaToBytes(clientEvidenceMessage);
            byte[] expected = SRP6VascoUtils.calculateClientEvidenceMessage(ALGORITHM, N, G, clientPublicKey,
                serverPublicKey, sessionKey, identity, salt).getOutputData();
            return MessageDigest.isEqual(expected, this.clientEvidenceMessage);
        }

        /** @return the session key K, in hexadecimal */
        public String getSessionKey() {
            return UtilitiesSDK.bytesToHexa(sessionKey);
        }

        /** @return the server evidence message M2 = H(A | M1 | K), in hexadecimal */
        public String getServerEvidenceMessage() {
            return UtilitiesSDK.bytesToHexa(UtilitiesSDK.hash(ALGORITHM,
                concat(padded(clientPublicKey), clientEvidenceMessage, sessionKey)).getOutputData());
        }

        /**
         * Encrypts a message for the client with AES-CTR under a key derived from K, and authenticates it
         * with HMAC-SHA-256 under another.
         *
         * @param message the message
         * @return the encrypted data, the encryption counter and the MAC, in hexadecimal, in this order
         */
        public String[] encrypt(String message) {
            byte[] counter = UtilitiesSDK.generateRandomByteArray(8).getOutputData();
            byte[] encryptionKey = SRP6VascoUtils.deriveKey(sessionKey, (byte) 0xB0).getOutputData();
            byte[] encryptedData = UtilitiesSDK.encrypt(ALGORITHM, MODE_CTR, encryptionKey,
                Arrays.copyOf(counter, 16), message.getBytes(StandardCharsets.UTF_8)).getOutputData();
            byte[] macKey = SRP6VascoUtils.deriveKey(sessionKey, (byte) 0xB2).getOutputData();
            byte[] mac = UtilitiesSDK.hmac(ALGORITHM, concat(encryptedData, counter), macKey).getOutputData();
            return new String[] {UtilitiesSDK.bytesToHexa(encryptedData), UtilitiesSDK.bytesToHexa(counter),
                UtilitiesSDK.bytesToHexa(mac)};
        }

        private static byte[] padded(BigInteger value) {
            return BigIntegers.asUnsignedByteArray((N.bitLength() + 7) / 8, value);
        }
    }

    private static byte[] coordinate(ECFieldElement element) {
        return BigIntegers.asUnsignedByteArray(32, element.toBigInteger());
    }

    private static byte[] reversed(ECFieldElement element) {
        byte[] bytes = coordinate(element);
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    private static byte[] aesCbc(int operation, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(operation, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
