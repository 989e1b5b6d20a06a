package com.cyvevex.dsapp.client.constants;

public class DSAPPErrorCodes {
    /** An internal error occurred in the SDK. */
    public static final int INTERNAL_ERROR                              = -4501;

    /** The activation password is too long. */
    public static final int ACTIVATION_PASSWORD_TOO_LONG               = -4502;

    /** The CHS key is null or empty. */
    public static final int CHS_KEY_NULL_OR_EMPTY                       = -4503;

    /** The CHS key length is invalid. */
    public static final int CHS_KEY_INCORRECT_LENGTH                    = -4504;

    /** The CHS key format is invalid. */
    public static final int CHS_KEY_INCORRECT_FORMAT                    = -4505;

    /** The DS private key is null or empty. */
    public static final int CLIENT_PRIVATE_KEY_NULL_OR_EMPTY            = -4506;

    /** The DS private key length is invalid. */
    public static final int CLIENT_PRIVATE_KEY_INCORRECT_LENGTH         = -4507;

    /** The DS private key format is invalid. */
    public static final int CLIENT_PRIVATE_KEY_INCORRECT_FORMAT         = -4508;

    /** The encrypted DS server public key value is null or empty. */
    public static final int ENCRYPTED_SERVER_PUBLIC_KEY_NULL_OR_EMPTY   = -4509;

    /** The encrypted DS server public key length is invalid. */
    public static final int ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_LENGTH = -4510;

    /** The encrypted DS server public key format is invalid. */
    public static final int ENCRYPTED_SERVER_PUBLIC_KEY_INCORRECT_FORMAT = -4511;

    /** The encrypted nonces is null or empty. */
    public static final int ENCRYPTED_NONCES_NULL_OR_EMPTY              = -4512;

    /** The encrypted nonces length is invalid. */
    public static final int ENCRYPTED_NONCES_INCORRECT_LENGTH           = -4513;

    /** The encrypted nonces format is invalid. */
    public static final int ENCRYPTED_NONCES_INCORRECT_FORMAT           = -4514;

    /** The client nonce is null or empty. */
    public static final int CLIENT_NONCE_NULL_OR_EMPTY                  = -4515;

    /** The client nonce length is invalid. */
    public static final int CLIENT_NONCE_INCORRECT_LENGTH               = -4516;

    /** The client nonce format is invalid. */
    public static final int CLIENT_NONCE_INCORRECT_FORMAT               = -4517;

    /** The derived DS server public key is null or empty. */
    public static final int XFAD_NULL_OR_EMPTY                          = -4518;

    /** The derived DS server public key format is invalid. */
    public static final int XFAD_INCORRECT_FORMAT                       = -4519;

    /** The encrypted derived-nonces format is invalid. */
    public static final int XERC_INCORRECT_FORMAT                       = -4520;

    /** The server AES-CBC initial vector value is null or empty. */
    public static final int SERVER_INITIAL_VECTOR_NULL_OR_EMPTY        = -4521;

    /** The server AES-CBC initial vector length is invalid. */
    public static final int SERVER_INITIAL_VECTOR_INCORRECT_LENGTH      = -4522;

    /** The server AES-CBC initial vector format is invalid. */
    public static final int SERVER_INITIAL_VECTOR_INCORRECT_FORMAT     = -4523;

    /** The client failed to verify the nonce sent by the server. */
    public static final int CHECK_NONCE_ERROR                            = -4524;

    /** The shared secret is null or empty. */
    public static final int SHARED_DATA_NULL_OR_EMPTY                   = -4525;

    /** The shared secret length is too short. */
    public static final int SHARED_DATA_LENGTH_TOO_SHORT                = -4526;

    /** The shared secret length is too long. */
    public static final int SHARED_DATA_LENGTH_TOO_LONG                 = -4527;

    /** The checksum validation failed. */
    public static final int CHECKSUM_VALIDATION_FAILED                  = -4528;

    /** The session key is null or empty. */
    public static final int SESSION_KEY_NULL_OR_EMPTY                   = -4529;

    /** The session key length is not 32. */
    public static final int SESSION_KEY_INCORRECT_LENGTH                = -4530;

    /** The session key format is invalid. */
    public static final int SESSION_KEY_INCORRECT_FORMAT                = -4531;

    /** The encrypted data is null or empty. */
    public static final int ENCRYPTED_DATA_NULL_OR_EMPTY                = -4532;

    /** The encrypted data format is invalid. */
    public static final int ENCRYPTED_DATA_INCORRECT_FORMAT             = -4533;

    /** The shared secret length is too long. */
    public static final int SHARED_SECRET_TOO_LONG                      = -4534;

    /** The SRP ephemeral key is null or empty. */
    public static final int SRP_CLIENT_EPHEMERAL_KEY_NULL_OR_EMPTY      = -5700;

    /** The SRP ephemeral key length is invalid. */
    public static final int SRP_CLIENT_EPHEMERAL_KEY_INCORRECT_LENGTH   = -5701;

    /** The client SRP ephemeral is invalid. */
    public static final int SRP_CLIENT_EPHEMERAL_KEY_INVALID            = -5702;

