package com.valsanor.api.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Answer of getProductAlertsByType. Each alert is kept as the server sent it.
 */
public class GetProductAlertsByTypeResponse {
    private List<JsonObject> alerts;

    public List<JsonObject> getAlerts() {
        return alerts;
    }

    /**
     * Drops the top fix from each alert's vulnerability, where there is one.
     */
    public void removeTopFixInformation() {
        for (JsonObject alert : alerts) {
            JsonObject vulnerability = alert.getAsJsonObject("vulnerability");
            if (vulnerability != null) {
                vulnerability.remove("topFix");
            }
        }
    }
}
