// Stand-in for the platform type com.melvaza.cssdk.access.CSRole: a named role; the operations it allows come from the
// setting wcm.role.<name>.operations (comma separated, "*" for all, the default).
package com.melvaza.cssdk.access;

import java.util.Arrays;

public class CSRole {

    private final String name;

    CSRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    /** True when this role allows the operation. */
    public boolean allows(CSOperation operation) {
        String ops = System.getProperty("wcm.role." + name + ".operations", "*");
        return ops.trim().equals("*") || (operation != null
            && Arrays.asList(ops.split("\\s*,\\s*")).contains(operation.getName()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CSRole && ((CSRole) o).name.equals(name);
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
