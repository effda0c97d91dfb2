// Stand-in for the platform type com.melvaza.wcm.service.verbalization.RuleService: loads and saves targeting rules kept as JSON files in the store, and describes them in words.
package com.melvaza.wcm.service.verbalization;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.common.business.BusinessException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A rule file is at the form's vpath; see VerbalizationService for the JSON it holds.
 */
public class RuleService {

    private static final String ERROR_INSERT = "insertError";

    /**
     * Puts the rule at the form's vpath on the form (a new, empty rule in create mode) and
     * returns the form under "ruleForm"; a rule that cannot be read gives "insertError".
     */
    public Map<String, Object> load(CSClient client, String ruleType, RuleForm form) {
        Map<String, Object> result = new HashMap<String, Object>();
        form.setRuleType(ruleType);
        try {
            if ("create".equals(form.getEditMode()) || StringUtils.isBlank(form.getVpath())) {
                Map<String, Object> rule = new LinkedHashMap<String, Object>();
                rule.put("conditions", new JSONObject().put("operator", "and").put("conditions", new JSONArray()).toMap());
                rule.put("actions", new JSONArray().toList());
                form.setRule(rule);
            } else {
                form.setRule(toMap(VerbalizationService.parse(VerbalizationService.readText(client, form.getVpath()))));
            }
            result.put("ruleForm", form);
        } catch (Exception e) {
            result.put(ERROR_INSERT, "Rule.Error.Load");
        }
        return result;
    }

    /**
     * Writes the rule given as JSON to the form's vpath (which must be new in create mode) and
     * returns its vpath and its description.
     */
    public Map<String, Object> save(CSClient client, String json, RuleForm form) {
        Map<String, Object> result = new HashMap<String, Object>();
        Object rule;
        try {
            rule = VerbalizationService.parse(json);
        } catch (Exception e) {
            result.put(ERROR_INSERT, "Rule.Error.InvalidRule");
            return result;
        }
        if (StringUtils.isBlank(form.getVpath())) {
            result.put(ERROR_INSERT, "Rule.Error.Save");
            return result;
        }
        String text = rule instanceof JSONObject ? ((JSONObject) rule).toString(2) : ((JSONArray) rule).toString(2);
        try {
            VerbalizationService.writeText(client, form.getVpath(), text, "create".equals(form.getEditMode()));
        } catch (BusinessException e) {
            result.put(ERROR_INSERT, e.getErrorCode() == 10 ? "Rule.Error.Create.DuplicateName" : "Rule.Error.Save");
            return result;
        }
        result.put("vpath", form.getVpath());
        result.put("description", VerbalizationService.describe(rule));
        return result;
    }

    /**
     * The description in words of the rule at vpath.
     */
    public Map<String, Object> getDescription(CSClient client, String vpath, RuleForm form) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            result.put("vpath", vpath);
            result.put("description", VerbalizationService.describe(
                    VerbalizationService.parse(VerbalizationService.readText(client, vpath))));
        } catch (Exception e) {
            result.put(ERROR_INSERT, "Rule.Error.Load");
        }
        return result;
    }

    private static Map<String, Object> toMap(Object json) {
        if (json instanceof JSONObject) {
            return ((JSONObject) json).toMap();
        }
        Map<String, Object> rule = new LinkedHashMap<String, Object>();
        rule.put("conditions", ((JSONArray) json).toList());
        return rule;
    }
}
