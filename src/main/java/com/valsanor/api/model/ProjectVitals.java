package com.valsanor.api.model;

import java.util.Collection;

/**
 * A project as the product vitals report shows it, and as the effective usage analysis answers
 * it, with its libraries and their shields.
 */
public class ProjectVitals {
    private String name;
    private String token;
    private String pluginName;
    private String lastUpdatedDate;
    private Collection<LibraryInfoPrioritize> libraries;

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public Collection<LibraryInfoPrioritize> getLibraries() {
        return libraries;
    }
}
