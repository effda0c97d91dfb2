// Stand-in for the platform type com.melvaza.livesite.campaign.service.impl.BaseLeadListService: keeps lead lists and their leads in memory.
package com.melvaza.livesite.campaign.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.beanutils.PropertyUtils;

import com.melvaza.livesite.campaign.Lead;
import com.melvaza.livesite.campaign.LeadList;
import com.melvaza.livesite.campaign.service.LeadListService;
import com.melvaza.livesite.dao.SearchArgument;

public class BaseLeadListService implements LeadListService {

    /** SearchArgument operation: the property equals the value. */
    static final int OP_EQUALS = 4;
    /** SearchArgument operation: order the results by the property. */
    static final int OP_ORDER = 128;

    /** Every lead known to the server, keyed by lower-cased e-mail. */
    static final Map<String, Lead> LEADS = new LinkedHashMap<String, Lead>();
    private static final Map<String, LeadList> LISTS = new LinkedHashMap<String, LeadList>();
    /** Lead list id to the keys of its leads. */
    private static final Map<String, Set<String>> MEMBERS = new LinkedHashMap<String, Set<String>>();

    public LeadList create() {
        return new LeadList(UUID.randomUUID().toString());
    }

    public synchronized void save(LeadList list) {
        ensureId(list);
        LeadList old = LISTS.get(list.getLeadListId());
        if (old != null && old != list && old.getCreationDate() != null) {
            list.setCreationDate(old.getCreationDate());
        }
        LISTS.put(list.getLeadListId(), list);
        if (!MEMBERS.containsKey(list.getLeadListId())) {
            MEMBERS.put(list.getLeadListId(), new LinkedHashSet<String>());
        }
    }

    @Override
    public synchronized LeadList findById(String leadListId) {
        return leadListId == null ? null : LISTS.get(leadListId);
    }

    public synchronized List<Lead> getLeads(LeadList list) {
        List<Lead> leads = new ArrayList<Lead>();
        Set<String> keys = list == null ? null : MEMBERS.get(list.getLeadListId());
        if (keys != null) {
            for (String key : keys) {
                leads.add(LEADS.get(key));
            }
        }
        return leads;
    }

    public synchronized void addLeads(List<Lead> leads, LeadList list) {
        if (leads == null || list == null) {
            return;
        }
        ensureId(list);
        Set<String> keys = MEMBERS.get(list.getLeadListId());
        if (keys == null) {
            keys = new LinkedHashSet<String>();
            MEMBERS.put(list.getLeadListId(), keys);
        }
        for (Lead lead : leads) {
            String key = storeLead(lead);
            if (key != null) {
                keys.add(key);
            }
        }
    }

    public synchronized void removeLeads(List<Lead> leads, LeadList list) {
        Set<String> keys = list == null ? null : MEMBERS.get(list.getLeadListId());
        if (leads == null || keys == null) {
            return;
        }
        for (Lead lead : leads) {
            if (lead.getEmail() != null) {
                keys.remove(lead.getEmail().toLowerCase());
            }
        }
    }

    public synchronized List<LeadList> findBySearchArguments(List<SearchArgument> arguments) {
        return select(new ArrayList<LeadList>(LISTS.values()), arguments);
    }

    /** The leads that meet the arguments, within the given list when there is one. */
    public synchronized List<Lead> findLeadsBySearchArguments(List<SearchArgument> arguments, LeadList list) {
        List<Lead> leads = list == null ? new ArrayList<Lead>(LEADS.values()) : getLeads(list);
        List<SearchArgument> rest = new ArrayList<SearchArgument>();
        for (SearchArgument argument : arguments) {
            if (argument.getName() != null && argument.getName().startsWith("leadList.")
                    && argument.getOperation() == OP_EQUALS) {
                leads.retainAll(getLeads(new LeadList(String.valueOf(argument.getValue()))));
            } else {
                rest.add(argument);
            }
        }
        return select(leads, rest);
    }

    /** True when no lead list has this name yet. */
    public synchronized boolean validateForm(String name) {
        for (LeadList list : LISTS.values()) {
            if (list.getName() != null && list.getName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    private static void ensureId(LeadList list) {
        if (list.getLeadListId() == null || list.getLeadListId().isEmpty()) {
            list.setLeadListId(UUID.randomUUID().toString());
        }
    }

    static String storeLead(Lead lead) {
        if (lead.getEmail() == null) {
            return null;
        }
        String key = lead.getEmail().toLowerCase();
        Lead old = LEADS.get(key);
        Date now = new Date();
        lead.setCreationDate(old != null && old.getCreationDate() != null ? old.getCreationDate()
                : lead.getCreationDate() != null ? lead.getCreationDate() : now);
        lead.setLastModifiedDate(now);
        LEADS.put(key, lead);
        return key;
    }

    /** Keeps the records whose properties equal the arguments' values, ordered as the arguments ask. */
    static <T> List<T> select(List<T> records, List<SearchArgument> arguments) {
        List<T> result = new ArrayList<T>();
        for (T record : records) {
            boolean keep = true;
            for (SearchArgument argument : arguments) {
                if (argument.getOperation() == OP_EQUALS && !equal(property(record, argument.getName()), argument.getValue())) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                result.add(record);
            }
        }
        for (final SearchArgument argument : arguments) {
            if (argument.getOperation() == OP_ORDER) {
                Collections.sort(result, new Comparator<T>() {
                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    public int compare(T a, T b) {
                        Object x = property(a, argument.getName());
                        Object y = property(b, argument.getName());
                        if (x == null || y == null) {
                            return x == null ? (y == null ? 0 : -1) : 1;
                        }
                        return ((Comparable) x).compareTo(y);
                    }
                });
            }
        }
        return result;
    }

    private static Object property(Object record, String name) {
        try {
            return PropertyUtils.getProperty(record, name);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean equal(Object actual, Object wanted) {
        if (actual == null || wanted == null) {
            return actual == wanted;
        }
        return actual.equals(wanted) || actual.toString().equalsIgnoreCase(wanted.toString());
    }
}
