package com.hp.wcm.wcmservice.model;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;

/**
 * A content store user: login name, display name and e-mail address.
 */
public class User
{
    private String name;
    private String displayName;
    private String email;

    /**
     * Leaves name, display name and e-mail null.
     */
    public User()
    {
    }

    /**
     * @param name login name
     * @param displayName display name
     */
    public User(String name, String displayName)
    {
        // The e-mail address stays null.
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * @param name login name
     * @param displayName display name
     * @param email e-mail address
     */
    public User(String name, String displayName, String email)
    {
        this.name = name;
        this.displayName = displayName;
        this.email = email;
    }

    /**
     * Copies the names and e-mail address of a store user.
     * 
     * @param csUser
     * @throws CSException if the store cannot give the user's details
     */
    public User(CSUser csUser) throws CSException
    {
        // Any of the three lookups may throw CSException, and then no User is made.
        this(csUser.getName(), csUser.getDisplayName(), csUser.getEmailAddress());
    }

    /**
     * @param csUser a store user, or null
     * @return the user, or null for a null store user
     * @throws CSException if the store cannot give the user's details
     */
    public static User getBean(CSUser csUser) throws CSException
    {
        // A null store user gives null instead of throwing NullPointerException.
        return csUser == null ? null : new User(csUser);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
