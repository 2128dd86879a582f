package com.valsanor.api.response;

import com.valsanor.api.model.ProjectVitals;

/**
 * Answer of getProjectEffectiveUsageAnalysis. The project is null when the server has no analysis
 * for it.
 */
public class GetProjectEffectiveUsageAnalysisResponse {
    private ProjectVitals project;

    public ProjectVitals getProject() {
        return project;
    }
}
