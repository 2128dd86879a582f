package com.valsanor.api.response;

import com.valsanor.api.model.ProjectVitals;

import java.util.Collection;

/**
 * Answer of getProductProjectVitals.
 */
public class GetProductProjectVitalsResponse {
    /**
     * Gson fills this from the answer's projectVitals field; it stays null when that field is
     * absent.
     */
    private Collection<ProjectVitals> projectVitals;

    public Collection<ProjectVitals> getProjectVitals() {
        return projectVitals;
    }
}
