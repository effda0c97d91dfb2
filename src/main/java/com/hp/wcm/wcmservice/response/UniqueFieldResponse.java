/*
 * Wraps one uniqueness flag, false until set, and prints it as text like { unique: true}.
 */
package com.hp.wcm.wcmservice.response;

public class UniqueFieldResponse {
    private boolean unique;

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean uniq) {
        unique = uniq;
    }

    @Override
    public String toString() {
        return "{ unique: " + unique + "}";
    }
}
