/*
 * Carries one project's vitals into an EffectiveUsageWorkQueue worker, which reads its token and
 * name from it.
 */
package com.valsanor.thread;

import com.valsanor.api.model.ProjectVitalsInfo;

public class ProjectEffectiveUsageTask extends Task {
    ProjectVitalsInfo project;


    public ProjectEffectiveUsageTask(ProjectVitalsInfo project){
        this.project = project;
    }

    public ProjectVitalsInfo getProject(){
        return project;
    }
}
