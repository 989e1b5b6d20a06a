/*
 * Pairs a client ephemeral public key with its private key as strings, fixed at construction and
 * exposed through getters.
 */
package com.cyvevex.dsapp.client.responses;

public class SRPClientEphemeralKeyResponse
{
    private String clientEphemeralPublicKey;
    private String clientEphemeralPrivateKey;
    /**
     * The public key comes first in the arguments, then the private key; passing them the other
     * way round would silently swap the pair.
     */
    public SRPClientEphemeralKeyResponse(String clientEphemeralPublicKey, String clientEphemeralPrivateKey)
    {
        this.clientEphemeralPublicKey = clientEphemeralPublicKey;
        this.clientEphemeralPrivateKey = clientEphemeralPrivateKey;
    }

    public String getClientEphemeralPublicKey()
    {
        return clientEphemeralPublicKey;
    }

    public String getClientEphemeralPrivateKey()
    {
        return clientEphemeralPrivateKey;
    }
}