    /** The SRP ephemeral key format is invalid. */
    public static final int SRP_CLIENT_EPHEMERAL_KEY_INCORRECT_FORMAT   = -5703;

    /** The SRP user ID is null or empty. */
    public static final int SRP_USER_ID_NULL_OR_EMPTY                   = -5704;

    /** The SRP user ID length is invalid. */
    public static final int SRP_USER_ID_INCORRECT_LENGTH                = -5705;

    /** The SRP password is null or empty. */
    public static final int SRP_PASSWORD_NULL_OR_EMPTY                  = -5706;

    /** The SRP password length is invalid. */
    public static final int SRP_PASSWORD_INCORRECT_LENGTH               = -5707;

    /** The SRP salt is null or empty. */
    public static final int SRP_SALT_NULL_OR_EMPTY                      = -5708;

    /** The SRP salt length is invalid. */
    public static final int SRP_SALT_INCORRECT_LENGTH                   = -5709;

    /** The SRP salt format is invalid. */
    public static final int SRP_SALT_INCORRECT_FORMAT                   = -5710;

    /** The SRP server ephemeral key is null or empty. */
    public static final int SRP_SERVER_EPHEMERAL_KEY_NULL_OR_EMPTY     = -5711;

    /** The SRP server ephemeral key length is invalid. */
    public static final int SRP_SERVER_EPHEMERAL_KEY_INCORRECT_LENGTH  = -5712;

    /** The SRP server ephemeral key is invalid. */
    public static final int SRP_SERVER_EPHEMERAL_KEY_INVALID           = -5713;

    /** The SRP server ephemeral key format is invalid. */
    public static final int SRP_SERVER_EPHEMERAL_KEY_INCORRECT_FORMAT  = -5714;

    /** The SRP private key is null or empty. */
    public static final int SRP_CLIENT_PRIVATE_KEY_NULL_OR_EMPTY        = -5715;

    /** The SRP private key length is invalid. */
    public static final int SRP_CLIENT_PRIVATE_KEY_INCORRECT_LENGTH     = -5716;

    /** The client private key is invalid. */
    public static final int SRP_CLIENT_PRIVATE_KEY_INVALID              = -5717;

    /** The SRP private key format is invalid. */
    public static final int SRP_CLIENT_PRIVATE_KEY_INCORRECT_FORMAT     = -5718;

    /** The SRP session key is null or empty. */
    public static final int SRP_SESSION_KEY_NULL_OR_EMPTY               = -5719;

    /** The SRP session key length is invalid. */
    public static final int SRP_SESSION_KEY_INCORRECT_LENGTH            = -5720;

    /** The SRP session key format is invalid. */
    public static final int SRP_SESSION_KEY_INCORRECT_FORMAT            = -5721;

    /** The SRP client evidence message is null or empty. */
    public static final int SRP_CLIENT_MESSAGE_NULL_OR_EMPTY            = -5722;

    /** The SRP client evidence message length is invalid. */
    public static final int SRP_CLIENT_MESSAGE_INCORRECT_LENGTH         = -5723;

    /** The SRP client evidence message format is invalid. */
    public static final int SRP_CLIENT_MESSAGE_INCORRECT_FORMAT         = -5724;

    /** The SRP server evidence message is null or empty. */
    public static final int SRP_SERVER_MESSAGE_NULL_OR_EMPTY            = -5725;

    /** The SRP server evidence message length is invalid. */
    public static final int SRP_SERVER_MESSAGE_INCORRECT_LENGTH         = -5726;

    /** The SRP server evidence message format is invalid. */
    public static final int SRP_SERVER_MESSAGE_INCORRECT_FORMAT         = -5727;

    /** The SRP MAC is null or empty. */
    public static final int SRP_MAC_NULL_OR_EMPTY                       = -5728;

    /** The SRP MAC length is invalid. */
    public static final int SRP_MAC_INCORRECT_LENGTH                    = -5729;

    /** The SRP MAC format is invalid. */
    public static final int SRP_MAC_INCORRECT_FORMAT                    = -5730;

    /** The SRP counter is null or empty. */
    public static final int SRP_ENCRYPTION_COUNTER_NULL_OR_EMPTY       = -5731;

    /** The SRP counter length is invalid. */
    public static final int SRP_ENCRYPTION_COUNTER_INCORRECT_LENGTH    = -5732;

    /** The SRP counter format is invalid. */
    public static final int SRP_ENCRYPTION_COUNTER_INCORRECT_FORMAT    = -5733;

    /** The encrypted SRP data is null or empty. */
    public static final int SRP_ENCRYPTED_DATA_NULL_OR_EMPTY            = -5734;

    /** The encrypted SRP data format is invalid. */
    public static final int SRP_ENCRYPTED_DATA_INCORRECT_FORMAT        = -5735;

    /** The received SRP message authenticity verification failed. */
    public static final int SRP_MESSAGE_VERIFICATION_FAILED             = -5736;

    /** The received SRP MAC authenticity verification failed. */
    public static final int SRP_MAC_VERIFICATION_FAILED                 = -5737;

}
