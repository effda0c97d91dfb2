package com.hp.wcm.wcmservice.model;

/**
 * Base of a project: its name, description, group and the vpath of its workarea.
 */
public abstract class AbstractProject
{
    /**
     * The class is abstract but has no abstract methods, so only subclasses can be created; all
     * fields start null.
     */
    private String name;
    private String description;
    /**
     * Display name of the group of the project's workarea.
     */
    private String group;
    /**
     * Workarea vpath without the server name.
     */
    private String workAreaVPath;

    /**
     * Returns the name.
     * 
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the description.
     * 
     * @return
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description.
     * 
     * @param description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Returns the group.
     * 
     * @return
     */
    public String getGroup()
    {
        return group;
    }

    /**
     * Sets the group.
     * 
     * @param group
     */
    public void setGroup(String group)
    {
        this.group = group;
    }

    /**
     * Returns the workarea vpath.
     * 
     * @return
     */
    public String getWorkAreaVPath()
    {
        // Unlike the vpath of AbstractObject, this value lacks the server name, so it is not a
        // full vpath.
        return workAreaVPath;
    }

    /**
     * Sets the workarea vpath.
     * 
     * @param workAreaVPath
     */
    public void setWorkAreaVPath(String workAreaVPath)
    {
        this.workAreaVPath = workAreaVPath;
    }
}
