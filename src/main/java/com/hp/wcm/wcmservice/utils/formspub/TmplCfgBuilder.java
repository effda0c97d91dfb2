package com.hp.wcm.wcmservice.utils.formspub;

import com.melvaza.cssdk.common.CSClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the templating configuration file into a TmplCfg and keeps it, per path, until a refresh
 * is asked for. The file looks like:
 * <pre>
 * &lt;templating prune-missing-files="true"&gt;
 *   &lt;category name="internet"&gt;
 *     &lt;locations&gt;
 *       &lt;branch vpath-regex="^/default/main/www"&gt;&lt;directory dir-regex="/WORKAREA/[^/]+/templatedata"/&gt;&lt;/branch&gt;
 *     &lt;/locations&gt;
 *     &lt;data-type name="news"&gt;
 *       &lt;locations&gt;...&lt;/locations&gt;
 *       &lt;allowed&gt;&lt;or&gt;&lt;cred role="author"/&gt;&lt;cred group="web"/&gt;&lt;/or&gt;&lt;/allowed&gt;
 *     &lt;/data-type&gt;
 *   &lt;/category&gt;
 * &lt;/templating&gt;
 * </pre>
 * A category or data type without locations is offered on every branch, a data type without
 * "allowed" to every user.
 */
public final class TmplCfgBuilder {

    private static final Log LOGGER = LogFactory.getLog(TmplCfgBuilder.class);
    /** The platform's name for its templating configuration file. */
    private static final String TEMPLATINGCFG = "templatingcfg";

    /**
     * Keyed by the path as given, so "templatingcfg" and the file path it resolves to are cached
     * as separate entries.
     */
    private static final Map<String, TmplCfg> CACHE = new ConcurrentHashMap<String, TmplCfg>();

    private TmplCfgBuilder() {
    }

    /**
     * Returns the configuration read from path, reading the file again when refresh is set or it
     * has not been read yet. The path "templatingcfg" names templating.cfg in the platform's
     * configuration folder; any other path is a file path. The configuration is the server's own
     * file, the same for every client.
     *
     * @throws InvalidTmplCfgException when the file cannot be read or holds an unusable entry
     */
    public static TmplCfg getTmplCfg(CSClient client, String path, boolean refresh) throws InvalidTmplCfgException {
        // Without refresh a cached entry wins, even when the file has changed on disk since it was
        // read.
        if (!refresh) {
            TmplCfg cached = CACHE.get(path);
            if (cached != null) {
                return cached;
            }
        }
        // Two threads that miss the cache together both read the file; the later put wins.
        TmplCfg cfg = build(toFile(path));
        // Reached only when build succeeded, so a failed refresh leaves the earlier entry in the
        // cache.
        CACHE.put(path, cfg);
        return cfg;
    }

    private static File toFile(String path) throws InvalidTmplCfgException {
        String location = TEMPLATINGCFG.equals(path)
                ? TemplateManagerFactory.tstPathUtils().getPathToTemplatingCfg() : path;
        // Null when the platform gives no templating.cfg location, or when path itself is null.
        if (location == null) {
            throw new InvalidTmplCfgException("The location of the templating configuration " + path + " is not known");
        }
        return new File(location);
    }

