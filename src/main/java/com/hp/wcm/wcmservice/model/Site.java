package com.hp.wcm.wcmservice.model;

import com.hp.wcm.wcmservice.request.PublishStatus;

/**
 * Site model for listings and editing; type defaults to ESTUDIO_SITE until set.
 */
public class Site extends AbstractObject
{
    private String  previewPath;
    private String  publishStatus;
    private String  liveSiteId;
    private String  masterId;
    /**
     * New sites count as estudio sites unless setType changes it.
     */
    private String  type               = ESTUDIO_SITE;
    private boolean deleted;
    private boolean locked;
    /**
     * Separate from type; setting one does not update the other.
     */
    private boolean isSitePublisher;
    private String  lockOwner;
    private boolean privateToWorkarea;
    private boolean isModified;
    private String  locale;
    /**
     * Boxed so an unset date stays null; the setter takes a primitive, so once set it is never
     * null again.
     */
    private Long    publishDate;
    private String  workareaRelativePath;
    private boolean isLegacyApp;

    /**
     * Revertible and revert in progress are independent flags; neither setter changes the other.
     */
    private boolean isSiteRevertible;
    public static final String  ESTUDIO_SITE      = "estudio_site";
    public static final String  SITEPUBLISHER_SITE   = "sitepublisher_site";

    /**
     * Set through setInSitepubMigration, whose name differs from the getter.
     */
    private boolean isSiteInMigration;
    private boolean siteRevertInProgress;

    private String domain;

    /**
     * Sets the type of Site.
     * 
     * @param type
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the type of site.
     * 
     * @return
     */

    public String getType()
    {
        return this.type;
    }

    /**
     * @return the isLegacyApp
     */
    public boolean isLegacyApp()
    {
        return isLegacyApp;
    }

    /**
     * @param isLegacyApp the isLegacyApp to set
     */
    public void setLegacyApp(boolean isLegacyApp)
    {
        this.isLegacyApp = isLegacyApp;
    }

    /**
     * Returns the preview path property of the Site object.
     * 
     * @return the previewPath
     */
    public String getPreviewPath()
    {
        return previewPath;
    }

    /**
     * Sets the preview path property of the Site object.
     */
    public void setPreviewPath(String previewPath)
    {
        this.previewPath = previewPath;
    }

    /**
     * Retuns the publishStatus.
     * 
     * @return the publishStatus
     */
    public String getPublishStatus()
    {
        return publishStatus;
    }

    /**
     * Sets the current publishStatus.
     */
    public void setPublishStatus(PublishStatus publishStatus)
    {
        // Stored as the enum's text; a null status throws NullPointerException here.
        this.publishStatus = publishStatus.toString();
    }

    /**
     * Returns the liveSiteId.
     * 
     * @return
     */
    public String getLiveSiteId()
    {
        return liveSiteId;
    }

    /**
     * Sets the liveSiteId.
     */
    public void setLiveSiteId(String liveSiteId)
    {
        this.liveSiteId = liveSiteId;
    }

    /**
     * Returns the masterId.
     * 
     * @return
     */
    public String getMasterId()
    {
        return masterId;
    }

    /**
     * Sets the masterId.
     */
    public void setMasterId(final String masterId)
    {
        this.masterId = masterId;
    }

    /**
     * Returns the boolean value for the object is master or not
     * 
     * @return boolean
     */
    public boolean isMaster()
    {
        // A site is master only when both ids are present and equal; either one null means not
        // master.
        if (getLiveSiteId() != null && getMasterId() != null)
        {
            return getLiveSiteId().equals(getMasterId());
        }
        return false;
    }

    /**
     * return if the object is locked.
     * 
     * @return
     */
    public boolean isLocked()
    {
        return locked;
    }

    /**
     * return if the object is sitePublisher.
     * 
     * @return
     */
    public boolean getIsSitePublisher()
    {
        return isSitePublisher;
    }

    /**
     * Sets the sitePublisher for the site object
     * 
     * @param isSitePublisher
     */
    public void setIsSitePublisher(boolean isSitePublisher)
    {
        this.isSitePublisher = isSitePublisher;
    }

    /**
     * Sets the locked value for object
     * 
     * @param locked
     */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Returns the lock owner info.
     * 
     * @return
     */
    public String getLockOwner()
    {
        return lockOwner;
    }

    /**
     * Sets the lock owner info.
     * 
     * @param lockOwner
     */
    public void setLockOwner(final String lockOwner)
    {
        this.lockOwner = lockOwner;
    }

    /**
     * Returns the site editing modification status.
     * 
     * @return
     */
    public boolean isModified()
    {
        return isModified;
    }

    /**
     * Sets the site editing modification status.
     * 
     * @param modified
     */
    public void setModified(boolean modified)
    {
        this.isModified = modified;
    }

    /**
     * Returns the current locale.
     * 
     * @return
     */
    public String getLocale()
    {
        return locale;
    }

    /**
     * Sets the locale information.
     * 
     * @param locale
     */
    public void setLocale(final String locale)
    {
        this.locale = locale;
    }

    /**
     * Returns the delete flag information.
     * 
     * @return
     */
    public boolean isDeleted()
    {
        return deleted;
    }

    /**
     * Sets the delete flag information.
     * 
     * @param deleted
     */
    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    /**
     * Returns the privateToWorkarea flag in object.
     * 
     * @return
     */
    public boolean isPrivateToWorkarea()
    {
        return privateToWorkarea;
    }

    /**
     * Sets the privateToWorkarea flag in object.
     * 
     * @param privateToWorkarea
     */
    public void setPrivateToWorkarea(boolean privateToWorkarea)
    {
        this.privateToWorkarea = privateToWorkarea;
    }

    /**
     * Returns the publishDate.
     * 
     * @return the publishDate
     */
    public Long getPublishDate()
    {
        return publishDate;
    }

    /**
     * Sets the publishDate (in milliseconds).
     * 
     * @param publishDate the publishDate to set
     */
    public void setPublishDate(long publishDate)
    {
        // The long is autoboxed into the Long field, in milliseconds.
        this.publishDate = publishDate;
    }

    /**
     * @return the workareaRelativePath
     */
    public String getWorkareaRelativePath()
    {
        return workareaRelativePath;
    }

    /**
     * @param workareaRelativePath the workareaRelativePath to set
     */
    public void setWorkareaRelativePath(String workareaRelativePath)
    {
        this.workareaRelativePath = workareaRelativePath;
    }

    public boolean isSiteRevertible()
    {
        return isSiteRevertible;
    }

    public void setSiteRevertible(boolean siteRevertible)
    {
        isSiteRevertible = siteRevertible;
    }

    public boolean isSiteInMigration()
    {
        return isSiteInMigration;
    }

    /**
     * @param inSitepubMigration sets if the Site is currently being migrated to sitepub.
     */
    public void setInSitepubMigration(boolean inSitepubMigration)
    {
        // Marks the site as migrating to sitepub; read back with isSiteInMigration.
        this.isSiteInMigration = inSitepubMigration;
    }

    public boolean isSiteRevertInProgress()
    {
        return siteRevertInProgress;
    }

    public void setSiteRevertInProgress(boolean revertInProgress)
    {
        this.siteRevertInProgress = revertInProgress;
    }

    /**
     * Returns the domain name of the site.
     * 
     * @return
     */
    public String getDomain()
    {
        return domain;
    }

    /**
     * Sets the domain name for the site.
     * 
     * @param domain
     */
    public void setDomain(final String domain)
    {
        this.domain = domain;
    }
}
