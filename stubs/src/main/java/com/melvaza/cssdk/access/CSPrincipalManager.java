// Stand-in for the platform type com.melvaza.cssdk.access.CSPrincipalManager: the users and groups the stand-in knows,
// those the settings name (kept in memory: the user of wcm.user, the groups of wcm.groups and their members).
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

public class CSPrincipalManager {

    private static final Map<String, CSUser> USERS = new LinkedHashMap<String, CSUser>();
    private static final Map<String, CSGroup> GROUPS = new LinkedHashMap<String, CSGroup>();

    static {
        readSetting();
    }

    /** Adds the user and groups of the settings that are not kept yet (the settings may be given after start). */
    private static synchronized void readSetting() {
        USERS.computeIfAbsent(System.getProperty("wcm.user", "admin"), CSUser::new);
        String setting = System.getProperty("wcm.groups", "");
        for (String entry : setting.split(";")) {
            int colon = entry.indexOf(':');
            String name = (colon < 0 ? entry : entry.substring(0, colon)).trim();
            if (name.isEmpty()) {
                continue;
            }
            Set<String> members = new LinkedHashSet<String>();
            if (colon >= 0) {
                for (String m : entry.substring(colon + 1).split(",")) {
                    if (!m.trim().isEmpty()) {
                        members.add(m.trim());
                        USERS.computeIfAbsent(m.trim(), CSUser::new);
                    }
                }
            }
            GROUPS.putIfAbsent(name, new CSGroup(name, members));
        }
    }

    /** A user of that name as the store's records name him, known or not (not kept); null for no name. */
    public static CSUser user(String name) {
        return name == null || name.trim().isEmpty() ? null : new CSUser(name.trim());
    }

    /** The known user of that name, else null. */
    public static synchronized CSUser knownUser(String name) {
        readSetting();
        return name == null ? null : USERS.get(name.trim());
    }

    /** The known group of that name, else null. */
    public static synchronized CSGroup group(String name) {
        readSetting();
        return name == null ? null : GROUPS.get(name.trim());
    }

    static synchronized List<CSGroup> groups() {
        readSetting();
        return new ArrayList<CSGroup>(GROUPS.values());
    }

    public CSIterator getAllTSUsers() throws CSException {
        synchronized (CSPrincipalManager.class) {
            readSetting();
            return new CSIterator(new ArrayList<CSUser>(USERS.values()), 0, -1);
        }
    }

    public CSIterator getAllTSGroups() throws CSException {
        return new CSIterator(groups(), 0, -1);
    }

    /**
     * The groups of a type (0: store groups, 1: OS groups, of which the stand-in has none) that meet the query
     * (attributes name, displayname, description), in the query's order.
     */
    public CSIterator searchGroups(int groupType, String queryText, int offset, int limit) throws CSException {
        List<CSGroup> found = new ArrayList<CSGroup>();
        if (groupType == 0) {
            CSQuery query;
            try {
                query = queryText == null ? null : CSQuery.parse(queryText);
            } catch (IllegalArgumentException e) {
                throw new CSException(0, e.getMessage(), e);
            }
            for (CSGroup group : groups()) {
                if (query == null || query.matches(attributes(group))) {
                    found.add(group);
                }
            }
            if (query != null) {
                query.sort(found, CSPrincipalManager::attributes);
            }
        }
        return new CSIterator(found, offset, limit);
    }

    private static BiFunction<String, CSInfoType, String> attributes(CSGroup group) {
        return (name, type) -> {
            switch (name) {
                case "name":
                case "tsgroupid":
                    return group.getName();
                case "displayname":
                    return group.getDisplayName();
                case "description":
                    return group.getDescription();
                default:
                    return null;
            }
        };
    }
}
