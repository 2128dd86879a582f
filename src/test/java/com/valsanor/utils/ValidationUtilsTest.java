/*
 * Calls ValidationUtils.validateArguments with each rejected case and checks the exact
 * IllegalArgumentException message, then checks that two cases are accepted.
 */
package com.valsanor.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ValidationUtilsTest {

    @Test
    void argumentsAreRejectedWithTheirOwnMessage() {
        // A key of one space counts as missing, not only a null key.
        assertRejected("Missing User Key. Please provide User Key and try again", " ", "token", null);
        assertRejected("Missing global Org Token. Please provide global Org Token and try again", "key", null, null);
        assertRejected("threadCount parameter should be type int. Please provide the right type and try again", "key", "token", "four");
        // 21 is refused while 20 passes below, so the upper limit is 20 inclusive.
        assertRejected("threadCount parameter should be < 20. Please provide the correct number and try again", "key", "token", "21");
        assertDoesNotThrow(() -> ValidationUtils.validateArguments("key", "token", "20"));
        // A null threadCount passes, so the count is optional.
        assertDoesNotThrow(() -> ValidationUtils.validateArguments("key", "token", null));
    }

    private static void assertRejected(String message, String userKey, String globalOrgToken, String threadCount) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ValidationUtils.validateArguments(userKey, globalOrgToken, threadCount));
        assertEquals(message, e.getMessage());
    }
}
