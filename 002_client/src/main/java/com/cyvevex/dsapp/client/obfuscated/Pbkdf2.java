/*
 * Derives a key from a password, salt and iteration count by chaining HMAC-SHA256 over 32-byte
 * blocks and XORing each round's output into its block; CryptoHelper.deriveKey uses it when the
 * SDK path is not chosen.
 */
package com.cyvevex.dsapp.client.obfuscated;

import bc.org.bouncycastle.crypto.digests.SHA256Digest;
import bc.org.bouncycastle.crypto.macs.HMac;
import bc.org.bouncycastle.crypto.params.KeyParameter;

public class Pbkdf2
{
    /**
     * Fills t with l blocks of 32 bytes, where block i comes from computeBlock with counter i
     * starting at 1. It returns the first dkLen bytes when r is below hLen, and the whole of t
     * otherwise.
     */
    public static byte[] pbkdf2(byte[] p, byte[] s, int c, int dkLen)
    {
        int hLen = 32;
        int l = Math.max(dkLen, hLen);
        int r = dkLen - (l - 1) * hLen;
        byte[] t = new byte[l * hLen];
        int offset = 0;

        for (int i = 1; i <= l; i++)
        {
            computeBlock(p, t, offset, s, c, i);
            offset += hLen;
        }

        if (r < hLen)
        {
            byte[] dk = new byte[dkLen];
            System.arraycopy(t, 0, dk, 0, dkLen);
            return dk;
        }
        else
        {
            return t;
        }
    }

    /**
     * Seeds ui with the salt followed by the 4-byte counter i, then runs c rounds. Each round's
     * HMAC output becomes the next input and is XORed into ti, and the finished 32 bytes are
     * copied into t at offset. With c of zero, ti stays all zero.
     */
    private static void computeBlock(byte[] p, byte[] t, int offset, byte[] s, int c, int i)
    {
        int hLen = 32;
        byte[] ti = new byte[hLen];

        byte[] ui = new byte[s.length + 4];
        System.arraycopy(s, 0, ui, 0, s.length);
        writeBigEndianInt(ui, s.length, i);

        for(int j = 0; j < c; j++){
            ui = hmacSha256(p, ui);
            xorInto(ti, ui);
        }
        System.arraycopy(ti, 0, t, offset, hLen);
    }

    private static void xorInto(byte[] t, byte[] ui)
    {
        for (int j = 0; j < t.length; j++)
        {
            t[j] = (byte)(t[j] ^ ui[j]);
        }
    }

    /**
     * Writes value as four bytes, most significant first. Each byte cast keeps only the low eight
     * bits of its quotient, e.g. 258 gives 00 00 01 02.
     */
    private static void writeBigEndianInt(byte[] array, int offset, int value)
    {
        array[offset + 0] = (byte)(value / 0x1000000);
        array[offset + 1] = (byte)(value / 0x10000);
        array[offset + 2] = (byte)(value / 0x100);
        array[offset + 3] = (byte)value;
    }

    /**
     * Computes HMAC-SHA256 keyed with ui over the message p and returns a fresh 32-byte result.
     */
    private static byte[] hmacSha256(byte[] p, byte[] ui)
    {
        SHA256Digest hash = new SHA256Digest();
        byte[] result = new byte[hash.getDigestSize()];

        HMac mac = new HMac(hash);
        KeyParameter params = new KeyParameter(ui);
        mac.init(params);

        mac.update(p, 0, p.length);
        mac.doFinal(result, 0);

        return result;
    }
}
