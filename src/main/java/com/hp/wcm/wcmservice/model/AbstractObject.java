package com.hp.wcm.wcmservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the store objects shown in listings (sites, assets, pages): id, name, vpath,
 * description, creation and modification info, and the users and groups of the access control
 * list set on the object's vpath. Read-only values such as hasAcl are written to JSON, so JSON
 * read back into an object ignores properties it has no setter for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AbstractObject
{
    private String       id;
    private String       name;
    private String       vPath;
    private String       description;
    /**
     * Dates are stored and returned as the same mutable Date instance that was given or held.
     */
    private Date         createDate;
    private Date         modDate;
    private String       modUser;
    /**
     * Both lists start empty; an object counts as having an ACL once either holds an entry.
     */
    private List<String> aclUsers  = new ArrayList<String>();
    private List<String> aclGroups = new ArrayList<String>();

    /**
     * @return the id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * @param id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the full vpath.
     */
    public String getVPath()
    {
        // Jackson takes the JSON property name from this getter and setVPath, not from the vPath
        // field, so renaming either accessor changes the JSON.
        return vPath;
    }

    /**
     * @param vPath
     */
    public void setVPath(String vPath)
    {
        this.vPath = vPath;
    }

    /**
     * @return the description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the creation date.
     */
    public Date getCreateDate()
    {
        return createDate;
    }

    /**
     * @param createDate
     */
    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    /**
     * @return the last modification date.
     */
    public Date getModDate()
    {
        return modDate;
    }

    /**
     * @param modDate
     */
    public void setModDate(Date modDate)
    {
        this.modDate = modDate;
    }

    /**
     * @return the name of the last modifier.
     */
    public String getModUser()
    {
        return modUser;
    }

    /**
     * @param modUser
     */
    public void setModUser(String modUser)
    {
        this.modUser = modUser;
    }

    /**
     * @return the users named in the object's ACL.
     */
    public List<String> getAclUsers()
    {
        // Returns the live list, not a copy: entries added through it show in getHasAcl and in the
        // JSON.
        return aclUsers;
    }

    /**
     * @param aclUsers
     */
    public void setAclUsers(List<String> aclUsers)
    {
        // Keeps the given list itself; null is accepted and getHasAcl treats it as empty.
        this.aclUsers = aclUsers;
    }

    /**
     * @return the groups named in the object's ACL.
     */
    public List<String> getAclGroups()
    {
        return aclGroups;
    }

    /**
     * @param aclGroups
     */
    public void setAclGroups(List<String> aclGroups)
    {
        this.aclGroups = aclGroups;
    }

    /**
     * @return true when the ACL names at least one user or group.
     */
    public boolean getHasAcl()
    {
        // Null lists count as empty, so this never throws. Example: users null and groups
        // ["editors"] gives true; both empty gives false.
        return (aclUsers != null && !aclUsers.isEmpty()) || (aclGroups != null && !aclGroups.isEmpty());
    }
}
