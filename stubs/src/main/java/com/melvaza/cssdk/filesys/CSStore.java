// Stand-in for the platform type com.melvaza.cssdk.filesys.CSStore: a store, a top folder holding branches.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CSStore implements CSNode {

    private final CSClient client;
    private final CSVPath vpath;

    CSStore(CSClient client, CSVPath vpath) {
        this.client = client;
        this.vpath = vpath;
    }

    @Override
    public CSVPath getVPath() {
        return vpath;
    }

    @Override
    public String getName() {
        return vpath.getName();
    }

    @Override
    public int getKind() {
        return KIND_STORE;
    }

    @Override
    public CSNode getParent() {
        return null;
    }

    /** The store's top branches (normally main). */
    public CSBranch[] getBranches() throws CSException {
        List<CSBranch> list = new ArrayList<CSBranch>();
        File dir = client.getRoot().toFile(vpath);
        for (String name : CSRoot.list(dir)) {
            if (!CSRoot.isReserved(name) && new File(dir, name).isDirectory()) {
                list.add(new CSBranch(client, vpath.concat(name)));
            }
        }
        return list.toArray(new CSBranch[0]);
    }

    @Override
    public CSNode[] getChildren() throws CSException {
        return getBranches();
    }

    @Override
    public boolean isValid() throws CSException {
        return client.getRoot().toFile(vpath).isDirectory();
    }

    @Override
    public String toString() {
        return vpath.toString();
    }
}
