/*
 * Holds one organization's summary: a status string, its total product count and its prioritized
 * product count. Every field has a setter, and instances sort by organization name, ignoring case.
 */
package com.valsanor.model;

public class PrioritizeInfoGeneral implements Comparable<PrioritizeInfoGeneral> {

    private String orgName;
    private String status;
    private long allProductsAmount;
    private long prioritizeProductsAmount;

    public PrioritizeInfoGeneral(String orgName, String status, long allProductsAmount, long prioritizeProductsAmount) {

        this.orgName = orgName;
        this.status = status;
        this.allProductsAmount = allProductsAmount;
        this.prioritizeProductsAmount = prioritizeProductsAmount;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getAllProductsAmount() {
        return allProductsAmount;
    }

    public void setAllProductsAmount(long allProductsAmount) {
        this.allProductsAmount = allProductsAmount;
    }

    public long getPrioritizeProductsAmount() {
        return prioritizeProductsAmount;
    }

    public void setPrioritizeProductsAmount(long prioritizeProductsAmount) {
        this.prioritizeProductsAmount = prioritizeProductsAmount;
    }

    @Override
    public int compareTo(PrioritizeInfoGeneral o) {
        // Organization names that differ only in case compare as equal, for example "Acme" and
        // "ACME" give 0. A null name throws NullPointerException.
        return getOrgName().compareToIgnoreCase(o.getOrgName());
    }
}
