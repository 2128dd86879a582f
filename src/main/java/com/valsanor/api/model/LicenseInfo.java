package com.valsanor.api.model;

/**
 * One license of a library.
 */
public class LicenseInfo {
    private String name;

    public String getLicenseName() {
        return name;
    }
}
