package com.hp.wcm.wcmservice.utils.formspub;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;

/**
 * This interface manages templating's tst.rng file and rules for DCR creation
 * 
 */
public interface TemplateManager {

    // ===============================================
    // constants
    // ===============================================

    // operations
    public static final String SAVE = "save";
    /**
     * Operation names are compared as plain strings, so each value must stay distinct and
     * unchanged for existing callers.
     */
    public static final String SAVEAS = "saveas";
    public static final String PREVIEW = "preview";
    public static final String GENERATE = "generate";
    public static final String SETTINGS = "settings";
    public static final String SAVEANDCLOSE = "saveandclose";
    public static final String CLOSE = "close";

    /**
     * Render mode: normal (fully expanded).
     */
    public static final String NORMAL_RENDER_MODE = "normal";
    /**
     * Render mode: collapsed.
     */
    public static final String COLLAPSED_RENDER_MODE = "collapsed";
    /**
     * Render mode: deferred.
     */
    public static final String DEFERRED_RENDER_MODE = "deferred";
    /**
     * Container configuration collapsing its direct children.
     */
    public static final String COLLAPSE_DIRECT_CHILDREN_MODE = "collapse-direct-children";
    /**
     * Allows an element to be rendered collapsed.
     */
    public static final String ALLOW_COLLAPSE_MODE = "allow-collapse";
    /**
     * Disallows an element to be rendered collapsed.
     */
    public static final String DISALLOW_COLLAPSE_MODE = "disallow-collapse";
    /*
     * Default minimum number of children a container must have to be
     * collapsed in its direct children
     */
    public static final int CHILDREN_COLLAPSE_THRESHOLD_DEFAULT = 3;

    // ===============================================
    // methods
    // ===============================================

	/**
	 * @return array of categories available for the given path
	 * 
	 * @param path vpath used to check for hopi security access
	 * 
	 * @throws CSException if hopi security disallows read access to vpath
	 */
	String[] getCategories(CSVPath path) throws CSException;

	/**
	 * @param category needed to know what to find in to tst.rng
	 * @param vpath path used by hopi to resolve area path and for
	 * hopi permission checks
	 * @return array of types available for the given dcr,
	 * @throws CSException if either hopi disallows access to vpath,
	 * or category does not exist
	 * @throws InvalidTmplCfgException if the category is defined but disabled
	 */
	String[] getTypes(String category, CSVPath vpath) throws CSException, InvalidTmplCfgException;
	
	/**
	 * @param category needed to know what to find in to tst.rng
	 * @param vpath path used by hopi to resolve area path and for
	 * hopi permission checks
	 * @return array of types available for the given dcr,
	 * @throws CSException if either hopi disallows access to vpath,
	 * category does not exist, or category is all disabled
	 */
	String[] getTypesForValidCategory(String category, CSVPath vpath) throws CSException, InvalidTmplCfgException;
	
	/**
	 * @param dcr name to be tested for existence in tst.rng
	 * @return true if found, false otherwise
	 */
	boolean isCategoryValid(String dcr);

	/**
	 * @param dcr name to be tested for existence in tst.rng
	 * @param category needed to know what to find in to tst.rng
	 * @return true if found, false otherwise
	 */
	boolean isTypeValid(String dcr, String category);

}
