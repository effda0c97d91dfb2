/*
 * Holds the data of a workflow task for display: ids, names, descriptions, comments, due date,
 * activation date, priority, task kind, area and project, and the parent workflow's id, owner and
 * description. The static populateBean builds one from a CSTask. It reads the task's area and
 * branch, its variables and its parent workflow, then decides whether the current user may modify
 * the job. That needs both the base.modifyjob permission on the task branch and ownership of the
 * parent workflow.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.workflow.CSComment;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.permission.PermissionResolverFactory;
import com.melvaza.permission.checker.ModifyJobPropertiesPermission;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProvider;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;

import java.util.Date;

/** class for workflow task data. */
public class WorkFlowTask {

    private int id;

    private String name;

    private String description;

    private CSComment[] comments;

    private String dueDate;

    private Date dateSince;

    private String priority;

    private String type;

    private String areaVPath;

    private String area;

    private String jobDescription;

    private String projectName;

    private int parentWorkFlowId;

    private String parentWorkFlowOwner;

    /**
     * populateBean sets this to true only when the user has the modify-job permission on the task
     * branch and also owns the parent workflow.
     */
    private boolean isPermitted;

    /**
     * Set only by the one-argument constructor.
     */
    private String currentWA;

    /**
     * @return true if the current user may modify the job
     */
    public boolean getIsPermitted() {
        return isPermitted;
    }

    /**
     * @param ifPermitted
     */
    public void setIsPermitted(boolean ifPermitted) {
        this.isPermitted = ifPermitted;
    }

    /**
     * @return parent workflow owner
     */
    public String getParentWorkFlowOwner() {
        return parentWorkFlowOwner;
    }

    /**
     * @param parentWorkFlowOwner
     */
    public void setParentWorkFlowOwner(String parentWorkFlowOwner) {
        this.parentWorkFlowOwner = parentWorkFlowOwner;
    }

    /**
     * @return parent workflow Id
     */
    public int getParentWorkFlowId() {
        return parentWorkFlowId;
    }

    /**
     * @param parentWorkFlowId
     */
    public void setParentWorkFlowId(int parentWorkFlowId) {
        this.parentWorkFlowId = parentWorkFlowId;
    }

    /**
     * @return projectname
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @param projectName
     */

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @return workarea
     */
    public String getArea() {
        return area;
    }

    /**
     * @param area
     */
    public void setArea(String area) {
        this.area = area;
    }

    /**
     * default constructor
     */
    public WorkFlowTask() {

    }

    public String getType() {
        return type;
    }

    /**
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getAreaVPath() {
        return areaVPath;
    }

    /**
     * @param areaVPath
     */
    public void setAreaVPath(String areaVPath) {
        this.areaVPath = areaVPath;
    }

    /**
     * @return task id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public CSComment[] getComments() {
        return comments;
    }

    /**
     * @param array
     */
    public void setComment(CSComment[] array) {
        this.comments = array;
    }

    /**
     * @return duedate
     */
    public String getDueDate() {
        return dueDate;
    }

    /**
     * @param dueDate
     */
    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * @return date
     */
    public Date getDateSince() {
        return dateSince;
    }

    /**
     * @param dateSince
     */
    public void setDateSince(Date dateSince) {
        this.dateSince = dateSince;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * @param priority
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * @param csClient
     * @param task
     * @return workflowtask
     * @throws CSException
     */
    public static WorkFlowTask populateBean(CSClient csClient, CSTask task) throws CSException {
        // The plain values come first; the values that depend on the area and the workflow follow.
        WorkFlowTask wt = new WorkFlowTask();
        wt.setId(task.getId());
        wt.setName(task.getName());
        wt.setComment(task.getComments());
        wt.setDescription(task.getDescription());
        CSArea taskArea = task.getArea();
        // The branch is looked up only when the task has an area. A task with no area leaves
        // areaVPath, area and projectName null, and later fails the permission check.
        CSBranch taskBranch = taskArea != null ? taskArea.getBranch() : null;
        if (taskArea != null) {
            // Uses the branch's path and name, not the area's own, so the task is reported under
            // its branch.
            wt.setAreaVPath(taskBranch.getVPath().toString());
            wt.setArea(taskBranch.getName());
            ProjectBranchConfigProvider estudioBlc = ProjectBranchConfigProviderFactory.getProvider();
            // The project name comes from the provider the factory returns, looked up by the
            // branch.
            wt.setProjectName(estudioBlc.getEstudioProjectName(taskBranch));
        }
        short taskType = task.getKind();
        // kind 2 is a group task
        if (taskType == 2) {
            wt.setType("grouptask");
        } else {
            // Every kind value other than 2, such as 0 or 1, ends up here.
            wt.setType("usertask");
        }
        // due_date is copied only when the variable is present, so a task without it keeps a null
        // due date.
        if (task.getVariable("due_date") != null) {
            wt.setDueDate(task.getVariable("due_date"));
        }
        // Fetched once and then used for priority, job description, id, owner and the ownership
        // check below.
        CSWorkflow parentWF = task.getWorkflow();
        if (task.getVariable("priority") != null) {
            wt.setPriority(parentWF.getVariable("priority"));
        }
        // The activation date is copied only when present; otherwise dateSince stays null.
        if (task.getActivationDate() != null) {
            wt.setDateSince(task.getActivationDate());
        }
        wt.setJobDescription(parentWF.getDescription());
        wt.setParentWorkFlowId(parentWF.getId());
        wt.setParentWorkFlowOwner(parentWF.getOwner().getNormalizedName());
        // The bean resolved under base.modifyjob is cast to ModifyJobPropertiesPermission. A bean
        // of any other type throws ClassCastException here.
        ModifyJobPropertiesPermission isPermitted =
            (ModifyJobPropertiesPermission) PermissionResolverFactory.getInstance().getResolver()
                .resolvePermissionBean("base.modifyjob");
        // The null test comes first, so checkUserPermission is never called with a null branch and
        // a task with no area is never permitted.
        boolean isUserPermitted = taskBranch != null && isPermitted.checkUserPermission(csClient, taskBranch);
        // Compares the normalized names of the current user and the workflow owner with exact
        // String.equals.
        boolean ifOwner =
            ((csClient.getCurrentUser().getNormalizedName()).equals((parentWF.getOwner()).getNormalizedName()));
        // Both conditions are needed: permission alone or ownership alone leaves the flag false.
        wt.setIsPermitted(isUserPermitted && ifOwner);
        return wt;
    }


    /**
     * @param currentWorkArea
     */
    public WorkFlowTask(String currentWorkArea) {
        // Stores only the workarea name. Every other field keeps its default: id and
        // parentWorkFlowId stay 0 and isPermitted stays false.
        this.currentWA = currentWorkArea;
    }


    /**
     * @return jobDescription
     */
    public String getJobDescription() {
        return jobDescription;
    }

    /**
     * @param jobDescription
     */
    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }
}
