/*
 * Each test drives DSAPPClient through a DS3 activation, with a DSAPPServer.Activation built from
 * the client's registration output as the other end, then checks that both ends agree. The
 * registration call yields a CHS key, an encrypted public key and nonce, an initial vector, a
 * nonce and a private key. The server takes the first three, plus fixed activation data and an
 * optional registration code. The client then decrypts the server's answer with its private key
 * and nonce, and the server confirms the client's encrypted server nonce. Other tests change one
 * input and expect a specific DSAPPException code.
 */
package com.cyvevex.dsapp.client;

import static com.cyvevex.dsapp.client.DSAPPAssert.assertErrorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvevex.dsapp.client.responses.DecryptActivationDataResponse;
import com.cyvevex.dsapp.client.responses.GenerateSessionKeyResponse;
import com.cyvevex.dsapp.client.responses.InitializeProtocolResponse;
import com.cyvevex.dsapp.client.responses.InitializeRegistrationDataResponse;
import com.cyvevex.dsapp.server.DSAPPServer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * DS3 activation against the server stand-in, and the CHS key derivation it starts with.
 */
public class ActivationTest {

    /**
     * Plain text that every server here encrypts; each successful decryption must give back
     * exactly this string.
     */
    private static final String ACTIVATION_DATA = "activation data";
    /**
     * Passed only where a test checks the code round trip; elsewhere null goes in and null must
     * come out as the ERC.
     */
    private static final String REGISTRATION_CODE = "registration code";

    /**
     * Full round trip with a registration code, so both the FAD and the ERC paths are checked.
     */
    @Test
    public void initializeRegistrationDataThenDecryptActivationData() throws Exception {
        InitializeRegistrationDataResponse registration = DSAPPClient.initializeRegistrationData("1234");
        assertActivates(registration.getChsKey(), registration.getEncryptedClientPublicKeyAndNonce(),
            registration.getClientPrivateKey(), registration.getClientInitialVector(), registration.getClientNonce(),
            REGISTRATION_CODE);
    }

    /**
     * The V1 registration and the protocol initialization return the same five values, so one
     * helper checks both; with a null registration code, getErc must be null.
     */
    @Test
    public void initializeRegistrationDataV1AndInitializeProtocolActivateToo() throws Exception {
        InitializeRegistrationDataResponse registration = DSAPPClient.initializeRegistrationDataV1("1234");
        assertActivates(registration.getChsKey(), registration.getEncryptedClientPublicKeyAndNonce(),
            registration.getClientPrivateKey(), registration.getClientInitialVector(), registration.getClientNonce(),
            null);
        // Takes a shared secret instead of an activation password, but its outputs go through the
        // same activation check.
        InitializeProtocolResponse protocol = DSAPPClient.initializeProtocol("shared secret");
        assertActivates(protocol.getChsKey(), protocol.getEncryptedClientPublicKeyAndNonce(),
            protocol.getClientPrivateKey(), protocol.getClientInitialVector(), protocol.getClientNonce(), null);
    }

    /**
     * Takes the session-key route instead of decryptActivationData: the client derives the key
     * from the server's encrypted public key and nonces, and the FAD is decrypted afterwards with
     * decryptData.
     */
    @Test
    public void generateSessionKeyThenDecryptData() throws Exception {
        InitializeRegistrationDataResponse registration = DSAPPClient.initializeRegistrationData("1234");
        // The registration code is given to the server but never read back in this test; only the
        // FAD is decrypted.
        DSAPPServer.Activation server = serve(registration, REGISTRATION_CODE);
        GenerateSessionKeyResponse session = DSAPPClient.generateSessionKey(registration.getChsKey(),
            registration.getClientPrivateKey(), server.getEncryptedServerPublicKey(), server.getEncryptedNonces(),
            registration.getClientNonce(), server.getServerInitialVector());
        // Equal strings show both ends derived the same session key from the exchanged values.
        assertEquals(server.getSessionKey(), session.getSessionKey());
        assertTrue(server.acceptsEncryptedServerNonce(session.getEncryptedServerNonce(),
            session.getClientInitialVector()));
        // The server's initial vector is used again, now to decrypt the FAD under the session key.
        byte[] data = DSAPPClient.decryptData(server.getXfad(), session.getSessionKey(),
            server.getServerInitialVector());
        assertEquals(ACTIVATION_DATA, new String(data, StandardCharsets.UTF_8));
    }

