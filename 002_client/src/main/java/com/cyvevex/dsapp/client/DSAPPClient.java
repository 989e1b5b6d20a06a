package com.cyvevex.dsapp.client;

import bc.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoClient;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoUtils;
import com.cyvevex.dsapp.client.constants.DSAPPConstants;
import com.cyvevex.dsapp.client.constants.DSAPPErrorCodes;
import com.cyvevex.dsapp.client.constants.SrpParameters;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;
import com.cyvevex.dsapp.client.obfuscated.CryptoHelper;
import com.cyvevex.dsapp.client.obfuscated.EcKeyCodec;
import com.cyvevex.dsapp.client.responses.DecryptActivationDataResponse;
import com.cyvevex.dsapp.client.responses.GenerateSessionKeyResponse;
import com.cyvevex.dsapp.client.responses.InitializeProtocolResponse;
import com.cyvevex.dsapp.client.responses.InitializeRegistrationDataResponse;
import com.cyvevex.dsapp.client.responses.SRPClientEphemeralKeyResponse;
import com.cyvevex.dsapp.client.responses.SRPSessionKeyResponse;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.bytesToHexa;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.decrypt;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexaToBytes;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hmac;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isHexaDecimal;
import static com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isNullOrEmpty;

/**
 * <p>
 *     All methods can throw a {@link DSAPPException}, which encapsulates an error code for each problematic case.
 *     In order to list all of these error codes, a section is dedicated to each method.
 * </p>
 */
public class DSAPPClient {

    public static final String VERSION = "4.21.1";

