package com.cyvevex.dsapp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import org.junit.function.ThrowingRunnable;

/**
 * Assertions shared by the tests of the three releases.
 */
final class DSAPPAssert {

    private DSAPPAssert() {
    }

    /**
     * Asserts that a call throws a {@link DSAPPException} with the given error code.
     *
     * @param errorCode the expected error code
     * @param call the call
     */
    static void assertErrorCode(int errorCode, ThrowingRunnable call) {
        // assertThrows also fails the test when the call returns normally or throws a different
        // exception type.
        assertEquals(errorCode, assertThrows(DSAPPException.class, call).getErrorCode());
    }
}
