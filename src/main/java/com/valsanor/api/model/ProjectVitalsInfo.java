package com.valsanor.api.model;

/**
 * One project of a product, as listed by getAllProjects.
 */
public class ProjectVitalsInfo {
    private String projectName;
    private String projectToken;

    public String getProjectName() {
        return projectName;
    }

    public String getProjectToken() {
        return projectToken;
    }
}
