/*
 * Implements the client side of two key-agreement flows and a shared-data checksum check, all as
 * static methods with no state kept between calls. In the elliptic-curve flow, registration data
 * is built from a fresh key pair, a CHS key derived from a password, and an encrypted public key
 * plus a 4-byte nonce. The caller keeps the returned CHS key, private key and nonce, then passes
 * them with the server's encrypted reply to generateSessionKey or decryptActivationData, which
 * compute an ECDH shared secret and check the echoed nonce. In the SRP flow,
 * generateSRPClientEphemeralKey, generateSRPSessionKey, verifySRPServerEvidenceMessage and
 * decryptSRPData are called in that order, each taking hex values returned by the earlier steps.
 * Methods that take input validate it first, and most rethrow DSAPPException unchanged while
 * wrapping any other exception as INTERNAL_ERROR.
 */
package com.cyvevex.dsapp.client;

import bc.org.bouncycastle.asn1.x9.X962NamedCurves;
import bc.org.bouncycastle.asn1.x9.X9ECParameters;
import bc.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import bc.org.bouncycastle.crypto.params.ECDomainParameters;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;
import bc.org.bouncycastle.math.ec.ECCurve;
import bc.org.bouncycastle.math.ec.ECPoint;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoClient;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoUtils;
import com.cyvevex.dsapp.client.constants.CryptoParameters;
import com.cyvevex.dsapp.client.constants.DSAPPConstants;
import com.cyvevex.dsapp.client.constants.DSAPPErrorCodes;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;
import com.cyvevex.dsapp.client.obfuscated.CryptoHelper;
import com.cyvevex.dsapp.client.obfuscated.KeyDerivation;
import com.cyvevex.dsapp.client.responses.DecryptActivationDataResponse;
import com.cyvevex.dsapp.client.responses.GenerateSessionKeyResponse;
import com.cyvevex.dsapp.client.responses.InitializeProtocolResponse;
import com.cyvevex.dsapp.client.responses.InitializeRegistrationDataResponse;
import com.cyvevex.dsapp.client.responses.SRPClientEphemeralKeyResponse;
import com.cyvevex.dsapp.client.responses.SRPSessionKeyResponse;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * The DSAPPClient class is the entry point to the DSAPP client protocol.
 *
 */
public class DSAPPClient {

    /**
     * DSAPP API version.
     */
    public static final String VERSION = "4.12.2";

