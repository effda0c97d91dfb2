/*
 * Holds the settings for concept, entity and summary extraction in one lazily created shared
 * instance. Each field starts from a compiled-in default. setOtcaConfigMap stores the given map,
 * then for each known key that is present it parses the value and overwrites the matching field;
 * when parsing fails it logs the error and keeps the field's current value. Cartridge strings
 * become Cartridge lists through OTCAHelper.getCartridgeList. Callers should run setOtcaConfigMap
 * before reading the cartridge getters or calling toString, because entityExtractorCartridgesList
 * starts out null and is only filled during that call.
 */
package com.hp.wcm.wcmservice.utils;

import com.melvaza.ui.teamsite.ecmconnector.otca.Cartridge;
import com.melvaza.ui.teamsite.ecmconnector.otca.OTCAHelper;
import com.melvaza.ui.teamsite.ecmconnector.otca.client.OTCAException;
import com.melvaza.ui.teamsite.ecmconnector.otca.client.methods.ConceptExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @category OTCAConfig
 * 
 *           It encapsulates the OTCA configuration values and also the default values.
 * 
 * 
 */
public final class OTCAConfig {

    private static final Log LOGGER = LogFactory.getLog(OTCAConfig.class);

    /* ********************************************************************************* */
    /* Default static properties [Begin] */

    // properties for ConceptExtractor.
    private static final String PROP_CONCEPT_EXTRACTOR_NO_OF_SIMPLE_CONCEPTS = "conceptExtractorNumberOfSimpleConcepts";
    /**
     * Starting value for the simple-concept count. It stays in effect while the key is absent or
     * its value fails Integer.parseInt.
     */
    private static final int DEFAULT_CONCEPT_EXTRACTOR_NO_OF_SIMPLE_CONCEPTS = -1;

    private static final String PROP_CONCEPT_EXTRACTOR_NO_OF_COMPLEX_CONCEPTS = "conceptExtractorNumberOfComplexConcepts";
    private static final int DEFAULT_CONCEPT_EXTRACTOR_NO_OF_COMPLEX_CONCEPTS = -1;

    private static final String PROP_CONCEPT_EXTRACTOR_RELEVANCY_LEVEL = "conceptExtractorRelevancyLevel";
    /**
     * The default relevancy level is the string form of the ALL constant. Overrides are stored as
     * plain strings, so this field never holds the enum itself.
     */
    private static final String DEFAULT_CONCEPT_EXTRACTOR_RELEVANCY_LEVEL =
        ConceptExtractor.ComplexConcepts.RELEVENCY_LEVEL.ALL.toString();

    // properties for EntityExtractorHelper.
    private static final String PROP_ENTITY_EXTRACTOR_CARTRIDGES = "entityExtractorCartridges";
    /**
     * Parsed by OTCAHelper.getCartridgeList only when the map gives no usable cartridge string, or
     * when parsing that string throws OTCAException.
     */
    private static final String DEFAULT_ENTITY_EXTRACTOR_CARTRIDGES = "ON:PN:GL";

    private static final String PROP_ENTITY_EXTRACTOR_RULE_BASED_CARTRIDGES = "entityExtractorRuleBasedCartridges";
    /**
     * A single empty list instance, shared by the field initializer and the null fallback in
     * setOtcaConfigMap. Without an override, the getter hands out this same object.
     */
    private static final List<Cartridge> DEFAULT_ENTITY_EXTRACTOR_RULE_BASED_CARTRIDGES_LIST = new ArrayList<Cartridge>(
        0);
    private static final String PROP_ENTITY_EXTRACTOR_OUTPUT_SUBTERMS = "entityExtractorOutputSubterms";
    private static final boolean DEFAULT_ENTITY_EXTRACTOR_OUTPUT_SUBTERMS = false;

    private static final String PROP_ENTITY_EXTRACTOR_OUTPUT_PARENTS = "entityExtractorOutputParents";
    private static final boolean DEFAULT_ENTITY_EXTRACTOR_OUTPUT_PARENTS = false;

    // properties for SummaryExtractorHelper.
    private static final String PROP_SUMMARY_EXTRACTOR_KB_ID = "summaryExtractorKBId";
    /**
     * A null default means the summary knowledge-base id stays null unless the map supplies a
     * non-empty value.
     */
    private static final String DEFAULT_SUMMARY_EXTRACTOR_KB_ID = null;

