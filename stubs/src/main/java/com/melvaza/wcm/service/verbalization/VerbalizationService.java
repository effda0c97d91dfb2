// Stand-in for the platform type com.melvaza.wcm.service.verbalization.VerbalizationService: keeps targeting conditions and actions as JSON files in the store and turns the rule it is given into words.
package com.melvaza.wcm.service.verbalization;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.system.RulesFileType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A condition or action file holds JSON. A condition is a leaf {"attribute", "operator", "value"}
 * or a group {"operator": "and"|"or"|"not", "conditions": [...]}; an action is {"type", ...}; a
 * rule is {"conditions": ..., "actions": [...]}. Saving to a folder vpath makes
 * &lt;folder&gt;/&lt;name&gt;.conditions or .actions there, the name coming from the form or the JSON.
 */
public class VerbalizationService {

    private static final String ERROR_INSERT = "insertError";
    private static final String[] GROUP_KEYS = { "conditions", "children", "rules", "criteria", "items" };
    private static final String[] ATTRIBUTE_KEYS = { "attribute", "field", "property", "metadataID", "key", "name" };
    private static final String[] OPERATOR_KEYS = { "operator", "op", "comparison", "searchOperator" };
    private static final String[] VALUE_KEYS = { "value", "values", "metadataValue" };
    private static final Map<String, String> OPERATOR_WORDS = new HashMap<String, String>();

    static {
        for (String op : new String[] { "=", "==", "eq", "equals", "is", "opequal" }) {
            OPERATOR_WORDS.put(op, "is");
        }
        for (String op : new String[] { "!=", "<>", "ne", "notequals", "isnot", "opnotequal" }) {
            OPERATOR_WORDS.put(op, "is not");
        }
        OPERATOR_WORDS.put(">", "is greater than");
        OPERATOR_WORDS.put("gt", "is greater than");
        OPERATOR_WORDS.put(">=", "is at least");
        OPERATOR_WORDS.put("ge", "is at least");
        OPERATOR_WORDS.put("gte", "is at least");
        OPERATOR_WORDS.put("<", "is less than");
        OPERATOR_WORDS.put("lt", "is less than");
        OPERATOR_WORDS.put("<=", "is at most");
        OPERATOR_WORDS.put("le", "is at most");
        OPERATOR_WORDS.put("lte", "is at most");
        OPERATOR_WORDS.put("contains", "contains");
        OPERATOR_WORDS.put("notcontains", "does not contain");
        OPERATOR_WORDS.put("startswith", "starts with");
        OPERATOR_WORDS.put("endswith", "ends with");
        OPERATOR_WORDS.put("in", "is one of");
        OPERATOR_WORDS.put("notin", "is none of");
        OPERATOR_WORDS.put("matches", "matches");
        OPERATOR_WORDS.put("exists", "is present");
        OPERATOR_WORDS.put("opexists", "is present");
        OPERATOR_WORDS.put("absent", "is absent");
        OPERATOR_WORDS.put("notexists", "is absent");
        OPERATOR_WORDS.put("opabsent", "is absent");
    }

    /**
     * Starts a new condition from the form's conditions, if any.
     */
    public Map<String, String> create(CSClient client, VerbalizationForm form, Locale locale) {
        Map<String, String> messages = new HashMap<String, String>();
        String conditions = StringUtils.defaultIfBlank(form.getConditions(), "{\"operator\":\"and\",\"conditions\":[]}");
        messages.put("editMode", "create");
        messages.put("conditions", conditions);
        messages.put("verbalization", describeText(conditions));
        return messages;
    }

    public Map<String, String> createAction(CSClient client, VerbalizationForm form, Locale locale) {
        Map<String, String> messages = new HashMap<String, String>();
        String actions = StringUtils.defaultIfBlank(form.getActions(), "[]");
        messages.put("editMode", "create");
        messages.put("actions", actions);
        messages.put("verbalization", describeActionsText(actions));
        return messages;
    }

