package com.valsanor.api.exception;

/**
 * An error answer from the server. Callers tell errors apart by the message text, so its form is
 * fixed: "Failed to execute <requestType>. Got error code: <code>, error message: <text>".
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
