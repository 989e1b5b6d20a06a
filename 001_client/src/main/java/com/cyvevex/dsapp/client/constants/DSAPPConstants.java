package com.cyvevex.dsapp.client.constants;

/**
* The <b>DSAPPConstants</b> class contains the lengths/sizes of the various DSAPP related objects.
*/
public class DSAPPConstants {

    /** The DS public key length in bytes. */
    public static final int PUBLIC_KEY_LENGTH                     = 128;

    /** The DS private key length in bytes. */
    public static final int PRIVATE_KEY_LENGTH                    = 64;

    /** The nonces length in bytes. */
    public static final int NONCE_LENGTH                          = 8;

    /** The AES-CBC initial vector length in bytes. */
    public static final int INITIAL_VECTOR_LENGTH                 = 32;

    /** The CHS key length in bytes. */
    public static final int CHS_KEY_LENGTH                        = 32;

    /** The encrypted server nonce length in bytes. */
    public static final int ENCRYPTED_SERVER_NONCE_LENGTH         = 32;

    /** The encrypted nonces length in byte. */
    public static final int ENCRYPTED_NONCES_LENGTH               = 32;

    /** The shared secret minimum length in bytes. */
    public static final int SHARED_DATA_MIN_LENGTH                = 4;

    /** The shared secret maximum length in bytes. */
    public static final int SHARED_DATA_MAX_LENGTH                = 512;

    /** The session key length in bytes. */
    public static final int SESSION_KEY_LENGTH                    = 32;

    /** The SRP password minimum length in bytes. */
    public static final int SRP_PWD_MIN_LENGTH                    = 8;

    /** The SRP password maximum length in bytes. */
    public static final int SRP_PWD_MAX_LENGTH                    = 64;

    /** The SRP user ID minimum length in bytes. */
    public static final int SRP_USER_ID_MIN_LENGTH                = 4;

    /** The SRP user ID maximum length in bytes. */
    public static final int SRP_USER_ID_MAX_LENGTH                = 64;

    /** The SRP salt length in bytes. */
    public static final int SRP_SALT_LENGTH                       = 32;

    /** The SRP ephemeral key maximum length in bytes. */
    public static final int SRP_EPHEMERAL_KEY_MAX_LENGTH          = 512;

    /** The SRP evidence message length in bytes. */
    public static final int SRP_EVIDENCE_MESSAGE_LENGTH           = 64;

    /** The SRP session key length in bytes. */
    public static final int SRP_SESSION_KEY_LENGTH                = 64;

    /** The SRP encryption counter length in bytes. */
    public static final int SRP_ENCRYPTION_COUNTER_LENGTH         = 16;

    /** The SRP MAC length in bytes. */
    public static final int SRP_MAC_LENGTH                        = 64;
}
