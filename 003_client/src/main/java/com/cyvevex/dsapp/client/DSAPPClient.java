package com.cyvevex.dsapp.client;

import bc.org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import bc.org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import bc.org.bouncycastle.crypto.params.ECPublicKeyParameters;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoClient;
import com.cyvevex.digipass.sdk.utils.utilities.srp.SRP6VascoUtils;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;
import com.cyvevex.dsapp.client.obfuscated.CryptoConstants;
import com.cyvevex.dsapp.client.obfuscated.EcCrypto;
import com.cyvevex.dsapp.client.obfuscated.EcKeyCodec;
import com.cyvevex.dsapp.client.obfuscated.HexUtils;
import com.cyvevex.dsapp.client.responses.DecryptActivationDataResponse;
import com.cyvevex.dsapp.client.responses.GenerateSessionKeyResponse;
import com.cyvevex.dsapp.client.responses.InitializeProtocolResponse;
import com.cyvevex.dsapp.client.responses.InitializeRegistrationDataResponse;
import com.cyvevex.dsapp.client.responses.SRPClientEphemeralKeyResponse;
import com.cyvevex.dsapp.client.responses.SRPSessionKeyResponse;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * The class exposes the different functions required to activate DSAPP.
 */
public final class DSAPPClient {

	/**
	 * The version of this library.
	 */
	static final public String VERSION = "4.28.0";
	
	/**
	 * The hidden default constructor.
	 */
	private DSAPPClient() {
		// Enforces that the class cannot be instantiated
	}
	
	/**
	 * Generates the data that must be sent to the server when a user starts the DS3 activation process.
	 * @param sharedSecret The activation password (case sensitive and can contain special characters).
	 * The activation password must be less than or equal to 512 characters long.
	 * @return An object containing data that must be sent to the server.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static InitializeProtocolResponse initializeProtocol(final String sharedSecret) throws DSAPPException {
		InitializeRegistrationDataResponse result;
		try {
			// Always uses version 2 key derivation, the same as initializeRegistrationDataV2.
			result = DSAPPClient.buildRegistrationData(sharedSecret, true);
		} catch (DSAPPException ex) {
			// initializeProtocol reports an over-long password as -4534 instead of -4502; every
			// other code passes through unchanged.
			if (ex.getErrorCode() == -4502) {
				throw new DSAPPException(-4534);
			} else {
				throw ex;
			}
		}
		// Copies the registration fields into the older response type in the order its constructor
		// takes them.
		return new InitializeProtocolResponse(result.getChsKey(), result.getEncryptedClientPublicKeyAndNonce(), result.getClientPrivateKey(), result.getClientInitialVector(), result.getClientNonce());
	}

	/**
	 * Calculates the session key required for DS3 communication between the client and the server.
	 * @param chsKey The value returned by {@link DSAPPClient#initializeProtocol(String)}.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @param clientPrivateKey The value returned by {@link DSAPPClient#initializeProtocol(String)}.
	 * This value can only contain hexadecimal characters, and must be 64 characters long.
	 * @param encryptedServerPublicKey The encrypted server public key returned by the server.
	 * This value can only contain hexadecimal characters, and must be 128 characters long.
	 * @param encryptedNonces The encrypted nonces returned by the server.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @param clientNonce The value returned by {@link DSAPPClient#initializeProtocol(String)}.
	 * This value can only contain hexadecimal characters, and must be 8 characters long. This is the nonce that was encrypted and sent by the client to the server.
	 * @param serverInitialVector The server initial vector returned by the server.
	 * This value can only contain hexadecimal characters, and must be 32 characters long. This is the server initialisation vector required to decrypt the server data.
	 * @return An object containing:
	 * <ul>
	 *	<li>The shared secret.</li>
	 *	<li>The encrypted server nonce.</li>
	 *	<li>The client initialisation vector (a 16-byte random value) encoded in hexadecimal.</li>
	 * </ul>
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static GenerateSessionKeyResponse generateSessionKey(final String chsKey, final String clientPrivateKey, final String encryptedServerPublicKey, final String encryptedNonces, final String clientNonce, final String serverInitialVector) throws DSAPPException {
		try {			
			// Validate all input data
			DSAPPClient.validateSessionKeyInputs(chsKey, clientPrivateKey, encryptedServerPublicKey, encryptedNonces, clientNonce, serverInitialVector);

			// Decrypt server public key and get shared secret
			byte[] serverInitialVectorBytes = HexUtils.hexStringToBytes(serverInitialVector);
			byte[] chsKeyBytes = HexUtils.hexStringToBytes(chsKey);
			byte[] encryptedServerPublicKeyBytes = HexUtils.hexStringToBytes(encryptedServerPublicKey);			
			// The chsKey derived from the activation password decrypts the server public key with
			// the same cipher that buildRegistrationData uses to encrypt the client public key;
			// the flag is false here and true there.
			String serverPublicKey = HexUtils.bytesToHex(EcCrypto.digipassCipher(false, chsKeyBytes, encryptedServerPublicKeyBytes, serverInitialVectorBytes));
			ECPrivateKeyParameters clientPrivateKeyParameters = EcKeyCodec.decodePrivateKey(clientPrivateKey);
			ECPublicKeyParameters serverPublicKeyParameters = EcKeyCodec.decodePublicKey(serverPublicKey);
			// This secret is the AES key for the nonces and, in hex, the session key that
			// decryptActivationData later passes to decryptData. decryptData accepts only 32 hex
			// characters, so the secret must be 16 bytes for that path to succeed.
			byte[] clientSharedSecret = EcCrypto.deriveSharedSecret(clientPrivateKeyParameters, serverPublicKeyParameters);
			String clientSharedSecretString = HexUtils.bytesToHex(clientSharedSecret);

			// Decrypt server nonce
			String serverNonce = DSAPPClient.recoverClientNonce(clientNonce, encryptedNonces, clientSharedSecret, serverInitialVector);
			
			// Encrypt server nonce
			byte[] clientInitialVector = EcCrypto.generateRandomBytes(16);
			// Echoing the server nonce under the shared secret lets the server check that both
			// sides derived the same key.
			String encryptedServerNonce = HexUtils.bytesToHex(EcCrypto.aesCbcCrypt(true, clientSharedSecret, HexUtils.hexStringToBytes(serverNonce), clientInitialVector));
			String clientInitialVectorString = HexUtils.bytesToHex(clientInitialVector);
			return new GenerateSessionKeyResponse(clientSharedSecretString, encryptedServerNonce, clientInitialVectorString);
			
		} catch (DSAPPException ex) {
			// DSAPPException is rethrown unchanged so its specific code survives; any other
			// exception becomes -4501 with the cause attached.
			throw ex;
		} catch (Exception ex) {
			throw new DSAPPException(-4501, ex);
		}
	}

	/**
	 * Decrypts encrypted data from the server into plain text.
	 * @param encryptedData The encrypted data as defined in the server's API.
	 * This value can only contain hexadecimal characters, and must be a non-empty multiple of 2.
	 * @param sessionKey The value returned by {@link DSAPPClient#generateSessionKey(String, String, String, String, String, String)}.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @param serverInitialVector The server initial vector returned by the server.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @return The plain text data defined in the server's API.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static byte[] decryptData(final String encryptedData, final String sessionKey, final String serverInitialVector) throws DSAPPException {
		try {
			// Validate input data
			DSAPPClient.validateDecryptionInputs(encryptedData, sessionKey, serverInitialVector);
			
			// Decrypt data
			byte[] sessionKeyBytes = HexUtils.hexStringToBytes(sessionKey);
			byte[] iv = HexUtils.hexStringToBytes(serverInitialVector);
			byte[] encryptedDataBytes = HexUtils.hexStringToBytes(encryptedData);
			// Decrypts with the session key returned by generateSessionKey and the server's IV.
			return EcCrypto.aesCbcCrypt(false, sessionKeyBytes, encryptedDataBytes, iv);
		} catch (DSAPPException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DSAPPException(-4501, ex);
		}
	}

	/**
	 * Validates the input data for the {@link DSAPPClient#decryptData(String, String, String)} function.
	 * @param encryptedData The encrypted data as defined in the server's API.
	 * This value can only contain hexadecimal characters, and must be a non-empty multiple of 2.
	 * @param sessionKey The value returned by {@link DSAPPClient#generateSessionKey(String, String, String, String, String, String)}.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @param serverInitialVector The server initial vector returned by the server.
	 * This value can only contain hexadecimal characters and must be 32 characters long.
	 * @throws DSAPPException The input is invalid.
	 */
	@Deprecated
	private static void validateDecryptionInputs(final String encryptedData, final String sessionKey, final String serverInitialVector) throws DSAPPException {
		// Checks run empty, then length, then hex, argument by argument, so only the first failing
		// test decides the code. encryptedData has no length test here.
		if (HexUtils.isEmpty(encryptedData)) {
			throw new DSAPPException(-4532);
		} else if (!HexUtils.isHexString(encryptedData)) {
			throw new DSAPPException(-4533);
		} else if (HexUtils.isEmpty(sessionKey)) {
			throw new DSAPPException(-4529);
		} else if (sessionKey.length() != 32) {
			throw new DSAPPException(-4530);
		} else if (!HexUtils.isHexString(sessionKey)) {
			throw new DSAPPException(-4531);
		} else if (HexUtils.isEmpty(serverInitialVector)) {
			// The IV codes -4521 to -4523 match those used by validateSessionKeyInputs.
			throw new DSAPPException(-4521);
		} else if (serverInitialVector.length() != 32) {
			throw new DSAPPException(-4522);
		} else if (!HexUtils.isHexString(serverInitialVector)) {
			throw new DSAPPException(-4523);
		}
	}
	
