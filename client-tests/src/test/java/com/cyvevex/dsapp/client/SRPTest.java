/*
 * Each test starts a fresh SRP-6a exchange between DSAPPClient and a DSAPPServer.Srp that holds
 * one identity and password. The server supplies the salt and its ephemeral public key; the client
 * makes an ephemeral key pair, then derives the session key and the evidence message M1. Tests
 * that read the server's M2 or its encrypted data first pass M1 to acceptsClientEvidenceMessage,
 * which keeps the steps in protocol order. Bad inputs must raise DSAPPException with given codes.
 */
package com.cyvevex.dsapp.client;

import static com.cyvevex.dsapp.client.DSAPPAssert.assertErrorCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvevex.dsapp.client.responses.SRPClientEphemeralKeyResponse;
import com.cyvevex.dsapp.client.responses.SRPSessionKeyResponse;
import com.cyvevex.dsapp.server.DSAPPServer;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/**
 * SRP-6a against the server stand-in: ephemeral keys, session key, evidence messages and the
 * MAC-checked decryption of the server's data.
 */
public class SRPTest {

    private static final String IDENTITY = "user@example";
    private static final String PASSWORD = "987654321";
    private static final String MESSAGE = "message from the server";

    /** The shortest password each release takes: 8 characters in 4.12.2, 4 after it. */
    private static final int PASSWORD_MIN_LENGTH = "4.12.2".equals(DSAPPClient.VERSION) ? 8 : 4;

    /**
     * Rebuilt before every test by startSession, so no test sees another test's server or keys.
     */
    private DSAPPServer.Srp server;
    private SRPClientEphemeralKeyResponse ephemeralKey;
    private SRPSessionKeyResponse session;

    @Before
    public void startSession() throws Exception {
        server = new DSAPPServer.Srp(IDENTITY, PASSWORD);
        ephemeralKey = DSAPPClient.generateSRPClientEphemeralKey();
        // Correct identity and password, so this session is the reference that the tests compare
        // against.
        session = sessionKey(IDENTITY, PASSWORD, server.getSalt());
    }

    @Test
    public void sessionKeyIsTheServersAndTheServerAcceptsM1() throws Exception {
        assertTrue(server.acceptsClientEvidenceMessage(ephemeralKey.getClientEphemeralPublicKey(),
            session.getClientEvidenceMessage()));
        assertEquals(server.getSessionKey(), session.getSessionKey());

        // Appending one digit to the password must give an M1 that the server refuses.
        SRPSessionKeyResponse wrongPassword = sessionKey(IDENTITY, PASSWORD + "0", server.getSalt());
        assertFalse(server.acceptsClientEvidenceMessage(ephemeralKey.getClientEphemeralPublicKey(),
            wrongPassword.getClientEvidenceMessage()));
    }

    @Test
    public void serverEvidenceMessageIsVerified() throws Exception {
        // The result is ignored; the call only brings the server to the M1 step before its M2 is
        // read.
        server.acceptsClientEvidenceMessage(ephemeralKey.getClientEphemeralPublicKey(),
            session.getClientEvidenceMessage());
        DSAPPClient.verifySRPServerEvidenceMessage(ephemeralKey.getClientEphemeralPublicKey(),
            session.getClientEvidenceMessage(), server.getServerEvidenceMessage(), session.getSessionKey());
        // Passing M1 where M2 is expected must fail with -5736.
        assertErrorCode(-5736, () -> DSAPPClient.verifySRPServerEvidenceMessage(
            ephemeralKey.getClientEphemeralPublicKey(), session.getClientEvidenceMessage(),
            session.getClientEvidenceMessage(), session.getSessionKey()));
    }

    @Test
    public void decryptSRPDataChecksTheMac() throws Exception {
        server.acceptsClientEvidenceMessage(ephemeralKey.getClientEphemeralPublicKey(),
            session.getClientEvidenceMessage());
        // The three strings go to decryptSRPData in the same order; the third is the MAC.
        final String[] encrypted = server.encrypt(MESSAGE);
        byte[] data = DSAPPClient.decryptSRPData(session.getSessionKey(), encrypted[0], encrypted[1], encrypted[2]);
        assertEquals(MESSAGE, new String(data, StandardCharsets.UTF_8));

        // Changes only the first character of the MAC, to '1' if it was '0' or else to '0',
        // keeping its length, so the failure can only come from the MAC check.
        final String changedMac = (encrypted[2].charAt(0) == '0' ? '1' : '0') + encrypted[2].substring(1);
        assertErrorCode(-5737, () -> DSAPPClient.decryptSRPData(session.getSessionKey(), encrypted[0],
            encrypted[1], changedMac));
    }

    @Test
    public void sessionKeyInputsAreChecked() throws Exception {
        // A salt missing its first two characters must give -5709, and a three-character identity
        // must give -5705.
        assertErrorCode(-5709, () -> sessionKey(IDENTITY, PASSWORD, server.getSalt().substring(2)));
        assertErrorCode(-5705, () -> sessionKey("abc", PASSWORD, server.getSalt()));

        // Tests both length limits. With a minimum of 8, "98765432" is accepted and "8765432" is
        // refused; 65 characters are refused too, each with -5707.
        final String shortest = PASSWORD.substring(0, PASSWORD_MIN_LENGTH);
        sessionKey(IDENTITY, shortest, server.getSalt());
        assertErrorCode(-5707, () -> sessionKey(IDENTITY, shortest.substring(1), server.getSalt()));
        final String tooLong = new String(new char[65]).replace('\0', '1');
        assertErrorCode(-5707, () -> sessionKey(IDENTITY, tooLong, server.getSalt()));
    }

    /**
     * Always uses this test's ephemeral key pair and the server's ephemeral public key, so only
     * identity, password and salt vary.
     */
    private SRPSessionKeyResponse sessionKey(String identity, String password, String salt) throws Exception {
        return DSAPPClient.generateSRPSessionKey(ephemeralKey.getClientEphemeralPublicKey(),
            ephemeralKey.getClientEphemeralPrivateKey(), server.getServerEphemeralPublicKey(), identity, password, salt);
    }
}
