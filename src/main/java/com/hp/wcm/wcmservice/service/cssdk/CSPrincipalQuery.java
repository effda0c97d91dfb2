package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSMatchesConstraint;
import com.melvaza.cssdk.common.query.CSOrConstraint;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This class is intented to help query groups or users (aka principals) and aid in defining query conditions
 * to fetch groups or users from the repository
 * 
 */
public abstract class CSPrincipalQuery {
    /**
     * attributes that are common at the Principal level
     */
    private static final HashSet COMMON_ATTRIBUTES = new HashSet();

    static {
        // These attributes are allowed for every principal. Any attribute name outside this set or
        // the subclass set is dropped without an error.
        COMMON_ATTRIBUTES.add("name");
        COMMON_ATTRIBUTES.add("displayname");
        COMMON_ATTRIBUTES.add("description");
    }

    private Locale locale = null;
    /**
     * Selectors are keyed by attribute name, so adding the same name twice keeps only the first
     * one.
     */
    private final HashMap selectors = new HashMap();
    private ArrayList predicates = null;
    private ArrayList orderings = null;

    /**
     * @param locale
     */
    CSPrincipalQuery(Locale locale) {
        this.locale = locale;
    }

    /**
     * @param locale
     * @param defaultQuery
     */
    CSPrincipalQuery(Locale locale, boolean defaultQuery) {

        // The defaultQuery flag is not read. Both true and false add all common selectors.
        this(locale);
        Iterator iter = COMMON_ATTRIBUTES.iterator();
        while (iter.hasNext()) {
            addSelector((String) iter.next());
        }
    }

    /**
     * Add a user attribute that will be included in the result.
     */
    public void addSelector(String name) {
        // Unknown or repeated names are ignored, and no exception is thrown.
        if (isValidAttribute(name) && !selectors.containsKey(name)) {
            // Every selector uses the STANDARD info type, with -1 passed as the last argument.
            CSSelectorAttribute _selector = new CSSelectorAttribute(name, CSInfoType.STANDARD, null, -1);
            selectors.put(name, _selector);
        }
    }

    /**
     * Add a search condition.
     */
    public void addMatchesConstraint(String name, String value, CSAttributeCase attrCase) {
        // A constraint on an unknown attribute is dropped silently.
        if (isValidAttribute(name)) {

            if (predicates == null) {
                predicates = new ArrayList();
            }

            // escape the name and value
            name = escapeJava(name);
            value = escapeJava(value);
            predicates.add(new CSMatchesConstraint(name, value, attrCase));
        }
    }

    /**
     * Add search order.
     */
    public void addOrderBy(String name, boolean ascending) {
        // An ordering on an unknown attribute is dropped silently. Orderings are applied in the
        // order they were added.
        if (isValidAttribute(name)) {

            if (orderings == null) {
                orderings = new ArrayList();
            }

            // The sort is case-insensitive and uses the locale the query was built with.
            orderings.add(new CSOrderAttribute(name, CSInfoType.STANDARD, null, locale,
                    CSAttributeCase.INSENSITIVE, ascending));
        }
    }

    private boolean isValidAttribute(String name) {
        return (isValidCommonAttribute(name) || isValidChildAttribute(name));
    }

    private boolean isValidCommonAttribute(String name) {
        return COMMON_ATTRIBUTES.contains(name);
    }

    /**
     * @param name
     * @return whether the attribute is specific to the subclass
     */
    abstract protected boolean isValidChildAttribute(String name);

    /**
     * Return query.
     */
    public String getQueryXML() {
        String qry = null;
        // With no selectors, null is returned and no query is built. Callers must handle a null
        // result.
        if (selectors.size() == 0) {
            return qry;
        }

        CSSelector selector = null;
        CSConstraint constraint = null;
        CSOrderBy orderBy = null;

        // build selector
        selector = new CSSelector((CSSelectorAttribute[]) selectors
                .values().toArray(new CSSelectorAttribute[selectors.size()]));

        if ((predicates != null) && (predicates.size() != 0)) {
            CSMatchesConstraint[] constraints = (CSMatchesConstraint[]) predicates
                    .toArray(new CSMatchesConstraint[predicates.size()]);
            // Two or more constraints are combined with OR. A single constraint is used directly,
            // since an OR of one is not needed.
            constraint = (predicates.size() > 1) ? (CSConstraint) new CSOrConstraint(constraints)
                    : constraints[0];
        }

        if ((orderings != null) && (orderings.size() != 0)) {
            orderBy = new CSOrderBy((CSOrderAttribute[]) orderings.toArray(new CSOrderAttribute[orderings
                    .size()]));
        }

        // Any constraint or ordering that was never added stays null and is passed to CSQuery as
        // null.
        qry = new CSQuery(selector, constraint, orderBy).toString();
        return qry;
    }

    /**
     * a convenience method that generates the default query xml for all groups
     * 
     * @return the query xml
     */
    public String getQueryXMLForAllGroups() {
        // This builds a separate group query with this query's locale. The state of the current
        // query is neither used nor changed.
        CSGroupQuery query = new CSGroupQuery(locale, false);
        // These three selectors are already added by the constructor, so these calls are no-ops
        // because duplicates are skipped.
        query.addSelector("name");
        query.addSelector("displayname");
        query.addSelector("description");
        // Groups are sorted by display name in ascending order, ignoring case.
        query.addOrderBy("displayname", true);
        return query.getQueryXML();
    }

    /**
     * @param strToEscape
     * @return the string with Java escaping applied
     */
    private static String escapeJava(String strToEscape) {
        return StringEscapeUtils.escapeJava(strToEscape);
    }
}
