/*
 * Each public method names one request type and its token field, plus an alert type, status or
 * format where needed, and hands them to send. send builds the JSON body, posts it on a new
 * connection, parses the reply and maps it onto the given response class with the shared Gson. No
 * state is kept between calls besides the two constants. A caller gets a filled response object,
 * an IOException from the connection, or an ApiException from an errorCode answer.
 * getProjectInventory adds one more check on top of send.
 */
package com.valsanor.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsanor.api.exception.ApiException;
import com.valsanor.api.response.GetAllOrganizationsResponse;
import com.valsanor.api.response.GetAllProductsResponse;
import com.valsanor.api.response.GetAllProjectsResponse;
import com.valsanor.api.response.GetOrgDetailsResponse;
import com.valsanor.api.response.GetProductAlertsByTypeResponse;
import com.valsanor.api.response.GetProductInHouseLibrariesResponse;
import com.valsanor.api.response.GetProductProjectVitalsResponse;
import com.valsanor.api.response.GetProductSecurityAlertsByLibraryResponse;
import com.valsanor.api.response.GetProjectEffectiveUsageAnalysisResponse;
import com.valsanor.api.response.GetProjectInventoryResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the server's API calls. Every call is one JSON POST to {@code <url>/api/v1.3}; an answer
 * holding an errorCode is thrown as an ApiException.
 */
public class ApiRequestFactory {

    private static final String API_PATH = "/api/v1.3";
    /**
     * One Gson instance serves every call; it only maps answers that are already parsed onto
     * response classes.
     */
    private static final Gson GSON = new Gson();

    /**
     * Private, so the class is used only through its static methods.
     */
    private ApiRequestFactory() {
    }

    public static GetAllOrganizationsResponse getAllOrganizations(String userKey, String globalOrgToken, String url, String directory) throws IOException, ApiException {
        // The only call keyed by globalOrgToken; the other calls take an organization, product or
        // project token.
        return send(url, GetAllOrganizationsResponse.class, "getAllOrganizations", userKey, "globalOrgToken", globalOrgToken);
    }

    public static GetAllProductsResponse getAllProducts(String userKey, String orgToken, String url, String directory) throws IOException, ApiException {
        return send(url, GetAllProductsResponse.class, "getAllProducts", userKey, "orgToken", orgToken);
    }

    public static GetOrgDetailsResponse getOrgDetails(String userKey, String orgToken, String url, String directory) throws IOException, ApiException {
        // The request type sent is getOrganizationDetails, not the method's name, and that is the
        // name an error message shows.
        return send(url, GetOrgDetailsResponse.class, "getOrganizationDetails", userKey, "orgToken", orgToken);
    }

    public static GetAllProjectsResponse getAllProjectsReport(String userKey, String productToken, String url, String directory) throws IOException, ApiException {
        return send(url, GetAllProjectsResponse.class, "getAllProjects", userKey, "productToken", productToken);
    }

    public static GetProjectEffectiveUsageAnalysisResponse getProjectEffectiveUsageAnalysis(String userKey, String projectToken, String url) throws IOException, ApiException {
        return send(url, GetProjectEffectiveUsageAnalysisResponse.class, "getProjectEffectiveUsageAnalysis", userKey, "projectToken", projectToken);
    }

    public static GetProductProjectVitalsResponse getProductProjectVitalsReport(String userKey, String productToken, String url, String directory) throws IOException, ApiException {
        return send(url, GetProductProjectVitalsResponse.class, "getProductProjectVitals", userKey, "productToken", productToken);
    }

    public static GetProductInHouseLibrariesResponse getProductInHouseLibraries(String userKey, String productToken, String url, String directory) throws IOException, ApiException {
        return send(url, GetProductInHouseLibrariesResponse.class, "getProductInHouseLibraries", userKey, "productToken", productToken);
    }

    public static GetProductAlertsByTypeResponse getProductAlertsByType(String userKey, String productToken, String url, String alertType) throws IOException, ApiException {
        return send(url, GetProductAlertsByTypeResponse.class, "getProductAlertsByType", userKey, "productToken", productToken, "alertType", alertType);
    }

    public static GetProductSecurityAlertsByLibraryResponse getProductSecurityAlertsByLibrary(String userKey, String productToken, String url, String status) throws IOException, ApiException {
        // The request type ends in Report, unlike the method name, and format is always json
        // because send parses every answer as JSON.
        return send(url, GetProductSecurityAlertsByLibraryResponse.class, "getProductSecurityAlertsByLibraryReport", userKey, "productToken", productToken, "status", status, "format", "json");
    }

    /**
     * An answer without libraries is thrown as an ApiException saying that the call returned no
     * data.
     */
    public static GetProjectInventoryResponse getProjectInventory(String userKey, String projectToken, String url) throws IOException, ApiException {
        GetProjectInventoryResponse response = send(url, GetProjectInventoryResponse.class, "getProjectInventory", userKey, "projectToken", projectToken);
        // send has already thrown on an errorCode answer, so null here means a normal answer
        // without a libraries field, which Gson leaves null; an empty list passes.
        if (response.getLibraries() == null) {
            throw new ApiException("Failed to execute getProjectInventory. Request returned no data");
        }
        return response;
    }

    /**
     * Posts requestType, userKey and the given name and value pairs as one JSON object, and reads
     * the answer into responseType.
     */
    private static <T> T send(String url, Class<T> responseType, String requestType, String userKey, String... fields) throws IOException, ApiException {
        JsonObject request = new JsonObject();
        request.addProperty("requestType", requestType);
        request.addProperty("userKey", userKey);
        // fields are read two at a time as name then value, so (productToken, t1, alertType, X)
        // adds productToken=t1 and alertType=X; an odd count runs fields[i + 1] past the end, and
        // a name equal to requestType or userKey replaces that property.
        for (int i = 0; i < fields.length; i += 2) {
            request.addProperty(fields[i], fields[i + 1]);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url + API_PATH).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // Output must be enabled before getOutputStream, or the body cannot be written.
        connection.setDoOutput(true);
        // Closing the stream completes the request body before the answer is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }

        JsonObject answer;
        // getInputStream throws IOException on an HTTP error status, so only answers sent with a
        // success status reach the errorCode check; a reply that is not a JSON object fails in
        // getAsJsonObject.
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            answer = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            // Runs whether parsing succeeds or throws, so the connection is released on both
            // paths.
            connection.disconnect();
        }
        // For example, {"errorCode":1001,"errorMessage":"Invalid user key"} on getAllOrganizations
        // gives "Failed to execute getAllOrganizations. Got error code: 1001, error message:
        // Invalid user key", the text the tests match.
        if (answer.has("errorCode")) {
            throw new ApiException("Failed to execute " + requestType + ". Got error code: " + answer.get("errorCode").getAsInt()
                    + ", error message: " + answer.get("errorMessage").getAsString());
        }
        // Fields the response class lacks are ignored, and fields missing from the answer stay
        // null or zero.
        return GSON.fromJson(answer, responseType);
    }
}
