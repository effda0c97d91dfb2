/*
 * Models a project with its id, creation and modification dates, owner and global settings, on top
 * of the name it inherits, and hands out four shared comparators that sort projects by name or by
 * modification date in either direction. The comparators are stateless and held in static fields,
 * so each getter returns the same instance on every call and callers can reuse it across sorts.
 */
package com.hp.wcm.wcmservice.model;

import java.util.Comparator;
import java.util.Date;

public class Project extends AbstractProject
{
    private String  id;
    private Date    createDate;
    private Date    modDate;
    private User    owner;
    /**
     * Id of the master site used when the project is global; it and the global flag are set
     * independently, and neither setter touches the other.
     */
    private String  globalSiteId;
    private boolean global;

    /**
     * Returns the id.
     * 
     * @return
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets the id.
     * 
     * @param id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns the last modification date.
     * 
     * @return
     */
    public Date getModDate()
    {
        return modDate;
    }

    /**
     * Sets the last modification date.
     * 
     * @param lastModificationDate
     */
    public void setModDate(Date lastModificationDate)
    {
        this.modDate = lastModificationDate;
    }

    /**
     * Returns the creation date.
     * 
     * @return
     */
    public Date getCreateDate()
    {
        return createDate;
    }

    /**
     * Sets the creation date.
     * 
     * @param creationDate
     */
    public void setCreateDate(Date creationDate)
    {
        this.createDate = creationDate;
    }

    /**
     * Retuns the owner.
     * 
     * @return
     */
    public User getOwner()
    {
        return owner;
    }

    /**
     * Sets the owner.
     * 
     * @param owner
     */
    public void setOwner(User owner)
    {
        this.owner = owner;
    }

    /**
     * Returns the shared case-insensitive ascending name comparator, suited to Collections.sort or
     * List.sort on a list of projects.
     */
    public static Comparator<Project> getNameComparatorAsc()
    {
        return NAME_COMPARATOR_ASC;
    }

    public static Comparator<Project> getNameComparatorDesc()
    {
        return NAME_COMPARATOR_DESC;
    }

    /**
     * Returns the shared comparator that orders projects from oldest to newest modification date.
     */
    public static Comparator<Project> getModDateComparatorAsc()
    {
        return MODDATE_COMPARATOR_ASC;
    }

    public static Comparator<Project> getModDateComparatorDesc()
    {
        return MODDATE_COMPARATOR_DESC;
    }

    /**
     * Returns whether the project is global.
     * 
     * @return
     */
    public boolean isGlobal()
    {
        return global;
    }

    /**
     * Sets whether the project is global.
     * 
     * @param global
     */

    public void setGlobal(boolean global)
    {
        this.global = global;
    }

    /**
     * Returns the globalsiteid.
     * 
     * @return
     */

    public String getGlobalSiteId()
    {
        return globalSiteId;
    }

    /**
     * Sets the global siteid for sitepublishing master site
     * 
     * @param globalSiteId
     */

    public void setGlobalSiteId(String globalSiteId)
    {
        this.globalSiteId = globalSiteId;
    }

    /**
     * These static fields sit after the methods but are initialized when the class loads, before
     * any getter can run, so the getters never return null.
     */
    private static final Comparator<Project> NAME_COMPARATOR_ASC    = new Comparator<Project>() {
                                                                        @Override
                                                                        public int compare(Project p1, Project p2)
                                                                        {
                                                                            // Names are lowercased with the default locale
                                                                            // before comparing, so "Alpha" and "alpha" compare
                                                                            // equal and "Alpha" sorts before "beta"; a project
                                                                            // whose getName returns null makes toLowerCase throw
                                                                            // NullPointerException.
                                                                            return p1.getName().toLowerCase().compareTo(
                                                                                    p2.getName().toLowerCase());
                                                                        }
                                                                    };
    private static final Comparator<Project> NAME_COMPARATOR_DESC   = new Comparator<Project>() {
                                                                        @Override
                                                                        public int compare(Project p1, Project p2)
                                                                        {
                                                                            // Descending order comes from swapping the arguments
                                                                            // rather than negating the result, so here "beta"
                                                                            // sorts before "Alpha".
                                                                            return p2.getName().toLowerCase().compareTo(
                                                                                    p1.getName().toLowerCase());
                                                                        }
                                                                    };

    private static final Comparator<Project> MODDATE_COMPARATOR_ASC  = new Comparator<Project>() {
                                                                        @Override
                                                                        public int compare(Project p1, Project p2)
                                                                        {
                                                                            // Dates compare by their millisecond instant; a null
                                                                            // modDate on either project throws
                                                                            // NullPointerException, so every project in the
                                                                            // sorted list needs one set.
                                                                            return p1.getModDate()
                                                                                    .compareTo(p2.getModDate());
                                                                        }
                                                                    };
    private static final Comparator<Project> MODDATE_COMPARATOR_DESC = new Comparator<Project>() {
                                                                        @Override
                                                                        public int compare(Project p1, Project p2)
                                                                        {
                                                                            // Same argument swap as the descending name
                                                                            // comparator, which puts the most recently modified
                                                                            // project first.
                                                                            return p2.getModDate()
                                                                                    .compareTo(p1.getModDate());
                                                                        }
                                                                    };
}
