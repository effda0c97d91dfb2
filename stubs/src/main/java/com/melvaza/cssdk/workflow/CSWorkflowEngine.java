// Stand-in for the platform type com.melvaza.cssdk.workflow.CSWorkflowEngine: starts jobs from job specifications and
// answers job and task queries; jobs and tasks are kept in memory (the stand-in does not run task transitions;
// a submit task that starts submits its files to staging and is done; a job whose submit fails is not kept).
//
// Job specification read: <workflow name owner description> with <variable key|name value/> and task elements (any
// element named ...task: usertask, grouptask, externaltask, cgitask, submittask, updatetask, endtask) with attributes
// name, owner, description, start="t" and children <areavpath v/>, <file path comment/> (also inside <files>),
// <sharedby v/> (also <user v/> and <group v/> inside <sharedby>), <variable key value/>. The tasks marked start (else
// the first task) are active.
// Queries read: <wfquery>/<taskquery> with and, or, not, active, ownedby, sharedby, areavpath, type, name and (in a
// wfquery) a nested taskquery; <sortby><field name order/></sortby> orders tasks.
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSVPath;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CSWorkflowEngine {

    static final List<String> TASK_TYPES = Arrays.asList("usertask", "grouptask", "externaltask", "cgitask",
        "submittask", "updatetask", "endtask");

    private static final String NO_USER = "<no user>";
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, CSWorkflow> WORKFLOWS = new ConcurrentHashMap<Integer, CSWorkflow>();
    private static final Map<Integer, CSTask> TASKS = new ConcurrentHashMap<Integer, CSTask>();

    private final CSClient client;

    public CSWorkflowEngine(CSClient client) {
        this.client = client;
    }

    static CSWorkflow workflow(int id) {
        return WORKFLOWS.get(id);
    }

    /** The ids of the tasks of running jobs that hold the file (same area, path among the task's files). */
    public static int[] taskIdsHolding(CSVPath file) {
        CSVPath area = file.getArea();
        String rel = file.getAreaRelativePath() == null ? null : file.getAreaRelativePath().toString();
        List<Integer> ids = new ArrayList<Integer>();
        for (CSTask task : TASKS.values()) {
            String taskArea = task.areaVPath != null ? task.areaVPath : task.workflow.areaVPath();
            if (area != null && taskArea != null && task.workflow.isActive()
                && new CSVPath(taskArea).equalsIgnoreServer(area.getPathNoServer()) && task.files.contains(rel)) {
                ids.add(task.id);
            }
        }
        return ids.stream().sorted().mapToInt(Integer::intValue).toArray();
    }

    private static Element parse(String xml) throws CSException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new CSInvalidQueryException(10, "unreadable XML: " + e.getMessage());
        }
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String attr(Element e, String... names) {
        for (String name : names) {
            if (e.hasAttribute(name)) {
                return e.getAttribute(name);
            }
        }
        return null;
    }

    private static String text(Element e, String child) {
        for (Element c : children(e)) {
            if (c.getTagName().equals(child)) {
                return c.getTextContent().trim();
            }
        }
        return null;
    }

    public CSWorkflow createWorkflow(String jobSpec) throws CSException {
        return create(jobSpec, null);
    }

    public CSWorkflow createNestedWorkflow(String jobSpec, Integer parentTaskId) throws CSException {
        getTask(parentTaskId);
        return create(jobSpec, parentTaskId);
    }

    private CSWorkflow create(String jobSpec, Integer parentTaskId) throws CSException {
        Element root = parse(jobSpec);
        String user = client.getCurrentUser().getName();
        String description = attr(root, "description");
        CSWorkflow wf = new CSWorkflow(IDS.incrementAndGet(), attr(root, "name"),
            description != null ? description : text(root, "description"),
            attr(root, "owner") != null ? attr(root, "owner") : user, parentTaskId);
        List<CSTask> starts = new ArrayList<CSTask>();
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("variable")) {
                wf.variables.put(attr(e, "key", "name"), attr(e, "value"));
            } else if (tag.endsWith("task")) {
                CSTask task = task(wf, e, user);
                wf.tasks.add(task);
                if ("t".equals(e.getAttribute("start")) || "true".equals(e.getAttribute("start"))) {
                    starts.add(task);
                }
            }
        }
        if (starts.isEmpty() && !wf.tasks.isEmpty()) {
            starts.add(wf.tasks.get(0));
        }
        for (CSTask t : starts) {
            t.activate();
        }
        for (CSTask t : starts) {
            if (t.type.equals("submittask")) {
                t.submit();
            }
        }
        // kept once started: a job whose submit fails is not
        WORKFLOWS.put(wf.id, wf);
        for (CSTask t : wf.tasks) {
            TASKS.put(t.id, t);
        }
        return wf;
    }

    private CSTask task(CSWorkflow wf, Element e, String user) {
        String type = e.getTagName();
        String owner = attr(e, "owner");
        if (owner == null) {
            owner = type.equals("grouptask") ? NO_USER : wf.owner;
        }
        String description = attr(e, "description");
        String area = null;
        for (Element c : children(e)) {
            if (c.getTagName().equals("areavpath")) {
                area = attr(c, "v", "path");
            }
        }
        CSTask task = new CSTask(client, wf, IDS.incrementAndGet(), type, attr(e, "name"),
            description != null ? description : text(e, "description"), owner, area);
        task.override = "t".equals(attr(e, "override"));
        readTaskChildren(task, e);
        return task;
    }

    private void readTaskChildren(CSTask task, Element e) {
        for (Element c : children(e)) {
            switch (c.getTagName()) {
                case "file":
                    String path = attr(c, "path", "v");
                    if (path != null) {
                        task.files.add(new CSAreaRelativePath(path).toString());
                        task.fileComments.add(attr(c, "comment"));
                    }
                    break;
                case "files":
                case "sharedby":
                    if (c.hasAttribute("v")) {
                        task.sharedBy.add(c.getAttribute("v"));
                    }
                    readTaskChildren(task, c);
                    break;
                case "user":
                case "group":
                    task.sharedBy.add(attr(c, "v", "name"));
                    break;
                case "variable":
                    task.variables.put(attr(c, "key", "name"), attr(c, "value"));
                    break;
                default:
                    break;
            }
        }
    }

    /** The job of that id, or null. */
    public CSWorkflow getWorkflow(int id) throws CSException {
        return WORKFLOWS.get(id);
    }

    public CSTask getTask(int id) throws CSException {
        CSTask task = TASKS.get(id);
        if (task == null) {
            throw new CSObjectNotFoundException(2, "no task " + id);
        }
        return task;
    }

    public CSIterator getTasksByQuery(String query, int offset, int limit) throws CSException {
        Element root = parse(query);
        List<CSTask> found = new ArrayList<CSTask>();
        for (CSTask task : TASKS.values()) {
            if (matchesAll(root, task, task.workflow)) {
                found.add(task);
            }
        }
        found.sort(Comparator.comparingInt(CSTask::getId));
        Element field = null;
        for (Element c : children(root)) {
            if (c.getTagName().equals("sortby") && !children(c).isEmpty()) {
                field = children(c).get(0);
            }
        }
        if (field != null) {
            String name = field.getAttribute("name");
            Comparator<CSTask> order = Comparator.comparing(t -> sortValue(t, name),
                Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            found.sort("descending".equals(field.getAttribute("order")) ? order.reversed() : order);
        }
        return new CSIterator(found, offset, limit);
    }

    private static String sortValue(CSTask t, String field) {
        switch (field) {
            case "activationtime":
                return String.format("%020d", t.getActivationDate().getTime());
            case "name":
                return t.name;
            case "owner":
                return t.owner;
            case "description":
            case "desc":
                return t.description;
            default:
                return t.getVariable(field);
        }
    }

    public CSWorkflow[] getWorkflowsByQuery(String query) throws CSException {
        Element root = parse(query);
        List<CSWorkflow> found = new ArrayList<CSWorkflow>();
        for (CSWorkflow wf : WORKFLOWS.values()) {
            if (matchesAll(root, null, wf)) {
                found.add(wf);
            }
        }
        found.sort(Comparator.comparingInt(CSWorkflow::getId));
        return found.toArray(new CSWorkflow[0]);
    }

    private boolean matchesAll(Element e, CSTask task, CSWorkflow wf) throws CSException {
        for (Element c : children(e)) {
            if (!matches(c, task, wf)) {
                return false;
            }
        }
        return true;
    }

    private boolean matches(Element e, CSTask task, CSWorkflow wf) throws CSException {
        String v = e.getAttribute("v");
        switch (e.getTagName()) {
            case "and":
                return matchesAll(e, task, wf);
            case "or":
                for (Element c : children(e)) {
                    if (matches(c, task, wf)) {
                        return true;
                    }
                }
                return false;
            case "not":
                return !matchesAll(e, task, wf);
            case "taskquery":
                for (CSTask t : wf.tasks) {
                    if (matchesAll(e, t, wf)) {
                        return true;
                    }
                }
                return false;
            case "active":
                return task != null ? task.isActive() : wf.isActive();
            case "ownedby":
                return v.equals(task != null ? task.owner : wf.owner);
            case "sharedby":
                return task != null && isSharedWith(task, v);
            case "type":
                return task != null && task.type.equals(v);
            case "name":
                return v.equals(task != null ? task.name : wf.name);
            case "areavpath":
                if (task != null) {
                    return sameArea(task.areaVPath != null ? task.areaVPath : wf.areaVPath(), v);
                }
                for (CSTask t : wf.tasks) {
                    if (sameArea(t.areaVPath, v)) {
                        return true;
                    }
                }
                return false;
            default:
                return true;
        }
    }

    private static boolean sameArea(String a, String b) {
        return a != null && new CSVPath(a).equalsIgnoreServer(new CSVPath(b));
    }

    private static boolean isSharedWith(CSTask task, String userName) throws CSException {
        CSUser user = CSPrincipalManager.user(userName);
        for (String s : task.sharedBy) {
            if (s.equals(userName)) {
                return true;
            }
            CSIterator groups = new CSPrincipalManager().getAllTSGroups();
            while (groups.hasNext()) {
                CSGroup group = (CSGroup) groups.next();
                if (group.getName().equals(s)) {
                    CSIterator members = group.getUsers(true);
                    while (members.hasNext()) {
                        if (members.next().equals(user)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