	/**
	 * Validates the input data for the {@link DSAPPClient#generateSessionKey(String, String, String, String, String, String)} function.
	 * @param chsKey The value returned by {@link DSAPPClient#initializeProtocol(String)}.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @param clientPrivateKey The value returned by {@link DSAPPClient#initializeProtocol(String)}.
	 * This value can only contain hexadecimal characters, and must be 64 characters long.
	 * @param encryptedServerPublicKey The encrypted server public key returned by the server.
	 * This value can only contain hexadecimal characters, and must be 128 characters long.
	 * @param encryptedNonces The encrypted nonces returned by the server.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @param clientNonce The value returned by {@link DSAPPClient#initializeProtocol(String)}.
	 * This value can only contain hexadecimal characters, and must be 8 characters long. This is the nonce that was encrypted and sent by the client to the server.
	 * @param serverInitialVector The server initial vector returned by the server.
	 * This value can only contain hexadecimal characters and must be 32 characters long.
	 * @throws DSAPPException The input is invalid.
	 */
	@Deprecated
	private static void validateSessionKeyInputs(final String chsKey, final String clientPrivateKey, final String encryptedServerPublicKey, final String encryptedNonces, final String clientNonce, final String serverInitialVector) throws DSAPPException {
		// Arguments are checked in parameter order, and a call with several bad values reports
		// only the first. The required lengths of 32, 64, 128, 32, 8 and 32 hex characters are 16,
		// 32, 64, 16, 4 and 16 bytes.
		if (HexUtils.isEmpty(chsKey)) {
			throw new DSAPPException(-4503);
		} else if (chsKey.length() != 32) {
			throw new DSAPPException(-4504);
		} else if (!HexUtils.isHexString(chsKey)) {
			throw new DSAPPException(-4505);
		} else if (HexUtils.isEmpty(clientPrivateKey)) {
			throw new DSAPPException(-4506);
		} else if (clientPrivateKey.length() != 64) {
			throw new DSAPPException(-4507);
		} else if (!HexUtils.isHexString(clientPrivateKey)) {
			throw new DSAPPException(-4508);
		} else if (HexUtils.isEmpty(encryptedServerPublicKey)) {
			throw new DSAPPException(-4509);
		} else if (encryptedServerPublicKey.length() != 128) {
			throw new DSAPPException(-4510);
		} else if (!HexUtils.isHexString(encryptedServerPublicKey)) {
			throw new DSAPPException(-4511); 
		} else if (HexUtils.isEmpty(encryptedNonces)) {
			throw new DSAPPException(-4512);
		} else if (encryptedNonces.length() != 32) {
			throw new DSAPPException(-4513);
		} else if (!HexUtils.isHexString(encryptedNonces)) {
			throw new DSAPPException(-4514);
		} else if (HexUtils.isEmpty(clientNonce)) {
			throw new DSAPPException(-4515);
		} else if (clientNonce.length() != 8) {
			throw new DSAPPException(-4516);
		} else if (!HexUtils.isHexString(clientNonce)) {
			throw new DSAPPException(-4517);
		} else if (HexUtils.isEmpty(serverInitialVector)) {
			throw new DSAPPException(-4521);
		} else if (serverInitialVector.length() != 32) {
			throw new DSAPPException(-4522);
		} else if (!HexUtils.isHexString(serverInitialVector)) {
			throw new DSAPPException(-4523);
		}
	}
	
