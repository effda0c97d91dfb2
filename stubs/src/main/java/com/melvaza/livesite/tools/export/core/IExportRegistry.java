// Stand-in for the platform type com.melvaza.livesite.tools.export.core.IExportRegistry: runs the exports of a project.
package com.melvaza.livesite.tools.export.core;

import java.util.Map;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.livesite.tools.export.core.impl.Input;

public interface IExportRegistry {

    /** How to export: the whole project or only its changes, for the authoring tool or not, and when. */
    class Configuration {

        private final boolean completeProject;
        private final boolean eStudio;
        private final long timeStamp;

        public Configuration(boolean completeProject, boolean eStudio, long timeStamp) {
            this.completeProject = completeProject;
            this.eStudio = eStudio;
            this.timeStamp = timeStamp;
        }

        public boolean isCompleteProject() {
            return completeProject;
        }

        public boolean isEStudio() {
            return eStudio;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }

    Map<String, IBaseExport.ExportContentStatus> export(Input input, CSClient client, Configuration configuration)
            throws CSException;
}
