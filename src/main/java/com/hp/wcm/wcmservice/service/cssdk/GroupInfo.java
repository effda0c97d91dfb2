package com.hp.wcm.wcmservice.service.cssdk;

/**
 * Summary of one group of the content store: its names, description, where
 * it is defined ("TeamSite" or "OS") and how many users it holds.
 */
public class GroupInfo {

    private String displayName;

    private String name;

    private String description;

    private String location;

    /**
     * Boxed, so it can hold null; toString then prints "null users".
     */
    private Long userCount;

    /**
     * All fields are set once here; the class has no setters.
     */
    public GroupInfo(String displayName, String name, String description, String location, Long userCount) {
        this.displayName = displayName;
        this.name = name;
        this.description = description;
        this.location = location;
        this.userCount = userCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public Long getUserCount() {
        return userCount;
    }

    @Override
    public String toString() {
        // E.g. display name "Web Editors", location "OS", 12 users gives "Web Editors (OS, 12
        // users)".
        return displayName + " (" + location + ", " + userCount + " users)";
    }
}
