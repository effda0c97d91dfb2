// Stand-in for the platform type com.melvaza.livesite.model.DependentURI: a file a page or module depends on
package com.melvaza.livesite.model;

public class DependentURI {

    private final String uri;

    public DependentURI(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DependentURI && String.valueOf(uri).equals(String.valueOf(((DependentURI) o).uri));
    }

    @Override
    public int hashCode() {
        return String.valueOf(uri).hashCode();
    }
}
