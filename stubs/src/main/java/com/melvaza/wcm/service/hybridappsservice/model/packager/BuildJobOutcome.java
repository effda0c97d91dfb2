// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJobOutcome: the result of a build job's latest run: its state, and its artifact or error.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

public class BuildJobOutcome {

    private final BuildState currentState;
    private final Downloadable buildArtifact;
    private final String errorCode;
    private final String errorMessage;

    public BuildJobOutcome(BuildState currentState, Downloadable buildArtifact, String errorCode, String errorMessage) {
        this.currentState = currentState;
        this.buildArtifact = buildArtifact;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public BuildState getCurrentState() {
        return currentState;
    }

    public Downloadable getBuildArtifact() {
        return buildArtifact;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
