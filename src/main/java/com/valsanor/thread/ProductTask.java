/*
 * Carries one product's vitals into the queue; WorkQueue expands it into per-project tasks.
 */
package com.valsanor.thread;

import com.valsanor.api.model.ProductVitalsInfo;

public class ProductTask extends Task {
    ProductVitalsInfo product;


    public ProductTask(ProductVitalsInfo product){
        this.product = product;
    }

    public ProductVitalsInfo getProduct(){
        return product;
    }

}
