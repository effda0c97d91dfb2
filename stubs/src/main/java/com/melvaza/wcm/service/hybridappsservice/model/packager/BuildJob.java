// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJob: one app build: its settings, the files given to it and its latest outcome.
package com.melvaza.wcm.service.hybridappsservice.model.packager;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class BuildJob {

    private String jobNumber;
    private String customUriSchemePrefix;
    private String versionString;
    private AppVariant appVariant;
    private Downloadable buildOutput;
    private BuildJobOutcome outcome = new BuildJobOutcome(BuildState.pending, null, null, null);
    private final Map<String, String> details = new LinkedHashMap<String, String>();
    private final Map<String, Path> files = new LinkedHashMap<String, Path>();

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getCustomUriSchemePrefix() {
        return customUriSchemePrefix;
    }

    public void setCustomUriSchemePrefix(String customUriSchemePrefix) {
        this.customUriSchemePrefix = customUriSchemePrefix;
    }

    public String getVersionString() {
        return versionString;
    }

    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }

    public AppVariant getAppVariant() {
        return appVariant;
    }

    public void setAppVariant(AppVariant appVariant) {
        this.appVariant = appVariant;
    }

    public Downloadable getBuildOutput() {
        return buildOutput;
    }

    public void setBuildOutput(Downloadable buildOutput) {
        this.buildOutput = buildOutput;
    }

    public BuildJobOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(BuildJobOutcome outcome) {
        this.outcome = outcome;
    }

    /**
     * The build settings given so far, by name.
     */
    public Map<String, String> getDetails() {
        return details;
    }

    /**
     * The files given to the build (images, push and signing files), by role.
     */
    public Map<String, Path> getFiles() {
        return files;
    }
}
