package com.hp.wcm.wcmservice.model;

/**
 * 
 * JSON representation of SegmentSite object for use on Segments page
 * 
 */
public class SegmentSiteBean
{

    /**
     * Despite the bean describing a site row, the constructors fill this from a segment name
     * argument.
     */
    private String  name;
    private boolean isEnabled;
    /**
     * Priority is stored as given; this class does not check its range or uniqueness.
     */
    private int     priority;
    private String  id;

    /**
     * SegmentSiteBean constructor, used for site listing on segment edit page
     * 
     * @param segmentName the name of the segment
     * @param enabled isEnabled SiteSegment status
     * @param priority priority of the SiteSegment
     */
    public SegmentSiteBean(String segmentName, boolean enabled, int priority)
    {
        name = segmentName;
        this.priority = priority;
        isEnabled = enabled;
    }

    /**
     * SegmentSiteBean constructor, used for site listing on segment edit page
     * 
     * @param segmentName the name of the segment
     * @param enabled isEnabled SiteSegment status
     * @param priority priority of the SiteSegment
     * @param id id of the site
     */
    public SegmentSiteBean(String segmentName, boolean enabled, int priority, String id)
    {
        name = segmentName;
        this.priority = priority;
        isEnabled = enabled;
        this.id = id;
    }

    /**
     * Returns the name
     * 
     * @return {String} This Segment's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the Object
     * 
     * @param mSegmentName New name of the Segment
     */
    public void setName(String mSegmentName)
    {
        this.name = mSegmentName;
    }

    /**
     * Returns the priority
     * 
     * @return int The priority of the Segment
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Sets the priority of the Segment
     * 
     * @param priority New priority of the Segment
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * Returns isEnabled status
     * 
     * @return boolean True if the Segment is enabled
     */
    public boolean getIsEnabled()
    {
        // Exposed as getIsEnabled so JSON output carries the name "isEnabled".
        return isEnabled;
    }

    /**
     * Sets enabled status for the Segment.
     * 
     * @param isEnabled
     */

    public void setIsEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return the id
     */
    public String getId()
    {
        return id;
    }

}