	/**
	 * Decrypts the nonces and checks that they contain the client nonce, to validate the data and protect against replay attacks.
	 * @param clientNonce The value returned by {@link DSAPPClient#initializeProtocol(String)}.
	 * This value can only contain hexadecimal characters, and must be 8 characters long.
	 * This is the nonce that was sent by the client to the server.
	 * @param encryptedNonces The encrypted nonces returned by the server. This value can only contain
	 * hexadecimal characters, and must be 32 characters long.
	 * @param sessionKey The shared secret that was agreed between the mobile application and the server.
	 * @param serverInitialVector The server initial vector returned by the server. This value can only
	 * contain hexadecimal characters, and must be 32 characters long.
	 * @return The server nonce, the part of the decrypted nonces that precedes the client nonce.
	 * @throws DSAPPException Returned if the recovered client nonce does not match the provided "original" one.
	 */
	@Deprecated
	private static String recoverClientNonce(final String clientNonce, final String encryptedNonces, final byte[] sessionKey, final String serverInitialVector) throws DSAPPException {		
		String decryptedNonces;
		try {
			// Any DSAPPException from this decryption is reported as -4524, the same code as a
			// nonce mismatch below, so callers cannot tell a decryption failure from a wrong
			// nonce; the original exception is kept as the cause.
			decryptedNonces = HexUtils.bytesToHex(EcCrypto.aesCbcCrypt(false, sessionKey, HexUtils.hexStringToBytes(encryptedNonces), HexUtils.hexStringToBytes(serverInitialVector)));
		} catch (DSAPPException ex) {
			throw new DSAPPException(-4524, ex);
		}
		
		// The decrypted hex is split at the client nonce length. The leading part is the server
		// nonce, and everything after it must equal clientNonce exactly, so the decrypted hex must
		// be exactly twice the nonce length (8 + 8 characters for the documented 8-character
		// nonce). A result shorter than the nonce makes substring throw, and generateSessionKey
		// wraps that as -4501.
		String serverNonce = decryptedNonces.substring(0, clientNonce.length());
		String recoveredClientNonce = decryptedNonces.substring(clientNonce.length());
		
		if (!clientNonce.equals(recoveredClientNonce)) {
			throw new DSAPPException(-4524);
		}
		return serverNonce;
	}
	