    private static TmplCfg build(File file) throws InvalidTmplCfgException {
        // Checked first so a missing file or a directory gets its own message instead of a parser
        // error.
        if (!file.isFile()) {
            throw new InvalidTmplCfgException("The templating configuration " + file + " does not exist");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("reading the templating configuration " + file);
        }
        Document doc;
        try {
            // A new factory with default settings, not namespace aware, so tags are matched by
            // their literal names, prefix included.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new InvalidTmplCfgException("The templating configuration " + file + " cannot be parsed", e);
        }
        Element root = doc.getDocumentElement();
        if (!TSTVocabulary.TEMPLATING.equals(root.getTagName())) {
            throw new InvalidTmplCfgException("The templating configuration " + file + " has <" + root.getTagName()
                    + "> instead of <" + TSTVocabulary.TEMPLATING + "> as its root");
        }
        // One compiler serves the whole read; every pattern it makes is read-only.
        Perl5Compiler compiler = new Perl5Compiler();
        // An absent attribute parses as false, so pruning is on only when the attribute says
        // "true", in any letter case.
        TmplCfg cfg = new TmplCfg(Boolean.parseBoolean(root.getAttribute(TSTVocabulary.PRUNE_MISSING_FILES)));
        // Only direct children count; category elements nested deeper are ignored.
        for (Element catElement : children(root, TSTVocabulary.CATEGORY)) {
            TmplCfg.TmplCategory category = new TmplCfg.TmplCategory(name(catElement),
                    locations(catElement, compiler));
            for (Element typeElement : children(catElement, TSTVocabulary.DATA_TYPE)) {
                List<Element> allowed = children(typeElement, TSTVocabulary.ALLOWED);
                // Only the first "allowed" child becomes the ACL; any further ones are ignored.
                category.addType(new TmplCfg.TmplType(name(typeElement), locations(typeElement, compiler),
                        allowed.isEmpty() ? null : allowed.get(0)));
            }
            // Added after its data types, so a duplicate type fails first and any failure aborts
            // the whole read.
            cfg.addCategory(category);
        }
        return cfg;
    }

    private static String name(Element element) throws InvalidTmplCfgException {
        // Surrounding spaces are dropped; an absent attribute and one of only spaces both fail.
        String name = element.getAttribute(TSTVocabulary.NAME).trim();
        if (name.isEmpty()) {
            throw new InvalidTmplCfgException("<" + element.getTagName() + "> needs a " + TSTVocabulary.NAME + " attribute");
        }
        return name;
    }

    private static TmplCfg.TmplLocations locations(Element owner, Perl5Compiler compiler) throws InvalidTmplCfgException {
        // Only the first locations child is read; null, not an empty object, means there is no
        // locations element at all.
        List<Element> found = children(owner, TSTVocabulary.LOCATIONS);
        if (found.isEmpty()) {
            return null;
        }
        TmplCfg.TmplLocations locations = new TmplCfg.TmplLocations();
        // A locations element without branch children still gives a TmplLocations, with no
        // branches.
        for (Element brElement : children(found.get(0), TSTVocabulary.BRANCH)) {
            TmplCfg.TmplBranch branch = new TmplCfg.TmplBranch(
                    pattern(brElement, TSTVocabulary.VPATH_REGEX, compiler));
            // Without directory children the list stays empty, which counts as any directory.
            for (Element dirElement : children(brElement, TSTVocabulary.DIRECTORY)) {
                branch.addDirectoryPattern(pattern(dirElement, TSTVocabulary.DIR_REGEX, compiler));
            }
            locations.addBranch(branch);
        }
        return locations;
    }

    private static Pattern pattern(Element element, String attribute, Perl5Compiler compiler) throws InvalidTmplCfgException {
        // Checked with hasAttribute, so a missing attribute fails while one present but empty is
        // still compiled.
        if (!element.hasAttribute(attribute)) {
            throw new InvalidTmplCfgException("<" + element.getTagName() + "> needs a " + attribute + " attribute");
        }
        String regex = element.getAttribute(attribute);
        try {
            // read-only patterns may be shared by the matchers of several threads
            return compiler.compile(regex, Perl5Compiler.READ_ONLY_MASK);
        } catch (MalformedPatternException e) {
            throw new InvalidTmplCfgException("<" + element.getTagName() + "> has a malformed " + attribute + ": " + regex, e);
        }
    }

    /**
     * Walks direct children only, in document order; text, comments and deeper elements are
     * skipped.
     */
    private static List<Element> children(Element parent, String tagName) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(((Element) n).getTagName())) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
