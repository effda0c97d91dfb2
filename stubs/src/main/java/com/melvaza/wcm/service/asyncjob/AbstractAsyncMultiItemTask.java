// Stand-in for the platform type com.melvaza.wcm.service.asyncjob.AbstractAsyncMultiItemTask: task over a counted set of items that reports each one done.
package com.melvaza.wcm.service.asyncjob;

import java.util.List;

public abstract class AbstractAsyncMultiItemTask extends AbstractAsyncTask {

    /**
     * Number of items that doTask completes; read after preDoTask.
     */
    public abstract int getItemCount(AsyncJobContext context);

    /**
     * Marks one more item done and records the progress text on the running job.
     */
    protected void onItemCompleted(AsyncJobContext context, String progressText) {
        AbstractAsyncJob job = context.getJob();
        if (job != null) {
            job.itemCompleted(progressText);
        }
    }

    public List<AsyncTask> registerSubTasks() {
        return null;
    }

    @Override
    int countItems(AsyncJobContext context) {
        return getItemCount(context);
    }
}