    /**
     * The words for the form's conditions (or, when it has none, those in the file at its vpath):
     * "VerbalizationJson" holds them; a condition that cannot be put into words gives
     * "violations" = "violations" and the list of problems under "getViolations".
     */
    public Map<String, Object> verbalization(CSClient client, VerbalizationForm form, Locale locale) {
        Map<String, Object> messages = new HashMap<String, Object>();
        String conditions = form.getConditions();
        List<String> violations = new ArrayList<String>();
        if (StringUtils.isBlank(conditions) && StringUtils.isNotBlank(form.getVpath())) {
            try {
                conditions = readText(client, form.getVpath());
            } catch (Exception e) {
                violations.add("The conditions at " + form.getVpath() + " cannot be read");
            }
        }
        Object json = null;
        if (violations.isEmpty()) {
            try {
                json = parse(conditions);
            } catch (Exception e) {
                violations.add("The conditions are not valid JSON");
            }
        }
        if (json != null) {
            check(json, violations);
        }
        if (!violations.isEmpty()) {
            messages.put("violations", "violations");
            messages.put("getViolations", violations);
            return messages;
        }
        messages.put("VerbalizationJson", describe(json));
        return messages;
    }

    public Map<String, String> saveCondition(CSClient client, String conditions, VerbalizationForm form) {
        Map<String, String> messages = new HashMap<String, String>();
        try {
            Object json = parse(conditions);
            String vpath = writeRule(client, form, json, RulesFileType.CONDITION.FILE_SUFFIX);
            messages.put("vpath", vpath);
            messages.put("verbalization", describe(json));
        } catch (BusinessException e) {
            messages.put(ERROR_INSERT, e.getErrorCode() == 10 ? "Conditions.Error.Create.DuplicateName"
                    : "Conditions.Error.Save");
        } catch (Exception e) {
            messages.put(ERROR_INSERT, "Conditions.Error.Save");
        }
        return messages;
    }

    public Map<String, Object> editCondition(CSClient client, VerbalizationForm form, Locale locale) {
        return load(client, form, "conditions", "Conditions.Error.Load");
    }

    public Map<String, Object> editAction(CSClient client, VerbalizationForm form, Locale locale) {
        return load(client, form, "actions", "Actions.Error.Load");
    }

    /**
     * Writes the actions; a new action whose file exists already fails with error code 10.
     */
    public void saveAction(CSClient client, String actions, VerbalizationForm form) throws BusinessException {
        Object json;
        try {
            json = parse(actions);
        } catch (Exception e) {
            throw new BusinessException(1, "The actions are not valid JSON", e);
        }
        writeRule(client, form, json, RulesFileType.ACTION.FILE_SUFFIX);
    }

    private Map<String, Object> load(CSClient client, VerbalizationForm form, String key, String error) {
        Map<String, Object> messages = new HashMap<String, Object>();
        try {
            String text = readText(client, form.getVpath());
            messages.put(key, text);
            messages.put("verbalization", "actions".equals(key) ? describeActions(parse(text)) : describe(parse(text)));
            messages.put("editMode", StringUtils.defaultString(form.getEditMode(), "edit"));
        } catch (Exception e) {
            messages.put(ERROR_INSERT, error);
        }
        return messages;
    }

    /**
     * Saves to the form's vpath: the file itself, or a new file in it when it is a folder or the
     * edit mode is create or duplicate. A new file that exists already is refused with error code 10.
     */
    private String writeRule(CSClient client, VerbalizationForm form, Object json, String suffix) {
        if (StringUtils.isBlank(form.getVpath())) {
            throw new BusinessException(2, "No vpath given");
        }
        String vpath = StringUtils.removeEnd(form.getVpath(), "/");
        boolean create = "create".equals(form.getEditMode()) || "duplicate".equals(form.getEditMode());
        try {
            CSFile target = client.getFile(new CSVPath(vpath));
            if (target instanceof CSDir || (create && !vpath.endsWith(suffix))) {
                String name = StringUtils.defaultIfBlank(form.getName(),
                        json instanceof JSONObject ? ((JSONObject) json).optString("name", null) : null);
                if (StringUtils.isBlank(name) || name.contains("/")) {
                    throw new BusinessException(3, "No name given for the new rule");
                }
                if (!(target instanceof CSDir) && "duplicate".equals(form.getEditMode())) {
                    vpath = vpath.substring(0, vpath.lastIndexOf('/'));
                }
                vpath = vpath + "/" + (name.endsWith(suffix) ? name : name + suffix);
                create = true;
            }
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(4, "Cannot read " + vpath, e);
        }
        String text = json instanceof JSONObject ? ((JSONObject) json).toString(2) : ((JSONArray) json).toString(2);
        writeText(client, vpath, text, create);
        return vpath;
    }

