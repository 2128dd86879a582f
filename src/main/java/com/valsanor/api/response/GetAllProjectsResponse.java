package com.valsanor.api.response;

import com.valsanor.api.model.ProjectVitalsInfo;

import java.util.Collection;

/**
 * Answer of getAllProjects.
 */
public class GetAllProjectsResponse {
    /**
     * Gson fills this from the answer's projects field; it stays null when that field is absent.
     */
    private Collection<ProjectVitalsInfo> projects;

    public Collection<ProjectVitalsInfo> getProjects() {
        return projects;
    }
}
