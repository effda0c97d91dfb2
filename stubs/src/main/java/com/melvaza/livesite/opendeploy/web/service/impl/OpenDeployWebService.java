// Stand-in for the platform type com.melvaza.livesite.opendeploy.web.service.impl.OpenDeployWebService: the deployment descriptors set in its bean declaration; it calls no deployment server.
package com.melvaza.livesite.opendeploy.web.service.impl;

import java.util.List;

import com.melvaza.livesite.deployment.DeploymentDescriptor;

public class OpenDeployWebService {

    private List<DeploymentDescriptor> deploymentDescriptors;

    public List<DeploymentDescriptor> getDeploymentDescriptors() {
        return deploymentDescriptors;
    }

    public void setDeploymentDescriptors(List<DeploymentDescriptor> deploymentDescriptors) {
        this.deploymentDescriptors = deploymentDescriptors;
    }
}
