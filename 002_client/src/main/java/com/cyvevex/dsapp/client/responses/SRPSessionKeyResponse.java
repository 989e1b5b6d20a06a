/*
 * Holds a session key string and a client evidence message, both set once by the constructor.
 */
package com.cyvevex.dsapp.client.responses;

public class SRPSessionKeyResponse
{
    private String sessionKey;
    private String clientEvidenceMessage;

    /**
     * The parameter named key is stored in sessionKey.
     */
    public SRPSessionKeyResponse(String key, String clientEvidenceMessage)
    {
        this.sessionKey = key;
        this.clientEvidenceMessage = clientEvidenceMessage;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    public String getClientEvidenceMessage()
    {
        return clientEvidenceMessage;
    }
}
