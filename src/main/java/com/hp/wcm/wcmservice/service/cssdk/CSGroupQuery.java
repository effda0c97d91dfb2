package com.hp.wcm.wcmservice.service.cssdk;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class is intented to help query groups (aka principals) and aid in defining query conditions to fetch
 * groups from the repository
 * 
 */
public class CSGroupQuery extends CSPrincipalQuery {
    /**
     * These are group-only attributes. They are valid in addition to the common principal
     * attributes.
     */
    private static final HashSet GROUP_ATTRIBUTES = new HashSet();

    static {
        GROUP_ATTRIBUTES.add("tsgroupid");
    }

    /**
     * @param locale
     */
    CSGroupQuery(Locale locale) {
        super(locale);
    }

    /**
     * @param locale
     * @param defaultQuery
     */
    CSGroupQuery(Locale locale, boolean defaultQuery) {
        // The parent constructor adds the common selectors first; the group-only selectors are
        // added after them.
        super(locale, defaultQuery);

        Iterator iter = GROUP_ATTRIBUTES.iterator();
        while (iter.hasNext()) {
            addSelector((String) iter.next());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.hp.wcm.wcmservice.service.cssdk.CSPrincipalQuery#isValidChildAttribute(java.lang.String)
     */
    @Override
    protected boolean isValidChildAttribute(String name) {
        // Any name not in this set, and not a common attribute, is ignored silently by the add
        // methods.
        return GROUP_ATTRIBUTES.contains(name);
    }
}
