package com.valsanor.api.model;

/**
 * One library of a project's effective usage analysis. The shield is GREEN, YELLOW, RED or GREY.
 */
public class LibraryInfoPrioritize {
    private String keyUuid;
    private String resultingShield;

    public String getKeyUuid() {
        return keyUuid;
    }

    public String getResultingShield() {
        return resultingShield;
    }
}
