// Stand-in for the platform type com.melvaza.pluggable.service.content.Content: content served by a provider, a page of results at a time.
package com.melvaza.pluggable.service.content;

import java.util.List;

public interface Content {

    /** One page of results, the token of the next page (null on the last) and the total count. */
    class Results<T> {

        private final List<T> items;
        private final String pageToken;
        private final long totalResultsSize;

        public Results(List<T> items, String pageToken, long totalResultsSize) {
            this.items = items;
            this.pageToken = pageToken;
            this.totalResultsSize = totalResultsSize;
        }

        public List<T> getItems() {
            return items;
        }

        public String getPageToken() {
            return pageToken;
        }

        public long getTotalResultsSize() {
            return totalResultsSize;
        }
    }
}
