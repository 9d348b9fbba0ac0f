/*
 * Four String fields with plain getters and setters, null until set; nothing here checks that the
 * email address is well formed or that the message is non-empty.
 */
package com.taltelin.hohoapp.model;

import java.io.Serializable;

/**
 * What the feedback form sends: UDF.generateFeedbackJsonRequest turns it into the request body.
 */
public class FeedbackEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String emailAddress;
    /**
     * Free text here; no fixed set of categories is enforced.
     */
    private String category;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
