/*
 * Carries one product's report data: its organization, plugins, project count, last-update text
 * and counts of libraries, alerts and vulnerabilities by severity, plus an optional list of
 * library details. AlertsInfoSheet reads the severity, new-version and multiple-version counts to
 * fill one row and add them to its totals. Most fields are set once by the constructor and can
 * later be changed through setters. Instances sort by organization name, ignoring case, so
 * products of one organization end up next to each other.
 */
package com.valsanor.model;

import com.valsanor.api.model.LibraryInfo;

import java.util.Collection;
import java.util.LinkedList;

public class ProductInfo implements Comparable<ProductInfo> {
    private String orgName;
    private String productName;
    /**
     * Held by reference: the constructor, getter and setter all pass the same collection, so a
     * change made through any of them is seen everywhere.
     */
    private Collection<String> pluginsList;
    private long amountProjects;
    /**
     * Kept as text and written to the sheet exactly as given, so its format is whatever the caller
     * supplied.
     */
    private String lastProductUpdate;
    private long librariesAmount;
    private long inHouseAmount;
    private long requiresReviewAmount;
    private long suspectedAmount;
    /**
     * These six counts, together with the organization name, product name and update text, make up
     * one row of the Alerts sheet.
     */
    private long newVersionAlertsAmount;
    private long multipleVersionAmount;
    private long criticalSecurityVulnerabilityAmount;
    private long highSecurityVulnerabilityAmount;
    private long mediumSecurityVulnerabilityAmount;
    private long lowSecurityVulnerabilityAmount;
    /**
     * Stays null until setLibraryInfoList is called, so readers must check for null before they
     * iterate.
     */
    private LinkedList<LibraryInfo> libraryInfoList;

    /**
     * The constructor leaves libraryInfoList, librariesAmount, requiresReviewAmount and
     * suspectedAmount at their defaults (null, 0, 0, 0) until their setters are called. Severity
     * arguments run low to critical, the reverse of field order, so callers must pass them in that
     * order.
     */
    public ProductInfo(String orgName, String productName, Collection<String> pluginsList, long amountProjects, String lastProductUpdate,
                       long inHouseAmount, long newVersionAlertsAmount, long multipleVersionAmount, long lowSecurityVulnerabilityAmount,
                       long mediumSecurityVulnerabilityAmount, long highSecurityVulnerabilityAmount, long criticalSecurityVulnerabilityAmount){
        this.orgName = orgName;
        this.productName = productName;
        this.pluginsList = pluginsList;
        this.amountProjects = amountProjects;
        this.lastProductUpdate = lastProductUpdate;
        // The constructor has no parameter with this name, so this line assigns the field to
        // itself and it stays 0.
        this.librariesAmount = librariesAmount;
        this.inHouseAmount = inHouseAmount;
        this.newVersionAlertsAmount = newVersionAlertsAmount;
        this.multipleVersionAmount = multipleVersionAmount;
        this.lowSecurityVulnerabilityAmount = lowSecurityVulnerabilityAmount;
        this.mediumSecurityVulnerabilityAmount = mediumSecurityVulnerabilityAmount;
        this.highSecurityVulnerabilityAmount = highSecurityVulnerabilityAmount;
        this.criticalSecurityVulnerabilityAmount = criticalSecurityVulnerabilityAmount;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Returns the stored collection itself, so changes the caller makes to it also change this
     * product.
     */
    public Collection<String> getPluginsList() {
        return pluginsList;
    }

    public long getAmountProjects() {
        return amountProjects;
    }

    public String getLastProductUpdate() {
        return lastProductUpdate;
    }

    public long getLibrariesAmount() {
        return librariesAmount;
    }

    public long getInHouseAmount() {
        return inHouseAmount;
    }

    public long getRequiresReviewAmount() {
        return requiresReviewAmount;
    }

    public long getSuspectedAmount() {
        return suspectedAmount;
    }

    public long getNewVersionAlertsAmount() {
        return newVersionAlertsAmount;
    }

    public long getMultipleVersionAmount() {
        return multipleVersionAmount;
    }

    /**
     * The constructor is the only place that assigns this value; no setter here changes it.
     */
    public long getCriticalSecurityVulnerabilityAmount() {
        return criticalSecurityVulnerabilityAmount;
    }

    public long getHighSecurityVulnerabilityAmount() {
        return highSecurityVulnerabilityAmount;
    }

    public long getMediumSecurityVulnerabilityAmount() {
        return mediumSecurityVulnerabilityAmount;
    }

    public long getLowSecurityVulnerabilityAmount() {
        return lowSecurityVulnerabilityAmount;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public LinkedList<LibraryInfo> getLibraryInfoList() {
        return libraryInfoList;
    }

    public void setLibraryInfoList(LinkedList<LibraryInfo> libraryInfoList) {
        this.libraryInfoList = libraryInfoList;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPluginsList(Collection<String> pluginsList) {
        this.pluginsList = pluginsList;
    }

    public void setAmountProjects(long amountProjects) {
        this.amountProjects = amountProjects;
    }

    public void setLastProductUpdate(String lastProductUpdate) {
        this.lastProductUpdate = lastProductUpdate;
    }

    public void setLibrariesAmount(long librariesAmount) {
        this.librariesAmount = librariesAmount;
    }

    public void setInHouseAmount(long inHouseAmount) {
        this.inHouseAmount = inHouseAmount;
    }

    public void setRequiresReviewAmount(long requiresReviewAmount) {
        this.requiresReviewAmount = requiresReviewAmount;
    }

    public void setSuspectedAmount(long suspectedAmount) {
        this.suspectedAmount = suspectedAmount;
    }

    public void setNewVersionAlertsAmount(long newVersionAlertsAmount) {
        this.newVersionAlertsAmount = newVersionAlertsAmount;
    }

    public void setMultipleVersionAmount(long multipleVersionAmount) {
        this.multipleVersionAmount = multipleVersionAmount;
    }

    public void setHighSecurityVulnerabilityAmount(long highSecurityVulnerabilityAmount) {
        this.highSecurityVulnerabilityAmount = highSecurityVulnerabilityAmount;
    }

    public void setMediumSecurityVulnerabilityAmount(long mediumSecurityVulnerabilityAmount) {
        this.mediumSecurityVulnerabilityAmount = mediumSecurityVulnerabilityAmount;
    }

    public void setLowSecurityVulnerabilityAmount(long lowSecurityVulnerabilityAmount) {
        this.lowSecurityVulnerabilityAmount = lowSecurityVulnerabilityAmount;
    }

    @Override
    public int compareTo(ProductInfo o) {
        // Compares organization names only. Two products of the same organization therefore
        // compare as 0 whatever their product names, and a null organization name throws
        // NullPointerException.
        return getOrgName().compareToIgnoreCase(o.getOrgName());
    }
}
