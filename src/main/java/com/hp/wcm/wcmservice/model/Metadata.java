package com.hp.wcm.wcmservice.model;

/**
 * A metadata attribute that content can be searched by: its name, display name and data type.
 */
public class Metadata
{
    private String name;
    private String displayName;
    private String type;

    /**
     * There are no setters, so these three values are fixed once constructed.
     */
    public Metadata(String name, String displayName, String type)
    {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getType()
    {
        return type;
    }
}
