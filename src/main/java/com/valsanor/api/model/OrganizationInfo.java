package com.valsanor.api.model;

/**
 * One organization that the global organization token reaches.
 */
public class OrganizationInfo {
    private String orgName;
    private String orgToken;

    public String getOrgName() {
        return orgName;
    }

    public String getOrgToken() {
        return orgToken;
    }
}
