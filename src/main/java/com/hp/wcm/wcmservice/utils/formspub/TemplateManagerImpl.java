/*
 * Decides which templating categories and types to offer, and in what order, by reading a TmplCfg
 * and narrowing its entries for a given path. The constructor checks the templatingcfg
 * modification date against static fields that every instance shares, then builds the config and
 * the per-user and per-client filters. getCategories runs a branch-pattern PathFilter and then, if
 * the config asks for it, a FileSystemFilter that needs each category directory to exist. getTypes
 * and getTypesForValidCategory run the UserFilter ACL conditions, then PathFilter, then
 * FileSystemFilter. Every query returns the surviving names sorted without duplicates, or null
 * when none remain.
 */
package com.hp.wcm.wcmservice.utils.formspub;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.serverutils100.utild.UtildClient;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.xml100.xml.ConditionExpressionException;
import com.melvaza.xml100.xml.ConditionExpressionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p/>
 * This is the default implementation for TemplateManager interface. It can be
 * used for all filtering functionality for FormsPublisher.
 * <p/>
 *
 */
public class TemplateManagerImpl implements TemplateManager {

    private static final Log LOGGER = LogFactory.getLog(TemplateManagerImpl.class);
    /**
     * 1000 * 60 = 60000 ms. The constructor checks the file date only when now - lastRefreshTime
     * exceeds this.
     */
    private static final long MIN_REFRESH_INTERVAL = 1000L*60L;   //60 sec
    /**
     * Bundle used for the TUserMessage warnings that FileSystemFilter logs when a store path
     * lookup fails.
     */
    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.formspub.datacapture";

    /**
     * Kept so getTypes can resolve the branch node of the current path for the ACL checks.
     */
    private CSClient csClient;
    /**
     * Set by buildTemplateManager in the constructor, so every query reads a config that built
     * without an InvalidTmplCfgException.
     */
    private TmplCfg cfg;
    /**
     * Replaced on each category or type query, because a PathFilter is bound to the path of that
     * call.
     */
    private PathFilter pathFilter;
    private UserFilter userFilter;
    private FileSystemFilter fsFilter;
    /**
     * Static, so shared by all instances. While it is 0, now - lastRefreshTime always exceeds the
     * interval, and each construction checks the file date.
     */
    private static long lastRefreshTime = 0;
    /**
     * Last modification date seen for templatingcfg. Any change from this value forces a config
     * refresh.
     */
    private static long tmplCfgTimeStamp = 0;
    /**
     * Set when a build throws InvalidTmplCfgException and cleared by a successful build. While it
     * is set and the file date is unchanged, construction fails at once.
     */
    private static boolean invalidTmplCfg = false;
    /**
     * Same name passed to UtildClient.getFileLastModDate and TmplCfgBuilder.getTmplCfg, so the
     * date that is checked belongs to the file that is built.
     */
    private static final String TEMPLATINGCFG = "templatingcfg";

    private static TSTPathUtils tstPathUtils;

    private boolean fileSystemFilterEnabled = false;

    /**
     * Creates a new TemplateManagerImpl, reloading the templating configuration
     * if its file has changed.
     *
     * @param client CSClient object -- could have a read only session too.
     *
     * @throws InvalidTmplCfgException InvalidTmplCfgException
     * @throws UtildClientException UtildClientException
     */
    public TemplateManagerImpl(CSClient client)
            throws InvalidTmplCfgException,
            UtildClientException,
            Exception {
        // Passed to TmplCfgBuilder as its refresh flag. It becomes true only when the file date
        // differs from the stored one.
        boolean refreshCfg = false;
        long now = System.currentTimeMillis();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("templating cfg last refreshed time is " + lastRefreshTime + ", and time now is " + now);
        }