    private static final String PROP_SUMMARY_EXTRACTOR_PERCENTAGE = "summaryExtractorPercentage";
    private static final int DEFAULT_SUMMARY_EXTRACTOR_PERCENTAGE = 0;

    private static final String PROP_SUMMARY_EXTRACTOR_NO_OF_SENTENCES = "summaryExtractorNumberOfSentences";
    private static final int DEFAULT_SUMMARY_EXTRACTOR_NO_OF_SENTENCES = 0;

    /* Default static properties [End] */
    /* ******************************************************************************* */

    // THE FOLLOWING VALUES ARE DECLARED WITH DEFAULT VALUES
    // AND GET REPLACED WITH THE VALUES FROM THE CONFIG MAP

    // properties for ConceptExtractor.
    private int conceptExtractorNumberOfSimpleConcepts = DEFAULT_CONCEPT_EXTRACTOR_NO_OF_SIMPLE_CONCEPTS;
    private int conceptExtractorNumberOfComplexConcepts = DEFAULT_CONCEPT_EXTRACTOR_NO_OF_COMPLEX_CONCEPTS;
    private String conceptExtractorRelevancyLevel = DEFAULT_CONCEPT_EXTRACTOR_RELEVANCY_LEVEL;

    // properties for EntityExtractorHelper.
    private List<Cartridge> entityExtractorCartridgesList = null;

    /**
     * Has no default and stays null until a rule-based cartridge string from the map parses
     * successfully. It then holds that raw string alongside the parsed list.
     */
    private String entityExtractorRuleBasedCartridges;
    private List<Cartridge> entityExtractorRuleBasedCartridgesList =
        DEFAULT_ENTITY_EXTRACTOR_RULE_BASED_CARTRIDGES_LIST;

    private boolean entityExtractorOutputSubterms = DEFAULT_ENTITY_EXTRACTOR_OUTPUT_SUBTERMS;
    private boolean entityExtractorOutputParents = DEFAULT_ENTITY_EXTRACTOR_OUTPUT_PARENTS;

    // properties for SummaryExtractorHelper.
    private String summaryExtractorKBId = DEFAULT_SUMMARY_EXTRACTOR_KB_ID;
    private int summaryExtractorPercentage = DEFAULT_SUMMARY_EXTRACTOR_PERCENTAGE;
    private int summaryExtractorNumberOfSentences = DEFAULT_SUMMARY_EXTRACTOR_NO_OF_SENTENCES;

    /**
     * This is the Map of configuration values overriding the defaults.
     */

    private Map<String, String> otcaConfigMap = new HashMap<String, String>();

    /**
     * The shared instance, created on the first getInstance call and reused by every later call.
     */
    private static OTCAConfig otcaConfig;

    /**
     * Private, so instances only come from getInstance. The map starts empty, so getOtcaConfigMap
     * returns an empty map until setOtcaConfigMap runs.
     */
    private OTCAConfig() {
        otcaConfigMap = new HashMap<String, String>();
    }

    /**
     * Synchronized, so concurrent first calls cannot both see null and build two instances.
     */
    public static synchronized OTCAConfig getInstance() {
        if (otcaConfig == null) {
            otcaConfig = new OTCAConfig();
        }
        return otcaConfig;
    }

    /**
     * Returns the stored map object itself, which is either the empty map from construction or the
     * one last passed to setOtcaConfigMap.
     */
    public Map<String, String> getOtcaConfigMap() {
        return otcaConfigMap;
    }

