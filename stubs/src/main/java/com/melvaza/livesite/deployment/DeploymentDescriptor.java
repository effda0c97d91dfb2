// Stand-in for the platform type com.melvaza.livesite.deployment.DeploymentDescriptor: a deployment target's id and name.
package com.melvaza.livesite.deployment;

public class DeploymentDescriptor {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return id + " (" + name + ")";
    }
}
