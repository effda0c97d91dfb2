package com.hp.wcm.wcmservice.utils.formspub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.regex.Pattern;
import org.w3c.dom.Element;

/**
 * The templating configuration: its categories, each with the data types it offers, and where
 * (branch and directory patterns) and to whom (an ACL) they are offered. Built by TmplCfgBuilder.
 */
public class TmplCfg {

    private final Map<String, TmplCategory> categories = new LinkedHashMap<String, TmplCategory>();
    /**
     * Volatile because the instance is shared through TmplCfgBuilder's cache, so a setter call
     * must be visible to other threads.
     */
    private volatile boolean filterMissingFiles;

    /**
     * Package-private, so configurations are built within this package, by TmplCfgBuilder.
     */
    TmplCfg(boolean filterMissingFiles) {
        this.filterMissingFiles = filterMissingFiles;
    }

    /**
     * Category names are unique: a second category with the same name fails instead of replacing
     * the first.
     */
    void addCategory(TmplCategory category) throws InvalidTmplCfgException {
        if (categories.containsKey(category.getName())) {
            throw new InvalidTmplCfgException("Category " + category.getName() + " is defined more than once");
        }
        categories.put(category.getName(), category);
    }

    /** The categories in the order of the configuration file. */
    public Collection<TmplCategory> getCategories() {
        // A read-only view, not a copy, in insertion order; it can only change through
        // addCategory.
        return Collections.unmodifiableCollection(categories.values());
    }

    /** The category of that name, or null when there is none. */
    public TmplCategory getCategory(String name) {
        return name == null ? null : categories.get(name);
    }

    /** The data types of the named category, or null when there is no such category. */
    public Collection<TmplType> getTypes(String category) {
        TmplCategory cat = getCategory(category);
        // Null for an unknown category, while a known category without data types gives an empty
        // collection.
        return cat == null ? null : cat.getTypes();
    }

    /** Whether categories and types without a directory in the store are left out. */
    public boolean filterMissingFiles() {
        return filterMissingFiles;
    }

    /**
     * Overrides the prune-missing-files attribute for every holder of this instance, since the
     * builder's cache hands the same one to all callers.
     */
    public void setFilterMissingFiles(boolean filterMissingFiles) {
        this.filterMissingFiles = filterMissingFiles;
    }

    /** A category: a name, its data types and, optionally, the locations it is offered in. */
    public static class TmplCategory {
        private final String name;
        private final TmplLocations locations;
        /**
         * Keyed by name in file order; addType keeps names unique within the category.
         */
        private final Map<String, TmplType> types = new LinkedHashMap<String, TmplType>();

        TmplCategory(String name, TmplLocations locations) {
            this.name = name;
            this.locations = locations;
        }

        /**
         * The same data type name may appear in different categories; only a repeat within one
         * category fails.
         */
        void addType(TmplType type) throws InvalidTmplCfgException {
            if (types.containsKey(type.getName())) {
                throw new InvalidTmplCfgException("Data type " + type.getName() + " is defined more than once in category " + name);
            }
            types.put(type.getName(), type);
        }

        public String getName() {
            return name;
        }

        /** The locations element, or null when the category is offered everywhere. */
        public TmplLocations getLocations() {
            return locations;
        }

        public Collection<TmplType> getTypes() {
            return Collections.unmodifiableCollection(types.values());
        }

        /** The data type of that name, or null when there is none. */
        public TmplType getType(String name) {
            return name == null ? null : types.get(name);
        }
    }

    /** A data type: a name, optionally its locations and its "allowed" element (the ACL). */
    public static class TmplType {
        private final String name;
        private final TmplLocations locations;
        /**
         * An element of the parsed document, not a copy; every user of the cached configuration
         * reads the same node.
         */
        private final Element acl;

        TmplType(String name, TmplLocations locations, Element acl) {
            this.name = name;
            this.locations = locations;
            this.acl = acl;
        }

        public String getName() {
            return name;
        }

        /** The locations element, or null when the type is offered everywhere. */
        public TmplLocations getLocations() {
            return locations;
        }

        /** The "allowed" element, holding one condition over "cred" elements, or null when anyone may use the type. */
        public Element getACL() {
            return acl;
        }
    }

    /** The branches an item is offered in. */
    public static class TmplLocations {
        /**
         * In file order; a locations element without branches gives an empty list, which differs
         * from null locations.
         */
        private final List<TmplBranch> branches = new ArrayList<TmplBranch>();

        void addBranch(TmplBranch branch) {
            branches.add(branch);
        }

        public Collection<TmplBranch> getBranches() {
            return Collections.unmodifiableList(branches);
        }
    }

    /** A branch pattern, matched against a branch path without its server, and the directory patterns within it. */
    public static class TmplBranch {
        /**
         * Compiled read-only, so several threads may match with it at once.
         */
        private final Pattern branchPattern;
        private final List<Pattern> directoryPatterns = new ArrayList<Pattern>();

        TmplBranch(Pattern branchPattern) {
            this.branchPattern = branchPattern;
        }

        void addDirectoryPattern(Pattern pattern) {
            directoryPatterns.add(pattern);
        }

        public Pattern getBranchPattern() {
            return branchPattern;
        }

        /** The directory patterns, matched against a full path without its server; empty when any directory will do. */
        public Collection<Pattern> getDirectoryPatternList() {
            return Collections.unmodifiableList(directoryPatterns);
        }
    }
}
