// Stand-in for the platform type com.melvaza.cssdk.common.CSIterator: one page of results and the total count.
package com.melvaza.cssdk.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CSIterator {

    private final Iterator<?> items;
    private final long totalSize;

    /** The page [offset, offset + limit) of the given results; a negative limit means to the end. */
    public CSIterator(List<?> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = limit < 0 ? all.size() : (int) Math.min((long) from + limit, all.size());
        this.items = new ArrayList<Object>(all.subList(from, to)).iterator();
        this.totalSize = all.size();
    }

    public boolean hasNext() {
        return items.hasNext();
    }

    public Object next() {
        return items.next();
    }

    public long getTotalSize() {
        return totalSize;
    }
}
