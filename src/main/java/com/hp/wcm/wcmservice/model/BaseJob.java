package com.hp.wcm.wcmservice.model;

/**
 * Request for a workflow job on files of one area: the area vpath, the files relative to it, the
 * job comment, who creates and who reviews it, and the submit options.
 */
public class BaseJob
{
    private String   areavpath;
    /**
     * Paths of the files relative to the area vpath.
     */
    private String[] files;
    private String   comment;
    private String   creator;
    /**
     * Reviewer names; an empty or null value means the job has no review step.
     */
    private String   reviewer;
    /**
     * Whether the submit overrides conflicting changes.
     */
    private boolean  override;
    /**
     * Whether the files are submitted without the files they depend on.
     */
    private boolean  noDependencies;

    public String getAreavpath()
    {
        return areavpath;
    }

    public void setAreavpath(String areavpath)
    {
        this.areavpath = areavpath;
    }

    public String[] getFiles()
    {
        // Returns the array itself; changing its entries changes the job's files.
        return files;
    }

    public void setFiles(String[] files)
    {
        // Stores the array as given; null and empty arrays are accepted here.
        this.files = files;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getCreator()
    {
        return creator;
    }

    public void setCreator(String creator)
    {
        this.creator = creator;
    }

    public String getReviewer()
    {
        return reviewer;
    }

    public void setReviewer(String reviewer)
    {
        this.reviewer = reviewer;
    }

    /**
     * Defaults to false: conflicting changes are not overridden unless this is set.
     */
    public boolean isOverride()
    {
        return override;
    }

    public void setOverride(boolean override)
    {
        this.override = override;
    }

    /**
     * Defaults to false, so dependencies are submitted with the files unless this is set.
     */
    public boolean isNoDependencies()
    {
        return noDependencies;
    }

    public void setNoDependencies(boolean noDependencies)
    {
        this.noDependencies = noDependencies;
    }
}
