package com.hp.wcm.wcmservice.response;

/**
 * Answer of a page update: the id of the page, which changes when the update renames the page.
 */
public class PageResponse {
    /**
     * Callers need this id rather than the one they sent, since a rename changes it.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "{ id: " + id + "}";
    }
}
