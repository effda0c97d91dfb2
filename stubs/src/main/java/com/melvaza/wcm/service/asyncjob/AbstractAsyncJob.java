// Stand-in for the platform type com.melvaza.wcm.service.asyncjob.AbstractAsyncJob: a job whose registered tasks run in order and whose status can be read back.
package com.melvaza.wcm.service.asyncjob;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public abstract class AbstractAsyncJob {

    private static final Log LOGGER = LogFactory.getLog(AbstractAsyncJob.class);

    public enum Status {
        REGISTERED, RUNNING, COMPLETED, FAILED
    }

    private final ApplicationContext applicationContext;
    private final AsyncJobContext jobContext;
    private final Date createdDate = new Date();

    private Long id;
    private Status status = Status.REGISTERED;
    private String currentTask;
    private int taskCount;
    private int completedTasks;
    private int itemCount;
    private int completedItems;
    private String message;
    private String error;
    private Date startedDate;
    private Date finishedDate;
    private Date lastUpdatedDate;

    protected AbstractAsyncJob(ApplicationContext applicationContext, AsyncJobContext jobContext) {
        this.applicationContext = applicationContext;
        this.jobContext = jobContext != null ? jobContext : new AsyncJobContext();
        this.jobContext.bind(this, applicationContext);
    }

    /**
     * The tasks to run, in order. Called each time the job starts.
     */
    public abstract List<AsyncTask> registerTasks();

    public abstract void preDoJob(AsyncJobContext context);

    public abstract void postDoJob(AsyncJobContext context);

    public abstract String getDescription();

    public synchronized Long getId() {
        return id;
    }

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized String getCurrentTask() {
        return currentTask;
    }

    public synchronized int getTaskCount() {
        return taskCount;
    }

    public synchronized int getCompletedTasks() {
        return completedTasks;
    }

    /**
     * Percent done: whole tasks done plus the done share of the running task's items.
     */
    public synchronized int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        if (taskCount == 0) {
            return 0;
        }
        double current = itemCount > 0 ? Math.min(1.0, (double) completedItems / itemCount) : 0.0;
        return (int) Math.min(99, Math.floor((completedTasks + current) * 100 / taskCount));
    }

    public synchronized String getMessage() {
        return message;
    }

    public synchronized String getError() {
        return error;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public synchronized Date getStartedDate() {
        return startedDate;
    }

    public synchronized Date getFinishedDate() {
        return finishedDate;
    }

    public synchronized Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    synchronized void setId(Long id) {
        this.id = id;
    }

    /**
     * Clears the last run and marks the job as running again; false while it is running.
     */
    synchronized boolean restart() {
        if (status == Status.RUNNING) {
            return false;
        }
        currentTask = null;
        taskCount = 0;
        completedTasks = 0;
        itemCount = 0;
        completedItems = 0;
        message = null;
        error = null;
        finishedDate = null;
        return markStarted(false);
    }

    /**
     * Marks the job as running; false when it is running already, or (with onlyNew) when it has
     * run before.
     */
    synchronized boolean markStarted(boolean onlyNew) {
        if (status == Status.RUNNING || (onlyNew && status != Status.REGISTERED)) {
            return false;
        }
        status = Status.RUNNING;
        startedDate = new Date();
        lastUpdatedDate = startedDate;
        return true;
    }

    synchronized void itemCompleted(String progressText) {
        completedItems++;
        if (progressText != null && progressText.length() > 0) {
            message = progressText;
        }
        lastUpdatedDate = new Date();
    }

    synchronized void progressSent() {
        lastUpdatedDate = new Date();
    }

    private synchronized void beginTask(String description, int items) {
        currentTask = description;
        itemCount = items;
        completedItems = 0;
        lastUpdatedDate = new Date();
    }

    private synchronized void setItemCount(int items) {
        itemCount = items;
    }

    private synchronized void endTask() {
        completedTasks++;
        itemCount = 0;
        completedItems = 0;
        lastUpdatedDate = new Date();
    }

    private synchronized void finish(Status end, String errorText) {
        status = end;
        error = errorText;
        if (end == Status.COMPLETED) {
            currentTask = null;
        }
        finishedDate = new Date();
        lastUpdatedDate = finishedDate;
    }

    /**
     * Runs the job on the calling thread: preDoJob, each registered task, postDoJob.
     */
    void run() {
        try {
            preDoJob(jobContext);
            List<AsyncTask> tasks = registerTasks();
            synchronized (this) {
                taskCount = tasks != null ? tasks.size() : 0;
            }
            if (tasks != null) {
                for (AsyncTask task : tasks) {
                    runTask(task);
                    endTask();
                    jobContext.getMessagingService().sendProgress(this);
                }
            }
            postDoJob(jobContext);
            finish(Status.COMPLETED, null);
        } catch (RuntimeException | Error e) {
            LOGGER.error("Async job " + getId() + " (" + getDescription() + ") failed in task " + getCurrentTask(), e);
            String text = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
            finish(Status.FAILED, text);
        }
        jobContext.getMessagingService().sendProgress(this);
    }

    private void runTask(AsyncTask task) {
        beginTask(task.getDescription(), 0);
        AbstractAsyncTask baseTask = task instanceof AbstractAsyncTask ? (AbstractAsyncTask) task : null;
        if (baseTask != null) {
            baseTask.checkRequiredParams(jobContext);
        }
        task.preDoTask(jobContext);
        setItemCount(baseTask != null ? baseTask.countItems(jobContext) : 1);
        task.doTask(jobContext);
        List<AsyncTask> subTasks = task.registerSubTasks();
        if (subTasks != null) {
            for (AsyncTask subTask : subTasks) {
                runTask(subTask);
            }
            beginTask(task.getDescription(), 0);
        }
        task.postDoTask(jobContext);
    }
}
