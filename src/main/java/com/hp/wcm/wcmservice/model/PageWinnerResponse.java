package com.hp.wcm.wcmservice.model;

/**
 * Response data structure for the page winner lookup.
 */
public class PageWinnerResponse
{
    /**
     * Plain holder for the page winner lookup result; every field stays null or false until set.
     */
    private String pageId;
    /**
     * Defaults to false when the lookup never sets it.
     */
    private boolean isCTLFlag;
    private String metaFileVpath;

    /**
     * Returns id of the winning page.
     * 
     * @return
     */
    public String getPageId()
    {
        return pageId;
    }

    /**
     * Sets the id of winning page.
     * 
     * @param pageId
     */
    public void setPageId(String pageId)
    {
        this.pageId = pageId;
    }

    /**
     * Returns the CTL flag of the winning page.
     * 
     * @return
     */
    public boolean isCTLFlag()
    {
        return isCTLFlag;
    }

    /**
     * Sets the CTL flag of the winning page.
     * 
     * @param newCTLFlag
     */
    public void setCTLFlag(boolean newCTLFlag)
    {
        this.isCTLFlag = newCTLFlag;
    }

    /**
     * Returns the meta file vpath of the winning page.
     * 
     * @return
     */
    public String getMetaFileVpath()
    {
        return metaFileVpath;
    }

    /**
     * Set the meta file vpath of the winning page.
     * 
     * @param metaFileVpath
     */
    public void setMetaFileVpath(String metaFileVpath)
    {
        this.metaFileVpath = metaFileVpath;
    }
}
