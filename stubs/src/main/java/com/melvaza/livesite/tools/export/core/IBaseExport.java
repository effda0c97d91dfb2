// Stand-in for the platform type com.melvaza.livesite.tools.export.core.IBaseExport: what an export produces for each exported file.
package com.melvaza.livesite.tools.export.core;

public interface IBaseExport {

    /** Where an exported file goes in the archive. */
    class ExportContentStatus {

        private final String targetPath;

        public ExportContentStatus(String targetPath) {
            this.targetPath = targetPath;
        }

        public String getTargetPath() {
            return targetPath;
        }
    }
}
