package com.valsanor.api.response;

import com.valsanor.api.model.OrganizationInfo;

import java.util.Collection;

/**
 * Answer of getAllOrganizations.
 */
public class GetAllOrganizationsResponse {
    /**
     * Gson fills the list from the answer's organizations field; it stays null when that field is
     * absent.
     */
    private Collection<OrganizationInfo> organizations;

    public Collection<OrganizationInfo> getOrganizations() {
        return organizations;
    }
}
