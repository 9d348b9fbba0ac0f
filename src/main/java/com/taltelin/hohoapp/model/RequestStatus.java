/*
 * Holds the request-status block as six String fields that are passed through getters and setters
 * with no checks. The status field decides which other fields are meaningful. The ticket id and
 * the register flag are present only when an answer supplies them.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * The "requeststatus" block of a user-API answer: SUCCESS or ERROR, with the message or the
 * error code and text, and the ids some calls add.
 */
public class RequestStatus implements Serializable {

    /**
     * Fixed serialization id, so instances written earlier still deserialize after compatible
     * edits.
     */
    private static final long serialVersionUID = 1L;

    private String status;
    private String errorCode;
    private String purchasedticketid;
    private String errorMessage;
    private String message;
    /**
     * Only a setter is declared, so the value can be stored here but not read back through this
     * class.
     */
    private String flagRegister;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getPurchasedticketid() {
        return purchasedticketid;
    }

    public void setPurchasedticketid(String purchasedticketid) {
        this.purchasedticketid = purchasedticketid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFlagRegister(String flagRegister) {
        this.flagRegister = flagRegister;
    }
}
