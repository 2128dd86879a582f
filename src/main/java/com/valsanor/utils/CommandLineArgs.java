/*
 * Holds the four command-line options, which JCommander fills from the -userKey, -globalOrgToken,
 * -url and -threadCount flags; each value stays a raw String, null unless its flag was given.
 */
package com.valsanor.utils;

import com.beust.jcommander.Parameter;

public class CommandLineArgs {

    @Parameter(names = "-userKey")
    private String userKey;

    @Parameter(names = "-globalOrgToken")
    private String globalOrgToken;

    @Parameter(names = "-url")
    private String url;

    /**
     * Kept as text so that ValidationUtils can parse it and report a bad type.
     */
    @Parameter(names = "-threadCount")
    private String threadCount;

    public String getUserKey() {
        return userKey;
    }

    public String getGlobalOrgToken() {
        return globalOrgToken;
    }

    public String getUrl() {
        return url;
    }

    public String getThreadCount() {
        return threadCount;
    }
}