    @Test
    public void changedNoncesAreRejected() throws Exception {
        final InitializeRegistrationDataResponse registration = DSAPPClient.initializeRegistrationData("1234");
        final DSAPPServer.Activation server = serve(registration, null);
        final String nonces = server.getEncryptedNonces();
        // Keeps the first 31 characters and sets the 32nd to '1' if it was '0', else to '0';
        // anything after the 32nd is dropped, so the nonces are both altered and cut to 32
        // characters.
        final String changedNonces = nonces.substring(0, 31) + (nonces.charAt(31) == '0' ? '1' : '0');
        // The same code, -4524, is expected both for the altered nonces and for the wrong client
        // nonce below.
        assertErrorCode(-4524, () -> DSAPPClient.generateSessionKey(registration.getChsKey(),
            registration.getClientPrivateKey(), server.getEncryptedServerPublicKey(), changedNonces,
            registration.getClientNonce(), server.getServerInitialVector()));
        // An eight-character client nonce that cannot equal the real one: it starts with '1' when
        // the real one starts with '0', and with '0' otherwise.
        final String otherClientNonce = registration.getClientNonce().startsWith("0") ? "10000000" : "00000000";
        assertErrorCode(-4524, () -> DSAPPClient.generateSessionKey(registration.getChsKey(),
            registration.getClientPrivateKey(), server.getEncryptedServerPublicKey(), nonces, otherClientNonce,
            server.getServerInitialVector()));
    }

    @Test
    public void emptyActivationDataAndLongPasswordsAreRejected() throws Exception {
        final InitializeRegistrationDataResponse registration = DSAPPClient.initializeRegistrationData("1234");
        final DSAPPServer.Activation server = serve(registration, null);
        // An empty string replaces server.getXfad(), and the client must refuse it with -4518.
        assertErrorCode(-4518, () -> DSAPPClient.decryptActivationData(registration.getChsKey(),
            registration.getClientPrivateKey(), server.getEncryptedServerPublicKey(), server.getEncryptedNonces(), "",
            server.getXerc(), registration.getClientNonce(), server.getServerInitialVector()));

        // 513 copies of '1', made by replacing the NUL characters of a fresh char array.
        final String longPassword = new String(new char[513]).replace('\0', '1');
        // The same overlong input gets a different code from each entry point: -4502 as a
        // registration password, -4534 as the protocol's shared secret.
        assertErrorCode(-4502, () -> DSAPPClient.initializeRegistrationData(longPassword));
        assertErrorCode(-4534, () -> DSAPPClient.initializeProtocol(longPassword));
    }

    /**
     * Fixed expected keys show that the CHS key depends only on the input and the call, even
     * though each registration is new, and that V1 and the current call derive different keys from
     * "1234".
     */
    @Test
    public void chsKeyDerivation() throws Exception {
        assertEquals("AD0FDD9FFC9B791A0AF085E947F9F6E6", DSAPPClient.initializeRegistrationData("1234").getChsKey());
        assertEquals("2DED5739CC1F5064F7C4D5D8876AFBE6",
            DSAPPClient.initializeRegistrationDataV1("1234").getChsKey());
        // V1 accepts a null password and still yields a key; the current call is tested with an
        // empty string instead.
        assertEquals("F22BB4C32DD0B3B3C4E166BEBC6804F5", DSAPPClient.initializeRegistrationDataV1(null).getChsKey());
        assertEquals("49E777FC4AF6F4EB71F1A2FF4A1A381B", DSAPPClient.initializeRegistrationData("").getChsKey());
    }

    /**
     * Adapts a registration response to the four-argument form below.
     */
    private static DSAPPServer.Activation serve(InitializeRegistrationDataResponse registration,
        String registrationCode) throws Exception {
        return serve(registration.getChsKey(), registration.getEncryptedClientPublicKeyAndNonce(),
            registration.getClientInitialVector(), registrationCode);
    }

    /**
     * Every server built here encrypts ACTIVATION_DATA; only the registration code changes between
     * tests.
     */
    private static DSAPPServer.Activation serve(String chsKey, String encryptedClientPublicKeyAndNonce,
        String clientInitialVector, String registrationCode) throws Exception {
        return new DSAPPServer.Activation(chsKey, encryptedClientPublicKeyAndNonce, clientInitialVector,
            ACTIVATION_DATA, registrationCode);
    }

    /**
     * Runs one activation for any of the three initialization calls, taking their outputs as plain
     * strings because the response types differ.
     */
    private static void assertActivates(String chsKey, String encryptedClientPublicKeyAndNonce,
        String clientPrivateKey, String clientInitialVector, String clientNonce, String registrationCode)
        throws Exception {
        DSAPPServer.Activation server = serve(chsKey, encryptedClientPublicKeyAndNonce, clientInitialVector,
            registrationCode);
        DecryptActivationDataResponse activation = DSAPPClient.decryptActivationData(chsKey, clientPrivateKey,
            server.getEncryptedServerPublicKey(), server.getEncryptedNonces(), server.getXfad(), server.getXerc(),
            clientNonce, server.getServerInitialVector());
        assertEquals(ACTIVATION_DATA, activation.getFad());
        // assertEquals accepts null, so a null code sent must come back as a null ERC.
        assertEquals(registrationCode, activation.getErc());
        // The server confirms the client's encrypted server nonce, which comes with the client's
        // new initial vector.
        assertTrue(server.acceptsEncryptedServerNonce(activation.getEncryptedServerNonce(),
            activation.getClientInitialVector()));
    }
}
