/*
 * Stand-in for the Digipass utilities' UtilitiesSDKCryptoResponse, which is the maker's own and not
 * in this repository: the outcome of one UtilitiesSDK or SRP-6a operation.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * The return code and the output data of a cryptographic operation.
 */
public class UtilitiesSDKCryptoResponse {

    /** The return code of a successful operation. */
    public static final int SUCCESS = 0;

    /** The return code of an operation that failed or was asked for something it does not do. */
    public static final int FAILURE = -1;

    private final int returnCode;
    private final byte[] outputData;

    /**
     * Creates a response.
     *
     * @param returnCode {@link #SUCCESS} or {@link #FAILURE}
     * @param outputData the output data, <code>null</code> on failure
     */
    public UtilitiesSDKCryptoResponse(int returnCode, byte[] outputData) {
        this.returnCode = returnCode;
        this.outputData = outputData;
    }

    /**
     * @return 0 on success, a non-zero code otherwise
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * @return the output data, <code>null</code> on failure
     */
    public byte[] getOutputData() {
        return outputData;
    }
}
