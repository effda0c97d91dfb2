// Stand-in for the platform type com.melvaza.wcm.service.asyncjob.AbstractAsyncTask: base task that names the job parameters it needs.
package com.melvaza.wcm.service.asyncjob;

import java.util.List;

public abstract class AbstractAsyncTask implements AsyncTask {

    /**
     * Job parameter keys that must be set (a task before may set one to null) before the task runs.
     */
    protected abstract List<String> getRequiredParams();

    /**
     * Fails when a required job parameter is missing, before any of the task's own code runs.
     */
    void checkRequiredParams(AsyncJobContext context) {
        List<String> required = getRequiredParams();
        if (required == null) {
            return;
        }
        for (String name : required) {
            if (!context.getJobParams().containsKey(name)) {
                throw new IllegalArgumentException("Missing job parameter: " + name);
            }
        }
    }

    /**
     * Called by the job once preDoTask has run; plain tasks count as a single item.
     */
    int countItems(AsyncJobContext context) {
        return 1;
    }
}
