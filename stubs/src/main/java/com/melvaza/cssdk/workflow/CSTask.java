// Stand-in for the platform type com.melvaza.cssdk.workflow.CSTask: a task of a workflow (kept in memory), with its
// owner, area, attached files and variables.
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CSTask {

    final int id;
    final String type;
    final String name;
    final String description;
    final String owner;
    final List<String> sharedBy = new ArrayList<String>();
    final String areaVPath;
    final List<String> files = new ArrayList<String>();
    /** The comment of each of the files, at the same index. */
    final List<String> fileComments = new ArrayList<String>();
    final Map<String, String> variables = new LinkedHashMap<String, String>();
    final CSWorkflow workflow;
    final CSClient client;
    volatile boolean active;
    volatile Date activationDate = new Date(0);
    boolean override;

    CSTask(CSClient client, CSWorkflow workflow, int id, String type, String name, String description, String owner,
        String areaVPath) {
        this.client = client;
        this.workflow = workflow;
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.areaVPath = areaVPath;
    }

    void activate() {
        active = true;
        activationDate = new Date();
    }

    /**
     * A submit task's work when it starts: its files go from its workarea to staging, each with its own comment (the
     * info comment is the task's description, else the first file's comment), and the task is done.
     */
    void submit() throws CSException {
        CSArea area = getArea();
        if (area instanceof CSWorkarea && !files.isEmpty()) {
            List<CSPathCommentPair> pairs = new ArrayList<CSPathCommentPair>();
            CSAreaRelativePath[] paths = getFiles();
            for (int i = 0; i < paths.length; i++) {
                pairs.add(new CSPathCommentPair(paths[i], fileComments.get(i)));
            }
            // 3: overwrite what was submitted from elsewhere since
            ((CSWorkarea) area).submitDirect(description, description != null ? description : fileComments.get(0),
                pairs.toArray(new CSPathCommentPair[0]), override ? 3 : 0);
        }
        active = false;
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

    /** 1 user task, 2 group task, 3 external task, 4 cgi task, 5 submit task, 6 update task, 7 end task, 0 other. */
    public short getKind() {
        int i = CSWorkflowEngine.TASK_TYPES.indexOf(type);
        return (short) (i < 0 ? 0 : i + 1);
    }

    public boolean isActive() {
        return active;
    }

    /** When the task was last activated (time 0 when never). */
    public Date getActivationDate() {
        return activationDate;
    }

    public CSWorkflow getWorkflow() {
        return workflow;
    }

    /** The task's area (else the job's first task area), or null when the job names none. */
    public CSArea getArea() throws CSException {
        String area = areaVPath != null ? areaVPath : workflow.areaVPath();
        CSNode node = area == null ? null : client.getRoot().lookupByVPath(new CSVPath(area));
        return node instanceof CSArea ? (CSArea) node : null;
    }

    public CSAreaRelativePath[] getFiles() {
        List<CSAreaRelativePath> list = new ArrayList<CSAreaRelativePath>();
        synchronized (files) {
            for (String f : files) {
                list.add(new CSAreaRelativePath(f));
            }
        }
        return list.toArray(new CSAreaRelativePath[0]);
    }

    /** None: the stand-in's tasks take no comments. */
    public CSComment[] getComments() {
        return new CSComment[0];
    }

    /** The task's variable, else the job's. */
    public String getVariable(String key) {
        String v = variables.get(key);
        return v != null ? v : workflow.getVariable(key);
    }

    /** The stand-in keeps no record of a task's nested jobs. */
    public void addNestedWorkflow(int workflowId) throws CSException {
    }

    @Override
    public String toString() {
        return "task " + id + " " + name + " (" + type + ")";
    }
}
