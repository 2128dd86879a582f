/*
 * Pairs a project with its product, so WorkQueue can add the project's inventory to the result
 * entry kept under that product's name.
 */
package com.valsanor.thread;

import com.valsanor.api.model.ProductVitalsInfo;
import com.valsanor.api.model.ProjectVitals;

public class ProjectTask extends Task {
    ProductVitalsInfo product;
    ProjectVitals project;


    public ProjectTask(ProductVitalsInfo product, ProjectVitals project){
        this.product = product;
        this.project = project;
    }

    public ProjectVitals getProject(){
        return project;
    }
    public ProductVitalsInfo getProduct(){
        return product;
    }

}
