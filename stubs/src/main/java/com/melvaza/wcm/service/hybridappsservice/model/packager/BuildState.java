// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.BuildState: the state of a build job's latest run.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public enum BuildState {
    pending, completed, failed
}