    /**
     * The content of the file at vpath.
     */
    public static String readText(CSClient client, String vpath) throws Exception {
        CSFile file = client.getFile(new CSVPath(vpath));
        if (!(file instanceof CSSimpleFile)) {
            throw new IllegalArgumentException("No file at " + vpath);
        }
        try (InputStream in = ((CSSimpleFile) file).getInputStream(false)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the file at vpath, making it and its folders when missing; when it must be new and
     * exists already, fails with error code 10.
     */
    public static void writeText(CSClient client, String vpath, String text, boolean mustBeNew) {
        try {
            CSVPath path = new CSVPath(vpath);
            CSFile existing = client.getFile(path);
            CSSimpleFile file;
            if (existing instanceof CSSimpleFile) {
                if (mustBeNew) {
                    throw new BusinessException(10, "A rule named " + path.getName() + " exists already");
                }
                file = (CSSimpleFile) existing;
            } else {
                CSWorkarea workarea = client.getWorkarea(path.getArea(), true);
                CSAreaRelativePath relPath = path.getAreaRelativePath();
                CSDir dir = workarea.getRootDir();
                StringBuilder dirPath = new StringBuilder();
                for (String segment : relPath.getParentPath().toString().split("/")) {
                    if (segment.isEmpty()) {
                        continue;
                    }
                    dirPath.append(dirPath.length() == 0 ? "" : "/").append(segment);
                    CSFile found = workarea.getFile(new CSAreaRelativePath(dirPath.toString()));
                    dir = found instanceof CSDir ? (CSDir) found : dir.createChildDirectory(segment);
                }
                file = dir.createChildSimpleFile(relPath.getName());
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            file.write(bytes, 0, bytes.length, true);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(5, "Cannot write " + vpath, e);
        }
    }

    /**
     * A JSON object or array.
     */
    public static Object parse(String text) {
        if (StringUtils.isBlank(text)) {
            throw new IllegalArgumentException("Nothing to parse");
        }
        Object json = new JSONTokener(text.trim()).nextValue();
        if (!(json instanceof JSONObject) && !(json instanceof JSONArray)) {
            throw new IllegalArgumentException("Not a JSON object or array");
        }
        return json;
    }

    /**
     * The rule, conditions or actions in words, for example
     * "If age is greater than 30 and country is one of "FR" or "DE", then show banner "summer"."
     */
    public static String describe(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Object conditions = object.opt("conditions") != null ? object.opt("conditions") : object.opt("condition");
            Object actions = object.opt("actions") != null ? object.opt("actions") : object.opt("action");
            if (actions != null && conditions != null) {
                return "If " + describe(conditions, false) + ", then " + describeActions(actions) + ".";
            }
            if (actions != null && group(object) == null) {
                return describeActions(actions);
            }
        }
        return describe(json, false);
    }

    private static String describeText(String text) {
        try {
            return describe(parse(text));
        } catch (Exception e) {
            return "";
        }
    }

    private static String describeActionsText(String text) {
        try {
            return describeActions(parse(text));
        } catch (Exception e) {
            return "";
        }
    }

    private static String describe(Object node, boolean nested) {
        if (node instanceof JSONArray) {
            return join((JSONArray) node, "and", nested);
        }
        if (!(node instanceof JSONObject)) {
            return String.valueOf(node);
        }
        JSONObject object = (JSONObject) node;
        JSONArray children = group(object);
        if (children != null) {
            String op = text(object, OPERATOR_KEYS, "and").toLowerCase(Locale.ROOT);
            if (op.startsWith("not")) {
                return "not (" + join(children, "and", false) + ")";
            }
            return join(children, "or".equals(op) || "any".equals(op) ? "or" : "and", nested);
        }
        String attribute = text(object, ATTRIBUTE_KEYS, null);
        if (attribute != null) {
            String op = text(object, OPERATOR_KEYS, "=");
            Object value = value(object);
            String words = OPERATOR_WORDS.getOrDefault(op.toLowerCase(Locale.ROOT), op);
            return attribute + " " + words + (value == null ? "" : " " + value(value));
        }
        List<String> parts = new ArrayList<String>();
        for (String key : object.keySet()) {
            parts.add(key + " " + value(object.get(key)));
        }
        return String.join(", ", parts);
    }

    private static String describeActions(Object actions) {
        if (!(actions instanceof JSONArray)) {
            return describeAction(actions);
        }
        JSONArray array = (JSONArray) actions;
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            parts.add(describeAction(array.get(i)));
        }
        return parts.isEmpty() ? "do nothing" : String.join(", then ", parts);
    }

    private static String describeAction(Object action) {
        if (!(action instanceof JSONObject)) {
            return String.valueOf(action);
        }
        JSONObject object = (JSONObject) action;
        String type = object.optString("type", object.optString("action", "do"));
        List<String> parts = new ArrayList<String>();
        for (String key : object.keySet()) {
            if (!"type".equals(key) && !"action".equals(key)) {
                parts.add(key + " " + value(object.get(key)));
            }
        }
        return type + (parts.isEmpty() ? "" : " " + String.join(", ", parts));
    }

    private static String join(JSONArray items, String word, boolean nested) {
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            parts.add(describe(items.get(i), true));
        }
        String joined = String.join(" " + word + " ", parts);
        return nested && parts.size() > 1 ? "(" + joined + ")" : joined;
    }

