package com.hp.wcm.wcmservice.response;

/**
 * Reports whether a checked value is valid and, when it is not, the message key saying why.
 */
public class ValidFieldResponse {
    private boolean valid;
    /**
     * Null when the value is valid.
     */
    private String message;

    /**
     * Leaves valid false and message null, which reads as invalid with no reason.
     */
    public ValidFieldResponse() {
    }

    public ValidFieldResponse(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // A valid result prints as "{ valid: true, message: null}".
        return "{ valid: " + valid + ", message: " + message + "}";
    }
}
