/*
 * Checks that CryptoUtil's encrypt and decrypt work as a pair, and that decrypting with the wrong
 * key, or a string encrypt never produced, throws an exception.
 */
package com.solvetia.server.version1.serverversion1.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CryptoUtilTest {
    private final CryptoUtil cryptoUtil = new CryptoUtil();

    @Test
    void encryptsTheSameTextAlikeAndDecryptsItBack() throws Exception {
        String code = "0021000123420261218005741" + 100;
        String encrypted = cryptoUtil.encrypt("key", code);

        // The same key and text must give the same output, so encryption here cannot add per-call
        // randomness.
        assertEquals(encrypted, cryptoUtil.encrypt("key", code));
        assertNotEquals(encrypted, cryptoUtil.encrypt("other key", code));
        // The pattern allows no '=', so the encoded form must also carry no padding.
        assertTrue(encrypted.matches("[A-Za-z0-9+/]+"), encrypted);
        assertEquals(code, cryptoUtil.decrypt("key", encrypted));
    }

    @Test
    void refusesWhatItCannotDecrypt() throws Exception {
        String encrypted = cryptoUtil.encrypt("key", "0021000123420261218005741" + 1);

        assertThrows(Exception.class, () -> cryptoUtil.decrypt("other key", encrypted));
        assertThrows(Exception.class, () -> cryptoUtil.decrypt("key", "not a code!"));
    }
}
