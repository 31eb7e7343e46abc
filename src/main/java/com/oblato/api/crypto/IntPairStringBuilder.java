/*
 * Packs each table entry, then length, first and second, as big-endian 4-byte ints into one
 * buffer. It hashes the whole buffer with SHA-256 and returns the 32-byte digest as 64 lowercase
 * hex characters.
 */
package com.oblato.api.crypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a table and its numbers into the opaque string that stands for a client id, secret or
 * key: the SHA-256 of all the arguments in hex. The same arguments always give the same string.
 */
public class IntPairStringBuilder {
    public static String buildString(int[] table, int length, int first, int second) {
        // Four bytes per int for the table plus the three trailing values, so a 5-entry table
        // gives 4 × 8 = 32 bytes, filled exactly.
        ByteBuffer buffer = ByteBuffer.allocate(4 * (table.length + 3));
        for (int value : table) {
            buffer.putInt(value);
        }
        buffer.putInt(length).putInt(first).putInt(second);
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(buffer.array())) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
