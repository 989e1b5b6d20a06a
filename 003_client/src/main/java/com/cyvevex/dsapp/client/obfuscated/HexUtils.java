/*
 * Small helpers for hex text and byte arrays: checks for empty or all-zero input, and conversion
 * between hex strings and bytes in both directions.
 */
package com.cyvevex.dsapp.client.obfuscated;

public final class HexUtils {

    public static boolean isAllZero(final byte[] array)
    {
        // Null and empty arrays count as all zero.
        if (null == array || array.length == 0) { return true; }
        for (final byte b : array) {
            if (0 != b) { return false; }
        }
        return true;
    }

    public static boolean isHexString(final String text)
    {
        // Null or empty text counts as hex; otherwise every character must be 0-9, A-F or a-f.
        if (isEmpty(text)) {
            return true;
        }

        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f')) {
                return false;
            }
        }

        return true;
    }

    public static boolean isEmpty(final String input)
    {
        return (input == null || input.length() == 0);
    }

    /**
     * Returns the number of bytes written. With odd length the last character is ignored, so "ABC"
     * writes only 0xAB. container must have room for length/2 bytes from startIndex.
     */
    public static int decodeHexInto(final String hexText, final byte[] container,
                                    final int startIndex)
    {
        final int writtenBytes = hexText.length() / 2;

        for (int i = 0; i < writtenBytes; i++) {
            container[i + startIndex] = (byte) ((hexDigitValue(hexText.charAt(i * 2)) << 4)
                    + (hexDigitValue(hexText.charAt(i * 2 + 1)) & 0xFF));
        }

        return writtenBytes;
    }

    public static byte[] hexStringToBytes(final String hex)
    {
        // Null gives an empty array rather than an exception.
        if (hex == null) {
            return new byte[0];
        }

        final byte[] bytes = new byte[(hex.length() / 2)];
        decodeHexInto(hex, bytes, 0);

        return bytes;
    }

    private static byte hexDigitValue(final char c)
    {
        // Lower-case letters are tested first, then upper case, and anything below 'A' is treated
        // as a digit.
        if (c >= 'a')
            return (byte) (c - 'a' + 10);

        if (c >= 'A')
            return (byte) (c - 'A' + 10);

        return (byte) (c - '0');
    }

    public static String bytesToHex(final byte[] bytes)
    {
        // Returns null, not "", for null or empty input; otherwise two upper-case digits per byte,
        // e.g. {0x0A, 0xFF} gives "0AFF".
        if (bytes == null || bytes.length == 0)
            return null;

        final StringBuilder sb = new StringBuilder();
        for (final byte b : bytes) {
            // Masking with 0xFF turns negative bytes into 0-255, so byte -1 is written as "ff"
            // instead of a sign-extended value.
            final String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString().toUpperCase();
    }
}
