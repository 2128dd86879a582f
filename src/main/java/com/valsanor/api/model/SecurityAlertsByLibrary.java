package com.valsanor.api.model;

import java.util.HashMap;

/**
 * The active security alerts of one library, counted per lowercase severity. Severities with no
 * alert are left out of the map.
 */
public class SecurityAlertsByLibrary {
    private HashMap<String, String> severity;

    public HashMap<String, String> getSeverity() {
        return severity;
    }
}