        //try to load configuration if refresh interval has passed
        if (now - lastRefreshTime > MIN_REFRESH_INTERVAL) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("templating cfg last refresh time was more than "
                        + MIN_REFRESH_INTERVAL + " milliseconds ago, reloading from file.");
            }
            // Example: the stored date is 0 and the file reports D. They differ, so D is stored
            // and refreshCfg becomes true.
            long newTmplCfgTimeStamp = UtildClient.getFileLastModDate(TEMPLATINGCFG);
            // A build failed for date D, and the file still reports D. Rebuilding would fail the
            // same way, so this throws before touching the builder. Once the file is saved with a
            // new date, a rebuild is tried again.
            if (invalidTmplCfg && newTmplCfgTimeStamp == tmplCfgTimeStamp)
                throw new Exception("Invalid templating.cfg");
            if (newTmplCfgTimeStamp != tmplCfgTimeStamp) {
                // Stored before the build is tried. A failed build therefore leaves this date
                // recorded, and the check above then blocks repeats until the file changes.
                tmplCfgTimeStamp = newTmplCfgTimeStamp;
                refreshCfg = true;
            }
        }

        try {
            // A user lookup or UtildClient failure passes through here without setting
            // invalidTmplCfg.
            buildTemplateManager(client, refreshCfg);   //refresh
        } catch (InvalidTmplCfgException ex) {
            // A config that cannot be built is marked invalid until a later build succeeds or the
            // file's modification date changes; other failures (a user lookup) do not mark it.
            invalidTmplCfg = true;
            throw ex;
        }
        // Reached only after a successful build, so a later construction with an unchanged date is
        // no longer refused.
        invalidTmplCfg = false;
    }

    /**
     * Order matters: cfg must exist before any query. The UserFilter captures the client's current
     * user once, at build time.
     */
    private void buildTemplateManager(CSClient client, boolean refreshCfg) throws InvalidTmplCfgException,
            UtildClientException,
            Exception {
        csClient = client;

        // May throw InvalidTmplCfgException, which the constructor records as an invalid config.
        cfg = TmplCfgBuilder.getTmplCfg(client, TEMPLATINGCFG, refreshCfg);
        userFilter = new UserFilter(client.getCurrentUser());
        // Shares the same client, so directory checks run with this session's read permissions.
        fsFilter = new FileSystemFilter(client);

    }

    /**
     * Categories get no user filter. With a null path nothing is filtered and every configured
     * category name is returned. Otherwise PathFilter keeps categories whose locations match the
     * branch, and FileSystemFilter runs only when cfg.filterMissingFiles() is true.
     */
    @Override
    public String[] getCategories(CSVPath currentPath) throws CSException {

        String[] retStrArr;
        Collection categories = cfg.getCategories();
        if (categories != null && categories.size() > 0) {
            // A null path skips all filtering, so the full configured set is returned.
            if (currentPath != null) {
                //Apply PathFilter

                pathFilter = new PathFilter(currentPath);
                categories = pathFilter.filterCategories(categories);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Number of Categories after applying pathfilter: " + categories.size());
                }
                if (cfg.filterMissingFiles()) {
                    //Apply FileSystemFilter to remove categories for which there are no store directories
                    categories = fsFilter.filterCategories(categories, currentPath);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Number of Categories after applying filesysFilter: " + categories.size());
                    }
                }
            }
            // Filtering can remove everything. Callers get null here instead of an empty array,
            // just as for an empty config.
            if(categories == null || categories.size() <= 0) {
                return null;
            }
            //Create TreeSet so collection is sorted;
            //Construct retStrArr out of only names of categories
            Collection catNames = new TreeSet();
            Iterator catIter = categories.iterator();
            while(catIter.hasNext()) {
                catNames.add(((TmplCfg.TmplCategory)catIter.next()).getName());
            }
            retStrArr = (String[]) catNames.toArray(new String[0]);
        } else { retStrArr = null; }
            return retStrArr;
    }

    /**
     * An unknown category returns null before cfg.getTypes is consulted. Filter order is user ACL,
     * then branch path, then store directories. A ConditionExpressionException from an ACL is
     * rethrown as InvalidTmplCfgException, because it comes from a condition written in the
     * config.
     */
    @Override
    public String[] getTypes(String category, CSVPath currentPath) throws CSException, InvalidTmplCfgException {
        String[] retStrArr = null;
        // check if this category is in the config
        if (isCategoryValid(category)) {
            Collection types = cfg.getTypes(category);
            if (types != null && types.size() > 0) {
                // A branch node is needed only when a path exists. It is fetched with false as
                // getBranch's second argument.
                if (currentPath != null) {
                    // need to apply filters to types
                    CSNode currentBranch = csClient.getBranch(currentPath.getBranch(), false);
                    //Apply UserFilter
                    try {

                        // Runs before the path filter, so the ACL conditions see the unfiltered
                        // type list.
                        types = userFilter.filterTypes(types, currentBranch);
                    } catch (ConditionExpressionException ex) {
                        throw new InvalidTmplCfgException(ex);
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Number of Types after applying userFilter: " + types.size());
                    }
                    //apply PathFilter
                    pathFilter = new PathFilter(currentPath);
                    types = pathFilter.filterTypes(types);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Number of Types after applying pathFilter: " + types.size());
                    }
                    if (cfg.filterMissingFiles()) {
                        //apply FileSystemFilter
                        types = fsFilter.filterTypes(types, category, currentPath);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Number of Types after applying filesysFilter: " + types.size());
                        }
                    }
                } else {
                    //currentPath == null; so apply only userfilter;
                    //Apply UserFilter
                    try {
                        // Without a path, no branch node is available, so the ACLs are evaluated
                        // with a null branch, and the path and store-directory filters are
                        // skipped.
                        types = userFilter.filterTypes(types, null);
                    } catch (ConditionExpressionException ex) {
                        throw new InvalidTmplCfgException(ex);
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Number of Types after applying userFilter: " + types.size());
                    }
                }
                // If every type was filtered out, retStrArr stays null.
                if(types.size() > 0) {
                    //Create TreeSet so collection is sorted;
                    //Construct retStrArr out of only names of types
                    Collection typeNames = new TreeSet();
                    Iterator typeIter = types.iterator();
                    while(typeIter.hasNext()) {
                        TmplCfg.TmplType type = (TmplCfg.TmplType)typeIter.next();
                        String name = type.getName();
                        typeNames.add(name);
                    }
                    retStrArr = (String[]) typeNames.toArray(new String[0]);
                }   //else return null
            } //else return null
        } //else return null
        return retStrArr;
    }

    /**
     * Runs the same pipeline as getTypes but skips the isCategoryValid lookup. Callers should pass
     * a category they have already validated.
     */
    @Override
    public String[] getTypesForValidCategory(String category, CSVPath currentPath) throws CSException, InvalidTmplCfgException {
        String[] retStrArr = null;
        Collection types = cfg.getTypes(category);
        if (types != null && types.size() > 0) {
            if (currentPath != null) {
                // need to apply filters to types
                CSNode currentBranch = csClient.getBranch(currentPath.getBranch(), false);
                //Apply UserFilter
                try {

                    // Same wrapping rule as in getTypes: a bad ACL condition surfaces as
                    // InvalidTmplCfgException.
                    types = userFilter.filterTypes(types, currentBranch);
                } catch (ConditionExpressionException ex) {
                    throw new InvalidTmplCfgException(ex);
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Number of Types after applying userFilter: " + types.size());
                }
                //apply PathFilter
                pathFilter = new PathFilter(currentPath);
                types = pathFilter.filterTypes(types);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Number of Types after applying pathFilter: " + types.size());
                }
                if (cfg.filterMissingFiles()) {
                    //apply FileSystemFilter
                    types = fsFilter.filterTypes(types, category, currentPath);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Number of Types after applying filesysFilter: " + types.size());
                    }
                }
            } else {
                //currentPath == null; so apply only userfilter;
                //Apply UserFilter
                try {
                    types = userFilter.filterTypes(types, null);
                } catch (ConditionExpressionException ex) {
                    throw new InvalidTmplCfgException(ex);
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Number of Types after applying userFilter: " + types.size());
                }
            }
            // Sorted and de-duplicated through a TreeSet, just as in getTypes. An empty result
            // leaves null.
            if(types.size() > 0) {
                //Create TreeSet so collection is sorted;
                //Construct retStrArr out of only names of types
                Collection typeNames = new TreeSet();
                Iterator typeIter = types.iterator();
                while(typeIter.hasNext()) {
                    TmplCfg.TmplType type = (TmplCfg.TmplType)typeIter.next();
                    String name = type.getName();
                    typeNames.add(name);
                }
                retStrArr = (String[]) typeNames.toArray(new String[0]);
            }   //else return null
        } //else return null
        return retStrArr;
    }

    /**
     * Valid exactly when the config returns a category object for this name.
     */
    @Override
    public boolean isCategoryValid(String category) {
        if (cfg.getCategory(category) != null) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * The category is looked up twice: once inside isCategoryValid and again below. The check
     * ensures cat is not null before getType is called.
     */
    @Override
    public boolean isTypeValid(String category, String type) {
        if (isCategoryValid(category)) {
            TmplCfg.TmplCategory cat = cfg.getCategory(category);
            TmplCfg.TmplType t  = cat.getType(type);
            if (t != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one path. An entry is kept when any branch pattern in its locations is found in that
     * path's branch.
     */
    private static class PathFilter {

        private static final Log LOGGER = LogFactory.getLog(PathFilter.class);
        /**
         * A matcher holds the state of its last match, so each PathFilter (made per call) has
         * its own.
         */
        private Perl5Matcher matcher = new Perl5Matcher();
        private CSVPath currentPath;

        protected PathFilter(CSVPath currentPath) {
            this.currentPath = currentPath;
        }

        /**
         * Keeps the input order and returns a new list. The input collection is not modified.
         */
        protected Collection filterCategories(Collection categories) {
            List outList = new ArrayList();
            Iterator iter = categories.iterator();
            while (iter.hasNext()) {
                TmplCfg.TmplCategory cat = (TmplCfg.TmplCategory) iter.next();
                TmplCfg.TmplLocations loc = cat.getLocations();
                if (isLocationValid(loc)) {
                    outList.add(cat);
                }
            }
            return outList;
        }

        /**
         * Same rule as filterCategories, applied to type locations.
         */
        protected Collection filterTypes(Collection types) {
            List outList = new ArrayList();
            Iterator iter = types.iterator();
            while (iter.hasNext()) {
                TmplCfg.TmplType type = (TmplCfg.TmplType) iter.next();
                TmplCfg.TmplLocations loc = type.getLocations();
                if (isLocationValid(loc)) {
                    outList.add(type);
                }
            }
            return outList;
        }

        /**
         * Null locations mean no restriction, so the entry is kept. A non-null location with an
         * empty branch list keeps nothing, because the loop never finds a match.
         */
        protected boolean isLocationValid(TmplCfg.TmplLocations loc) {
            if (loc == null) {
                return true;
            }
            Collection brList = loc.getBranches();
            // a location is valid if any of its branches matches (boolean OR)
            Iterator brIter = brList.iterator();
            while(brIter.hasNext()) {
                TmplCfg.TmplBranch br = (TmplCfg.TmplBranch)brIter.next();
                if (isBranchValid(br)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Perl5Matcher.contains succeeds when the pattern matches anywhere in the input, not only
         * the whole string. For example, a pattern main is found in a branch path such as
         * /default/main/dev.
         */
        protected boolean isBranchValid(TmplCfg.TmplBranch br) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("START:in branch valid..:");
            }

            Pattern pattern = br.getBranchPattern();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("br pattern: " + pattern.getPattern());
            }
            // The server part is stripped first, so patterns are written against the plain branch
            // path.
            CSVPath branchPath = currentPath.getBranch().getPathNoServer();
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("branch path: " + branchPath);
            }
            if (matcher.contains(branchPath.toString(), pattern)) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * The first branch that matches, in list order, decides the result. Only that branch's
         * directory patterns are then tested against the full current path, with the server part
         * stripped. An empty branch list is treated as a match here, unlike in isLocationValid.
         */
        protected boolean isDirValid(TmplCfg.TmplLocations loc) {
            //first check if there is a matching branch
            Collection brList = loc.getBranches();
            if (brList == null ||
                    brList.size() == 0) {
                //no brs, need to return true
                return true;
            }
            TmplCfg.TmplBranch matchBr = null;
            Iterator brIter = brList.iterator();
            while (brIter.hasNext()) {
                TmplCfg.TmplBranch br = (TmplCfg.TmplBranch)brIter.next();
                if (isBranchValid(br)) {
                    // The loop stops at the first match, so the directory patterns of a later
                    // matching branch are never considered.
                    matchBr = br;
                    break;
                }
            }
            // if no matched branch, return false
            if (matchBr == null) {
                return false;
            }

            // A matched branch with no directory patterns accepts any directory on that branch.
            Collection dirPatternList = matchBr.getDirectoryPatternList();
            if (dirPatternList == null ||
                    dirPatternList.size() == 0) {
                // no DirectoryPatternList, we have a match to the branch,
                // so return true,
                return true;
            }
            // if any directory pattern matches, return true
            Iterator dirIter = dirPatternList.iterator();
            while (dirIter.hasNext()) {
                Pattern pattern = (Pattern)dirIter.next();
                CSVPath dirPath = currentPath.getPathNoServer();
                if (matcher.contains(dirPath.toString(), pattern)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Keeps a type when its <allowed> condition evaluates to true for the captured user. A type
     * with no <allowed> element is always kept.
     */
    private static class UserFilter {

        private CSUser currentUser;

        protected UserFilter(CSUser currentUser) {
            this.currentUser = currentUser;
        }

        /**
         * Exact, case-sensitive comparison of the type's name against each entry. An empty array
         * returns false.
         */
        protected boolean isTypeAllowed(TmplCfg.TmplType type, String[] types) {
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(type.getName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds one AceElement per call, for this user and branch, and reuses it for every type's
         * condition.
         */
        protected Collection filterTypes(Collection types, CSNode currentBranch)
                throws CSException,
                ConditionExpressionException {
            List outTypes = new ArrayList();
            Iterator inTypeIter = types.iterator();
            AceElement ace = new AceElement(currentUser, currentBranch);
            while (inTypeIter.hasNext()) {
                TmplCfg.TmplType inType = (TmplCfg.TmplType)inTypeIter.next();
                // The <allowed> element of the type, or null when the config gives none.
                Element allowedTag = inType.getACL();
                // if <allowed> not present, allow the TmplType
                if(allowedTag == null) {
                    outTypes.add(inType);
                    continue;
                }
                // allowed present, evaluate each Type with AceElement
                Node acl = allowedTag.getFirstChild();
                // ignore white space
                while (acl != null && acl.getNodeType() != Node.ELEMENT_NODE ) {
                    acl = acl.getNextSibling();
                }
                // here acl is a conditional expr or null. A null condition
                // rejects the type.
                if (acl !=null &&
                        ConditionExpressionUtils.evaluate((Element)acl, ace)) {
                    outTypes.add(inType);
                }
            }
            return outTypes;
        }
    }

    /** Filters out typeS and categoryS whose directories don't exist in the Store. */
    private static class FileSystemFilter {
        /**
         * Used only for getFile lookups, so a read-only session is enough.
         */
        private CSClient client;

        protected FileSystemFilter(CSClient client) {
            this.client = client;
        }

        /**
         * Each category's directory is the area of the given path joined with the path from
         * TemplateManagerFactory.tstPathUtils(). A category is kept only if that node is a CSDir.
         * A read-authorization failure drops just that category.
         */
        protected Collection filterCategories(Collection categories, CSVPath path) {
            Collection returnCats = new ArrayList();
            Iterator colIter = categories.iterator();
            while(colIter.hasNext()) {
                TmplCfg.TmplCategory cat = (TmplCfg.TmplCategory)colIter.next();
                String categoryName = cat.getName();
                // Same value on every iteration, since it depends only on path.
                CSVPath areaPath = path.getArea();
                String catDirPath = TemplateManagerFactory.tstPathUtils().getCategoryDirPath(categoryName);
                CSVPath categoryVPath = areaPath.concat(catDirPath);
                try {
                    CSNode node = client.getFile(categoryVPath);
                    // instanceof is false for null and for non-directory nodes, so a plain file at
                    // that path does not keep the category.
                    if (node instanceof CSDir) {
                        CSDir catDir = (CSDir)node;
                        if (catDir != null) {
                            returnCats.add(cat);
                        }
                    }
                } catch (CSAuthorizationException ae) {
                    // We are filtering out Categories with directories with no Read permissions.
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Filtering out FormsPublisher category at " + categoryVPath + " because user is not authorized to read it");
                    }
                } catch (CSException ce) {
                    LOGGER.warn(new TUserMessage("datacapture.path_not_found.error.msg", RESOURCE_BUNDLE, new Object[] { categoryVPath }), ce);
                    // Any other CSException logs a warning and stops the loop. Categories after
                    // the failing one are left out, and only those already collected are returned.
                    break;
                }
            }
            return returnCats;
        }

        /**
         * Same rules as filterCategories, but the directory path is built from both the category
         * name and the type name.
         */
        protected Collection filterTypes(Collection types, String category, CSVPath path) {
            Collection returnTypes = new ArrayList();
            Iterator typeIter = types.iterator();
            while(typeIter.hasNext()) {
                TmplCfg.TmplType type = (TmplCfg.TmplType)typeIter.next();
                String typeName = type.getName();
                CSVPath areaPath = path.getArea();
                String typeDirPath = TemplateManagerFactory.tstPathUtils().getTypeDirPath(category,typeName);
                CSVPath typePath = areaPath.concat(typeDirPath);
                try {
                    CSNode node = client.getFile(typePath);
                    if (node instanceof CSDir) {
                        CSDir typeDir = (CSDir)node;
                        if (typeDir != null) {
                            returnTypes.add(type);
                        }
                    }
                } catch (CSAuthorizationException ae) {
                    // We are filtering out Types with directories with no Read permissions.
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Filtering out FormsPublisher type at " + typePath + " because user is not authorized to read it");
                    }
                } catch (CSException ce) {
                    LOGGER.warn(new TUserMessage("datacapture.path_not_found.error.msg", RESOURCE_BUNDLE, new Object[] { typePath }), ce);
                    // As with categories, a lookup failure stops the loop, so only the types
                    // collected before it are returned.
                    break;
                }
            }
            return returnTypes;
        }
    }

    /**
     * Writes into the loaded TmplCfg. Later getCategories and getTypes calls that read it then run
     * or skip the FileSystemFilter to match.
     */
    public void setFilterMissingFiles(boolean bool) {
       cfg.setFilterMissingFiles(bool);
    }
}
