package com.ibm.ws.xd.migration.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class XDMigrationUtilsTest {

    @Test
    void decryptDecodesXorFormAndLeavesOtherValues() {
        assertEquals("adminpw", XDMigrationUtils.decrypt("{xor}PjsyNjEvKA=="));
        assertEquals("", XDMigrationUtils.decrypt("{xor}"));
        assertEquals("NOT_DEFINED", XDMigrationUtils.decrypt("NOT_DEFINED"));
        assertNull(XDMigrationUtils.decrypt(null));
    }
}
