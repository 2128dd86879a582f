package com.valsanor.api.response;

import com.valsanor.api.model.SecurityAlertsByLibrary;

import java.util.Collection;

/**
 * Answer of getProductSecurityAlertsByLibraryReport, one entry per library.
 */
public class GetProductSecurityAlertsByLibraryResponse {
    /**
     * Gson fills one SecurityAlertsByLibrary per library from the alerts field; the collection
     * stays null when that field is absent.
     */
    private Collection<SecurityAlertsByLibrary> alerts;

    public Collection<SecurityAlertsByLibrary> getAlerts() {
        return alerts;
    }
}
