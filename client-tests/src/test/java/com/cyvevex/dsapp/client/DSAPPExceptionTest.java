/*
 * Checks that DSAPPException turns an error code into its message text, for three known codes and
 * for an unknown one.
 */
package com.cyvevex.dsapp.client;

import static org.junit.Assert.assertEquals;

import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import org.junit.Test;

/**
 * The messages of the error codes.
 */
public class DSAPPExceptionTest {

    @Test
    public void messages() {
        assertEquals("Internal error", new DSAPPException(-4501).getMessage());
        assertEquals("Shared data length too short. Min length is 4.", new DSAPPException(-4526).getMessage());
        assertEquals("Incorrect CHS key length. Must be a 32 hexadecimal string.",
            new DSAPPException(-4504).getMessage());
        // A code without an entry still yields a message, which names the code.
        assertEquals("Unknown error code: -1234", new DSAPPException(-1234).getMessage());
    }
}
