package com.valsanor.api.model;

import java.util.Collection;

/**
 * One library of a project inventory, or one in-house library of a product.
 */
public class LibraryInfo {
    private String keyUuid;
    private Collection<LicenseInfo> licenses;

    public String getKeyUuid() {
        return keyUuid;
    }

    public Collection<LicenseInfo> getLicenses() {
        return licenses;
    }
}
