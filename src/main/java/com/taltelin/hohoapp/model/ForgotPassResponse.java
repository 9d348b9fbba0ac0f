/*
 * Four String fields, null until set. errorCode has a setter but no getter in this class, and
 * status is plain text that callers compare as a string.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * Result of a forgot-password request: the status and either the message or the error.
 */
public class ForgotPassResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Text only; no status values are defined or checked here.
     */
    private String status;
    private String message;
    private String errorMessage;
    private String errorCode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
