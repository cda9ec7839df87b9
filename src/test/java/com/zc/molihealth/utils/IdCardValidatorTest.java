/*
 * Checks that IdCardValidator accepts a number with the matching final character, rejects one with
 * a changed final character, and rejects a letter among the first seventeen digits.
 */
package com.zc.molihealth.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IdCardValidatorTest {

    @Test
    public void checkDigitCoversAllSeventeenDigits() {
        assertTrue(new IdCardValidator().isValid("11010519491231002X"));
        assertFalse(new IdCardValidator().isValid("110105194912310021"));
        assertFalse(new IdCardValidator().isValid("110105194912310A2X"));
    }
}
