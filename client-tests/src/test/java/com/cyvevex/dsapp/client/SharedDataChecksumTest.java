/*
 * Calls each checksum validator on chosen strings, expecting no exception for valid input and a
 * DSAPPException with the given code otherwise.
 */
package com.cyvevex.dsapp.client;

import static com.cyvevex.dsapp.client.DSAPPAssert.assertErrorCode;

import org.junit.Test;

/**
 * The shared data checksums: version 1 (modified Luhn on the digits) and version 2 (Luhn on the
 * decimal digits of each character), and the user password checksum.
 */
public class SharedDataChecksumTest {

    @Test
    public void versionOneAndVersionTwoDiffer() throws Exception {
        // "12344" passes V1 but fails V2, and "12346" passes V2, so the two versions accept
        // different inputs.
        DSAPPClient.validateSharedDataChecksumV1("12344");
        assertErrorCode(-4528, () -> DSAPPClient.validateSharedDataChecksumV2("12344"));
        DSAPPClient.validateSharedDataChecksumV2("12346");
        // The unversioned validator rejects "12346" with -4528, although V2 accepts it.
        assertErrorCode(-4528, () -> DSAPPClient.validateSharedDataChecksum("12346"));
        // V2 also accepts letters, not only digits.
        DSAPPClient.validateSharedDataChecksumV2("ActivationCode70");
    }

    @Test
    public void sharedDataLengthIsChecked() {
        // Length limits: 3 characters give -4526, an empty string -4525, and 513 characters -4527.
        assertErrorCode(-4526, () -> DSAPPClient.validateSharedDataChecksumV1("123"));
        assertErrorCode(-4525, () -> DSAPPClient.validateSharedDataChecksumV2(""));
        final String tooLong = new String(new char[513]).replace('\0', '0');
        assertErrorCode(-4527, () -> DSAPPClient.validateSharedDataChecksumV2(tooLong));
    }

    @Test
    public void srpUserPasswordChecksum() throws Exception {
        // Changing the last digit of an accepted password must fail with -4528, the code used for
        // the shared data checksums.
        DSAPPClient.validateSRPUserPasswordChecksum("987654321");
        assertErrorCode(-4528, () -> DSAPPClient.validateSRPUserPasswordChecksum("987654320"));
    }
}
