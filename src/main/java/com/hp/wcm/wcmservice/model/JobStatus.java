package com.hp.wcm.wcmservice.model;

import java.util.Date;

/**
 * Status of a workflow job: its id, whether it is valid and active, its task counts and the task
 * it waits on. A new status is valid until set otherwise; success means valid and not in error.
 */
public class JobStatus
{
    private int     jobId;
    private Date    activationDate;
    private boolean active;
    /**
     * Starts true, so a status that is never marked invalid counts as valid.
     */
    private boolean valid = true;
    /**
     * The task counts start at 0, and nothing here keeps completedTasks within numberOfTasks.
     */
    private int     activatedTasks;
    private int     completedTasks;
    private int     numberOfTasks;
    private String  activeTaskName;
    private boolean userTask;
    /**
     * isSuccess reads only this flag; an error message set without the flag does not make the job
     * fail.
     */
    private boolean error;
    private String  errorMessage;

    public int getJobId()
    {
        return jobId;
    }

    public void setJobId(int jobId)
    {
        this.jobId = jobId;
    }

    public Date getActivationDate()
    {
        return activationDate;
    }

    public void setActivationDate(Date activationDate)
    {
        this.activationDate = activationDate;
    }

    /**
     * Active and valid are separate; a job that is no longer active can still be valid and
     * successful.
     */
    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public int getActivatedTasks()
    {
        return activatedTasks;
    }

    public void setActivatedTasks(int activatedTasks)
    {
        this.activatedTasks = activatedTasks;
    }

    public int getCompletedTasks()
    {
        return completedTasks;
    }

    public void setCompletedTasks(int completedTasks)
    {
        this.completedTasks = completedTasks;
    }

    public int getNumberOfTasks()
    {
        return numberOfTasks;
    }

    public void setNumberOfTasks(int numberOfTasks)
    {
        this.numberOfTasks = numberOfTasks;
    }

    public String getActiveTaskName()
    {
        return activeTaskName;
    }

    public void setActiveTaskName(String activeTaskName)
    {
        this.activeTaskName = activeTaskName;
    }

    public boolean isUserTask()
    {
        return userTask;
    }

    public void setUserTask(boolean userTask)
    {
        this.userTask = userTask;
    }

    public boolean isError()
    {
        return error;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * @return true when the job is valid and no task reported an error.
     */
    public boolean isSuccess()
    {
        // Ignores active and the task counts, so a job still running counts as a success.
        return valid && !error;
    }
}
