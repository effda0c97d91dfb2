package com.hp.wcm.wcmservice.model;

import org.springframework.http.HttpStatus;

/**
 * Answer to a file import that failed: the HTTP status sent back and the messages saying why.
 */
public class AssetImportResponse {

    private HttpStatus status;

    /**
     * Null until setData is called, so a response can carry a status and no messages.
     */
    private AssetImportResponseData data;

    /**
     * @param status the HTTP status of the response
     */
    public AssetImportResponse(HttpStatus status) {
        // There is no setter; the status is fixed once the response is built.
        this.status = status;
    }

    /**
     * @return the HTTP status.
     */
    public HttpStatus getStatus() {
        return status;
    }

    /**
     * @return the messages of the response.
     */
    public AssetImportResponseData getData() {
        return data;
    }

    /**
     * @param data
     */
    public void setData(AssetImportResponseData data) {
        this.data = data;
    }
}
