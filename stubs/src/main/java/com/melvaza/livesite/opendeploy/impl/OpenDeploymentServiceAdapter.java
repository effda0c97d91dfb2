// Stand-in for the platform type com.melvaza.livesite.opendeploy.impl.OpenDeploymentServiceAdapter: the deployment targets set in its bean declaration, by id; none unless set.
package com.melvaza.livesite.opendeploy.impl;

import java.util.Map;

public class OpenDeploymentServiceAdapter {

    private Map<String, ?> deploymentTargetMap;

    public Map<String, ?> getDeploymentTargetMap() {
        return deploymentTargetMap;
    }

    public void setDeploymentTargetMap(Map<String, ?> deploymentTargetMap) {
        this.deploymentTargetMap = deploymentTargetMap;
    }
}