	/**
	 * Generate the data required to start the DS3 activation process. 
	 * @param activationPassword The activation password as defined in the server's API. 
	 * The activation password (case sensitive and can contain special characters) specified must
	 * be less than or equal to 512 characters.
	 * @return  The object containing data that must be sent to the server.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static InitializeRegistrationDataResponse initializeRegistrationData(final String activationPassword) throws DSAPPException {
		// The unversioned entry point uses version 2 derivation.
		return DSAPPClient.initializeRegistrationDataV2(activationPassword);
	}
	
	/**
	 * Generate the data required to start the DS3 activation process (version 1).
	 * @param activationPassword The activation password as defined in the server's API. 
	 * The activation password (case sensitive and can contain special characters) specified must
	 * be less than or equal to 512 characters.
	 * @return  The object containing data that must be sent to the server.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static InitializeRegistrationDataResponse initializeRegistrationDataV1(final String activationPassword) throws DSAPPException {
		return DSAPPClient.buildRegistrationData(activationPassword, false);
	}
	
	/**
	 * Generate the data required to start the DS3 activation process (version 2).
	 * @param activationPassword The activation password as defined in the server's API. 
	 * The activation password (case sensitive and can contain special characters) specified must
	 * be less than or equal to 512 characters.
	 * @return  The object containing data that must be sent to the server.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static InitializeRegistrationDataResponse initializeRegistrationDataV2(final String activationPassword) throws DSAPPException {
		return DSAPPClient.buildRegistrationData(activationPassword, true);
	}
	
	/**
	 * Common function to generate the data required to start the DS3 activation process.
	 * @param activationPassword The activation password as defined in the server's API. 
	 * The activation password (case sensitive and can contain special characters) specified must
	 * be less than or equal to 512 characters.
	 * @param isV2 If true, derives the CHS key with version 2, otherwise with version 1.
	 * @return  The object containing data that must be sent to the server.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	private static InitializeRegistrationDataResponse buildRegistrationData(final String activationPassword, boolean isV2) throws DSAPPException {

		try {
			 // Only a non-null password longer than 512 characters is rejected; null is not caught
			 // here and goes on to deriveKey. The length counts Java chars, not bytes.
			 if (activationPassword != null && activationPassword.length() > 512) {
			 	// Thrown inside the try but rethrown unchanged by the DSAPPException catch, so
			 	// initializeProtocol can still recognise -4502 and map it to its own code.
			 	throw new DSAPPException(-4502);
			 }
			 
			// Generate key pair
			AsymmetricCipherKeyPair keyPair = EcCrypto.generateKeyPair();
			
			// Get public/private key
			ECPublicKeyParameters pubKey = (ECPublicKeyParameters)keyPair.getPublic();
			ECPrivateKeyParameters privKey = (ECPrivateKeyParameters)keyPair.getPrivate();
			
			// Encode key and convert to hex
			String clientPublicKey = EcKeyCodec.encodePublicKey(pubKey);
			String clientPrivateKey = EcKeyCodec.encodePrivateKey(privKey);

			// Derive key from activation password
			byte[] chsKeyBytes = EcCrypto.deriveKey(activationPassword, isV2);
			String chsKey = HexUtils.bytesToHex(chsKeyBytes);
			
			// Generate client nonce
			String clientNonce = HexUtils.bytesToHex(EcCrypto.generateRandomBytes(4));
			
			// Encrypt client public key and nonce
			byte[] clientInitialVector = EcCrypto.generateRandomBytes(16);
			String clientInitialVectorString = HexUtils.bytesToHex(clientInitialVector);
			// The public key hex and the nonce hex are joined before decoding, so the encrypted
			// block is the encoded public key bytes followed by the 4 nonce bytes, in that order.
			byte[] clientData = HexUtils.hexStringToBytes(clientPublicKey + clientNonce);  
			String encryptedClientPublicKeyAndNonce = HexUtils.bytesToHex(EcCrypto.digipassCipher(true, chsKeyBytes, clientData, clientInitialVector));
			
			// Return results
			return new InitializeRegistrationDataResponse(chsKey, encryptedClientPublicKeyAndNonce, clientPrivateKey, clientInitialVectorString, clientNonce);
		} catch (DSAPPException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DSAPPException(-4501, ex);
		}
	}
	
	/**
	 * Decrypts the activation data from the server.
	 * @param chsKey The value returned by {@link DSAPPClient#initializeRegistrationData(String)}.
	 * @param clientPrivateKey The value returned by {@link DSAPPClient#initializeRegistrationData(String)}.
	 * This value can only contain hexadecimal characters, and must be 64 characters long.
	 * @param encryptedServerPublicKey The encrypted server public key returned by the server.
	 * This value can only contain hexadecimal characters, and must be 128 characters long.
	 * @param encryptedNonces The encrypted nonces returned by the server.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @param xfad The xfad value as defined in the server's API.
	 * @param xerc The xerc value as defined in the server's API. It is not decrypted when empty or "0".
	 * @param clientNonce The value returned by {@link DSAPPClient#initializeRegistrationData(String)}.
	 * This value can only contain hexadecimal characters, and must be 8 characters long.
	 * This is the nonce that was encrypted and sent by the client to the server.
	 * @param serverInitialVector The server initial vector returned by the server.
	 * This value can only contain hexadecimal characters, and must be 32 characters long.
	 * @return The data from the server containing:
	 * <ul>
	 *	<li>The decrypted xfad.</li>
	 *	<li>The decrypted xerc, or null if it was not decrypted.</li>
	 *	<li>The encrypted server nonce.</li>
	 *	<li>The client initial vector.</li>
	 * </ul>
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static DecryptActivationDataResponse decryptActivationData(String chsKey, String clientPrivateKey, String encryptedServerPublicKey, String encryptedNonces, String xfad, String xerc, String clientNonce, String serverInitialVector) throws DSAPPException {
		
		try {
			// Generate session key
			GenerateSessionKeyResponse sessionKeys = DSAPPClient.generateSessionKey(chsKey, clientPrivateKey, encryptedServerPublicKey, encryptedNonces, clientNonce, serverInitialVector);

			// Decrypt xfad
			String decryptedXfad;
			try {
				// new String(byte[]) decodes with the platform default charset.
				decryptedXfad = new String(DSAPPClient.decryptData(xfad, sessionKeys.getSessionKey(), serverInitialVector));
			} catch (DSAPPException ex) {
				// decryptData reports a bad encryptedData argument as -4532 (empty) or -4533 (not
				// hex). These are re-raised with xfad-specific codes so callers can tell which
				// field failed; all other codes pass through unchanged.
				if (ex.getErrorCode() == -4532) {
					throw new DSAPPException(-4518);
				} else if (ex.getErrorCode() == -4533) {
					throw new DSAPPException(-4519);
				} else {
					throw ex;
				}				
			}

			// Decrypt xerc if needed
			String decryptedXerc = null;
			// An empty xerc or the literal string "0" means there is no xerc; decryptedXerc then
			// stays null in the response.
			if (!HexUtils.isEmpty(xerc) && !xerc.equals("0")) {
				try {
					decryptedXerc = new String(DSAPPClient.decryptData(xerc, sessionKeys.getSessionKey(), serverInitialVector));
				} catch (DSAPPException ex) {
					// Only the not-hex code needs remapping for xerc, because an empty xerc never
					// reaches decryptData due to the check above.
					if (ex.getErrorCode() == -4533) {
						throw new DSAPPException(-4520);
					} else {
						throw ex;
					}				
				}
			}
			
			// Return response
			return new DecryptActivationDataResponse(decryptedXfad, decryptedXerc, sessionKeys.getEncryptedServerNonce(), sessionKeys.getClientInitialVector());
		} catch (DSAPPException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DSAPPException(-4501, ex);
		}
	}

	/**
	 * Verifies the checksum within the Shared Data.
	 * @param sharedData Obtained from the server generated QR code. This value cannot be null and cannot be
	 * longer than 512 characters. The minimum size is four characters.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static void validateSharedDataChecksum(final String sharedData) throws DSAPPException {
		// The unversioned checksum uses the digit-based version 1 check, while
		// initializeRegistrationData defaults to version 2.
		DSAPPClient.checkSharedData(sharedData, false);
	}
	
	/**
	 * Verifies the checksum within the Shared Data using the digit-based Luhn check (version 1).
	 * @param sharedData Obtained from the server generated QR code. This value cannot be null and cannot be
	 * longer than 512 characters. The minimum size is four characters.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static void validateSharedDataChecksumV1(final String sharedData) throws DSAPPException {
		// Delegates to validateSharedDataChecksum, which already runs the version 1 check.
		DSAPPClient.validateSharedDataChecksum(sharedData);
	}
	
	/**
	 * Verifies the checksum within the Shared Data using the byte-based Luhn check (version 2).
	 * @param sharedData Obtained from the server generated QR code. This value cannot be null and cannot be
	 * longer than 512 characters. The minimum size is four characters.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	@Deprecated
	public static void validateSharedDataChecksumV2(final String sharedData) throws DSAPPException {
		DSAPPClient.checkSharedData(sharedData, true);
	}
	
	/**
	 * Validate the data against the checksum held in its last character.
	 * @param sharedData Obtained from the server generated QR code. This value cannot be null and cannot be
	 * longer than 512 characters. The minimum size is four characters.
	 * @param version2 Indicates which version will be used for the checksum validation. If true will use version 2.
	 * @throws DSAPPException The server provides an invalid checksum.
	 */
	@Deprecated
	private static void checkSharedData(final String sharedData, boolean version2) throws DSAPPException {
		
		try {
			if (HexUtils.isEmpty(sharedData)) {
				throw new DSAPPException(-4525);
			} else if (sharedData.length() < 4) {
				throw new DSAPPException(-4526);
			} else if (sharedData.length() > 512) {
				throw new DSAPPException(-4527);
			} 

			// The last character is the checksum and only the characters before it are fed to the
			// Luhn function; the minimum length of 4 leaves at least three data characters.
			char receivedCheckSum = sharedData.charAt(sharedData.length() - 1);
			char checksum;
			
			if (!version2) {
				checksum = DSAPPClient.luhnCheckDigit(sharedData.substring(0, sharedData.length() - 1));
			} else {
				checksum = DSAPPClient.byteLuhnCheckDigit(sharedData.substring(0, sharedData.length() - 1));					
			}
			
			if (receivedCheckSum != checksum) {
				throw new DSAPPException(-4528);
			}
		} catch (DSAPPException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DSAPPException(-4501, ex);
		}
	}
	
