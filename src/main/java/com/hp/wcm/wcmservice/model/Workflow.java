package com.hp.wcm.wcmservice.model;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.util.Date;

/**
 * A workflow job as listed in the job list: its id, name, description and owner, when it was
 * started, and its priority and due date taken from the job's variables.
 */
public class Workflow {

    private int id;

    private String name;

    private String description;

    private String owner;

    private String priority;

    private Date initiationDate;

    private Date dueDate;

    /**
     * Leaves every field unset; the id is 0.
     */
    public Workflow() {
    }

    /**
     * Copies the properties of a store workflow.
     * 
     * @param csWorkflow
     * @throws CSException if the store cannot give the workflow's properties
     */
    public Workflow(CSWorkflow csWorkflow) throws CSException {
        this.id = csWorkflow.getId();
        this.name = csWorkflow.getName();
        this.description = csWorkflow.getDescription();
        CSUser csOwner = csWorkflow.getOwner();
        // A workflow with no owner gives a null owner rather than NullPointerException.
        this.owner = csOwner == null ? null : csOwner.getNormalizedName();
        // The start date is the workflow's activation date.
        this.initiationDate = csWorkflow.getActivationDate();
        // Raw text of the "priority" variable, not converted.
        this.priority = csWorkflow.getVariable("priority");
        // An unset or non-numeric "due_date" gives a null due date.
        this.dueDate = toDate(csWorkflow.getVariable("due_date"));
    }

    /**
     * Reads a due date kept as a number of seconds (up to ten digits) or milliseconds since the
     * epoch; any other value gives null.
     */
    private static Date toDate(String value) {
        // Only digits are allowed after trimming, so a sign, decimal point or date text gives
        // null.
        if (value == null || !value.trim().matches("\\d+")) {
            return null;
        }
        // The digits are trimmed again because the check above ran on a trimmed copy.
        String digits = value.trim();
        // A value past Long.MAX_VALUE makes parseLong throw NumberFormatException.
        long time = Long.parseLong(digits);
        // "1700000000" (10 digits) is read as seconds: 1700000000 x 1000 = 1700000000000 ms.
        // "1700000000000" (13 digits) is used as is. Ten digits times 1000 cannot overflow a long.
        return new Date(digits.length() <= 10 ? time * 1000L : time);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Date getInitiationDate() {
        return initiationDate;
    }

    public void setInitiationDate(Date initiationDate) {
        this.initiationDate = initiationDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }
}
