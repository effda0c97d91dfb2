package com.hp.wcm.wcmservice.model;

/**
 * A deployment target that files can be published to: its id and display name. Two targets
 * with the same id are equal.
 */
public class DeploymentTarget
{
    private String id;
    private String name;

    public DeploymentTarget()
    {
    }

    public DeploymentTarget(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof DeploymentTarget))
        {
            return false;
        }
        // Only the id counts, so targets with the same id but different names are equal, and two
        // null ids are equal.
        String otherId = ((DeploymentTarget) obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode()
    {
        // Kept in step with equals: hashes the id only, 0 for a null id. Changing the id of a
        // target held in a hash set makes it unfindable there.
        return id == null ? 0 : id.hashCode();
    }
}
