/*
 * Pairs a pager identifier with one page of results; the two are set independently and the class
 * checks neither.
 */
package com.hp.wcm.wcmservice.response;

public class MBPaginationResponse<T> {
    private String pagerID;
    private PaginationResponse<T> response;

    public String getPagerID() {
        return pagerID;
    }

    public void setPagerID(String pagerID) {
        this.pagerID = pagerID;
    }

    public PaginationResponse<T> getResponse() {
        return response;
    }

    public void setResponse(PaginationResponse<T> response) {
        this.response = response;
    }
}
