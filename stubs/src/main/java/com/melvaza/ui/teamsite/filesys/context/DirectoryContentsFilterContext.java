// Stand-in for the platform type com.melvaza.ui.teamsite.filesys.context.DirectoryContentsFilterContext: which names the file browser lists.
package com.melvaza.ui.teamsite.filesys.context;

public class DirectoryContentsFilterContext {

    /**
     * The regular expression that listed names match: the system property
     * wcm.ui.directoryFilterRegex, else every name that does not start with a dot.
     */
    public String getFilterRegex() {
        return System.getProperty("wcm.ui.directoryFilterRegex", "^[^.].*$");
    }
}
