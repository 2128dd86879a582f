package com.valsanor.api.response;

import com.valsanor.api.model.ProductVitalsInfo;

import java.util.Collection;

/**
 * Answer of getAllProducts.
 */
public class GetAllProductsResponse {
    /**
     * Gson fills this from the answer's products field; it stays null when that field is absent.
     */
    private Collection<ProductVitalsInfo> products;

    public Collection<ProductVitalsInfo> getProducts() {
        return products;
    }
}
