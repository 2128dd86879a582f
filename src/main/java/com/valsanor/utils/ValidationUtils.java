/*
 * Checks the raw option values before use and throws IllegalArgumentException with a user-facing
 * message at the first rule that fails, in the order user key, org token, thread count.
 */
package com.valsanor.utils;

import org.apache.commons.lang3.StringUtils;

public class ValidationUtils {

    private ValidationUtils() {
    }

    public static void validateArguments(String userKey, String globalOrgToken, String threadCountString) {
        if (StringUtils.isBlank(userKey)) {
            throw new IllegalArgumentException("Missing User Key. Please provide User Key and try again");
        }
        if (StringUtils.isBlank(globalOrgToken)) {
            throw new IllegalArgumentException("Missing global Org Token. Please provide global Org Token and try again");
        }
        // A null thread count is skipped, so that option may be omitted, but an empty or
        // non-numeric value fails to parse.
        if (threadCountString != null) {
            int threadsNumber;
            try {
                threadsNumber = Integer.parseInt(threadCountString);
            } catch (Exception e) {
                throw new IllegalArgumentException("threadCount parameter should be type int. Please provide the right type and try again");
            }
            // Only values above 20 fail, so 20, zero and negative counts pass this check.
            if (threadsNumber > 20)
                throw new IllegalArgumentException("threadCount parameter should be < 20. Please provide the correct number and try again");
        }
    }

}
