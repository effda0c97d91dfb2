/*
 * Holds one page of results: the item list, the current and total counts, the request that
 * produced it and a page token. The counts are set separately, and nothing keeps them in step with
 * the list.
 */
package com.hp.wcm.wcmservice.response;

import com.hp.wcm.wcmservice.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class PaginationResponse<T> {

    private long totalCount;
    private int currentCount;
    /**
     * Starts as an empty list so addItem works at once; setItems replaces it, and passing null
     * makes addItem throw.
     */
    private List<T> items = new ArrayList<T>();
    private BaseRequest request;
    private String pageToken;

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long count) {
        totalCount = count;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }
}
