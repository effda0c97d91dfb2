// Stand-in for the platform type com.melvaza.cssdk.filesys.impl.CSSimpleFileImpl: the simple file that the store hands
// out (version 0 is the file as it is now, n > 0 its submitted revision n).
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

public class CSSimpleFileImpl extends CSSimpleFile {

    public CSSimpleFileImpl(CSClient client, CSVPath vpath, long version) {
        super(client, vpath, version);
    }
}
