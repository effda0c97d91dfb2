// Stand-in for the platform type com.melvaza.cssdk.filesys.CSArea: a workarea, staging or edition of a branch.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;

import java.io.File;
import java.util.Properties;

public abstract class CSArea implements CSNode {

    static final String OWNER = "owner";
    static final String GROUP = "group";
    static final String DESCRIPTION = "description";
    static final String CREATED = "created";

    final CSClient client;
    final CSVPath vpath;

    protected CSArea(CSClient client, CSVPath vpath) {
        this.client = client;
        this.vpath = vpath;
    }

    File dir() throws CSException {
        return client.getRoot().toFile(vpath);
    }

    Properties areaMeta() throws CSException {
        return CSRoot.readMeta(dir());
    }

    protected void setAreaProperty(String key, String value) throws CSException {
        synchronized (CSRoot.LOCK) {
            Properties m = areaMeta();
            m.setProperty(key, value);
            CSRoot.writeMeta(dir(), m);
        }
    }

    @Override
    public CSVPath getVPath() {
        return vpath;
    }

    @Override
    public String getName() {
        return vpath.getName();
    }

    public CSBranch getBranch() throws CSException {
        return new CSBranch(client, vpath.getBranch());
    }

    public CSDir getRootDir() throws CSException {
        return new CSDir(client, vpath, 0);
    }

    /** The file, directory or hole at the path in this area, or null. */
    public CSFile getFile(CSAreaRelativePath path) throws CSException {
        return client.getFile(vpath.concat(path.toString()));
    }

    @Override
    public CSBranch getParent() throws CSException {
        return getBranch();
    }

    @Override
    public CSNode[] getChildren() throws CSException {
        return getRootDir().getChildren();
    }

    @Override
    public boolean isValid() throws CSException {
        return dir().isDirectory();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CSArea && ((CSArea) o).vpath.equals(vpath);
    }

    @Override
    public int hashCode() {
        return vpath.hashCode();
    }

    @Override
    public String toString() {
        return vpath.toString();
    }
}
