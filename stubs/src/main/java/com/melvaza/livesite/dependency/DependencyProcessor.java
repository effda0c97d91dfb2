// Stand-in for the platform type com.melvaza.livesite.dependency.DependencyProcessor: finds the store files that a file depends on.
package com.melvaza.livesite.dependency;

import java.util.Set;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;

public interface DependencyProcessor {

    boolean canProcess(CSFile file, CSClient client) throws CSException;

    Set<CSFile> process(CSFile file, CSClient client) throws CSException;
}