	/**
	 * Compute the Luhn check digit.
	 * @param data The data to calculate the Luhn for.
	 * @return The result check digit.
	 */		
	@Deprecated
	private static char luhnCheckDigit(String data) {
		// The first character is always doubled whatever the length, and the sum mod 10 is
		// returned as is, not its complement, so this digit generally differs from
		// byteLuhnCheckDigit's and the two versions are not interchangeable. Example: "12" gives 2
		// + 2 = 4, check '4'; "5" gives 10 - 9 = 1, check '1'.
		boolean evenPos = true;
		int result = 0;
		
		// getBytes() encodes with the platform default charset.
		for (byte number : data.getBytes()) {
			// Subtracting '0' maps the characters '0' to '9' onto 0 to 9; the arithmetic below is
			// meaningful only for those characters.
			int digit = number - '0';
			if (evenPos) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			result += digit;
			evenPos = !evenPos;
		}
		return (char)((result % 10) + '0');
	}
	
	/**
	 * Compute the byte-based Luhn check digit.
	 * @param data The data to calculate the Luhn for.
	 * @return The result check digit.
	 */		
	@Deprecated
	private static char byteLuhnCheckDigit(String data) {
		// The check byte is 0 to 9, so adding '0' yields the ASCII digit that checkSharedData
		// compares with the last character.
		return (char) ('0' + DSAPPClient.luhnCheckByte(DSAPPClient.toDecimalDigits(data.getBytes())));
	}

	/**
	 * @param data data from which the check byte is calculated.
	 * @return the value of the check byte.
	 */		
	@Deprecated
	private static byte luhnCheckByte(byte[] data) {
		int result = 0;
		// Indicates the weight of a digit when summing, 1 means odd weight which means we multiply by 2
		// The position is relative to the secret string
		int pos = (data.length % 2 != 0) ? 1 : 0;
		for (int digit : data) {
			if (pos != 0) {
				digit *= 2;
				if (digit > 9) {
					// For a doubled digit between 10 and 18, adding its two decimal digits equals
					// subtracting 9, e.g. 7 * 2 = 14 gives 1 + 4 = 5.
					digit = digit/10 + digit%10;
				}
			}
			result += digit;
			pos ^= 1;
		}					
				
		result = result % 10;
		return (byte)((0 == result) ? 0 : (10 - result));
	}

