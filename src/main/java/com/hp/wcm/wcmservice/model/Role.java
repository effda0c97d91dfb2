package com.hp.wcm.wcmservice.model;

/**
 * A content store role: its name and display name.
 */
public class Role
{
    private String name;
    private String displayName;

    /**
     * Both values are fixed once constructed; there are no setters.
     */
    public Role(String name, String displayName)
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
