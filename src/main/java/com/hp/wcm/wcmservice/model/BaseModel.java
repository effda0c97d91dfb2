package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the models that report their own outcome: whether the call succeeded, whether the
 * caller was authorized, and messages. Both flags start false until the service sets them.
 */
public class BaseModel {

    private boolean success;

    private boolean authorized;

    private List<String> messages = new ArrayList<String>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /**
     * Returns the live list; no setter replaces it, so messages can only be added to it.
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * Appends a message.
     * 
     * @param message
     */
    public void addMessage(String message) {
        messages.add(message);
    }
}
