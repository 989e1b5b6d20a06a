/*
 * Holds four strings given at construction: fad, erc, the encrypted server nonce and the client
 * initial vector. Each has a getter, and with no setters none can change afterwards.
 */
package com.cyvevex.dsapp.client.responses;

public class DecryptActivationDataResponse
{
    private String fad;
    private String erc;
    private String encryptedServerNonce;
    private String clientInitialVector;

    /**
     * Arguments are stored exactly as passed, with no null or format checks.
     */
    public DecryptActivationDataResponse(String fad, String erc, String encryptedServerNonce, String clientInitialVector)
    {
        this.fad = fad;
        this.erc = erc;
        this.encryptedServerNonce = encryptedServerNonce;
        this.clientInitialVector = clientInitialVector;
    }

    public String getFad()
    {
        return fad;
    }

    public String getErc()
    {
        return erc;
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
