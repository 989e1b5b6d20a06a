/*
 * Holds five strings set once by the constructor: chsKey, the encrypted client public key and
 * nonce, the client private key, the client initial vector and the client nonce. Each getter
 * returns its string unchanged.
 */
package com.cyvevex.dsapp.client.responses;

public class InitializeProtocolResponse
{
    private String chsKey;
    private String encryptedClientPublicKeyAndNonce;
    /**
     * Private key material is kept here as a plain string for whoever receives this object.
     */
    private String clientPrivateKey;
    private String clientInitialVector;
    private String clientNonce;

    /**
     * clientInitialVector comes before clientNonce in the parameters, unlike the getter order, so
     * callers must follow this order; nothing is validated.
     */
    public InitializeProtocolResponse(String chsKey, String encryptedClientPublicKeyAndNonce, String clientPrivateKey,
                                      String clientInitialVector, String clientNonce)
    {
        this.chsKey = chsKey;
        this.encryptedClientPublicKeyAndNonce = encryptedClientPublicKeyAndNonce;
        this.clientPrivateKey = clientPrivateKey;
        this.clientInitialVector = clientInitialVector;
        this.clientNonce = clientNonce;
    }

    public String getChsKey()
    {
        return chsKey;
    }

    public String getEncryptedClientPublicKeyAndNonce()
    {
        return encryptedClientPublicKeyAndNonce;
    }

    public String getClientPrivateKey()
    {
        return clientPrivateKey;
    }

    public String getClientNonce()
    {
        return clientNonce;
    }

    public String getClientInitialVector()
    {
        return clientInitialVector;
    }
}
