/*
 * Command-line program that runs three independent stages with DSAPPClient against DSAPPServer
 * objects and prints what each returns. Each stage has its own try block that catches
 * DSAPPException and prints its code and message, so a failure in one stage does not stop the
 * rest. The activation reads arguments 0 and 1, the checksum loop reads argument 5, and the SRP
 * session reads arguments 2 to 4.
 */
import com.cyvevex.dsapp.client.DSAPPClient;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;
import com.cyvevex.dsapp.client.responses.DecryptActivationDataResponse;
import com.cyvevex.dsapp.client.responses.InitializeRegistrationDataResponse;
import com.cyvevex.dsapp.client.responses.SRPClientEphemeralKeyResponse;
import com.cyvevex.dsapp.client.responses.SRPSessionKeyResponse;
import com.cyvevex.dsapp.server.DSAPPServer;

import java.nio.charset.StandardCharsets;

/**
 * Runs one release of the DSAPP client against the server stand-in: a DS3 activation, the shared data
 * checksums and an SRP-6a session, printing what each call gives back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Exactly six arguments are required; exit status 2 marks a usage error.
        if (args.length != 6) {
            System.err.println("usage: Example ACTIVATION_PASSWORD ACTIVATION_DATA USER_IDENTITY USER_PASSWORD"
                + " MESSAGE SHARED_DATA");
            System.exit(2);
        }
        System.out.println("DSAPP client " + DSAPPClient.VERSION);
        try {
            activate(args[0], args[1]);
        } catch (DSAPPException e) {
            print(e);
        }
        // Runs the V1 and V2 validators on the same shared data and prints valid or the error for
        // each.
        for (int version = 1; version <= 2; version++) {
            try {
                if (version == 1) {
                    DSAPPClient.validateSharedDataChecksumV1(args[5]);
                } else {
                    DSAPPClient.validateSharedDataChecksumV2(args[5]);
                }
                System.out.println("Shared data checksum V" + version + ": valid");
            } catch (DSAPPException e) {
                System.out.print("Shared data checksum V" + version + ": ");
                print(e);
            }
        }
        try {
            srp(args[2], args[3], args[4]);
        } catch (DSAPPException e) {
            print(e);
        }
    }

    /**
     * Builds registration data from the password, lets the server encrypt the activation data,
     * then decrypts it; the client private key is passed on but never printed.
     */
    private static void activate(String activationPassword, String activationData) throws Exception {
        InitializeRegistrationDataResponse registration = DSAPPClient.initializeRegistrationData(activationPassword);
        System.out.println("Registration data:");
        System.out.println("  CHS key:                               " + registration.getChsKey());
        System.out.println("  encrypted client public key and nonce: "
            + registration.getEncryptedClientPublicKeyAndNonce());
        System.out.println("  client initial vector:                 " + registration.getClientInitialVector());
        System.out.println("  client nonce:                          " + registration.getClientNonce());

        // A null registration code, so only the activation data is sent.
        DSAPPServer.Activation server = new DSAPPServer.Activation(registration.getChsKey(),
            registration.getEncryptedClientPublicKeyAndNonce(), registration.getClientInitialVector(), activationData,
            null);
        DecryptActivationDataResponse activation = DSAPPClient.decryptActivationData(registration.getChsKey(),
            registration.getClientPrivateKey(), server.getEncryptedServerPublicKey(), server.getEncryptedNonces(),
            server.getXfad(), server.getXerc(), registration.getClientNonce(), server.getServerInitialVector());
        // The server checks the client's encrypted nonce before the decrypted data is printed.
        System.out.println("Server accepts the encrypted server nonce: " + server.acceptsEncryptedServerNonce(
            activation.getEncryptedServerNonce(), activation.getClientInitialVector()));
        System.out.println("Activation data: " + activation.getFad());
    }

    /**
     * Steps follow SRP-6a order: session key, then M1 to the server, then the check of the
     * server's M2, then decryption of the server's MAC-protected message.
     */
    private static void srp(String identity, String password, String message) throws Exception {
        DSAPPServer.Srp server = new DSAPPServer.Srp(identity, password);
        SRPClientEphemeralKeyResponse ephemeralKey = DSAPPClient.generateSRPClientEphemeralKey();
        SRPSessionKeyResponse sessionKey = DSAPPClient.generateSRPSessionKey(
            ephemeralKey.getClientEphemeralPublicKey(), ephemeralKey.getClientEphemeralPrivateKey(),
            server.getServerEphemeralPublicKey(), identity, password, server.getSalt());
        System.out.println("SRP session key: " + sessionKey.getSessionKey());
        System.out.println("Server accepts M1: " + server.acceptsClientEvidenceMessage(
            ephemeralKey.getClientEphemeralPublicKey(), sessionKey.getClientEvidenceMessage()));
        // Throws DSAPPException when M2 does not verify, so the next line is printed only after a
        // successful check.
        DSAPPClient.verifySRPServerEvidenceMessage(ephemeralKey.getClientEphemeralPublicKey(),
            sessionKey.getClientEvidenceMessage(), server.getServerEvidenceMessage(), sessionKey.getSessionKey());
        System.out.println("M2 verifies: true");
        String[] encrypted = server.encrypt(message);
        byte[] decrypted = DSAPPClient.decryptSRPData(sessionKey.getSessionKey(), encrypted[0], encrypted[1],
            encrypted[2]);
        System.out.println("Message: " + new String(decrypted, StandardCharsets.UTF_8));
    }

    /**
     * Prints the numeric code before the message.
     */
    private static void print(DSAPPException e) {
        System.out.println("DSAPPException " + e.getErrorCode() + ": " + e.getMessage());
    }
}
