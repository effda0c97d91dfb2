/*
 * Ant task that takes the permissions file and spar name attributes and builds a
 * SparImportAssistFactory from them. It runs the factory's permission step and then its
 * branch-level configuration step, turning any failure into a BuildException so the build stops.
 */
package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.common.CSException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that configures the branch permissions and branch-level configuration of an imported spar,
 * using SparImportAssistFactory.
 */
public class Spar2BranchPermissionsTask extends Task {

    /**
     * Ant fills both fields from the task's attributes through the setters before execute runs.
     */
    private String permissionsFile;
    private String sparArchiveName;

    public String getPermissionsFile() {
        return permissionsFile;
    }

    public void setSparArchiveName(String sparArchiveName) {
        this.sparArchiveName = sparArchiveName;
    }

    public String getSparArchiveName() {
        return sparArchiveName;
    }

    public void setPermissionsFile(String permissionsFile) {
        this.permissionsFile = permissionsFile;
    }

    public void execute() throws BuildException {

        System.out.println("Executing Ant helper task to configure branch permissions of imported spar...");
        try {
            SparImportAssistFactory sparImportAssistFactory = new SparImportAssistFactory(permissionsFile, sparArchiveName);
            if (!sparImportAssistFactory.configurePermissions()) {
                throw new CSException(new Exception("Failed to perform permission operations."));
            }
            // Reached only when the permission step succeeded, so a permission failure skips
            // branch-level configuration.
            if (!sparImportAssistFactory.configureBLC()) {
                throw new CSException(new Exception("Failed to perform branch-level-config operations."));
            }
        } catch (CSException e) {
            System.out.println("The Ant helper task failed: "+e);
            // Wrapping the error in a BuildException is what makes Ant report the task as failed.
            throw new BuildException(e);
        }
    }
}
