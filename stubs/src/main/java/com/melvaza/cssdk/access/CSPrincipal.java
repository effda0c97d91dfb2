// Stand-in for the platform type com.melvaza.cssdk.access.CSPrincipal: a user or a group, known by its name.
package com.melvaza.cssdk.access;

public abstract class CSPrincipal {

    private final String name;

    protected CSPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((CSPrincipal) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
