/*
 * Checks PatternUtil's static helpers against fixed inputs: the email, alphanumeric and
 * minimum-length checks on request fields, and the helpers that split piped strings, draw random
 * numbers and map booleans to ints.
 */
package com.solvetia.server.version1.serverversion1.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PatternUtilTest {

    @Test
    void checksRequestFields() {
        assertTrue(PatternUtil.validate("alex.b@mail.example"));
        // An address whose domain has no dot must be rejected.
        assertFalse(PatternUtil.validate("alex@mail"));
        assertFalse(PatternUtil.validate("alex mail.example"));

        assertTrue(PatternUtil.containsOnlyAlphaNumeric("Alex42"));
        assertFalse(PatternUtil.containsOnlyAlphaNumeric("Alex B"));

        assertTrue(PatternUtil.isStrLengthAtLeast2("P1"));
        assertFalse(PatternUtil.isStrLengthAtLeast2("P"));
        // Null must give false rather than throw.
        assertFalse(PatternUtil.isStrLengthAtLeast2(null));
    }

    @Test
    void convertsValues() {
        // Keys are zero-based positions, and each part keeps its inner spaces.
        Map<Integer, String> parts = PatternUtil.getMapFromPipedString("Made in X|Batch 7|100 g");
        assertEquals(Map.of(0, "Made in X", 1, "Batch 7", 2, "100 g"), parts);
        // Null input must give an empty map, not null.
        assertTrue(PatternUtil.getMapFromPipedString(null).isEmpty());

        // The output is random, so it is drawn many times; each draw must be 10 to 99, with no
        // leading zero.
        for (int i = 0; i < 200; i++) {
            String no = PatternUtil.getRandomNo();
            assertTrue(no.matches("[1-9][0-9]"), no);
        }

        assertEquals(1, PatternUtil.getIntForBool(true));
        assertEquals(0, PatternUtil.getIntForBool(false));
        assertTrue(PatternUtil.isY_or_YES_or_1_or_TRUE_INT(1));
        assertFalse(PatternUtil.isY_or_YES_or_1_or_TRUE_INT(0));
    }
}