	/**
	 * Converts a byte array to an array dedicated to the byte Luhn calculation, where any byte value is divided in individual decimal digits.
	 * @param data data from which the decimal digits are extracted.
	 * @return the data extracted into decimal digits
	 */
	@Deprecated
    private static byte[] toDecimalDigits(byte[] data) {
        // Each byte becomes its decimal digits: the hundreds digit only when nonzero, the tens
        // digit always, then the units. So 'A' (65) gives 6,5, 'z' (122) gives 1,2,2, and a value
        // of 9 gives 0,9.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte val : data) {
            int hundreds = val / 100;
            if (0 != hundreds) {
                stream.write(hundreds);
            }
            stream.write((val % 100) / 10);
            stream.write(val % 10);                   
        }
        return stream.toByteArray();		
    }


	/**
	 * Validates, and converts a client ephemeral public key from string hex-decimal into {@link BigInteger} regarding SRP6a protocol constraints.
	 * @param clientEphemeralPublicKey the client ephemeral public key result of {@link DSAPPClient#generateSRPClientEphemeralKey()} function.
	 * This value can only contain hexadecimal characters and must be at most 512 characters long.
	 * @return The corresponding {@link BigInteger}.
	 * @throws DSAPPException The input is invalid.
	 */
	private static BigInteger parseClientPublicKey(final String clientEphemeralPublicKey) throws DSAPPException {
		if(HexUtils.isEmpty(clientEphemeralPublicKey)) {
			throw new DSAPPException(-5700);
		} else if (clientEphemeralPublicKey.length() > 512) {
			throw new DSAPPException(-5701);
		} else if (!HexUtils.isHexString(clientEphemeralPublicKey)) {
			throw new DSAPPException(-5703);
		} else {
			BigInteger pA = new BigInteger(clientEphemeralPublicKey, 16);
			// SRP-6a requires the public value to be nonzero modulo the prime, so zero and any
			// multiple of dhPrime are rejected with -5702. Values at or above the prime that are
			// not multiples of it still pass.
			if(!pA.mod(CryptoConstants.dhPrime).equals(BigInteger.ZERO)) {
				return pA;
			} else {
				throw new DSAPPException(-5702);
			}	
		}
	}

	/**
	 * Validates, and converts a client ephemeral private key from string hex-decimal into {@link BigInteger} regarding SRP6a protocol constraints.
	 * @param clientEphemeralPrivateKey the client ephemeral private key result of {@link DSAPPClient#generateSRPClientEphemeralKey()} function.
	 * This value can only contain hexadecimal characters and must be at most 512 characters long.
	 * @return The corresponding {@link BigInteger}.
	 * @throws DSAPPException The input is invalid.
	 */
	private static BigInteger parseClientPrivateKey(final String clientEphemeralPrivateKey) throws DSAPPException {
		if(HexUtils.isEmpty(clientEphemeralPrivateKey)) {
			throw new DSAPPException(-5715);
		} else if (clientEphemeralPrivateKey.length() > 512) {
			throw new DSAPPException(-5716);
		} else if (!HexUtils.isHexString(clientEphemeralPrivateKey)) {
			throw new DSAPPException(-5718);
		} else {
			BigInteger a = new BigInteger(clientEphemeralPrivateKey, 16);
			// Only a zero private exponent is rejected; any other value of up to 512 hex
			// characters is accepted as is.
			if(!BigInteger.ZERO.equals(a)) {
				return a;
			} else {
				throw new DSAPPException(-5717);
			}
		}
	}

	/**
	 * Validates, and converts a server ephemeral public key from string hex-decimal into {@link BigInteger} regarding SRP6a protocol constraints.
	 * @param serverEphemeralPublicKey the server ephemeral public key result of the registration process with the server.
	 * This value can only contain hexadecimal characters and must be at most 512 characters long.
	 * @return The corresponding {@link BigInteger}.
	 * @throws DSAPPException The input is invalid.
	 */
	private static BigInteger parseServerPublicKey(final String serverEphemeralPublicKey) throws DSAPPException {
		if(HexUtils.isEmpty(serverEphemeralPublicKey)) {
			throw new DSAPPException(-5711);
		} else if (serverEphemeralPublicKey.length() > 512) {
			throw new DSAPPException(-5712);
		} else if (!HexUtils.isHexString(serverEphemeralPublicKey)) {
			throw new DSAPPException(-5714);
		} else {
			BigInteger pB = new BigInteger(serverEphemeralPublicKey, 16);

			// Same rule as for the client value: B mod dhPrime must be nonzero, otherwise -5713.
			if(!pB.mod(CryptoConstants.dhPrime).equals(BigInteger.ZERO)) {
				return pB;
			} else {
				throw new DSAPPException(-5713);
			}
		}
	}

	/**
	 * Validate the client evidence message.
	 * @param clientEvidenceMessage the client evidence message result of {@link DSAPPClient#generateSRPSessionKey(String, String, String, String, String, String)} function.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException The input is invalid.
	 */
	private static void validateClientEvidence(final String clientEvidenceMessage) throws DSAPPException {
		if(HexUtils.isEmpty(clientEvidenceMessage)) {
			throw new DSAPPException(-5722);
		} else if (clientEvidenceMessage.length() != 64) {
			throw new DSAPPException(-5723);
		} else if (!HexUtils.isHexString(clientEvidenceMessage)) {
			throw new DSAPPException(-5724);
		}
	}
	
	/**
	 * Validate the server evidence message.
	 * @param serverEvidenceMessage the server evidence message result of the server handshake response.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException The input is invalid.
	 */
	private static void validateServerEvidence(final String serverEvidenceMessage) throws DSAPPException {
		if(HexUtils.isEmpty(serverEvidenceMessage)) {
			throw new DSAPPException(-5725);
		} else if (serverEvidenceMessage.length() != 64) {
			throw new DSAPPException(-5726);
		} else if (!HexUtils.isHexString(serverEvidenceMessage)) {
			throw new DSAPPException(-5727);
		}
	}

	/**
	 * Decode a session key from a hex-decimal string to a bytes array.
	 * @param sessionKey the string session key result of {@link DSAPPClient#generateSRPSessionKey(String, String, String, String, String, String)} function.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * @return The resulting byte array.
	 * @throws DSAPPException The input is invalid.
	 */
	private static byte[] decodeSessionKey(final String sessionKey) throws DSAPPException {
		if(HexUtils.isEmpty(sessionKey)) {
			throw new DSAPPException(-5719);
		} else if (sessionKey.length() != 64) {
			throw new DSAPPException(-5720);
		} else if (!HexUtils.isHexString(sessionKey)) {
			throw new DSAPPException(-5721);
		} else {
			return HexUtils.hexStringToBytes(sessionKey);
		}
	}
	
	/**
	 * Validate a user identity used as an I parameter in SRP6a protocol.
	 * @param userIdentity The user identity.
	 * Cannot be null or empty and must have between 4 and 64 characters.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException The input is invalid.
	 */
	private static void validateUserIdentity(final String userIdentity) throws DSAPPException {
		// The 4 to 64 limit counts Java chars, not encoded bytes.
		if(HexUtils.isEmpty(userIdentity)) {
			throw new DSAPPException(-5704);
		} else if (userIdentity.length() < 4 || userIdentity.length() > 64) {
			throw new DSAPPException(-5705);
		}
	}

	/**
	 * Validate a user password used as a p parameter in SRP6a protocol.
	 * @param userPassword The user password.
	 * Cannot be null or empty and must have between 4 and 64 characters.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException The input is invalid.
	 */
	private static void validateUserPassword(final String userPassword) throws DSAPPException {
		if(HexUtils.isEmpty(userPassword)) {
			throw new DSAPPException(-5706);
		} else if (userPassword.length() < 4 || userPassword.length() > 64) {
			throw new DSAPPException(-5707);
		}
	}

	/**
	 * Validate a salt used as a s parameter in SRP6a protocol.
	 * @param salt the salt.
	 * This value can only contain hexadecimal characters and must be a 32 characters long.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException The input is invalid.
	 */
	private static void validateSalt(final String salt) throws DSAPPException {
		if(HexUtils.isEmpty(salt)) {
			throw new DSAPPException(-5708);
		} else if (salt.length() != 32) {
			throw new DSAPPException(-5709);
		} else if (!HexUtils.isHexString(salt)) {
			throw new DSAPPException(-5710);
		}
	}
	
	/**
	 * Validate a MAC given to {@link DSAPPClient#decryptSRPData(String, String, String, String)} or {@link DSAPPClient#verifySRPMAC(String, byte[], String)}.
	 * @param mac the MAC.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException The input is invalid.
	 */
	private static void validateMac (final String mac) throws DSAPPException {
		if(HexUtils.isEmpty(mac)) {
			throw new DSAPPException(-5728);
		} else if (mac.length() != 64) {
			throw new DSAPPException(-5729);
		} else if (!HexUtils.isHexString(mac)) {
			throw new DSAPPException(-5730);
		}
	}

	/**
	 * Validate a user password checksum.
	 * Check if the server provided user password is a valid SharedData regarding a Luhn checksum.
	 * @param userPassword the obtained from the server generated user password.
	 * This value is mandatory, and must have between 4 and 64 characters.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	public static void validateSRPUserPasswordChecksum(String userPassword) throws DSAPPException {
		DSAPPClient.validateUserPassword(userPassword);
		// The SRP password length of 4 to 64 is checked first with SRP codes. The V2 checksum
		// check only enforces 4 to 512 and would accept longer passwords.
		DSAPPClient.validateSharedDataChecksumV2(userPassword);
	}

	/**
	 * Generate the SRP6a client ephemeral key pair required to start the SRP6a protocol.
	 * @return The object containing the client ephemeral public key to send to the server, and the client ephemeral private key.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	public static SRPClientEphemeralKeyResponse generateSRPClientEphemeralKey() throws DSAPPException {
		try {
			// Init SRP 6 Client
			SRP6VascoClient client = new SRP6VascoClient();
			// The same prime, generator and byte argument are passed in generateSRPSessionKey and
			// verifySRPServerEvidenceMessage; the ephemeral keys fit those computations only while
			// these stay identical.
			client.init(CryptoConstants.dhPrime, CryptoConstants.generator, (byte) 3, CryptoConstants.secureRandom);

			// Generate the client ephemeral key pair to be sent to the server
			BigInteger clientPublicKey = client.generateClientCredentials();
			// The private exponent is handed to the caller, who must keep it and pass it to
			// generateSRPSessionKey.
			BigInteger clientPrivateKey = client.getPrivA();

			// BigInteger.toString(16) drops leading zeros, so these strings can be shorter than
			// the prime's hex length. The parse functions set only a maximum of 512 characters, so
			// such values are still accepted later.
			return new SRPClientEphemeralKeyResponse(clientPublicKey.toString(16).toUpperCase(), clientPrivateKey.toString(16).toUpperCase());
		} catch (Exception ex) {
			throw new DSAPPException(-4501, ex);
		}
	}

	/**
	 * Generate an SRP6a session key from the client and server ephemeral keys.
	 * @param clientEphemeralPublicKey the client ephemeral public key result of {@link DSAPPClient#generateSRPClientEphemeralKey()} function.
	 * This value can only contain hexadecimal characters and must be at most 512 characters long.
	 * @param clientEphemeralPrivateKey the client ephemeral private key result of {@link DSAPPClient#generateSRPClientEphemeralKey()} function.
	 * This value can only contain hexadecimal characters and must be at most 512 characters long.
	 * @param serverEphemeralPublicKey the server ephemeral public key result of the registration process with the server.
	 * This value can only contain hexadecimal characters and must be at most 512 characters long.
	 * @param userIdentity The user identity, encoded as UTF-8.
	 * Cannot be null or empty and must have between 4 and 64 characters.
	 * @param userPassword The user password, encoded as UTF-8.
	 * Cannot be null or empty and must have between 4 and 64 characters.
	 * @param salt the salt.
	 * This value can only contain hexadecimal characters and must be a 32 characters long.
	 * @return The object containing:
	 * <ul>
	 *	<li>The SRP6a session key computed in the process.</li>
	 *	<li>The client evidence message to send to the server.</li>
	 * </ul>
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	public static SRPSessionKeyResponse generateSRPSessionKey
			(final String clientEphemeralPublicKey,
			 final String clientEphemeralPrivateKey,
			 final String serverEphemeralPublicKey,
			 final String userIdentity,
			 final String userPassword,
			 final String salt)
			 throws DSAPPException {

		try {
			// Parse and test ephemeral key pair
			final BigInteger clientEphemeralPublicKeyBigInteger = parseClientPublicKey(clientEphemeralPublicKey);
			final BigInteger clientEphemeralPrivateKeyBigInteger = parseClientPrivateKey(clientEphemeralPrivateKey);
			final BigInteger serverEphemeralPublicKeyBigInteger = parseServerPublicKey(serverEphemeralPublicKey);

			// Test user password and identity
			DSAPPClient.validateUserIdentity(userIdentity);
			DSAPPClient.validateUserPassword(userPassword);
			DSAPPClient.validateSalt(salt);

			// Convert user data into bytes
			final byte[] saltBytes = HexUtils.hexStringToBytes(salt);
			// The UTF-8 byte count can exceed the 4 to 64 limit checked above, since that limit
			// counts Java chars.
			final byte[] userIdentityBytes = userIdentity.getBytes(StandardCharsets.UTF_8);
			final byte[] userPasswordBytes = userPassword.getBytes(StandardCharsets.UTF_8);

			// Initialize SRP6a client
			SRP6VascoClient client = new SRP6VascoClient();
			BigInteger dhPrime = CryptoConstants.dhPrime;
			BigInteger generator = CryptoConstants.generator;
			client.init(dhPrime, generator, (byte) 3, CryptoConstants.secureRandom);

			// Calculate the shared HashedSecret with the server
			final UtilitiesSDKCryptoResponse response1 = client.calculateHashedSecret(
					serverEphemeralPublicKeyBigInteger,
					clientEphemeralPublicKeyBigInteger,
					clientEphemeralPrivateKeyBigInteger,
					saltBytes,
					userIdentityBytes,
					userPasswordBytes);

			// The library signals failure by a nonzero return code rather than an exception; it is
			// reported as -4501 without a cause.
			if (response1.getReturnCode() != 0) {
				throw new DSAPPException(-4501);
			}
			byte[] hashedSecretBytes = response1.getOutputData();

			// Calculate the client evidence Message to the server
			final UtilitiesSDKCryptoResponse response2 = SRP6VascoUtils.calculateClientEvidenceMessage(
					(byte) 3,
					dhPrime,
					generator,
					clientEphemeralPublicKeyBigInteger,
					serverEphemeralPublicKeyBigInteger,
					hashedSecretBytes,
					userIdentityBytes,
					saltBytes);
			if (response2.getReturnCode() != 0) {
				throw new DSAPPException(-4501);
			}
			final byte[] clientEvidenceBytes = response2.getOutputData();

			// The hashed secret is returned as the session key. decodeSessionKey accepts only 64
			// hex characters, so it must be 32 bytes for verifySRPServerEvidenceMessage,
			// decryptSRPData and verifySRPMAC to accept it; the client evidence likewise must give
			// 64 characters.
			return new SRPSessionKeyResponse(HexUtils.bytesToHex(hashedSecretBytes), HexUtils.bytesToHex(clientEvidenceBytes));
		} catch (DSAPPException e) {
			throw e;
		} catch (Exception e) {
			throw new DSAPPException(-4501, e);
		}
	}

	/**
	 * Verify the server evidence message.
	 * @param clientEphemeralPublicKey the client ephemeral public key result of {@link DSAPPClient#generateSRPClientEphemeralKey()} function.
	 * This value can only contain hexadecimal characters and must be at most 512 characters long.
	 * @param clientEvidenceMessage is the evidence message to be sent to the server.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * @param serverEvidenceMessage is the evidence message received from the server.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * @param sessionKey is the SRP6a sessions key resulting from the client-server key exchange.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	public static void verifySRPServerEvidenceMessage
			(final String clientEphemeralPublicKey,
			 final String clientEvidenceMessage,
			 final String serverEvidenceMessage,
			 final String sessionKey)
			 throws DSAPPException {

		try {
			// Parse and test ephemeral key pair
			final BigInteger clientEphemeralPublicKeyBigInteger = parseClientPublicKey(clientEphemeralPublicKey);

			// Validate & convert evidence messages and the session key
			validateClientEvidence(clientEvidenceMessage);
			validateServerEvidence(serverEvidenceMessage);
			byte[] sessionKeyBytes = decodeSessionKey(sessionKey);
			final byte[] clientEvidenceMessageBytes = HexUtils.hexStringToBytes(clientEvidenceMessage);
			final byte[] serverEvidenceMessageBytes = HexUtils.hexStringToBytes(serverEvidenceMessage);

			// Initialize SRP6a client
			SRP6VascoClient client = new SRP6VascoClient();
			client.init(CryptoConstants.dhPrime, CryptoConstants.generator, (byte) 3, CryptoConstants.secureRandom);

			// Verify the server evidence message
			if (!client.verifyServerEvidenceMessage(serverEvidenceMessageBytes, clientEvidenceMessageBytes, clientEphemeralPublicKeyBigInteger, sessionKeyBytes)) {
				throw new DSAPPException(-5736);
			}
		} catch (DSAPPException e) {
			throw e;
		} catch (Exception e) {
			throw new DSAPPException(-4501, e);
		}
	}

	/**
	 * Decrypts given data into plain text, after verifying its MAC.
	 * @param sessionKey the string session key result of {@link DSAPPClient#generateSRPSessionKey(String, String, String, String, String, String)} function.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * @param encryptedData The encrypted data as defined in the server's API.
	 * This value can only contain hexadecimal characters, and must be a non-empty multiple of 2.
	 * @param encryptionCounter The value returned by the server.
	 * This value can only contain hexadecimal characters, and must be a 16 characters long.
	 * @param mac the MAC value returned by the server.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * This is used to verify the integrity of the data.
	 * @return The plain text data defined in the server's API.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	public static byte[] decryptSRPData
		(final String sessionKey,
		 final String encryptedData,
		 final String encryptionCounter,
		 final String mac)
		throws DSAPPException {

		try {
			// Validate SRP6a session key
			byte[] sessionKeyBytes = decodeSessionKey(sessionKey);

			// Validate encrypted data
			if (HexUtils.isEmpty(encryptedData)) {
				throw new DSAPPException(-5734);
			} else if (!HexUtils.isHexString(encryptedData)) {
				throw new DSAPPException(-5735);
			}

			// Validate encryption counter
			if (HexUtils.isEmpty(encryptionCounter)) {
				throw new DSAPPException(-5731);
			} else if (encryptionCounter.length() != 16) {
				throw new DSAPPException(-5732);
			} else if (!HexUtils.isHexString(encryptionCounter)) {
				throw new DSAPPException(-5733);
			}

			// Validate mac
			DSAPPClient.validateMac(mac);

			// Verify the MAC value
			ByteArrayOutputStream macInput = new ByteArrayOutputStream();
			// The MAC covers the ciphertext bytes followed by the counter bytes, and the server's
			// MAC must be over the same order. Verification happens before any decryption key is
			// derived, so altered data or counter is refused without decrypting.
			macInput.write(HexUtils.hexStringToBytes(encryptedData));
			macInput.write(HexUtils.hexStringToBytes(encryptionCounter));
			// verifySRPMAC decodes the session key and validates the MAC again, and throws on
			// mismatch, so reaching the next line means the MAC matched.
			DSAPPClient.verifySRPMAC(sessionKey, macInput.toByteArray(), mac);

			// Derive the encryption key and decrypt the data
			final UtilitiesSDKCryptoResponse response1 = SRP6VascoUtils.deriveKey(sessionKeyBytes, (byte) -80);
			if (response1.getReturnCode() != 0) {
				throw new DSAPPException(-4501);
			}
			byte[] encryptionKey = response1.getOutputData();

			// The IV is the 8-byte counter followed by 8 zero bytes
			byte[] IV = new byte[16];
			// The 16-hex-character check above guarantees the counter decodes to exactly the 8
			// bytes copied here.
			System.arraycopy(HexUtils.hexStringToBytes(encryptionCounter), 0, IV, 0, 8);
			for(int i = 8; i < 16; i++) {
				IV[i] = 0;
			}

			final UtilitiesSDKCryptoResponse response = UtilitiesSDK.decrypt(
					(byte) 3,
					(byte) 4,
					encryptionKey,
					IV,
					HexUtils.hexStringToBytes(encryptedData));

			if (response.getReturnCode() != 0) {
				throw new DSAPPException(-4501);
			}
			return response.getOutputData();
		} catch (DSAPPException e) {
			throw e;
		} catch (Exception e) {
			throw new DSAPPException(-4501, e);
		}
	}

	/**
	 * Verify the data integrity.
	 * @param sessionKey the string session key result of {@link DSAPPClient#generateSRPSessionKey(String, String, String, String, String, String)} function.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * @param data the data to authenticate.
	 * @param mac the MAC value returned by the server.
	 * This value can only contain hexadecimal characters and must be a 64 characters long.
	 * This is used to verify the integrity of the data.
	 * return is void, but throws an {@link DSAPPException} if an error is detected.
	 * @throws DSAPPException Returned when an unexpected error occurs.
	 */
	public static void verifySRPMAC
		(final String sessionKey,
		 final byte[] data,
		 final String mac)
		throws DSAPPException {

		try {
			// Validate SRP6a session key
			byte[] sessionKeyBytes = decodeSessionKey(sessionKey);

			// Validate data
			if (HexUtils.isAllZero(data)) {
				throw new DSAPPException(-5738);
			}

			// Validate mac
			DSAPPClient.validateMac(mac);

			// Derive the MAC key
			UtilitiesSDKCryptoResponse response1 = SRP6VascoUtils.deriveKey(sessionKeyBytes, (byte) -78);
			// Same convention as elsewhere: a nonzero library return code becomes -4501.
			if (response1.getReturnCode() != 0) {
				throw new DSAPPException(-4501);
			}
			byte[] macKey = response1.getOutputData();

			// Compute the MAC value
			UtilitiesSDKCryptoResponse response2 = UtilitiesSDK.hmac((byte) 3, data, macKey);
			if (response2.getReturnCode() != 0) {
				throw new DSAPPException(-4501);
			}
			final byte[] computedMac = response2.getOutputData();

			// Compare the MAC values
			if(!mac.equals(HexUtils.bytesToHex(computedMac))) {
				throw new DSAPPException(-5737);
			}

		} catch (DSAPPException e) {
			throw e;
		} catch (Exception e) {
			throw new DSAPPException(-4501, e);
		}
	}
}
