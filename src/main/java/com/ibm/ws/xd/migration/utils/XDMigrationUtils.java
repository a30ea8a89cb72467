/*
 * Holds shared helpers for the migration steps, currently the decoding of passwords given in the
 * "{xor}" form.
 */
package com.ibm.ws.xd.migration.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers for the migration steps.
 */
public class XDMigrationUtils {

    private static final String XOR_PREFIX = "{xor}";

    /**
     * Decodes a password the host hands in the server's encoded form: "{xor}" followed by the
     * base64 of the bytes, each XOR-ed with '_'. Any other value is returned unchanged, null as
     * null.
     */
    public static String decrypt(String value) {
        // Plain passwords pass through, so callers can decode any configured value without
        // checking its form first.
        if (value == null || !value.startsWith(XOR_PREFIX)) {
            return value;
        }
        // Decodes only what follows the prefix. Text that is not valid base64 makes the decoder
        // throw IllegalArgumentException.
        byte[] bytes = Base64.getDecoder().decode(value.substring(XOR_PREFIX.length()));
        for (int i = 0; i < bytes.length; i++) {
            // XOR with the same character is its own inverse, so this one pass restores the
            // original bytes.
            bytes[i] ^= '_';
        }
        // The restored bytes are read as UTF-8 text.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