    /**
     * First method to call from a client application.
     *
     * @param sharedSecret shared secret from which the CHS key is derived
     *
     * @return a {@link InitializeProtocolResponse}, containing the following fields:
     *     <ul>
     *         <li>CHS key</li>
     *         <li>encryptedClientPublicKeyAndNonce, in order to give it to the server for its own construction of session key</li>
     *         <li>clientPrivateKey, necessary to build session key</li>
     *         <li>clientNonce, necessary to build session key</li>
     *         <li>clientInitialVector</li>
     *     </ul>
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when sharedSecret exceeded maximum length of 512 characters (code <i>-4534</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static InitializeProtocolResponse initializeProtocol(String sharedSecret) throws DSAPPException {
        InitializeRegistrationDataResponse dsappResponse;
        try {
            // The CHS key is derived with the V2 rules, the same as initializeRegistrationDataV2.
            dsappResponse = createRegistrationData(sharedSecret, true);
        } catch (DSAPPException e) {
            // createRegistrationData reports an oversize input as ACTIVATION_PASSWORD_TOO_LONG. It
            // is renamed here so callers of this entry point get the shared-secret code (-4534)
            // named in its contract, while every other code passes through unchanged.
            if (e.getErrorCode() == DSAPPErrorCodes.ACTIVATION_PASSWORD_TOO_LONG) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_SECRET_TOO_LONG);
            }
            throw e;
        }
        return new InitializeProtocolResponse(
                dsappResponse.getChsKey(),
                dsappResponse.getEncryptedClientPublicKeyAndNonce(),
                dsappResponse.getClientPrivateKey(),
                dsappResponse.getClientInitialVector(),
                dsappResponse.getClientNonce()
        );
    }

    /**
     * Generates the session key from the client private key and the enciphered server public key.
     *
     * @param chsKey CHS key coming from {@link #initializeProtocol(String)}
     * @param clientPrivateKey Client private key, for instance the one coming from {@link #initializeProtocol(String)}
     * @param encryptedServerPublicKey Server public key, enciphered with the CHS key and the server IV
     * @param encryptedNonces Concatenation of the server and client nonces, enciphered with the newly generated session key
     * @param clientNonce Client nonce, sent to the other device (which will send it back contained in encryptedNonces param)
     * @param serverInitialVector Server IV, used to encipher/decipher
     *
     * @return a {@link GenerateSessionKeyResponse}, containing the following fields:
     *     <ul>
     *         <li>sessionKey, necessary to deciphering the server's data</li>
     *         <li>encryptedServerNonce, server nonce enciphered with the session key and the client initial vector</li>
     *         <li>clientInitialVector, client initial vector</li>
     *     </ul>
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when CHS key is null (code <i>-4503</i>)</li>
     *         <li>DSAPPException errors when CHS key length is not exactly 32 characters (code <i>-4504</i>)</li>
     *         <li>DSAPPException errors when CHS key is not hexadecimal (code <i>-4505</i>)</li>
     *         <li>DSAPPException errors when clientPrivateKey is null (code <i>-4506</i>)</li>
     *         <li>DSAPPException errors when clientPrivateKey length is not exactly 64 characters (code <i>-4507</i>)</li>
     *         <li>DSAPPException errors when clientPrivateKey is not hexadecimal (code <i>-4508</i>)</li>
     *         <li>DSAPPException errors when encryptedServerPublicKey is null (code <i>-4509</i>)</li>
     *         <li>DSAPPException errors when encryptedServerPublicKey length is not exactly 128 characters (code <i>-4510</i>)</li>
     *         <li>DSAPPException errors when encryptedServerPublicKey is not hexadecimal (code <i>-4511</i>)</li>
     *         <li>DSAPPException errors when encryptedNonces is null (code <i>-4512</i>)</li>
     *         <li>DSAPPException errors when encryptedNonces length is not exactly 32 characters (code <i>-4513</i>)</li>
     *         <li>DSAPPException errors when encryptedNonces is not hexadecimal (code <i>-4514</i>)</li>
     *         <li>DSAPPException errors when clientNonce is null (code <i>-4515</i>)</li>
     *         <li>DSAPPException errors when clientNonce length is not exactly 8 characters (code <i>-4516</i>)</li>
     *         <li>DSAPPException errors when clientNonce is not hexadecimal (code <i>-4517</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector is null (code <i>-4521</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector length is not exactly 32 characters (code <i>-4522</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector is not hexadecimal (code <i>-4523</i>)</li>
     *         <li>DSAPPException errors when client nonce is incorrect (code <i>-4524</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static GenerateSessionKeyResponse generateSessionKey(String chsKey, String clientPrivateKey, String encryptedServerPublicKey,
                                                                String encryptedNonces, String clientNonce, String serverInitialVector) throws DSAPPException {
        try {
            checkSessionKeyInputs(chsKey, clientPrivateKey, encryptedServerPublicKey, encryptedNonces, clientNonce, serverInitialVector);

            // The server public key arrives encrypted under the CHS key and the server IV. The 128
            // hex characters (64 bytes) of input are decrypted before EC decoding, so a wrong CHS
            // key surfaces later as a decode, derivation or nonce failure rather than as a length
            // error.
            String serverPublicKey = bytesToHexa(CryptoHelper.transformDigipass(false, hexaToBytes(chsKey), hexaToBytes(encryptedServerPublicKey), hexaToBytes(serverInitialVector)));
            // The session key is the EC shared secret between the client private key and the
            // decrypted server public key. The hex form of these bytes is what decryptData later
            // expects as sessionKey.
            byte[] sessionKeyBytes = CryptoHelper.deriveSharedSecret(EcKeyCodec.decodePrivateKey(clientPrivateKey), EcKeyCodec.decodePublicKey(serverPublicKey));
            String sessionKey = bytesToHexa(sessionKeyBytes);
            // The nonces must be checked before anything is returned. A session key that cannot
            // decrypt the client's own nonce means the two sides did not derive the same key, and
            // then no session key or server nonce leaves this method.
            String serverNonce = verifyClientNonce(clientNonce, encryptedNonces, sessionKeyBytes, serverInitialVector);
            // A new 16-byte client IV (32 hex characters) is drawn on every call, so two calls
            // with the same inputs return different encryptedServerNonce values.
            byte[] clientInitialVector = CryptoHelper.generateRandomBytes(16);
            String clientInitialVectorString = bytesToHexa(clientInitialVector);
            // The server nonce is encrypted back under the new session key and the fresh client
            // IV. This lets the server confirm that the client derived the same key, and the IV
            // has to be sent along with it.
            byte[] encryptedServerNonceBytes = CryptoHelper.aesCbcCrypt(true, sessionKeyBytes, hexaToBytes(serverNonce), clientInitialVector);
            String encryptedServerNonce = bytesToHexa(encryptedServerNonceBytes);
            return new GenerateSessionKeyResponse(
                    sessionKey,
                    encryptedServerNonce,
                    clientInitialVectorString);
        } catch (DSAPPException e) {
            // DSAPPException is rethrown as is, so its specific code survives. Only unexpected
            // exceptions are wrapped as INTERNAL_ERROR with the cause attached.
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Deciphers data received from the other device with the session key.
     *
     * @param encryptedData Encrypted data, received from the other device
     * @param sessionKey Session key, in hexadecimal
     * @param serverInitialVector Server initial vector, in hexadecimal too
     *
     * @return deciphered data as a byte array
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when encryptedData is null (code <i>-4532</i>)</li>
     *         <li>DSAPPException errors when encryptedData is not hexadecimal (code <i>-4533</i>)</li>
     *         <li>DSAPPException errors when sessionKey is null (code <i>-4529</i>)</li>
     *         <li>DSAPPException errors when sessionKey length is not exactly 32 characters (code <i>-4530</i>)</li>
     *         <li>DSAPPException errors when sessionKey is not hexadecimal (code <i>-4531</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector is null (code <i>-4521</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector length is not exactly 32 characters (code <i>-4522</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector is not hexadecimal (code <i>-4523</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static byte[] decryptData(String encryptedData, String sessionKey, String serverInitialVector) throws DSAPPException {
        try {
            // No length rule applies to encryptedData beyond being non-empty hex. Lengths the
            // cipher cannot handle surface as INTERNAL_ERROR from the catch below.
            checkDecryptionInputs(encryptedData, sessionKey, serverInitialVector);
            // The session key must be the hex value from generateSessionKey, and the IV is the
            // server's, not the client IV returned by generateSessionKey.
            return CryptoHelper.aesCbcCrypt(false, hexaToBytes(sessionKey), hexaToBytes(encryptedData), hexaToBytes(serverInitialVector));
        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * The checks run per field in the order data, key, IV. For each field, emptiness comes first,
     * then length, then hex format, so the first failing rule decides the code.
     */
    private static void checkDecryptionInputs(String encryptedData, String sessionKey, String serverInitialVector) throws DSAPPException {
        // verify encrypted data
        if (isNullOrEmpty(encryptedData)) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_DATA_NULL_OR_EMPTY);
        }

        if (!isHexaDecimal(encryptedData)) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_DATA_INCORRECT_FORMAT);
        }

        // verify session key
        if (isNullOrEmpty(sessionKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SESSION_KEY_NULL_OR_EMPTY);
        }

        if (sessionKey.length() != DSAPPConstants.SESSION_KEY_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SESSION_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(sessionKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SESSION_KEY_INCORRECT_FORMAT);
        }

        // verify server initial vector
        if (isNullOrEmpty(serverInitialVector)) {
            throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_NULL_OR_EMPTY);
        }

        if (serverInitialVector.length() != DSAPPConstants.INITIAL_VECTOR_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(serverInitialVector)) {
            throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_FORMAT);
        }
    }

    /**
     * The fields are checked in parameter order, and each in the order empty, length, format. The
     * length is checked before the hex format, so a short non-hex value reports a length error.
     */
    private static void checkSessionKeyInputs(String chsKey, String clientPrivateKey, String encryptedServerPublicKey, String encryptedNonces, String clientNonce, String serverInitialVector) throws DSAPPException {
        // verify CHS key
        if (isNullOrEmpty(chsKey)) {
            throw new DSAPPException(DSAPPErrorCodes.CHS_KEY_NULL_OR_EMPTY);
        }

        if (chsKey.length() != DSAPPConstants.CHS_KEY_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.CHS_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(chsKey)) {
            throw new DSAPPException(DSAPPErrorCodes.CHS_KEY_INCORRECT_FORMAT);
        }

        // verify client private key
        if (isNullOrEmpty(clientPrivateKey)) {
            throw new DSAPPException(DSAPPErrorCodes.CLIENT_PRIVATE_KEY_NULL_OR_EMPTY);
        }

        if (clientPrivateKey.length() != DSAPPConstants.PRIVATE_KEY_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.CLIENT_PRIVATE_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(clientPrivateKey)) {
            throw new DSAPPException(DSAPPErrorCodes.CLIENT_PRIVATE_KEY_INCORRECT_FORMAT);
        }

        // verify encrypted server public key
        if (isNullOrEmpty(encryptedServerPublicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_NULL_OR_EMPTY);
        }

        if (encryptedServerPublicKey.length() != DSAPPConstants.PUBLIC_KEY_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(encryptedServerPublicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_FORMAT);
        }

        // verify encrypted nonces
        if (isNullOrEmpty(encryptedNonces)) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_NONCES_NULL_OR_EMPTY);
        }

        if (encryptedNonces.length() != DSAPPConstants.ENCRYPTED_NONCES_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_NONCES_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(encryptedNonces)) {
            throw new DSAPPException(DSAPPErrorCodes.ENCRYPTED_NONCES_INCORRECT_FORMAT);
        }

        // verify client nonce
        if (isNullOrEmpty(clientNonce)) {
            throw new DSAPPException(DSAPPErrorCodes.CLIENT_NONCE_NULL_OR_EMPTY);
        }

        if (clientNonce.length() != DSAPPConstants.NONCE_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.CLIENT_NONCE_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(clientNonce)) {
            throw new DSAPPException(DSAPPErrorCodes.CLIENT_NONCE_INCORRECT_FORMAT);
        }

        // verify server initial vector
        if (isNullOrEmpty(serverInitialVector)) {
            throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_NULL_OR_EMPTY);
        }

        if (serverInitialVector.length() != DSAPPConstants.INITIAL_VECTOR_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(serverInitialVector)) {
            throw new DSAPPException(DSAPPErrorCodes.SERVER_INITIAL_VECTOR_INCORRECT_FORMAT);
        }
    }

    // The deciphered nonces are the server nonce followed by the client nonce; returns the server nonce.
    private static String verifyClientNonce(String clientNonce,
                                            String encryptedNonces,
                                            byte[] sessionKey,
                                            String serverInitialVector)
            throws DSAPPException {
        String responseNonces;
        try {
            // A decryption failure here is reported as CHECK_NONCE_ERROR rather than
            // INTERNAL_ERROR. A wrong CHS key, private key or server IV usually shows up at this
            // point, so callers see it as a nonce mismatch.
            responseNonces = bytesToHexa(CryptoHelper.aesCbcCrypt(false, sessionKey, hexaToBytes(encryptedNonces), hexaToBytes(serverInitialVector)));
        } catch (DSAPPException e) {
            throw new DSAPPException(DSAPPErrorCodes.CHECK_NONCE_ERROR, e);
        }
        // The first clientNonce.length() hex characters (8 for a 4-byte nonce) are the server
        // nonce, and everything after them must equal the client nonce exactly. The comparison is
        // case-sensitive, so clientNonce must be in the same letter case that bytesToHexa
        // produces, as it is when it comes from the registration step.
        String responseServerNonce = responseNonces.substring(0, clientNonce.length());
        if (!clientNonce.equals(responseNonces.substring(clientNonce.length()))) {
            throw new DSAPPException(DSAPPErrorCodes.CHECK_NONCE_ERROR);
        }
        return responseServerNonce;
    }

    /**
     * Generates the client registration data.
     *
     * @param activationPassword activation password from which the CHS key is derived
     *
     * @return A {@link InitializeRegistrationDataResponse} object, containing the CHS key, the encrypted client public
     *         key and nonce, the client private key, the client initial vector and the client nonce.
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when activationPassword exceeded maximum length of 512 characters (code <i>-4502</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static InitializeRegistrationDataResponse initializeRegistrationDataV2(String activationPassword) throws DSAPPException {
        return createRegistrationData(activationPassword, true);
    }

    /**
     * Alias of {@link #initializeRegistrationDataV2(String)}.
     */
    public static InitializeRegistrationDataResponse initializeRegistrationData(String activationPassword) throws DSAPPException {
        return initializeRegistrationDataV2(activationPassword);
    }

    /**
     * Same as initializeRegistrationDataV2 except that the CHS key is derived with isV2 set to
     * false. Key pair, nonce and IV generation are identical, so only the CHS key differs for the
     * same password.
     */
    public static InitializeRegistrationDataResponse initializeRegistrationDataV1(String activationPassword) throws DSAPPException {
        return createRegistrationData(activationPassword, false);
    }

    private static InitializeRegistrationDataResponse createRegistrationData(String activationPassword, boolean isV2) throws DSAPPException {
        try {
            // Only a length above 512 characters is rejected here. A null password passes this
            // check and goes on to the key derivation.
            if (activationPassword != null && activationPassword.length() > 512) {
                throw new DSAPPException(DSAPPErrorCodes.ACTIVATION_PASSWORD_TOO_LONG);
            }
            // generate EC keypair, encode keys
            AsymmetricCipherKeyPair keyPair = CryptoHelper.generateEcKeyPair();
            String clientPublicKey = EcKeyCodec.encodePublicKey((ECPublicKeyParameters) keyPair.getPublic());
            String clientPrivateKey = EcKeyCodec.encodePrivateKey((ECPrivateKeyParameters) keyPair.getPrivate());

            // compute CHS key
            byte[] chsKey = CryptoHelper.deriveKey(activationPassword, isV2);
            String chsKeyHexa = bytesToHexa(chsKey);

            // generate client nonce
            byte[] clientNonce = CryptoHelper.generateRandomBytes(4);
            String clientNonceHexa = bytesToHexa(clientNonce);

            // generate client initial vector
            byte[] clientInitialV = CryptoHelper.generateRandomBytes(16);
            String clientInitialVHexa = bytesToHexa(clientInitialV);

            // encrypt public key + client nonce with CHS key
            String clientPublicKeyAndClientNonce = clientPublicKey + clientNonceHexa;
            // The public key and nonce are encrypted under the CHS key with the client IV. The
            // server needs the same IV, returned here as clientInitialVector, to recover them.
            byte[] encryptedClientPublicKeyAndClientNonce = CryptoHelper.transformDigipass(true, chsKey, hexaToBytes(clientPublicKeyAndClientNonce), clientInitialV);
            String encryptedClientPublicKeyAndClientNonceHexa = bytesToHexa(encryptedClientPublicKeyAndClientNonce);

            // return everything
            return new InitializeRegistrationDataResponse(
                    chsKeyHexa,
                    encryptedClientPublicKeyAndClientNonceHexa,
                    clientPrivateKey,
                    clientInitialVHexa,
                    clientNonceHexa
            );
        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Generates a session key and deciphers the activation data and, if present, the registration code with it.
     *
     * @param chsKey CHS key coming from {@link #initializeRegistrationData(String)}
     * @param clientPrivateKey Resulting one from {@link #initializeRegistrationData(String)}
     * @param encryptedServerPublicKey Server public key enciphered with the CHS key (cf
     *                                 {@link #initializeRegistrationData(String)}) and the server initial vector
     * @param encryptedNonces Server and client nonces, enciphered with the newly generated session key
     * @param xfad enciphered activation data
     * @param xerc enciphered registration code, which is an optional field
     * @param clientNonce client nonce
     * @param serverInitialVector IV of server, used to encipher/decipher
     *
     * @return a {@link DecryptActivationDataResponse} object, containing deciphered AD and RC, server nonce and client
     *         IV.
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when CHS key is null (code <i>-4503</i>)</li>
     *         <li>DSAPPException errors when CHS key length is not exactly 32 characters (code <i>-4504</i>)</li>
     *         <li>DSAPPException errors when CHS key is not hexadecimal (code <i>-4505</i>)</li>
     *         <li>DSAPPException errors when clientPrivateKey is null (code <i>-4506</i>)</li>
     *         <li>DSAPPException errors when clientPrivateKey length is not exactly 64 characters (code <i>-4507</i>)</li>
     *         <li>DSAPPException errors when clientPrivateKey is not hexadecimal (code <i>-4508</i>)</li>
     *         <li>DSAPPException errors when encryptedServerPublicKey is null (code <i>-4509</i>)</li>
     *         <li>DSAPPException errors when encryptedServerPublicKey length is not exactly 128 characters (code <i>-4510</i>)</li>
     *         <li>DSAPPException errors when encryptedServerPublicKey is not hexadecimal (code <i>-4511</i>)</li>
     *         <li>DSAPPException errors when encryptedNonces is null (code <i>-4512</i>)</li>
     *         <li>DSAPPException errors when encryptedNonces length is not exactly 32 characters (code <i>-4513</i>)</li>
     *         <li>DSAPPException errors when encryptedNonces is not hexadecimal (code <i>-4514</i>)</li>
     *         <li>DSAPPException errors when clientNonce is null (code <i>-4515</i>)</li>
     *         <li>DSAPPException errors when clientNonce length is not exactly 8 characters (code <i>-4516</i>)</li>
     *         <li>DSAPPException errors when clientNonce is not hexadecimal (code <i>-4517</i>)</li>
     *         <li>DSAPPException errors when xfad is null (code <i>-4518</i>)</li>
     *         <li>DSAPPException errors when xfad is not hexadecimal (code <i>-4519</i>)</li>
     *         <li>DSAPPException errors when xerc is not hexadecimal (code <i>-4520</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector is null (code <i>-4521</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector length is not exactly 32 characters (code <i>-4522</i>)</li>
     *         <li>DSAPPException errors when serverInitialVector is not hexadecimal (code <i>-4523</i>)</li>
     *         <li>DSAPPException errors when client nonce is incorrect (code <i>-4524</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static DecryptActivationDataResponse decryptActivationData(String chsKey, String clientPrivateKey, String encryptedServerPublicKey, String encryptedNonces, String xfad, String xerc,
                               String clientNonce, String serverInitialVector) throws DSAPPException {
        try {
            // generate session key
            GenerateSessionKeyResponse response = generateSessionKey(chsKey, clientPrivateKey, encryptedServerPublicKey, encryptedNonces, clientNonce, serverInitialVector);

            // decrypt Activation Data
            String responseActivationData;
            try {
                byte[] activationData = decryptData(xfad, response.getSessionKey(), serverInitialVector);
                // The decrypted bytes are turned into text with the platform default charset.
                responseActivationData = new String(activationData);
            } catch (DSAPPException e) {
                // decryptData reports generic encrypted-data codes. These are renamed so callers
                // can tell whether xfad or xerc was malformed, and any other code, such as an
                // internal error, is rethrown as is.
                if (e.getErrorCode() == DSAPPErrorCodes.ENCRYPTED_DATA_NULL_OR_EMPTY) {
                    throw new DSAPPException(DSAPPErrorCodes.XFAD_NULL_OR_EMPTY);
                } else if (e.getErrorCode() == DSAPPErrorCodes.ENCRYPTED_DATA_INCORRECT_FORMAT) {
                    throw new DSAPPException(DSAPPErrorCodes.XFAD_INCORRECT_FORMAT);
                }
                throw e;
            }

            // decrypt Registration Code if any
            String responseRegistrationCode = null;

            // The registration code is optional. A null, empty or "0" xerc leaves the registration
            // code null in the response instead of raising an error, which is why no null code
            // exists for xerc.
            if (!isNullOrEmpty(xerc) && !xerc.equals("0")) {
                try {
                    byte[] registrationCode = decryptData(xerc, response.getSessionKey(), serverInitialVector);
                    responseRegistrationCode = new String(registrationCode);
                } catch (DSAPPException e) {
                    if (e.getErrorCode() == DSAPPErrorCodes.ENCRYPTED_DATA_INCORRECT_FORMAT) {
                        throw new DSAPPException(DSAPPErrorCodes.XERC_INCORRECT_FORMAT);
                    }
                    throw e;
                }
            }

            // return
            return new DecryptActivationDataResponse(
                    responseActivationData,
                    responseRegistrationCode,
                    response.getEncryptedServerNonce(),
                    response.getClientInitialVector()
            );
        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Verifies that a shared data (or a part of it) has a correct checksum.
     *
     * @param sharedData a value that should be a shared data, for which a checksum may be calculated
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when sharedData is null (code <i>-4525</i>)</li>
     *         <li>DSAPPException errors when sharedData length is lesser than 4 characters (code <i>-4526</i>)</li>
     *         <li>DSAPPException errors when sharedData length is greater than 512 characters (code <i>-4527</i>)</li>
     *         <li>DSAPPException errors when sharedData has incorrect checksum (code <i>-4528</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static void validateSharedDataChecksum(String sharedData) throws DSAPPException {
        checkSharedDataChecksum(sharedData, false);
    }

    /**
     * This method is exactly the same as {@link #validateSharedDataChecksum(String)}.
     */
    public static void validateSharedDataChecksumV1(String sharedData) throws DSAPPException {
        // This delegates to the V1 (Luhn) check, so it behaves exactly like
        // validateSharedDataChecksum.
        validateSharedDataChecksum(sharedData);
    }

    /**
     * This uses the text-based check character, which accepts any characters before the check
     * character instead of digits only.
     */
    public static void validateSharedDataChecksumV2(String sharedData) throws DSAPPException {
        checkSharedDataChecksum(sharedData, true);
    }

    /**
     * Empty input is checked first, then the minimum length, then the maximum, then the checksum.
     * The V1 and V2 variants differ only in how the check character is computed.
     */
    private static void checkSharedDataChecksum(String sharedData, boolean isV2) throws DSAPPException {
        try {
            if (isNullOrEmpty(sharedData)) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_DATA_NULL_OR_EMPTY);
            }

            if (sharedData.length() < DSAPPConstants.SHARED_DATA_MIN_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_DATA_LENGTH_TOO_SHORT);
            }

            if (sharedData.length() > DSAPPConstants.SHARED_DATA_MAX_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SHARED_DATA_LENGTH_TOO_LONG);
            }

            // The last character is the check character, computed over all the characters before
            // it. With the minimum length enforced above, there are always at least three
            // characters to check.
            char actualChecksum = sharedData.charAt(sharedData.length() - 1);
            char correctChecksum;
            if (!isV2) {
                correctChecksum = computeLuhnCheckChar(sharedData.substring(0, sharedData.length() - 1));
            } else {
                correctChecksum = computeTextCheckChar(sharedData.substring(0, sharedData.length() - 1));
            }

            if (actualChecksum != correctChecksum) {
                throw new DSAPPException(DSAPPErrorCodes.CHECKSUM_VALIDATION_FAILED);
            }
        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Calculates a Luhn-style check character of a string (each byte corresponding to a digit character), doubling
     * every other digit starting with the first one, modulo 10.
     */
    private static char computeLuhnCheckChar(String s) {
        byte[] input = s.getBytes();
        int sum = 0;
        int parity = 1;
        for (byte b : input) {
            int digit = b - '0';
            int node = digit;
            if (parity == 1) {
                node = digit * 2;
                if (node > 9) {
                    // Subtracting 9 from a doubled digit of 10 to 18 equals the sum of its two
                    // decimal digits, for example 14 becomes 5.
                    node -= 9;
                }
            }
            sum += node;
            // The parity alternates 1, 0, 1, ..., so positions 0, 2, 4, ... are doubled.
            parity = (parity + 1) % 2;
        }
        // return our LUHN check digit
        return (char) (sum % 10 + '0');
    }

    /**
     * This V2 check character works on any text. Each byte is first expanded into decimal digits,
     * and a standard Luhn check digit is then computed over them. Example: "A" is byte 65, giving
     * digits 6 and 5. Doubling 5 gives 10, which counts as 1, so the sum is 7 and the check
     * character is '3'; "A3" validates.
     */
    private static char computeTextCheckChar(String text) {
        byte[] digits = splitBytesToDigits(text.getBytes());
        byte lastDigit = computeLuhnCheckByte(digits);
        return (char) (lastDigit + '0');
    }

    private static byte computeLuhnCheckByte(byte[] data) {
        int result = 0;
        // Starting the doubling on the first element when the length is odd is the same as
        // doubling every second digit counted from the right, which is where a Luhn check digit is
        // appended.
        boolean doubleFlag = (data.length % 2) != 0;
        for (int i = 0; i < data.length; i++) {
            int node = data[i];
            if (doubleFlag) {
                node *= 2;
                if (node > 9) {
                    // For a doubled value of 10 to 18, node / 10 + node % 10 is its digit sum, for
                    // example 16 becomes 1 + 6 = 7.
                    node = node / 10 + node % 10;
                }
            }
            result += node;
            doubleFlag = !doubleFlag;
        }
        int digit = result % 10;
        // The check digit is the amount that brings the sum up to a multiple of 10. A sum ending
        // in 0 gives 0, never 10, so the result always fits one digit character.
        return digit == 0 ? (byte) 0 : (byte) (10 - digit);
    }

    /**
     * Each byte is written as its decimal digits, one digit per output byte. Values of 100 or more
     * give three digits, and smaller values always give two with a leading zero. For example, 'z'
     * (122) gives 1,2,2, 'A' (65) gives 6,5 and 7 gives 0,7.
     */
    private static byte[] splitBytesToDigits(byte[] input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i++) {
            byte value = input[i];
            if ((value / 100) != 0) {
                output.write(value / 100);
            }
            output.write((value % 100) / 10);
            output.write(value % 10);
        }
        return output.toByteArray();
    }

    private static BigInteger parseClientEphemeralPublicKey(String clientEphemeralPublicKey) throws DSAPPException {
        if (isNullOrEmpty(clientEphemeralPublicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_NULL_OR_EMPTY);
        }

        // Only a maximum length is checked, because BigInteger.toString(16) drops leading zeros
        // and a valid key's hex length varies.
        if (clientEphemeralPublicKey.length() > DSAPPConstants.SRP_EPHEMERAL_KEY_MAX_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(clientEphemeralPublicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_INCORRECT_FORMAT);
        }

        BigInteger clientEphemeralPublicKeyInt = new BigInteger(clientEphemeralPublicKey, 16);

        // An SRP public ephemeral value that is 0 mod N must be refused. Such a value makes the
        // shared secret predictable, so the check is done on the reduced value, not only on the
        // raw integer.
        BigInteger clientEphemeralPublicKeyModN = clientEphemeralPublicKeyInt.mod(SrpParameters.modulus);
        if (clientEphemeralPublicKeyModN.equals(BigInteger.ZERO)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_EPHEMERAL_KEY_INVALID);
        }

        return clientEphemeralPublicKeyInt;
    }

    private static BigInteger parseClientEphemeralPrivateKey(String clientEphemeralPrivateKey) throws DSAPPException {
        if (isNullOrEmpty(clientEphemeralPrivateKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_NULL_OR_EMPTY);
        }

        if (clientEphemeralPrivateKey.length() > DSAPPConstants.SRP_EPHEMERAL_KEY_MAX_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(clientEphemeralPrivateKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_INCORRECT_FORMAT);
        }

        BigInteger clientEphemeralPrivateKeyInt = new BigInteger(clientEphemeralPrivateKey, 16);

        // Only zero is refused for the private value. No range check against N is made here, and
        // only a maximum length is enforced.
        if (BigInteger.ZERO.equals(clientEphemeralPrivateKeyInt)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_PRIVATE_KEY_INVALID);
        }

        return clientEphemeralPrivateKeyInt;
    }

    private static BigInteger parseServerEphemeralPublicKey(String serverEphemeralPublicKey) throws DSAPPException {
        if (isNullOrEmpty(serverEphemeralPublicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_NULL_OR_EMPTY);
        }

        if (serverEphemeralPublicKey.length() > DSAPPConstants.SRP_EPHEMERAL_KEY_MAX_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(serverEphemeralPublicKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_INCORRECT_FORMAT);
        }

        BigInteger serverEphemeralPublicKeyInt = new BigInteger(serverEphemeralPublicKey, 16);


        // The server value B gets the same 0 mod N rejection as the client value A, since either
        // one being 0 mod N would fix the shared secret.
        BigInteger serverEphemeralPublicKeyModN = serverEphemeralPublicKeyInt.mod(SrpParameters.modulus);
        if (serverEphemeralPublicKeyModN.equals(BigInteger.ZERO)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_EPHEMERAL_KEY_INVALID);
        }

        return serverEphemeralPublicKeyInt;
    }

    private static void validateClientEvidenceMessage(String clientEvidenceMessage) throws DSAPPException {
        if (isNullOrEmpty(clientEvidenceMessage)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_MESSAGE_NULL_OR_EMPTY);
        }

        if (clientEvidenceMessage.length() != DSAPPConstants.SRP_EVIDENCE_MESSAGE_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_MESSAGE_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(clientEvidenceMessage)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_CLIENT_MESSAGE_INCORRECT_FORMAT);
        }
    }

    private static void validateServerEvidenceMessage(String serverEvidenceMessage) throws DSAPPException {
        if (isNullOrEmpty(serverEvidenceMessage)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_MESSAGE_NULL_OR_EMPTY);
        }

        if (serverEvidenceMessage.length() != DSAPPConstants.SRP_EVIDENCE_MESSAGE_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_MESSAGE_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(serverEvidenceMessage)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SERVER_MESSAGE_INCORRECT_FORMAT);
        }
    }

    private static byte[] parseSessionKey(String sessionKey) throws DSAPPException {
        if (isNullOrEmpty(sessionKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SESSION_KEY_NULL_OR_EMPTY);
        }

        if (sessionKey.length() != DSAPPConstants.SRP_SESSION_KEY_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SESSION_KEY_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(sessionKey)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SESSION_KEY_INCORRECT_FORMAT);
        }

        // The key is returned as bytes only after the length and format checks pass, so callers
        // may use it directly.
        return hexaToBytes(sessionKey);
    }

    private static void validateUserIdentity(String userIdentity) throws DSAPPException {
        if (isNullOrEmpty(userIdentity)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_USER_ID_NULL_OR_EMPTY);
        }

        // Both bounds are inclusive; lengths outside the minimum to maximum range share a single
        // error code.
        if (userIdentity.length() < DSAPPConstants.SRP_USER_ID_MIN_LENGTH || userIdentity.length() > DSAPPConstants.SRP_USER_ID_MAX_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_USER_ID_INCORRECT_LENGTH);
        }
    }

    private static void validateUserPassword(String userPassword) throws DSAPPException {
        if (isNullOrEmpty(userPassword)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_PASSWORD_NULL_OR_EMPTY);
        }

        if (userPassword.length() < DSAPPConstants.SRP_PWD_MIN_LENGTH || userPassword.length() > DSAPPConstants.SRP_PWD_MAX_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_PASSWORD_INCORRECT_LENGTH);
        }
    }

    private static void validateSalt(String salt) throws DSAPPException {
        if (isNullOrEmpty(salt)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SALT_NULL_OR_EMPTY);
        }

        if (salt.length() != DSAPPConstants.SRP_SALT_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SALT_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(salt)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_SALT_INCORRECT_FORMAT);
        }
    }

    private static void validateMac(String mac) throws DSAPPException {
        if (isNullOrEmpty(mac)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_NULL_OR_EMPTY);
        }

        if (mac.length() != DSAPPConstants.SRP_MAC_LENGTH) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_INCORRECT_LENGTH);
        }

        if (!isHexaDecimal(mac)) {
            throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_INCORRECT_FORMAT);
        }
    }

    /**
     * Validates the user password and checksum.
     *
     * @param userPassword The user password.
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when user password is null (code <i>-5706</i>)</li>
     *         <li>DSAPPException errors when user password length is lesser than 4 characters  (code <i>-5707</i>)</li>
     *         <li>DSAPPException errors when user password length is greater than 64 characters (code <i>-5707</i>)</li>
     *         <li>DSAPPException errors when password has incorrect checksum (code <i>-4528</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static void validateSRPUserPasswordChecksum(String userPassword) throws DSAPPException {
        // The length rules are checked first, so a password of the wrong length reports -5706 or
        // -5707 before any checksum code. The V2 check then covers the whole password, with its
        // last character serving as the check character.
        validateUserPassword(userPassword);
        validateSharedDataChecksumV2(userPassword);
    }

    /**
     * Returns a SRP Client ephemeral key (public value - hexadecimal and private value - hexadecimal)
     *
     * @return a new SRP client ephemeral key
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static SRPClientEphemeralKeyResponse generateSRPClientEphemeralKey() throws DSAPPException {
        // Everything, including failures inside the SRP client, is reported as INTERNAL_ERROR,
        // because this method has no inputs to validate.
        try {
            SRP6VascoClient client = new SRP6VascoClient();
            // Every SRP call in this class uses the same modulus, generator, the value 3 and the
            // random source. Client and server must agree on them, or the session key and evidence
            // messages will not match.
            client.init(SrpParameters.modulus, SrpParameters.generator, (byte) 3, SrpParameters.secureRandom);

            // generate client ephemeral key
            BigInteger A = client.generateClientCredentials();
            BigInteger a = client.getPrivA();

            // Both values are returned as uppercase hex without leading-zero padding, so their
            // length can vary from one call to the next. The parse methods accept this because
            // they check only a maximum length.
            return new SRPClientEphemeralKeyResponse(A.toString(16).toUpperCase(), a.toString(16).toUpperCase());
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Generates a SRP session key.
     *
     * @param clientEphemeralPublicKey Client ephemeral public key (hexadecimal)
     * @param clientEphemeralPrivateKey Client ephemeral private key (hexadecimal)
     * @param serverEphemeralPublicKey Server ephemeral public key (hexadecimal)
     * @param userIdentity The user identity
     * @param userPassword The user password
     * @param salt The salt (hexadecimal)
     *
     * @return a {@link SRPSessionKeyResponse}, containing the SRP session key (hexadecimal) and client evidence message (hexadecimal)
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when SRP Client ephemeral public key is null (code <i>-5700</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral public key length exceeds 512 characters (code <i>-5701</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral public key is not hexadecimal (code <i>-5703</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral public key modulus mod N is not allowed (code <i>-5702</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral private key is null (code <i>-5715</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral private key length exceeds 512 characters (code <i>-5716</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral private key is not hexadecimal (code <i>-5718</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral private key is zero (code <i>-5717</i>)</li>
     *         <li>DSAPPException errors when SRP Server ephemeral public key is null (code <i>-5711</i>)</li>
     *         <li>DSAPPException errors when SRP Server ephemeral public key length exceeds 512 characters (code <i>-5712</i>)</li>
     *         <li>DSAPPException errors when SRP Server ephemeral public key is not hexadecimal (code <i>-5714</i>)</li>
     *         <li>DSAPPException errors when SRP Server ephemeral public key modulus mod N is not allowed (code <i>-5713</i>)</li>
     *         <li>DSAPPException errors when the user identity is null (code <i>-5704</i>)</li>
     *         <li>DSAPPException errors when the user identity length is not in range of 4 to 64 characters (code <i>-5705</i>)</li>
     *         <li>DSAPPException errors when the user password is null (code <i>-5706</i>)</li>
     *         <li>DSAPPException errors when the user password length is not in range of 4 to 64 characters (code <i>-5707</i>)</li>
     *         <li>DSAPPException errors when the salt is has a null value (code <i>-5708</i>)</li>
     *         <li>DSAPPException errors when the salt length is not 32 characters (code <i>-5709</i>)</li>
     *         <li>DSAPPException errors when the salt is has not an hexadecimal value (code <i>-5710</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static SRPSessionKeyResponse generateSRPSessionKey(String clientEphemeralPublicKey,
                                                              String clientEphemeralPrivateKey,
                                                              String serverEphemeralPublicKey,
                                                              String userIdentity,
                                                              String userPassword,
                                                              String salt) throws DSAPPException {
        try {
            // Inputs are validated in this order, so when several are bad the reported code
            // belongs to the first one in this sequence.
            BigInteger A = parseClientEphemeralPublicKey(clientEphemeralPublicKey);
            BigInteger a = parseClientEphemeralPrivateKey(clientEphemeralPrivateKey);
            BigInteger B = parseServerEphemeralPublicKey(serverEphemeralPublicKey);
            validateUserIdentity(userIdentity);
            validateUserPassword(userPassword);
            validateSalt(salt);

            byte[] saltBytes = hexaToBytes(salt);
            // Identity and password are encoded as UTF-8, and the server must hash the same bytes.
            // The length limits count characters, not bytes, so a non-ASCII password can be longer
            // in bytes than its character count.
            byte[] userIdentityBytes = userIdentity.getBytes("UTF-8");
            byte[] userPasswordBytes = userPassword.getBytes("UTF-8");

            SRP6VascoClient client = new SRP6VascoClient();
            client.init(SrpParameters.modulus, SrpParameters.generator, (byte) 3, SrpParameters.secureRandom);

            // generate session key
            UtilitiesSDKCryptoResponse response = client.calculateHashedSecret(
                    B,
                    A,
                    a,
                    saltBytes,
                    userIdentityBytes,
                    userPasswordBytes);

            // The SRP routines report failure through a return code rather than an exception. Any
            // non-zero code becomes INTERNAL_ERROR, and the output data is not read in that case.
            if (response.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }

            // K is the session key, returned as hex. It must be passed unchanged to
            // verifySRPServerEvidenceMessage, decryptSRPData and verifySRPMAC.
            byte[] K = response.getOutputData();

            // generate client evidence message
            response = SRP6VascoUtils.calculateClientEvidenceMessage((byte) 3,
                    SrpParameters.modulus,
                    SrpParameters.generator,
                    A,
                    B,
                    K,
                    userIdentityBytes,
                    saltBytes);

            if (response.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }

            // M1 is the client evidence message sent to the server. It is also needed later to
            // verify the server's reply M2.
            byte[] M1 = response.getOutputData();

            return new SRPSessionKeyResponse(bytesToHexa(K), bytesToHexa(M1));
        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Verifies the server evidence message.
     *
     * @param clientEphemeralPublicKey Client ephemeral public key (hexadecimal)
     * @param clientEvidenceMessage Client evidence message (hexadecimal)
     * @param serverEvidenceMessage Server evidence message (hexadecimal)
     * @param sessionKey Session key (hexadecimal)
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when SRP Client ephemeral public key is null (code <i>-5700</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral public key length exceeds 512 characters (code <i>-5701</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral public key is not hexadecimal (code <i>-5703</i>)</li>
     *         <li>DSAPPException errors when SRP Client ephemeral public key modulus mod N is not allowed (code <i>-5702</i>)</li>
     *         <li>DSAPPException errors when the SRP client evidence message is null (code <i>-5722</i>)</li>
     *         <li>DSAPPException errors when the SRP client evidence message length is not 64 characters (code <i>-5723</i>)</li>
     *         <li>DSAPPException errors when the SRP client evidence message is not hexadecimal (code <i>-5724</i>)</li>
     *         <li>DSAPPException errors when the SRP server evidence message is null (code <i>-5725</i>)</li>
     *         <li>DSAPPException errors when the SRP server evidence message length is not 64 characters (code <i>-5726</i>)</li>
     *         <li>DSAPPException errors when the SRP server evidence message is not hexadecimal (code <i>-5727</i>)</li>
     *         <li>DSAPPException errors when the SRP server evidence message is not valid (code <i>-5736</i>)</li>
     *         <li>DSAPPException errors when the SRP session key is null (code <i>-5719</i>)</li>
     *         <li>DSAPPException errors when the SRP session key length is not 64 characters (code <i>-5720</i>)</li>
     *         <li>DSAPPException errors when the SRP session key is not hexadecimal (code <i>-5721</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static void verifySRPServerEvidenceMessage(String clientEphemeralPublicKey,
                                                      String clientEvidenceMessage,
                                                      String serverEvidenceMessage,
                                                      String sessionKey) throws DSAPPException {
        try {
            BigInteger A = parseClientEphemeralPublicKey(clientEphemeralPublicKey);
            validateClientEvidenceMessage(clientEvidenceMessage);
            validateServerEvidenceMessage(serverEvidenceMessage);
            byte[] sessionKeyBytes = parseSessionKey(sessionKey);

            byte[] M1 = hexaToBytes(clientEvidenceMessage);
            byte[] M2 = hexaToBytes(serverEvidenceMessage);

            SRP6VascoClient client = new SRP6VascoClient();
            client.init(SrpParameters.modulus, SrpParameters.generator, (byte) 3, SrpParameters.secureRandom);

            // verify evidence message
            if (!client.verifyServerEvidenceMessage(M2, M1, A, sessionKeyBytes)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_MESSAGE_VERIFICATION_FAILED);
            }

        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Decrypts the SRP data.
     *
     * @param sessionKey Session key
     * @param encryptedData Encrypted data (hexadecimal)
     * @param encryptionCounter Encryption counter (hexadecimal)
     * @param mac MAC (hexadecimal)
     *
     * @return bytes representing the decrypted data
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when the SRP session key is null (code <i>-5719</i>)</li>
     *         <li>DSAPPException errors when the SRP session key length is not 64 characters (code <i>-5720</i>)</li>
     *         <li>DSAPPException errors when the SRP session key is not hexadecimal (code <i>-5721</i>)</li>
     *         <li>DSAPPException errors when the SRP encrypted data is null (code <i>-5734</i>)</li>
     *         <li>DSAPPException errors when the SRP encrypted data is not hexadecimal (code <i>-5735</i>)</li>
     *         <li>DSAPPException errors when the SRP encryption counter is null (code <i>-5731</i>)</li>
     *         <li>DSAPPException errors when the SRP encryption counter length is not 16 characters (code <i>-5732</i>)</li>
     *         <li>DSAPPException errors when the SRP encryption counter is not hexadecimal (code <i>-5733</i>)</li>
     *         <li>DSAPPException errors when the SRP mac is null (code <i>-5728</i>)</li>
     *         <li>DSAPPException errors when the SRP mac length is not 64 characters (code <i>-5729</i>)</li>
     *         <li>DSAPPException errors when the SRP mac is not hexadecimal (code <i>-5730</i>)</li>
     *         <li>DSAPPException errors when the SRP mac is not valid (code <i>-5737</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static byte[] decryptSRPData(String sessionKey,
                                        String encryptedData,
                                        String encryptionCounter,
                                        String mac) throws DSAPPException {
        try {
            byte[] sessionKeyBytes = parseSessionKey(sessionKey);

            if (isNullOrEmpty(encryptedData)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTED_DATA_NULL_OR_EMPTY);
            }

            if (!isHexaDecimal(encryptedData)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTED_DATA_INCORRECT_FORMAT);
            }

            if (isNullOrEmpty(encryptionCounter)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTION_COUNTER_NULL_OR_EMPTY);
            }

            if (encryptionCounter.length() != DSAPPConstants.SRP_ENCRYPTION_COUNTER_LENGTH) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTION_COUNTER_INCORRECT_LENGTH);
            }

            if (!isHexaDecimal(encryptionCounter)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_ENCRYPTION_COUNTER_INCORRECT_FORMAT);
            }

            validateMac(mac);

            // The MAC covers the ciphertext bytes followed by the counter bytes, in that order.
            // The sender must build the MAC input the same way.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(hexaToBytes(encryptedData));
            output.write(hexaToBytes(encryptionCounter));

            // The MAC is verified before any decryption, so data with a bad MAC is never
            // decrypted. The session key is parsed again inside verifySRPMAC.
            verifySRPMAC(sessionKey, output.toByteArray(), mac);

            // generate encryption key
            UtilitiesSDKCryptoResponse response = SRP6VascoUtils.deriveKey(sessionKeyBytes, (byte) 0xB0);
            if (response.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }
            byte[] encryptionKeyByte = response.getOutputData();

            // The IV is 16 bytes. The first 8 come from the counter (16 hex characters), and the
            // last 8 are zero. For example, counter 0000000000000001 gives the IV 00..01 followed
            // by eight zero bytes.
            byte[] initialValueBytes = new byte[16];
            // Only 8 counter bytes are copied. The length check above guarantees 16 hex
            // characters, so the source always holds exactly 8 bytes.
            System.arraycopy(hexaToBytes(encryptionCounter), 0, initialValueBytes, 0, 8);
            for (int i = 8; i < 16; i++) {
                initialValueBytes[i] = 0;
            }

            // decrypt the data
            response = decrypt((byte) 3,
                    (byte) 4,
                    encryptionKeyByte,
                    initialValueBytes,
                    hexaToBytes(encryptedData));

            if (response.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }

            return response.getOutputData();

        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }

    /**
     * Verifies the MAC of the SRP data.
     *
     * @param sessionKey Session key
     * @param data Data (bytes)
     * @param mac MAC (hexadecimal)
     *
     * <p>
     *     <ul>
     *         <li>DSAPPException errors when the SRP session key is null (code <i>-5719</i>)</li>
     *         <li>DSAPPException errors when the SRP session key length is not 64 characters (code <i>-5720</i>)</li>
     *         <li>DSAPPException errors when the SRP session key is not hexadecimal (code <i>-5721</i>)</li>
     *         <li>DSAPPException errors when the SRP message bytes are null (code <i>-5738</i>)</li>
     *         <li>DSAPPException errors when the SRP mac is null (code <i>-5728</i>)</li>
     *         <li>DSAPPException errors when the SRP mac length is not 64 characters (code <i>-5729</i>)</li>
     *         <li>DSAPPException errors when the SRP mac is not hexadecimal (code <i>-5730</i>)</li>
     *         <li>DSAPPException errors when the SRP mac is not valid (code <i>-5737</i>)</li>
     *         <li>DSAPPException errors about internal errors or crypto failures (code <i>-4501</i>)</li>
     *     </ul>
     * </p>
     */
    public static void verifySRPMAC(String sessionKey, byte[] data, String mac) throws DSAPPException {
        try {
            byte[] sessionKeyBytes = parseSessionKey(sessionKey);

            // This uses the byte-array check: a null or zero-length message is refused before any
            // key derivation.
            if (isNullOrEmpty(data)) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_DATA_NULL_OR_EMPTY);
            }

            validateMac(mac);

            // generate hmac key
            UtilitiesSDKCryptoResponse response = SRP6VascoUtils.deriveKey(sessionKeyBytes, (byte) 0xB2);

            if (response.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }

            byte[] hmacKeyByte = response.getOutputData();

            // hmac
            response = hmac((byte) 3, data, hmacKeyByte);


            if (response.getReturnCode() != 0) {
                throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR);
            }

            // check mac
            if (!mac.equals(bytesToHexa(response.getOutputData()))) {
                throw new DSAPPException(DSAPPErrorCodes.SRP_MAC_VERIFICATION_FAILED);
            }

        } catch (DSAPPException e) {
            throw e;
        } catch (Exception e) {
            throw new DSAPPException(DSAPPErrorCodes.INTERNAL_ERROR, e);
        }
    }
}
