/*
 * Holds one organization's prioritization figures for a product: a vulnerability count and four
 * counts, one for each shield color, all fixed at construction. The total product count is not a
 * constructor argument and stays 0 until setAllProductsAmount is called. Instances sort by
 * organization name, ignoring case.
 */
package com.valsanor.model;

public class PrioritizeInfo implements Comparable<PrioritizeInfo> {

    private String orgName;
    private String productName;
    private long vulnerabilitiesByPrioritize;
    private long greenShieldsAmount;
    private long yellowShieldsAmount;
    private long redShieldsAmount;
    private long greyShieldsAmount;
    /**
     * Only set through setAllProductsAmount, so it reads 0 on any instance whose setter was never
     * called.
     */
    private long allProductsAmount;

    public PrioritizeInfo(String orgName, String productName, long vulnerabilitiesByPrioritize, long greenShieldsAmount, long yellowShieldsAmount,
                          long redShieldsAmount, long greyShieldsAmount) {
        this.orgName = orgName;
        this.productName = productName;
        this.vulnerabilitiesByPrioritize = vulnerabilitiesByPrioritize;
        this.greenShieldsAmount = greenShieldsAmount;
        this.yellowShieldsAmount = yellowShieldsAmount;
        this.redShieldsAmount = redShieldsAmount;
        this.greyShieldsAmount = greyShieldsAmount;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getProductName() {
        return productName;
    }

    public long getVulnerabilitiesByPrioritize() {
        return vulnerabilitiesByPrioritize;
    }

    public long getGreenShieldsAmount() {
        return greenShieldsAmount;
    }

    public long getYellowShieldsAmount() {
        return yellowShieldsAmount;
    }

    public long getRedShieldsAmount() {
        return redShieldsAmount;
    }

    public long getGreyShieldsAmount() {
        return greyShieldsAmount;
    }

    public long getAllProductsAmount() {
        return allProductsAmount;
    }

    public void setAllProductsAmount(long allProductsAmount) {
        this.allProductsAmount = allProductsAmount;
    }

    @Override
    public int compareTo(PrioritizeInfo o) {
        // Products of the same organization compare as 0, so a stable sort such as List.sort keeps
        // them in their input order; a null organization name on either side throws
        // NullPointerException.
        return getOrgName().compareToIgnoreCase(o.getOrgName());
    }

}
