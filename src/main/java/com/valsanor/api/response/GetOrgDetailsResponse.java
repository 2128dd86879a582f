package com.valsanor.api.response;

/**
 * Answer of getOrganizationDetails.
 */
public class GetOrgDetailsResponse {
    /**
     * Stays zero when the answer lacks the field, since Gson leaves a missing primitive at its
     * default.
     */
    private int numberOfProducts;

    public int getNumberOfProducts() {
        return numberOfProducts;
    }
}
