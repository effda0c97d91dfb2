// Stand-in for the platform type com.melvaza.wcm.lscs.LSCSIterator: one page of search hits and the number of hits in all.
package com.melvaza.wcm.lscs;

import java.util.Iterator;
import java.util.List;

public class LSCSIterator<T> implements Iterator<T> {

    private final Iterator<T> page;
    private final long totalSize;

    LSCSIterator(List<T> page, long totalSize) {
        this.page = page.iterator();
        this.totalSize = totalSize;
    }

    @Override
    public boolean hasNext() {
        return page.hasNext();
    }

    @Override
    public T next() {
        return page.next();
    }

    /**
     * Hits that met the query, on every page.
     */
    public long getTotalSize() {
        return totalSize;
    }
}
