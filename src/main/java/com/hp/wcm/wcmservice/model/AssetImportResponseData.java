package com.hp.wcm.wcmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of an import response, in the order they were added.
 */
public class AssetImportResponseData {

    private List<String> messages = new ArrayList<String>();

    /**
     * @return the messages.
     */
    public List<String> getMessages() {
        // Returns the live list; duplicates and null messages are kept as added.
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
