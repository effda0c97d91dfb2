package com.hp.wcm.wcmservice.euforms;

/**
 * Failure of an end user form handler operation. The id is one of the
 * EUFormHandler ERROR_* keys; services map it to their message key.
 */
public class EUFormHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String id;

    /**
     * The id is also the message.
     */
    public EUFormHandlerException(String id, Throwable cause) {
        // With this constructor, toString shows the id twice, as "[id]: id".
        super(id, cause);
        this.id = id;
    }

    /**
     * The message is free text; getId still gives the key.
     */
    public EUFormHandlerException(String id, String message) {
        super(message);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + id + "]: " + getMessage();
    }
}
