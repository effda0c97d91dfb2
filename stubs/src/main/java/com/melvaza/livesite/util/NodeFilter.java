// Stand-in for the platform type com.melvaza.livesite.util.NodeFilter: decides which store nodes a file tree shows
package com.melvaza.livesite.util;

import com.melvaza.cssdk.filesys.CSNode;

public interface NodeFilter {

    /** Shows every node. */
    NodeFilter NOOP_FILTER = new NodeFilter() {
        public boolean accept(CSNode node) {
            return true;
        }
    };

    boolean accept(CSNode node);
}