    private static JSONArray group(JSONObject object) {
        for (String key : GROUP_KEYS) {
            if (object.opt(key) instanceof JSONArray) {
                return object.getJSONArray(key);
            }
        }
        return null;
    }

    private static String text(JSONObject object, String[] keys, String fallback) {
        for (String key : keys) {
            Object value = object.opt(key);
            if (value instanceof String && !((String) value).isEmpty()) {
                return (String) value;
            }
        }
        return fallback;
    }

    private static Object value(JSONObject object) {
        for (String key : VALUE_KEYS) {
            if (object.has(key) && !JSONObject.NULL.equals(object.get(key))) {
                return object.get(key);
            }
        }
        return null;
    }

    private static String value(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<String> parts = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                parts.add(value(array.get(i)));
            }
            if (parts.size() < 2) {
                return String.join("", parts);
            }
            return String.join(", ", parts.subList(0, parts.size() - 1)) + " or " + parts.get(parts.size() - 1);
        }
        if (value instanceof String) {
            return "\"" + value + "\"";
        }
        if (value instanceof JSONObject) {
            return "(" + describe(value, false) + ")";
        }
        return String.valueOf(value);
    }

    /**
     * Collects what keeps a condition from being put into words.
     */
    private static void check(Object node, List<String> violations) {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                check(array.get(i), violations);
            }
            return;
        }
        if (!(node instanceof JSONObject)) {
            return;
        }
        JSONObject object = (JSONObject) node;
        JSONArray children = group(object);
        if (children != null) {
            if (children.length() == 0) {
                violations.add("A condition group has no conditions");
            }
            check(children, violations);
            return;
        }
        String attribute = text(object, ATTRIBUTE_KEYS, null);
        if (attribute == null) {
            return;
        }
        String op = text(object, OPERATOR_KEYS, null);
        if (op == null) {
            violations.add("The condition on " + attribute + " has no operator");
        } else if (!OPERATOR_WORDS.getOrDefault(op.toLowerCase(Locale.ROOT), "").startsWith("is present")
                && !OPERATOR_WORDS.getOrDefault(op.toLowerCase(Locale.ROOT), "").startsWith("is absent")
                && value(object) == null) {
            violations.add("The condition on " + attribute + " has no value");
        }
    }
}
