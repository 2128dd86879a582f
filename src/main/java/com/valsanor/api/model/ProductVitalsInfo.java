/*
 * Holds the name and token of one product, as Gson fills them from a getAllProducts answer.
 */
package com.valsanor.api.model;

/**
 * One product of an organization.
 */
public class ProductVitalsInfo {
    private String productName;
    private String productToken;

    public String getProductName() {
        return productName;
    }

    public String getProductToken() {
        return productToken;
    }
}
