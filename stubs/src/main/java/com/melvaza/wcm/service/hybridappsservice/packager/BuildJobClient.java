// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.packager.BuildJobClient: looks up the packager's build jobs.
package com.melvaza.wcm.service.hybridappsservice.packager;

import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJob;
import com.melvaza.wcm.service.hybridappsservice.restclient.PackagerClient;

public class BuildJobClient {

    private final PackagerClient packagerClient;

    public BuildJobClient(PackagerClient packagerClient) {
        this.packagerClient = packagerClient;
    }

    public BuildJob getById(String jobNumber) {
        return packagerClient.getBuildJob(jobNumber);
    }
}
