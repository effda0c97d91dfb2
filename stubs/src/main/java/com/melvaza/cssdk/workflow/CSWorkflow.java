// Stand-in for the platform type com.melvaza.cssdk.workflow.CSWorkflow: a job (kept in memory) with its tasks.
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CSWorkflow {

    final int id;
    final String name;
    final String description;
    final String owner;
    final Integer parentTaskId;
    final Date activationDate = new Date();
    final Map<String, String> variables = new LinkedHashMap<String, String>();
    final List<CSTask> tasks = new ArrayList<CSTask>();

    CSWorkflow(int id, String name, String description, String owner, Integer parentTaskId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.parentTaskId = parentTaskId;
    }

    /** The area of the first task that names one. */
    String areaVPath() {
        for (CSTask t : tasks) {
            if (t.areaVPath != null) {
                return t.areaVPath;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public CSUser getOwner() {
        return CSPrincipalManager.user(owner);
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public CSTask[] getTasks() {
        return tasks.toArray(new CSTask[0]);
    }

    public String getVariable(String key) {
        return variables.get(key);
    }

    /** Active while one of its tasks is. */
    public boolean isActive() {
        for (CSTask t : tasks) {
            if (t.isActive()) {
                return true;
            }
        }
        return false;
    }

    public boolean isValid() {
        return CSWorkflowEngine.workflow(id) == this;
    }

    @Override
    public String toString() {
        return "job " + id + " " + name;
    }
}
