/*
 * Gathers the fixed strings that formspub code compares against, plus two compiler class names.
 * The class is final and has a private constructor, so it only serves as a holder for static
 * constants. In the code here, AceElement uses CRED to check the tag of each credential element
 * before it evaluates the element's attributes.
 */
package com.hp.wcm.wcmservice.utils.formspub;

public final class TSTVocabulary {

	/**
	 * Private so that no instance can be created, since callers only read the static constants.
	 */
	private TSTVocabulary() {
	}

	public static final String ALLOWED = "allowed";

	public static final String AND = "and";

	public static final String BRANCH = "branch";

	public static final String CATEGORY = "category";

	/**
	 * AceElement.evaluate compares an element's tag name to this exact string, case-sensitively,
	 * and throws ConditionExpressionException for any other tag.
	 */
	public static final String CRED = "cred";

	public static final String DATA_TYPE = "data-type";

	public static final String DCR_TYPE = "dcr-type";

	public static final String DIRECTORY = "directory";

	public static final String DIR_REGEX = "dir-regex";

	public static final String EXTENSION = "extension";

	public static final String FULLPAGE = "fullpage";
	
	public static final String ITEMS_PER_PAGE = "items-per-page";

	public static final String IWOV = "iwov";

	public static final String XML = "xml";

	public static final String USE_POSITIONAL_FORM_IDS = "use-positional-form-ids";

	public static final String LOCATIONS = "locations";

	public static final String VIEWOPTIONS = "viewoptions";

	public static final String NAME = "name";

	public static final String NOT = "not";

	public static final String OR = "or";

	public static final String PRESENTATION = "presentation";

	public static final String PREVIEW_DIR = "preview-dir";

	public static final String TEMPLATE = "template";

	public static final String TEMPLATING = "templating";
		
	public static final String VPATH_REGEX = "vpath-regex";

	public static final String ACTIONLIST = "actionlist";

	public static final String SHOWTREE = "showtree";

	public static final String DCRRENAMABLE = "dcr-renamable";

	public static final String CSSURL = "cssurl";
	
	public static final String DCRAUTONAMING = "dcr-autonaming";
	
	public static final String REPLICANT_RENDER_MODE = "replicant-render";
	
	public static final String CONTAINER_RENDER_MODE = "container-render";

	/**
	 * The value spells new_form with an underscore, unlike the hyphens elsewhere, so text matched
	 * against it must use the underscore.
	 */
	public static final String NEW_FORM_RENDER_MODE = "new_form-render";

	public static final String CHILDREN_COLLAPSE_THRESHOLD = "children-collapse-threshold";

	public static final String PRUNE_MISSING_FILES = "prune-missing-files";
	
	public static final String PTCOMPILER = "ptcompiler";
		
	/**
	 * These hold fully qualified class names as plain strings, so renaming those classes is not
	 * caught at compile time.
	 */
	public static final String PERL_PT_COMPILER_CLASS = "com.melvaza.ui.formspub.utils.PerlPTCompiler";
	
	public static final String XSLT_PT_COMPILER_CLASS = "com.melvaza.ui.formspub.utils.XSLTPTCompiler";
}

// end of class
