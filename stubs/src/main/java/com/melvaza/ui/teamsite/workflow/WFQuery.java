// Stand-in for the platform type com.melvaza.ui.teamsite.workflow.WFQuery: builds the XML queries for workflow jobs and tasks.
package com.melvaza.ui.teamsite.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Job queries are "wfquery" and task queries "taskquery" documents: the constraints joined in an
 * "and" (active, ownedby, sharedby, area, an "or" of types), the data and variables asked for as
 * the getdata and vars attributes, and a "sortby" field when a sort is set. Values arrive XML
 * escaped, except that '&lt;', '&gt;' and '"' are escaped here.
 */
public class WFQuery {

    private final List<String> getDataVars = new ArrayList<String>();
    private Set<String> customAttrs = new TreeSet<String>();
    private Set<String> taskTypes = new TreeSet<String>();
    private Boolean active;
    private String owner;
    private String sharedby;
    private String area;
    private String sortby;
    private String sortOrder = "ascending";

    public void addGetDataVar(String name) {
        getDataVars.add(name);
    }

    public void setCustomAttrs(Set<String> customAttrs) {
        this.customAttrs = new TreeSet<String>(customAttrs);
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSharedby(String sharedby) {
        this.sharedby = sharedby;
    }

    public void setTaskTypes(Set<String> taskTypes) {
        this.taskTypes = new TreeSet<String>(taskTypes);
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setSortby(String sortby) {
        this.sortby = sortby;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** The job query; a query with no constraint at all is refused. */
    public String getQuery() throws InvalidWFQueryException {
        String constraints = constraints(false);
        if (constraints.isEmpty()) {
            throw new InvalidWFQueryException("A workflow query needs at least one constraint");
        }
        return "<wfquery" + attributes() + "><and>" + constraints + "</and>" + sort() + "</wfquery>";
    }

    public StringBuffer buildTaskQuery() {
        return new StringBuffer("<taskquery").append(attributes()).append("><and>").append(constraints(true))
                .append("</and>").append(sort()).append("</taskquery>");
    }

    private String attributes() {
        StringBuilder sb = new StringBuilder();
        if (!getDataVars.isEmpty()) {
            sb.append(" getdata=\"").append(escape(String.join(",", getDataVars))).append('"');
        }
        if (!customAttrs.isEmpty()) {
            sb.append(" vars=\"").append(escape(String.join(",", customAttrs))).append('"');
        }
        return sb.toString();
    }

    private String constraints(boolean withTypes) {
        StringBuilder sb = new StringBuilder();
        if (Boolean.TRUE.equals(active)) {
            sb.append("<active/>");
        }
        if (owner != null) {
            sb.append("<ownedby v=\"").append(escape(owner)).append("\"/>");
        }
        if (sharedby != null) {
            sb.append("<sharedby v=\"").append(escape(sharedby)).append("\"/>");
        }
        if (area != null) {
            sb.append("<areavpath v=\"").append(escape(area)).append("\"/>");
        }
        if (withTypes && !taskTypes.isEmpty()) {
            sb.append("<or>");
            for (String type : taskTypes) {
                sb.append("<type v=\"").append(escape(type)).append("\"/>");
            }
            sb.append("</or>");
        }
        return sb.toString();
    }

    private String sort() {
        if (sortby == null) {
            return "";
        }
        String type = customAttrs.contains(sortby) ? "custom" : "standard";
        return "<sortby><field name=\"" + escape(sortby) + "\" order=\"" + escape(sortOrder)
                + "\" casesensitive=\"f\" type=\"" + type + "\" /></sortby>";
    }

    private static String escape(String value) {
        return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
