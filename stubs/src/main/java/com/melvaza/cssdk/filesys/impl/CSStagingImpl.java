// Stand-in for the platform type com.melvaza.cssdk.filesys.impl.CSStagingImpl: the staging area that the store hands out.
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;

public class CSStagingImpl extends CSStaging {

    public CSStagingImpl(CSClient client, CSVPath vpath) {
        super(client, vpath);
    }

    /** Marks the staging area as known good (kept with the area). */
    public void setKnownGood(boolean knownGood) throws CSException {
        setAreaProperty("knownGood", knownGood ? "t" : "f");
    }
}
