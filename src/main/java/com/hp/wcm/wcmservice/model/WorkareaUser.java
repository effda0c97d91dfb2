package com.hp.wcm.wcmservice.model;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;

import java.util.Comparator;

/**
 * Data class to hold summary about a workarea user
 *
 */
public class WorkareaUser implements Comparable<WorkareaUser> {

    private String id;

    private String displayName;

    private String normalizedName;

    private String workarea;

    /**
     * Used when fields are filled through setters. Every field starts null.
     */
    public WorkareaUser() {

    }

    /**
     * @param id
     * @param displayName
     */
    public WorkareaUser(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * @param user
     * @throws CSException
     */
    public WorkareaUser(CSUser user) throws CSException {
        // id holds the short name. The normalized name is kept separately for comparisons
        // elsewhere.
        this.id = user.getShortName();
        this.displayName = user.getDisplayName();
        this.normalizedName = user.getNormalizedName();
    }


    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the workarea
     */
    public String getWorkarea() {
        return workarea;
    }

    /**
     * @param workarea
     *            the workarea to set
     */
    public void setWorkarea(String workarea) {
        this.workarea = workarea;
    }

    /**
     * @return the normalizedName
     */
    public String getNormalizedName() {
        return normalizedName;
    }

    /**
     * @param normalizedName
     *            the normalizedName to set
     */
    public void setNormalizedName(String normalizedName) {
        this.normalizedName = normalizedName;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString()).append("id: " + id).append("\n")
            .append("displayName: " + displayName).append("\n").append("normalizedName" + normalizedName);
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(WorkareaUser anotherWorkareaUser) {
        // Case-insensitive, so "alice" and "Alice" compare equal. A null display name on either
        // side throws NullPointerException.
        return this.getDisplayName().compareToIgnoreCase(anotherWorkareaUser.getDisplayName());
    }

    /**
     * Delegates to compareTo, so both orderings always agree.
     */
    private static Comparator<WorkareaUser> displayNameComparator = new Comparator<WorkareaUser>() {

        @Override
        public int compare(WorkareaUser user1, WorkareaUser user2) {
            return (user1.compareTo(user2));
        }

    };

    /**
     * @return comparator ordering users by display name
     */
    public static Comparator<WorkareaUser> getDisplayNameComparator() {
        return displayNameComparator;
    }


}