    /**
     * The map is kept by reference, and later edits to it are not applied to the fields until this
     * method runs again. Keys that are absent leave the fields as they are. A second call with
     * fewer keys therefore keeps earlier overrides instead of going back to the defaults.
     */
    public void setOtcaConfigMap(Map<String, String> otcaConfigMap) {
        this.otcaConfigMap = otcaConfigMap;

        // Overriding ConceptExtractor default values with values from
        // the config map.
        if (otcaConfigMap.containsKey(PROP_CONCEPT_EXTRACTOR_NO_OF_SIMPLE_CONCEPTS)) {
            String s = otcaConfigMap.get(PROP_CONCEPT_EXTRACTOR_NO_OF_SIMPLE_CONCEPTS);
            try {
                // Integer.parseInt throws NumberFormatException for null, empty or non-numeric
                // text, and for values outside the int range. For example, "abc" is logged and the
                // field is left unchanged, while "5" sets it to 5.
                Integer x = Integer.parseInt(s);
                setConceptExtractorNumberOfSimpleConcepts(x);
            } catch (NumberFormatException e) {
                LOGGER.error("Unable to override default value for: "
                    + PROP_CONCEPT_EXTRACTOR_NO_OF_SIMPLE_CONCEPTS, e);
            }
        }

        if (otcaConfigMap.containsKey(PROP_CONCEPT_EXTRACTOR_NO_OF_COMPLEX_CONCEPTS)) {
            String s = otcaConfigMap.get(PROP_CONCEPT_EXTRACTOR_NO_OF_COMPLEX_CONCEPTS);
            try {
                Integer x = Integer.parseInt(s);
                setConceptExtractorNumberOfComplexConcepts(x);
            } catch (NumberFormatException e) {
                LOGGER.error("Unable to override default value for: "
                    + PROP_CONCEPT_EXTRACTOR_NO_OF_COMPLEX_CONCEPTS, e);
            }
        }

        if (otcaConfigMap.containsKey(PROP_CONCEPT_EXTRACTOR_RELEVANCY_LEVEL)) {
            String s = otcaConfigMap.get(PROP_CONCEPT_EXTRACTOR_RELEVANCY_LEVEL);
            // Null or empty values are skipped. Any other text is stored as given, without
            // checking it against the relevancy level names.
            if (StringUtils.isEmpty(s) == false) {
                setConceptExtractorRelevancyLevel(s);
            }
        }

        // Overriding EntityExtractorHelper default values with values from
        // the config map.
        if (otcaConfigMap.containsKey(PROP_ENTITY_EXTRACTOR_CARTRIDGES)) {
            String s = otcaConfigMap.get(PROP_ENTITY_EXTRACTOR_CARTRIDGES);
            if (StringUtils.isEmpty(s) == false) {
                try {
                    // If getCartridgeList throws, the list keeps its current value, which is null
                    // on the first call. The block that follows fills it in.
                    setEntityExtractorCartridgesList(OTCAHelper.getCartridgeList(s));
                } catch (OTCAException e) {
                    LOGGER.error("Unable to override default entity extractor cartridges list.", e);
                }
            }
        }
        // The fallback order is: the map value, then the default cartridge string, then an empty
        // list. After this block the list is non-null, which toString relies on.
        if (entityExtractorCartridgesList == null) {
            try {
                setEntityExtractorCartridgesList(OTCAHelper.getCartridgeList(DEFAULT_ENTITY_EXTRACTOR_CARTRIDGES));
            } catch (OTCAException e) {
                LOGGER.error("Unable to set default entity extractor cartridges list.", e);
                // An empty list is used when even the default string cannot be parsed, so that the
                // list is never left null.
                setEntityExtractorCartridgesList(new ArrayList<Cartridge>(0));
            }
        }

        if (otcaConfigMap.containsKey(PROP_ENTITY_EXTRACTOR_RULE_BASED_CARTRIDGES)) {
            String s = otcaConfigMap.get(PROP_ENTITY_EXTRACTOR_RULE_BASED_CARTRIDGES);
            if (StringUtils.isEmpty(s) == false) {
                try {
                    // The list is set before the raw string. If getCartridgeList throws, neither
                    // is updated, so the string and the list always come from the same input.
                    setEntityExtractorRuleBasedCartridgesList(OTCAHelper.getCartridgeList(s));
                    setEntityExtractorRuleBasedCartridges(s);
                } catch (OTCAException e) {
                    LOGGER.error("Unable to override default entity extractor rule based cartridges list.", e);
                }
            }
        }
        // Only true if a caller earlier passed null to the list setter. In that case the shared
        // empty default is restored.
        if (entityExtractorRuleBasedCartridgesList == null) {
            setEntityExtractorRuleBasedCartridgesList(DEFAULT_ENTITY_EXTRACTOR_RULE_BASED_CARTRIDGES_LIST);
        }

        if (otcaConfigMap.containsKey(PROP_ENTITY_EXTRACTOR_OUTPUT_SUBTERMS)) {
            String s = otcaConfigMap.get(PROP_ENTITY_EXTRACTOR_OUTPUT_SUBTERMS);
            if (StringUtils.isEmpty(s) == false) {
                // The comparison ignores case, so "TRUE" and "False" are accepted. Other text such
                // as "yes" or "1" is logged, and the flag keeps its current value.
                if (s.equalsIgnoreCase("true")) {
                    setEntityExtractorOutputSubterms(true);
                } else if (s.equalsIgnoreCase("false")) {
                    setEntityExtractorOutputSubterms(false);
                } else {
                    LOGGER.error("Unable to override default value for: "
                        + PROP_ENTITY_EXTRACTOR_OUTPUT_SUBTERMS
                        + " because the boolean input is invalid.");
                }
            }
        }

        // Parsed the same way as the subterms flag: only true or false in any letter case. Empty
        // values are skipped silently.
        if (otcaConfigMap.containsKey(PROP_ENTITY_EXTRACTOR_OUTPUT_PARENTS)) {
            String s = otcaConfigMap.get(PROP_ENTITY_EXTRACTOR_OUTPUT_PARENTS);
            if (StringUtils.isEmpty(s) == false) {
                if (s.equalsIgnoreCase("true")) {
                    setEntityExtractorOutputParents(true);
                } else if (s.equalsIgnoreCase("false")) {
                    setEntityExtractorOutputParents(false);
                } else {
                    LOGGER.error("Unable to override default value for: "
                        + PROP_ENTITY_EXTRACTOR_OUTPUT_PARENTS
                        + " because the boolean input is invalid.");
                }
            }
        }

        // Overriding SummaryExtractorHelper default values with values from
        // the config map.
        if (otcaConfigMap.containsKey(PROP_SUMMARY_EXTRACTOR_KB_ID)) {
            String s = otcaConfigMap.get(PROP_SUMMARY_EXTRACTOR_KB_ID);
            // An empty string is treated like an absent key, so the id cannot be reset to empty
            // through the map.
            if (StringUtils.isEmpty(s) == false) {
                setSummaryExtractorKBId(s);
            }
        }

        // No range check is applied after parsing. For example, "150" or "-3" is stored as given.
        if (otcaConfigMap.containsKey(PROP_SUMMARY_EXTRACTOR_PERCENTAGE)) {
            String s = otcaConfigMap.get(PROP_SUMMARY_EXTRACTOR_PERCENTAGE);
            try {
                Integer x = Integer.parseInt(s);
                setSummaryExtractorPercentage(x);
            } catch (NumberFormatException e) {
                LOGGER.error("Unable to override default value for: " + PROP_SUMMARY_EXTRACTOR_PERCENTAGE, e);
            }
        }

        // Parsed the same way as the percentage: unparseable text is logged and the previous count
        // is kept.
        if (otcaConfigMap.containsKey(PROP_SUMMARY_EXTRACTOR_NO_OF_SENTENCES)) {
            String s = otcaConfigMap.get(PROP_SUMMARY_EXTRACTOR_NO_OF_SENTENCES);
            try {
                Integer x = Integer.parseInt(s);
                setSummaryExtractorNumberOfSentences(x);
            } catch (NumberFormatException e) {
                LOGGER.error("Unable to override default value for: "
                    + PROP_SUMMARY_EXTRACTOR_NO_OF_SENTENCES, e);
            }
        }

        // The check means the full toString dump is only built when debug logging is enabled.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(toString()); // To dump all the attributes for DEBUG.
        }
    }

    @Override
    public String toString() {
        // One "name : value" line per setting. Cartridge entries are appended with two leading
        // spaces and no separator. Because the entityExtractorCartridgesList label has no newline,
        // its entries run on that same line.
        StringBuilder sb = new StringBuilder();
        sb.append("conceptExtractorNumberOfSimpleConcepts : " + conceptExtractorNumberOfSimpleConcepts
            + "\n");
        sb.append("conceptExtractorNumberOfComplexConcepts : " + conceptExtractorNumberOfComplexConcepts
            + "\n");
        sb.append("conceptExtractorRelevancyLevel : " + conceptExtractorRelevancyLevel + "\n");
        sb.append("entityExtractorCartridgesList : ");
        // Requires a non-null list. After setOtcaConfigMap has run at least once, this is the
        // case.
        for (int i = 0; i < entityExtractorCartridgesList.size(); i++) {
            sb.append("  " + entityExtractorCartridgesList.get(i));
        }
        sb.append("entityExtractorRuleBasedCartridges : " + entityExtractorRuleBasedCartridges + "\n");
        sb.append("entityExtractorRuleBasedCartridgesList : \n");
        // Each rule-based cartridge follows the header line, prefixed by two spaces, with no
        // newline between entries.
        for (int i = 0; i < entityExtractorRuleBasedCartridgesList.size(); i++) {
            sb.append("  " + entityExtractorRuleBasedCartridgesList.get(i));
        }
        sb.append("entityExtractorOutputSubterms : " + entityExtractorOutputSubterms + "\n");
        sb.append("entityExtractorOutputParents : " + entityExtractorOutputParents + "\n");
        sb.append("summaryExtractorKBId : " + summaryExtractorKBId + "\n");
        sb.append("summaryExtractorPercentage : " + summaryExtractorPercentage + "\n");
        sb.append("summaryExtractorNumberOfSentences : " + summaryExtractorNumberOfSentences + "\n");
        return sb.toString();
    }

    public int getConceptExtractorNumberOfSimpleConcepts() {
        return conceptExtractorNumberOfSimpleConcepts;
    }

    public void setConceptExtractorNumberOfSimpleConcepts(int conceptExtractorNumberOfSimpleConcepts) {
        this.conceptExtractorNumberOfSimpleConcepts = conceptExtractorNumberOfSimpleConcepts;
    }

    public int getConceptExtractorNumberOfComplexConcepts() {
        return conceptExtractorNumberOfComplexConcepts;
    }

    public void setConceptExtractorNumberOfComplexConcepts(int conceptExtractorNumberOfComplexConcepts) {
        this.conceptExtractorNumberOfComplexConcepts = conceptExtractorNumberOfComplexConcepts;
    }

    public String getConceptExtractorRelevancyLevel() {
        return conceptExtractorRelevancyLevel;
    }

    public void setConceptExtractorRelevancyLevel(String conceptExtractorRelevancyLevel) {
        this.conceptExtractorRelevancyLevel = conceptExtractorRelevancyLevel;
    }

    /**
     * Returns the stored list object, so changes made through it are seen by every holder of the
     * shared instance.
     */
    public List<Cartridge> getEntityExtractorCartridgesList() {
        return entityExtractorCartridgesList;
    }

    /**
     * Accepts any list, including null. Only setOtcaConfigMap replaces a null with a fallback, and
     * only on its next run.
     */
    public void setEntityExtractorCartridgesList(List<Cartridge> entityExtractorCartridgesList) {
        this.entityExtractorCartridgesList = entityExtractorCartridgesList;
    }

    public String getEntityExtractorRuleBasedCartridges() {
        return entityExtractorRuleBasedCartridges;
    }

    /**
     * Sets the raw string without re-parsing it, so it can disagree with the rule-based list if
     * the two setters are called separately.
     */
    public void setEntityExtractorRuleBasedCartridges(String entityExtractorRuleBasedCartridges) {
        this.entityExtractorRuleBasedCartridges = entityExtractorRuleBasedCartridges;
    }

    public List<Cartridge> getEntityExtractorRuleBasedCartridgesList() {
        return entityExtractorRuleBasedCartridgesList;
    }

    /**
     * Accepts null. The next setOtcaConfigMap call restores the shared empty default in that case.
     */
    public void setEntityExtractorRuleBasedCartridgesList(
        List<Cartridge> entityExtractorRuleBasedCartridgesList) {
        this.entityExtractorRuleBasedCartridgesList = entityExtractorRuleBasedCartridgesList;
    }

    public boolean isEntityExtractorOutputSubterms() {
        return entityExtractorOutputSubterms;
    }

    public void setEntityExtractorOutputSubterms(boolean entityExtractorOutputSubterms) {
        this.entityExtractorOutputSubterms = entityExtractorOutputSubterms;
    }

    public boolean isEntityExtractorOutputParents() {
        return entityExtractorOutputParents;
    }

    public void setEntityExtractorOutputParents(boolean entityExtractorOutputParents) {
        this.entityExtractorOutputParents = entityExtractorOutputParents;
    }

    public String getSummaryExtractorKBId() {
        return summaryExtractorKBId;
    }

    /**
     * Any string is accepted here, including empty, unlike the map path, which ignores empty
     * values.
     */
    public void setSummaryExtractorKBId(String summaryExtractorKBId) {
        this.summaryExtractorKBId = summaryExtractorKBId;
    }

    public int getSummaryExtractorPercentage() {
        return summaryExtractorPercentage;
    }

    /**
     * Stored without a range check, the same as values parsed from the map.
     */
    public void setSummaryExtractorPercentage(int summaryExtractorPercentage) {
        this.summaryExtractorPercentage = summaryExtractorPercentage;
    }

    public int getSummaryExtractorNumberOfSentences() {
        return summaryExtractorNumberOfSentences;
    }

    public void setSummaryExtractorNumberOfSentences(int summaryExtractorNumberOfSentences) {
        this.summaryExtractorNumberOfSentences = summaryExtractorNumberOfSentences;
    }

}
