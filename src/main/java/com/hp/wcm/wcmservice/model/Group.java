package com.hp.wcm.wcmservice.model;

/**
 * A content store group: its name and display name.
 */
public class Group
{
    private String name;
    private String displayName;

    /**
     * There are no setters, so name and display name are fixed once built; either may be null.
     */
    public Group(String name, String displayName)
    {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
