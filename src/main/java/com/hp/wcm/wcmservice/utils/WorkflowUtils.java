package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.model.WorkareaUser;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for workflow.
 */
public final class WorkflowUtils {

    private static final Log LOGGER = LogFactory.getLog(WorkflowUtils.class);

    private WorkflowUtils() {
        // Utils class, no instantiation allowed
    }

    /**
     * Retrieves the workflow for the job ID
     * 
     * @param jobId
     * @return
     * @throws CSException
     */
    public static CSWorkflow getJob(CSClient client, int jobId) throws CSException {
        CSWorkflow workflow = client.getWorkflowEngine().getWorkflow(jobId);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getJob " + jobId + " returns " + workflow);
        }
        return workflow;
    }

    /**
     * Retrieves the job status for the job ID
     * 
     * @throws com.melvaza.cssdk.common.CSException
     */
    public static JobStatus getJobStatus(CSClient csClient, int jobId) throws CSException {
        return getJobStatus(getJob(csClient, jobId));
    }

    /**
     * Extracts relevant information for the job status from the CSWorkflow Object
     * 
     * @param workflow
     * @return
     */
    public static JobStatus getJobStatus(CSWorkflow workflow) throws CSException {
        JobStatus status = new JobStatus();
        // A missing workflow gives an invalid status with no other fields set.
        if (null == workflow) {
            status.setValid(false);
            return status;
        }
        try {
            status.setJobId(workflow.getId());
            status.setActivationDate(workflow.getActivationDate());
            status.setActive(workflow.isActive());
            status.setValid(workflow.isValid());
            status.setActivatedTasks(countActivatedTasks(workflow));
            status.setCompletedTasks(countCompletedTasks(workflow));
            CSTask activeTask = getActiveTask(workflow);
            if (null != activeTask) {
                status.setActiveTaskName(activeTask.getName());
                // A task counts as an error when its name contains "error" in any case.
                status.setError(activeTask.getName().toLowerCase().contains("error"));
                // Kind 1 is treated as a user task.
                status.setUserTask(1 == activeTask.getKind());
            }
        } catch (CSException e) {
            LOGGER.error("Exception while retrieving the job status", e);
            status.setError(true);
            status.setErrorMessage(e.getMessage());
        }
        // This call is outside the try, so a failure here reaches the caller.
        status.setNumberOfTasks(workflow.getTasks().length);
        return status;
    }

    /**
     * Gets all users having any of the roles in the workarea.
     * 
     * @param workarea
     * @param roles
     * @return
     * @throws CSException
     */
    public static List<WorkareaUser> getUsersWithAnyRoles(CSArea workarea, String[] roles) throws CSException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Getting users from workarea: " + (null != workarea ? workarea.getVPath() : null) + "; with roles=" + roles);
        }
        List<WorkareaUser> result = new ArrayList<WorkareaUser>();
        if (null != workarea) {
            // Roles are looked up on the workarea's branch, so users come from the whole branch.
            CSBranch branch = workarea.getBranch();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Branch is " + branch.getVPath());
            }
            CSUser[] users = branch.getUsersWithAnyRoles(roles);
            for (CSUser reviewer : users) {
                WorkareaUser user = new WorkareaUser(reviewer);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Found user: " + user);
                }
                result.add(user);
            }
        }
        return result;
    }

    /**
     * Counts the number of tasks that have been activated
     * 
     * @param workflow
     * @return
     * @throws CSException
     */
    public static int countActivatedTasks(CSWorkflow workflow) throws CSException {
        int count = 0;
        if (null != workflow) {
            for (CSTask task : workflow.getTasks()) {
                // An activation time of zero or less means the task has never been activated.
                if (task.getActivationDate().getTime() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts the number of tasks that have been completed (activated and no longer active)
     * 
     * @param workflow
     * @return
     * @throws CSException
     */
    public static int countCompletedTasks(CSWorkflow workflow) throws CSException {
        int count = 0;
        if (null != workflow) {
            for (CSTask task : workflow.getTasks()) {
                // Completed means activated once and no longer active.
                if (task.getActivationDate().getTime() > 0 && !task.isActive()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Retrieves the currently active task
     * 
     * @param workflow
     * @return
     * @throws CSException
     */
    public static CSTask getActiveTask(CSWorkflow workflow) throws CSException {
        if (null != workflow) {
            // Only the first active task is returned, even when several are active.
            for (CSTask task : workflow.getTasks()) {
                if (task.isActive()) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Gets the value of a cookie by name
     * 
     * @param cookies
     * @param name
     * @return The value of the cookie
     */
    public static String getCookieValue(Cookie[] cookies, String name) {
        String value = null;
        // The cookie array must not be null; the first cookie with a matching name wins.
        for (Cookie cookie : cookies) {
            if (name.equals(cookie.getName())) {
                value = cookie.getValue();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Found cookie value " + value + " in cookie " + cookie.getName());
                }
                break;
            }
        }
        if (null == value && LOGGER.isWarnEnabled()) {
            LOGGER.warn("No cookie value found for name " + name);
        }
        return value;
    }

}