    /**
     * Initializes the protocol using a shared secret.
     *
     * @param sharedSecret A shared secret to be known and used by both the server and the client.
     * @return An instance of the {@link InitializeProtocolResponse} class.
     */
    public static InitializeProtocolResponse initializeProtocol(String sharedSecret) throws DSAPPException {
        // Builds the same data as initializeRegistrationDataV2; only the error code for an
        // over-long secret and the response type differ.
        InitializeRegistrationDataResponse response;
        try {
            response = buildRegistrationData(sharedSecret, true);
        } catch (DSAPPException ex) {
            // Renames the length error so callers of this entry point see a code that matches
            // their parameter; any other failure propagates unchanged.
            if (ex.getErrorCode() == DSAPPErrorCodes.ACTIVATION_PASSWORD_TOO_LONG) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_SECRET_TOO_LONG);
            }
            throw ex;
        }
        // Copies the five values field by field; the caller must keep the CHS key, private key and
        // client nonce for the later call to generateSessionKey.
        return new InitializeProtocolResponse(response.getChsKey(), response.getEncryptedClientPublicKeyAndNonce(),
            response.getClientPrivateKey(), response.getClientInitialVector(), response.getClientNonce());
    }

    /**
     * Generates registration data to send encrypted to the server.
     *
     * @param activationPassword A shared secret to be known and used by both the server and the client.
     *                           Example: The PIN code is an activation password.
     * @return An instance of the {@link InitializeRegistrationDataResponse} class.
     */
    public static InitializeRegistrationDataResponse initializeRegistrationData(
        final String activationPassword) throws DSAPPException {
        // The unversioned entry point uses the second key derivation; callers that need the first
        // must call initializeRegistrationDataV1 explicitly.
        return initializeRegistrationDataV2(activationPassword);
    }

    /**
     * Variant of the {@link #initializeRegistrationData(String)} method using the first version
     * of the key derivation.
     *
     * @param activationPassword A shared secret to be known and used by both the server and the client.
     *                           Example: The PIN code is an activation password.
     * @return an instance of the {@link InitializeRegistrationDataResponse} class.
     */
    public static InitializeRegistrationDataResponse initializeRegistrationDataV1(
        final String activationPassword) throws DSAPPException {
        // Passing false selects the first variant inside CryptoHelper.deriveKey; everything else
        // about the generated data is the same as in V2.
        return buildRegistrationData(activationPassword, false);
    }

    /**
     * Variant of the {@link #initializeRegistrationData(String)} method using the second version
     * of the key derivation.
     *
     * @param activationPassword A shared secret to be known and used by both the server and the client.
     *                           Example: The PIN code is an activation password.
     * @return an instance of the {@link InitializeRegistrationDataResponse} class.
     */
    public static InitializeRegistrationDataResponse initializeRegistrationDataV2(
        final String activationPassword) throws DSAPPException {
        return buildRegistrationData(activationPassword, true);
    }

    /**
     * Generates a fresh key pair, nonce and IV on each call. The response carries the private key
     * and CHS key in hex, and the caller must hold them until the server answers.
     */
    private static InitializeRegistrationDataResponse buildRegistrationData(
        final String activationPassword, boolean isV2) throws DSAPPException {
        try {
            // Only the length is limited here: 512 characters is accepted and 513 is rejected,
            // while null passes this check and goes straight to the key derivation.
            if (activationPassword != null && activationPassword.length() > 512) {
                throw new DSAPPException(DSAPPErrorCodes.ACTIVATION_PASSWORD_TOO_LONG);
            }

            // The private key produced here is later parsed in generateSessionKey against the
            // named curve looked up there, so the curve used by CryptoHelper has to be that same
            // curve.
            final AsymmetricCipherKeyPair keyPair = CryptoHelper.generateKeyPair();

            final ECPublicKeyParameters publicKey = (ECPublicKeyParameters) keyPair.getPublic();
            // BigInteger.toString(16) drops leading zeros, so a coordinate with a small top byte
            // yields fewer than 64 characters; the loop left-pads it so X fills exactly 32 bytes
            // once concatenated.
            String clientPublicKeyX = publicKey.getQ().getX().toBigInteger().toString(16);
            while (clientPublicKeyX.length() != 64) {
                clientPublicKeyX = UtilitiesSDK.xsVUhL4q6C("5D") + clientPublicKeyX;
            }
            // Y gets the same padding so the key can be split at offset 64, which is how
            // generateSessionKey splits the server key.
            String clientPublicKeyY = publicKey.getQ().getY().toBigInteger().toString(16);
            while (clientPublicKeyY.length() != 64) {
                clientPublicKeyY = UtilitiesSDK.xsVUhL4q6C("5D") + clientPublicKeyY;
            }

            // Bare coordinates with no prefix byte: 64 hex characters of X followed by 64 of Y.
            String clientPublicKey = clientPublicKeyX + clientPublicKeyY;
            // KeyDerivation converts the key to hex; generateSessionKey requires exactly
            // PRIVATE_KEY_LENGTH characters when it comes back.
            final String clientPrivateKey = KeyDerivation.privateKeyToHex((ECPrivateKeyParameters) keyPair
                .getPrivate());

            // isV2 selects the derivation variant; the resulting bytes are the encryption key here
            // and, in hex, the chsKey argument of generateSessionKey.
            final byte[] chsKey = CryptoHelper.deriveKey(activationPassword, isV2);
            // Four random bytes give an 8-character hex nonce; the server returns it after its own
            // nonce, and extractVerifiedNonce checks that echo.
            final String clientNonce = UtilitiesSDK.bytesToHexa(CryptoHelper.generateRandomBytes(4));
            // A new 16-byte IV per call, returned in hex so the server can decrypt the payload.
            final byte[] clientInitialVector = CryptoHelper.generateRandomBytes(16);
            final String sChsKey = UtilitiesSDK.bytesToHexa(chsKey);
            // The plaintext is 64 bytes of public key plus 4 bytes of nonce, 68 bytes in all,
            // encrypted under the CHS key with the IV just drawn.
            final byte[] encryptedClientPublicKey = CryptoHelper.encryptOrDecrypt(true, chsKey,
                UtilitiesSDK.hexaToBytes(clientPublicKey + clientNonce), clientInitialVector);
            final String sEncryptedClientPublicKey = UtilitiesSDK.bytesToHexa(encryptedClientPublicKey);
            final String sClientInitialVector = UtilitiesSDK.bytesToHexa(clientInitialVector);
            return new InitializeRegistrationDataResponse(sChsKey, sEncryptedClientPublicKey, clientPrivateKey,
                sClientInitialVector, clientNonce);
        } catch (DSAPPException ex) {
            // Validation errors keep their specific code; only unexpected exceptions below become
            // INTERNAL_ERROR with the original as cause.
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Generates a session key to allow web service to decrypt the data encrypted with this key.
     *
     * @param chsKey the CHS key
     * @param clientPrivateKey the client private key
     * @param encryptedServerPublicKey the encrypted server public key
     * @param encryptedNonces the encrypted nonces
     * @param clientNonce the client nonce
     * @param serverInitialVector the server initial vector
     * @return an instance of the {@link GenerateSessionKeyResponse} class.
     */
    public static GenerateSessionKeyResponse generateSessionKey(String chsKey, String clientPrivateKey,
        String encryptedServerPublicKey, String encryptedNonces, String clientNonce, String serverInitialVector)
        throws DSAPPException {
        // Each input is hex text and is checked in the same order: null or empty, then exact
        // length, then hex digits. The first failing argument determines the error code.
        try {
            if (UtilitiesSDK.isNullOrEmpty(chsKey)) {
                throw new DSAPPException(DSAPPErrorCodes.CHS_KEY_NULL_OR_EMPTY);
            }
            if (chsKey.length() != DSAPPConstants.CHS_KEY_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.CHS_KEY_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(chsKey)) {
                throw new DSAPPException(DSAPPErrorCodes.CHS_KEY_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(clientPrivateKey)) {
                throw new DSAPPException(DSAPPErrorCodes.CLIENT_PRIVATE_KEY_NULL_OR_EMPTY);
            }
            if (clientPrivateKey.length() != DSAPPConstants.PRIVATE_KEY_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.CLIENT_PRIVATE_KEY_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(clientPrivateKey)) {
                throw new DSAPPException(DSAPPErrorCodes.CLIENT_PRIVATE_KEY_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(encryptedServerPublicKey)) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_NULL_OR_EMPTY);
            }
            // The encrypted server key is held to one fixed length, so it must be the encryption
            // of the 128-character key and nothing more.
            if (encryptedServerPublicKey.length() != DSAPPConstants.PUBLIC_KEY_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(encryptedServerPublicKey)) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(encryptedNonces)) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_NONCES_NULL_OR_EMPTY);
            }
            if (encryptedNonces.length() != DSAPPConstants.ENCRYPTED_NONCES_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_NONCES_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(encryptedNonces)) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_NONCES_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(clientNonce)) {
                throw new DSAPPException(DSAPPErrorCodes.CLIENT_NONCE_NULL_OR_EMPTY);
            }
            if (clientNonce.length() != DSAPPConstants.NONCE_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.CLIENT_NONCE_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(clientNonce)) {
                throw new DSAPPException(DSAPPErrorCodes.CLIENT_NONCE_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(serverInitialVector)) {
                throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_NULL_OR_EMPTY);
            }
            if (serverInitialVector.length() != DSAPPConstants.INITIAL_VECTOR_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(serverInitialVector)) {
                throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_FORMAT);
            }

            // decrypt the server public key with the CHS key
            final byte[] serverPublicKeyBytes = CryptoHelper.encryptOrDecrypt(false, UtilitiesSDK.hexaToBytes(chsKey), UtilitiesSDK.hexaToBytes(encryptedServerPublicKey), UtilitiesSDK.hexaToBytes(serverInitialVector));

            // The decrypted server key must use the same 128-character X-then-Y layout that
            // buildRegistrationData produces for the client key.
            final String sServerPublicKey = UtilitiesSDK.bytesToHexa(serverPublicKeyBytes);

            // Domain parameters come from a Bouncy Castle X9.62 named curve whose name is decoded
            // from a fixed string at run time; the client private key and the server point are
            // both bound to it.
            final X9ECParameters params = X962NamedCurves.getByName(UtilitiesSDK.xsVUhL4q6C("1DA42178614F791A8412"));
            final ECCurve curve = params.getCurve();
            final ECDomainParameters ecDomainParameters = new ECDomainParameters(curve,
                params.getG(), params.getN(), params.getH());

            // The private key hex is read back as an unsigned scalar, so leading zeros in the
            // string make no difference.
            final ECPrivateKeyParameters privateKeyClient = new ECPrivateKeyParameters(
                new BigInteger(clientPrivateKey, 16), ecDomainParameters);

            // Characters 0 to 63 are X and 64 to 127 are Y. A decrypted value shorter than 128
            // characters throws StringIndexOutOfBoundsException, which the outer catch turns into
            // INTERNAL_ERROR.
            final String rsPublicKeyX = sServerPublicKey.substring(0, 64);
            final String rsPublicKeyY = sServerPublicKey.substring(64, 128);

            final BigInteger rsX = new BigInteger(rsPublicKeyX, 16);
            final BigInteger rsY = new BigInteger(rsPublicKeyY, 16);
            final ECPoint rs = curve.createPoint(rsX, rsY, false);

            final ECPublicKeyParameters publicKeyServer = new ECPublicKeyParameters(rs, ecDomainParameters);

            // shared secret, used as the session key
            final byte[] sessionKey = CryptoHelper.computeSharedSecret(privateKeyClient, publicKeyServer);

            // The raw ECDH secret, in hex, is returned to the caller as the session key and is
            // later passed to decryptData.
            final String sSessionKey = UtilitiesSDK.bytesToHexa(sessionKey);
            // The nonce must verify before anything is encrypted back. A wrong CHS key or private
            // key gives a different shared secret, so either the decryption or the nonce
            // comparison fails with CHECK_NONCE_ERROR, or with INTERNAL_ERROR if the helper throws
            // something other than DSAPPException.
            final String sServerNonce = extractVerifiedNonce(clientNonce, encryptedNonces, sessionKey, serverInitialVector);

            // generate initial vector
            final byte[] clientInitialVector = CryptoHelper.generateRandomBytes(16);
            // A fresh client IV is drawn for echoing the server nonce, separate from the server IV
            // used for the incoming data.
            final String sClientInitialVector = UtilitiesSDK.bytesToHexa(clientInitialVector);
            // Encrypting the server nonce back under the session key lets the server confirm that
            // this client derived the same key.
            final byte[] encryptedServerNonce = CryptoHelper.aesCbcCrypt(true, sessionKey, UtilitiesSDK.hexaToBytes(sServerNonce),
                clientInitialVector);
            final String sEncryptedServerNonce = UtilitiesSDK.bytesToHexa(encryptedServerNonce);

            return new GenerateSessionKeyResponse(sSessionKey, sEncryptedServerNonce, sClientInitialVector);
        } catch (DSAPPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Decrypts the nonce block with the session key and the same server IV that protected the
     * public key, then splits the plaintext by the client nonce length.
     */
    private static String extractVerifiedNonce(String clientNonce, String encryptedNonces, byte[] sessionKey,
        String serverInitialVector) throws DSAPPException {
        final String sServerDecryptedNonces;

        try {
            final byte[] serverDecryptedNonces = CryptoHelper.aesCbcCrypt(false, sessionKey, UtilitiesSDK.hexaToBytes(encryptedNonces), UtilitiesSDK.hexaToBytes(serverInitialVector));
            sServerDecryptedNonces = UtilitiesSDK.bytesToHexa(serverDecryptedNonces);
        } catch (DSAPPException ex) {
            // A decryption failure reported as DSAPPException is turned into a nonce check
            // failure, and the original is kept as the cause.
            throw new DSAPPException(DSAPPErrorCodes.CHECK_NONCE_ERROR, ex);
        }

        // The server nonce is taken to be as long as the client nonce. With an 8-character client
        // nonce, a 16-character plaintext gives characters 0 to 7 as the server nonce and 8 to 15
        // as the echo.
        final String sServerNonce = sServerDecryptedNonces.substring(0, clientNonce.length());

        final String sClientNonce = sServerDecryptedNonces.substring(clientNonce.length());
        // The echo must equal the caller's client nonce string exactly, letter case included, with
        // nothing after it; any difference rejects the exchange.
        if (!clientNonce.equals(sClientNonce)) {
            throw new DSAPPException(DSAPPErrorCodes.CHECK_NONCE_ERROR);
        }

        return sServerNonce;
    }

    /**
     * Decrypt data using the session key.
     *
     * @param encryptedData data encrypted using the session key
     * @param sessionKey the session key
     * @param serverInitialVector the server initial vector
     * @return clear unencrypted data
     */
    public static byte[] decryptData(String encryptedData, String sessionKey, String serverInitialVector)
        throws DSAPPException {
        // Unlike generateSessionKey, the ciphertext has no fixed length here; it only has to be
        // non-empty hex, and block-size handling is left to the helper.
        try {
            if (UtilitiesSDK.isNullOrEmpty(encryptedData)) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_DATA_NULL_OR_EMPTY);
            }
            if (!UtilitiesSDK.isHexaDecimal(encryptedData)) {
                throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_DATA_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(sessionKey)) {
                throw new DSAPPException(DSAPPErrorCodes.SESSION_KEY_NULL_OR_EMPTY);
            }
            if (sessionKey.length() != DSAPPConstants.SESSION_KEY_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SESSION_KEY_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(sessionKey)) {
                throw new DSAPPException(DSAPPErrorCodes.SESSION_KEY_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(serverInitialVector)) {
                throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_NULL_OR_EMPTY);
            }
            if (serverInitialVector.length() != DSAPPConstants.INITIAL_VECTOR_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(serverInitialVector)) {
                throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_FORMAT);
            }

            // Decrypts with the session key and the server IV and returns raw bytes; callers such
            // as decryptActivationData turn them into text.
            return CryptoHelper.aesCbcCrypt(false, UtilitiesSDK.hexaToBytes(sessionKey),
                UtilitiesSDK.hexaToBytes(encryptedData), UtilitiesSDK.hexaToBytes(serverInitialVector));
        } catch (DSAPPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Decrypts the activation data using a newly generated session key.
     *
     * @param chsKey the CHS key
     * @param clientPrivateKey the client private key
     * @param encryptedServerPublicKey the encrypted server public key
     * @param encryptedNonces the encrypted nonces
     * @param xfad encrypted activation data
     * @param xerc optional encrypted data, ignored when empty or "0"
     * @param clientNonce the client nonce
     * @param serverInitialVector initVector for decrypting server values
     * @return an instance of the {@link DecryptActivationDataResponse} class.
     */
    public static DecryptActivationDataResponse decryptActivationData(String chsKey, String clientPrivateKey,
        String encryptedServerPublicKey, String encryptedNonces, String xfad, String xerc, String clientNonce,
        String serverInitialVector) throws DSAPPException {
        // Derives the session key first, so every key and nonce error from generateSessionKey
        // surfaces before xfad is touched. The encrypted server nonce and client IV it returns are
        // passed through in the response for the server.
        try {
            final GenerateSessionKeyResponse generateSessionKeyResponse = generateSessionKey(chsKey,
                clientPrivateKey, encryptedServerPublicKey, encryptedNonces, clientNonce, serverInitialVector);

            String xfadDecrypted = null;
            try {
                // xfad is decrypted with the same server IV that protected the server key and the
                // nonces.
                final byte[] xfadDecryptedBytes = decryptData(xfad, generateSessionKeyResponse.getSessionKey(), serverInitialVector);
                // new String without a charset decodes with the platform default encoding.
                xfadDecrypted = new String(xfadDecryptedBytes);
            } catch (DSAPPException ex) {
                // decryptData's generic codes are renamed to xfad-specific ones; key and IV errors
                // keep their decryptData codes.
                if (ex.getErrorCode() == DSAPPErrorCodes.ENCRYPTED_DATA_NULL_OR_EMPTY) {
                    throw new DSAPPException(DSAPPErrorCodes.XFAD_NULL_OR_EMPTY);
                }
                if (ex.getErrorCode() == DSAPPErrorCodes.ENCRYPTED_DATA_INCORRECT_FORMAT) {
                    throw new DSAPPException(DSAPPErrorCodes.XFAD_INCORRECT_FORMAT);
                }
                throw ex;
            }

            String xercDecrypted = null;
            // xerc is optional: null, empty or the literal "0" skips decryption and leaves the
            // response field null. No empty-case mapping is needed below, because that case never
            // reaches decryptData.
            if (!UtilitiesSDK.isNullOrEmpty(xerc) && !xerc.equals("0")) {
                try {
                    final byte[] xercDecryptedBytes = decryptData(xerc, generateSessionKeyResponse.getSessionKey(), serverInitialVector);
                    xercDecrypted = new String(xercDecryptedBytes);
                } catch (DSAPPException ex) {
                    if (ex.getErrorCode() == DSAPPErrorCodes.ENCRYPTED_DATA_INCORRECT_FORMAT) {
                        throw new DSAPPException(DSAPPErrorCodes.XERC_INCORRECT_FORMAT);
                    }
                    throw ex;
                }
            }

            return new DecryptActivationDataResponse(xfadDecrypted, xercDecrypted, generateSessionKeyResponse
                .getEncryptedServerNonce(), generateSessionKeyResponse.getClientInitialVector());
        } catch (DSAPPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Variant of the {@link #validateSharedDataChecksum(String)} method using a Luhn check on the
     * decimal digits of each character.
     *
     * @param sharedData the shared data
     * @throws DSAPPException in case the checksum is not valid
     */
    public static void validateSharedDataChecksumV2(final String sharedData) throws DSAPPException {
        // true selects the digit-expansion Luhn variant in checkSharedData.
        checkSharedData(sharedData, true);
    }

    /**
     * Same as the {@link #validateSharedDataChecksum(String)} method.
     *
     * @param sharedData the shared data
     * @throws DSAPPException in case the checksum is not valid
     */
    public static void validateSharedDataChecksumV1(final String sharedData) throws DSAPPException {
        // Only delegates, so V1 and the unversioned method run the same modified Luhn.
        validateSharedDataChecksum(sharedData);
    }

    /**
     * Validates using a modified luhn check if the checksum of the data is valid.
     *
     * @param sharedData the shared data
     * @throws DSAPPException in case the checksum is not valid
     */
    public static void validateSharedDataChecksum(final String sharedData) throws DSAPPException {
        checkSharedData(sharedData, false);
    }

    /**
     * The last character is the check character and everything before it is the payload; the
     * length bounds apply to the whole string, check character included.
     */
    private static void checkSharedData(final String sharedData, boolean isV2) throws DSAPPException {
        try {
            if (UtilitiesSDK.isNullOrEmpty(sharedData)) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_DATA_NULL_OR_EMPTY);
            }
            if (sharedData.length() < DSAPPConstants.SHARED_DATA_MIN_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_DATA_LENGTH_TOO_SHORT);
            }
            if (sharedData.length() > DSAPPConstants.SHARED_DATA_MAX_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_DATA_LENGTH_TOO_LONG);
            }

            final char dataCheckSum = sharedData.charAt(sharedData.length() - 1);
            final char calculatedCheckSum;
            if (isV2) {
                String sdt = sharedData.substring(0, sharedData.length() - 1);
                // getBytes() uses the platform default charset, and each byte is the character
                // code, for example '7' is 55 and 'A' is 65.
                byte[] digits = sdt.getBytes(); //Numeric only
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (int i = 0; i < digits.length; i++) {
                    byte digit = digits[i];
                    // Each code is spelled out as decimal digits: hundreds only when nonzero, then
                    // tens and units. So 'A' (65) adds 6,5, 'z' (122) adds 1,2,2, and '7' (55)
                    // adds 5,5.
                    if ((digit / 100) != 0) {
                        baos.write(digit / 100);
                    }
                    baos.write((digit % 100) / 10);
                    baos.write(digit % 10);
                }
                byte[] tmpDigits = baos.toByteArray();
                // Adding 48 turns the digit 0 to 9 into the characters '0' to '9'. For example,
                // payload "12" gives codes 49,50, digits 4,9,5,0, Luhn sum 18 and check digit 2,
                // so "122" passes.
                calculatedCheckSum = (char) (computeLuhnCheckDigit(tmpDigits) + 48);//Digit to number
            } else {
                String sdt = sharedData.substring(0, sharedData.length() - 1);
                byte[] digits = sdt.getBytes(); //Numeric only

                // V1 works on the characters directly, each as its code minus 48, and doubling
                // starts with the first character rather than the one before the check digit.
                boolean rev = true;
                int sum = 0;
                //Modified luhn
                for (int i = 0; i < digits.length; i++) {
                    int digit = digits[i] - 48;//Digit from number
                    if (rev) {
                        // A doubled value above 9 loses 9, which equals adding its two digits: 7
                        // doubles to 14 and becomes 5.
                        digit = digit << 1;
                        if (digit > 9) {
                            digit = digit - 9;
                        }
                    }
                    sum += digit;
                    rev = !rev;
                }
                // The check digit is the plain sum modulo 10, not its complement. Payload "12"
                // gives 2 plus 2, sum 4, so "124" passes; payload "5" doubles to 10 and becomes 1,
                // so "51" passes.
                calculatedCheckSum = (char) ((sum % 10) + 48);//Digit to number
            }

            if (dataCheckSum != calculatedCheckSum) {
                throw new DSAPPException(DSAPPErrorCodes.CHECKSUM_VALIDATION_FAILED);
            }
        } catch (DSAPPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Standard Luhn check digit for a payload that will have the check digit appended after it.
     */
    private static byte computeLuhnCheckDigit(byte[] digits) {
        // Starting the flag true on an odd length makes the last payload digit a doubled one. For
        // {1,2,3}: 1 doubles to 2, 2 stays, 3 doubles to 6, sum 10, result 0.
        boolean rev = digits.length % 2 != 0;
        int sum = 0;
        for (int i = 0; i < digits.length; i++) {
            int digit = digits[i];
            if (rev) {
                digit = digit << 1;
                if (digit > 9) {
                    // Adds the two decimal digits of a doubled value, so 18 becomes 9.
                    digit = digit / 10 + digit % 10;
                }
            }
            sum += digit;
            rev = !rev;
        }

        // Returns 0 rather than 10 when the sum is already a multiple of ten.
        if ((sum % 10) == 0) {
            return 0;
        } else {
            return (byte) (10 - (sum % 10));
        }
    }

    /**
     * Validates and parses the client ephemeral value A. Only a maximum length is enforced,
     * because hex from BigInteger.toString(16) has no leading zeros and can be shorter.
     */
    private final static BigInteger parsePublicKey(final String publicKey) throws DSAPPException {
        if (UtilitiesSDK.isNullOrEmpty(publicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_NULL_OR_EMPTY);
        }
        if (publicKey.length() > DSAPPConstants.SRP_EPHEMERAL_KEY_MAX_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_INCORRECT_LENGTH);
        }
        if (!UtilitiesSDK.isHexaDecimal(publicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_INCORRECT_FORMAT);
        }

        final BigInteger publicKeyInt = new BigInteger(publicKey, 16);

        // A value congruent to zero modulo the SRP modulus is refused; this is the SRP-6 rule that
        // stops the shared secret being forced to a known value.
        if (publicKeyInt.mod(CryptoParameters.modulus).equals(BigInteger.ZERO)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_INVALID);
        }

        return publicKeyInt;
    }

    /**
     * Checks the SRP session key K: exactly SRP_SESSION_KEY_LENGTH hex digits.
     */
    private final static void validateSessionKey(final String sessionKey) throws DSAPPException {
        if (UtilitiesSDK.isNullOrEmpty(sessionKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SESSION_KEY_NULL_OR_EMPTY);
        }
        if (sessionKey.length() != DSAPPConstants.SRP_SESSION_KEY_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SESSION_KEY_INCORRECT_LENGTH);
        }
        if (!UtilitiesSDK.isHexaDecimal(sessionKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SESSION_KEY_INCORRECT_FORMAT);
        }
    }

    /**
     * Only presence and length range are checked; the content does not have to be hex or digits
     * here.
     */
    private final static void validateUserPassword(final String userPassword) throws DSAPPException {
        if (UtilitiesSDK.isNullOrEmpty(userPassword)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_PASSWORD_NULL_OR_EMPTY);
        }
        if ((userPassword.length() < DSAPPConstants.SRP_PWD_MIN_LENGTH) || (userPassword.length() > DSAPPConstants.SRP_PWD_MAX_LENGTH)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_PASSWORD_INCORRECT_LENGTH);
        }
    }

    /**
     * Validates a user password digit representation checksum using a Luhn check.
     *
     * @param userPassword the user password
     * @throws DSAPPException in case the user password checksum is not valid
     */
    public static void validateSRPUserPasswordChecksum(String userPassword) throws DSAPPException {
        // The password range applies first, then the shared-data range inside the checksum check,
        // so a password must satisfy both bounds.
        validateUserPassword(userPassword);
        validateSharedDataChecksumV2(userPassword);
    }

    /**
     * Generate ephemeral keys for SRP.
     *
     * @return instance of {@link SRPClientEphemeralKeyResponse} class
     * @throws DSAPPException in case a cryptographic operation fails
     */
    public static SRPClientEphemeralKeyResponse generateSRPClientEphemeralKey() throws DSAPPException {
        try {
            SRP6VascoClient srpClient = new SRP6VascoClient();
            // Initialised with the shared modulus, generator, selector byte 3 and shared random
            // source. Every SRP method initialises its own client the same way so values stay
            // compatible across calls.
            srpClient.init(CryptoParameters.modulus, CryptoParameters.generator, (byte) 3, CryptoParameters.random);

            // Generate the client ephemeral public value and its private value.
            BigInteger clientPublicKey = srpClient.generateClientCredentials();
            // The private exponent a is returned to the caller, who must keep it for
            // generateSRPSessionKey; nothing is stored in this class between calls.
            BigInteger clientPrivateKey = srpClient.getPrivA();

            // Uppercase hex without padding, so the length varies with the value's leading zeros.
            return new SRPClientEphemeralKeyResponse(clientPublicKey.toString(16).toUpperCase(),
                clientPrivateKey.toString(16).toUpperCase());
        } catch (Exception ex) {
            // Every failure here, a DSAPPException included, is reported as INTERNAL_ERROR.
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Generates a session key for SRP.
     *
     * @param clientEphemeralPublicKey A
     * @param clientEphemeralPrivateKey a
     * @param serverEphemeralPublicKey B
     * @param userIdentity string identity
     * @param userPassword string password
     * @param salt the user salt
     * @return an instance of the {@link SRPSessionKeyResponse} class.
     */
    public static SRPSessionKeyResponse generateSRPSessionKey(final String clientEphemeralPublicKey,
        final String clientEphemeralPrivateKey, final String serverEphemeralPublicKey, final String userIdentity,
        final String userPassword, final String salt) throws DSAPPException {
        try {
            // A, a, B, identity, password and salt are validated in that order, and each check
            // throws its own error code.
            final BigInteger clientPublicKey = parsePublicKey(clientEphemeralPublicKey);

            if (UtilitiesSDK.isNullOrEmpty(clientEphemeralPrivateKey)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_NULL_OR_EMPTY);
            }
            if (clientEphemeralPrivateKey.length() > DSAPPConstants.SRP_EPHEMERAL_KEY_MAX_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(clientEphemeralPrivateKey)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_INCORRECT_FORMAT);
            }

            final BigInteger clientPrivateKey = new BigInteger(clientEphemeralPrivateKey, 16);

            // Zero is the only private value rejected by this check.
            if (BigInteger.ZERO.equals(clientPrivateKey)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_INVALID);
            }

            if (UtilitiesSDK.isNullOrEmpty(serverEphemeralPublicKey)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_NULL_OR_EMPTY);
            }
            if (serverEphemeralPublicKey.length() > DSAPPConstants.SRP_EPHEMERAL_KEY_MAX_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(serverEphemeralPublicKey)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_INCORRECT_FORMAT);
            }

            final BigInteger serverPublicKey = new BigInteger(serverEphemeralPublicKey, 16);

            // B congruent to zero modulo the modulus is refused for the same reason as A in
            // parsePublicKey.
            if (serverPublicKey.mod(CryptoParameters.modulus).equals(BigInteger.ZERO)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_INVALID);
            }

            if (UtilitiesSDK.isNullOrEmpty(userIdentity)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_USER_ID_NULL_OR_EMPTY);
            }
            if ((userIdentity.length() < DSAPPConstants.SRP_USER_ID_MIN_LENGTH) || (userIdentity.length() > DSAPPConstants.SRP_USER_ID_MAX_LENGTH)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_USER_ID_INCORRECT_LENGTH);
            }

            validateUserPassword(userPassword);

            if (UtilitiesSDK.isNullOrEmpty(salt)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SALT_NULL_OR_EMPTY);
            }
            if (salt.length() != DSAPPConstants.SRP_SALT_LENGTH) {
                // The salt has an exact length and is decoded from hex to bytes, while the
                // identity and password are taken as text.
                throw new DSAPPException(DSAPPErrorCodes.SRP_SALT_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(salt)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SALT_INCORRECT_FORMAT);
            }

            // Identity and password are encoded as UTF-8, so the server must use the same encoding
            // for the hashes to match.
            final byte[] saltBytes = UtilitiesSDK.hexaToBytes(salt);
            final byte[] identity = userIdentity.getBytes("UTF-8");
            final byte[] password = userPassword.getBytes("UTF-8");

            final SRP6VascoClient srpClient = new SRP6VascoClient();

            // A fresh client is used because the ephemeral values arrive as arguments rather than
            // from the instance that generated them.
            srpClient.init(CryptoParameters.modulus, CryptoParameters.generator, (byte) 3, CryptoParameters.random);

            // Computes the hashed shared secret from B, A, a, salt, identity and password; a
            // nonzero return code aborts with INTERNAL_ERROR and no partial key is returned.
            UtilitiesSDKCryptoResponse hashedSecretResponse = srpClient.calculateHashedSecret(serverPublicKey,
                clientPublicKey, clientPrivateKey, saltBytes, identity, password);
            if (hashedSecretResponse.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }
            final byte[] hashedSecret = hashedSecretResponse.getOutputData();

            // M1 is computed from the same group parameters, A, B, the hashed secret, identity and
            // salt; the caller sends it to the server and keeps it for
            // verifySRPServerEvidenceMessage.
            UtilitiesSDKCryptoResponse clientEvidenceMessageResponse = SRP6VascoUtils.calculateClientEvidenceMessage(
                (byte) 3, CryptoParameters.modulus, CryptoParameters.generator, clientPublicKey,
                serverPublicKey, hashedSecret, identity, saltBytes);
            if (clientEvidenceMessageResponse.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }
            final byte[] clientEvidenceMessage = clientEvidenceMessageResponse.getOutputData();

            // The hashed secret in hex is the session key K; verifySRPServerEvidenceMessage and
            // decryptSRPData expect it in exactly this form.
            final String sessionKey = UtilitiesSDK.bytesToHexa(hashedSecret);
            final String clientEvidenceMessageString = UtilitiesSDK.bytesToHexa(clientEvidenceMessage);

            return new SRPSessionKeyResponse(sessionKey, clientEvidenceMessageString);
        } catch (DSAPPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * Verifies the evidence message sent by the server.
     *
     * @param clientEphemeralPublicKey A
     * @param clientEvidenceMessage M1
     * @param serverEvidenceMessage M2
     * @param sessionKey K
     * @throws DSAPPException in case the server is not legitimate.
     */
    public static void verifySRPServerEvidenceMessage(String clientEphemeralPublicKey, String clientEvidenceMessage,
        String serverEvidenceMessage, String sessionKey) throws DSAPPException {
        try {
            // A is validated with the same rules as in generateSRPSessionKey, so a value accepted
            // there is accepted here.
            final BigInteger clientPublicKey = parsePublicKey(clientEphemeralPublicKey);

            if (UtilitiesSDK.isNullOrEmpty(clientEvidenceMessage)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_MESSAGE_NULL_OR_EMPTY);
            }
            // Both evidence messages are held to the same fixed length constant.
            if (clientEvidenceMessage.length() != DSAPPConstants.SRP_EVIDENCE_MESSAGE_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_MESSAGE_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(clientEvidenceMessage)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_MESSAGE_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(serverEvidenceMessage)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_MESSAGE_NULL_OR_EMPTY);
            }
            if (serverEvidenceMessage.length() != DSAPPConstants.SRP_EVIDENCE_MESSAGE_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_MESSAGE_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(serverEvidenceMessage)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_MESSAGE_INCORRECT_FORMAT);
            }

            validateSessionKey(sessionKey);

            final byte[] clientEvidence = UtilitiesSDK.hexaToBytes(clientEvidenceMessage);
            final byte[] serverEvidence = UtilitiesSDK.hexaToBytes(serverEvidenceMessage);

            // Needs no state from earlier calls, because A, M1 and K are passed in and only the
            // server message is checked.
            final SRP6VascoClient srpClient = new SRP6VascoClient();
            srpClient.init(CryptoParameters.modulus, CryptoParameters.generator, (byte) 3, CryptoParameters.random);

            // Checks M2 against M1, A and K. A false result means the server did not prove the
            // same K and is reported as SRP_MESSAGE_VERIFICATION_FAILED.
            final boolean isOK = srpClient.verifyServerEvidenceMessage(serverEvidence, clientEvidence, clientPublicKey,
                UtilitiesSDK.hexaToBytes(sessionKey));

            if (!isOK) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_MESSAGE_VERIFICATION_FAILED);
            }
        } catch (DSAPPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }

    /**
     * @param sessionKey        K
     * @param encryptedData     Encrypted data
     * @param encryptionCounter Encryption counter
     * @param mac               Message authentication code
     * @return clear text data
     * @throws DSAPPException in case the MAC can't be validated against the encrypted
     *                        data
     */
    public static byte[] decryptSRPData(String sessionKey, String encryptedData, String encryptionCounter, String mac)
        throws DSAPPException {
        try {
            validateSessionKey(sessionKey);

            if (UtilitiesSDK.isNullOrEmpty(encryptedData)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTED_DATA_NULL_OR_EMPTY);
            }
            if (!UtilitiesSDK.isHexaDecimal(encryptedData)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTED_DATA_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(encryptionCounter)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTION_COUNTER_NULL_OR_EMPTY);
            }
            if (encryptionCounter.length() != DSAPPConstants.SRP_ENCRYPTION_COUNTER_LENGTH) {
                // The counter has an exact length, while the ciphertext only has to be non-empty
                // hex.
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTION_COUNTER_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(encryptionCounter)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTION_COUNTER_INCORRECT_FORMAT);
            }

            if (UtilitiesSDK.isNullOrEmpty(mac)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_NULL_OR_EMPTY);
            }
            if (mac.length() != DSAPPConstants.SRP_MAC_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_INCORRECT_LENGTH);
            }
            if (!UtilitiesSDK.isHexaDecimal(mac)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_INCORRECT_FORMAT);
            }

            // Two separate keys are derived from K with different selector bytes, one for
            // decryption and one for the MAC, so neither use takes K directly.
            final byte[] sessionKeyBytes = UtilitiesSDK.hexaToBytes(sessionKey);

            final UtilitiesSDKCryptoResponse encryptionKeyResponse = SRP6VascoUtils.deriveKey(
                sessionKeyBytes, (byte) -80);
            if (encryptionKeyResponse.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }
            final byte[] encryptionKey = encryptionKeyResponse.getOutputData();

            final UtilitiesSDKCryptoResponse authenticationKeyResponse = SRP6VascoUtils.deriveKey(
                sessionKeyBytes, (byte) -78);
            if (authenticationKeyResponse.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }
            final byte[] authenticationKey = authenticationKeyResponse.getOutputData();

            final ByteArrayOutputStream messageStream = new ByteArrayOutputStream();

            // The MAC input is the ciphertext bytes followed by the counter bytes, in that order;
            // swapping them changes the MAC.
            messageStream.write(UtilitiesSDK.hexaToBytes(encryptedData));
            messageStream.write(UtilitiesSDK.hexaToBytes(encryptionCounter));

            final UtilitiesSDKCryptoResponse authenticationResponse = UtilitiesSDK.hmac(
                (byte) 3, messageStream.toByteArray(), authenticationKey);
            if (authenticationResponse.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }

            // The supplied MAC is compared with the hex of the computed HMAC by String.equals, so
            // its letter case must match the bytesToHexa output. Decryption runs only after this
            // check passes.
            if (!mac.equals(UtilitiesSDK.bytesToHexa(authenticationResponse.getOutputData()))) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_VERIFICATION_FAILED);
            }

            // The IV is the first 8 bytes of the decoded counter followed by 8 zero bytes. A
            // counter that decodes to fewer than 8 bytes makes arraycopy throw, which becomes
            // INTERNAL_ERROR.
            final byte[] ivBuffer = new byte[16];
            System.arraycopy(UtilitiesSDK.hexaToBytes(encryptionCounter), 0, ivBuffer, 0, 8);
            for (int index = 8; index < 16; index++) {
                ivBuffer[index] = 0;
            }

            // Decrypts with the derived encryption key and that IV using the fixed selector bytes
            // 3 and 4; a nonzero return code yields INTERNAL_ERROR.
            final UtilitiesSDKCryptoResponse decryptionResponse = UtilitiesSDK.decrypt((byte) 3,
                (byte) 4, encryptionKey, ivBuffer, UtilitiesSDK.hexaToBytes(encryptedData));
            if (decryptionResponse.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }

            return decryptionResponse.getOutputData();
        } catch (DSAPPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, ex);
        }
    }
}
