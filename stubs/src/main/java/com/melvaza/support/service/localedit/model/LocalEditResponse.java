// Stand-in for the platform type com.melvaza.support.service.localedit.model.LocalEditResponse: the status of a local-edit call.
package com.melvaza.support.service.localedit.model;

public class LocalEditResponse {

    private final String status;

    public LocalEditResponse(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
