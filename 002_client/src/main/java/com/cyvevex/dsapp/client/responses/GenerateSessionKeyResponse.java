/*
 * Carries a session key string together with the encrypted server nonce and client initial vector.
 * All three are set once in the constructor and read through getters.
 */
package com.cyvevex.dsapp.client.responses;

public class GenerateSessionKeyResponse
{
    private String sessionKey;
    private String encryptedServerNonce;
    private String clientInitialVector;

    /**
     * Fields are assigned in a different order from the parameters, but each argument still lands
     * in its same-named field.
     */
    public GenerateSessionKeyResponse(String sessionKey, String encryptedServerNonce, String clientInitialVector)
    {
        this.encryptedServerNonce = encryptedServerNonce;
        this.clientInitialVector = clientInitialVector;
        this.sessionKey = sessionKey;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    public String getEncryptedServerNonce()
    {
        return encryptedServerNonce;
    }

    public String getClientInitialVector()
    {
        return clientInitialVector;
    }
}
