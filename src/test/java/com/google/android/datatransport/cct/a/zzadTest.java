/*
 * Checks that zzad writes back exactly what it parsed, and that a zero int64 is left out of the
 * output.
 */
package com.google.android.datatransport.cct.a;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** zzad parses and writes back its repeated zzz and its int64. */
public class zzadTest {
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so values above 0x7f, such as 0xac, become
            // negative bytes.
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void roundTripKeepsBothItemsAndLeavesZeroInt64Out() throws Exception {
        // field 1: {1: 5, 2: "ab"}, field 1: {3: 300}, field 2: 1234567
        byte[] message = bytes(0x0a, 0x06, 0x08, 0x05, 0x12, 0x02, 0x61, 0x62, 0x0a, 0x03, 0x18, 0xac, 0x02, 0x10, 0x87, 0xad, 0x4b);
        assertArrayEquals(message, zzad.zzc().parseFrom(message).toByteArray());

        byte[] zero = bytes(0x0a, 0x03, 0x18, 0xac, 0x02, 0x10, 0x00);
        // The trailing field 2 holding 0 is dropped on writing, while the repeated item before it
        // is kept byte for byte.
        assertArrayEquals(bytes(0x0a, 0x03, 0x18, 0xac, 0x02), zzad.zzc().parseFrom(zero).toByteArray());
    }
}
