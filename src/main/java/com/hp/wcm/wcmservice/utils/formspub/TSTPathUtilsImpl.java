package com.hp.wcm.wcmservice.utils.formspub;

import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.serverutils100.IWConfig;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TSTPathUtilsImpl implements TSTPathUtils {
	private static final Log LOGGER = LogFactory.getLog(TSTPathUtilsImpl.class);

	/**
	 * Both static caches are filled lazily by their getters and never reset, so a config change is
	 * only picked up after a restart. The lazy fill is unsynchronised, so concurrent first calls
	 * may each compute the value.
	 */
	private static String templateRoot; // DO NOT TOUCH this except thru
	// getter
	private static String tmplCfgLocation; // DO NOT TOUCH this except thru
	// getter

	protected static TSTPathUtils getInstance() {
		// A new stateless instance is returned on each call; all shared state lives in the static
		// caches.
		return new TSTPathUtilsImpl();
	}

	/**
	 * Return the path to the DCT for the given category and type.
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	@Override
	public String getPathToDCT(String category, String type) {
		// Nulls propagate: a null category or type yields null here, and every derived path below
		// returns null in the same way.
		String typeDirPath = getTypeDirPath(category, type);

		if (typeDirPath == null)
			return null;

		CSAreaRelativePath dctPath = new CSAreaRelativePath(typeDirPath);
		dctPath = dctPath.concat("datacapture.cfg");

		return dctPath.toString();
	}

	/**
	 * Return the path to the DCR data dir for the given category and type.
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	@Override
	public String getPathToDataDir(String category, String type) {
		String path = getTypeDirPath(category, type);
		if (path == null)
			return null;

		CSAreaRelativePath dataDirPath = new CSAreaRelativePath(path);
		dataDirPath = dataDirPath.concat("data");

		return dataDirPath.toString();
	}

	/**
	 * Return the path to the DCR within the DCR data dir for the given category
	 * and
	 * type.
	 *
	 * @param dataRelativeDCR
	 *            - path to the DCR, relative to the data directory
	 * @param category
	 *            - DCR category
	 * @param type
	 *            - DCR type
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	@Override
	public String getPathToDCR(String dataRelativeDCR, String category,
			String type) {
		String path = getPathToDataDir(category, type);
		if (path == null)
			return null;

		CSAreaRelativePath dcrPath = new CSAreaRelativePath(path);
		dcrPath = dcrPath.concat(dataRelativeDCR);

		return dcrPath.toString();
	}

	/**
	 * Return the path to the PT file for the given category and type.
	 *
	 * @param category
	 *            - DCR category
	 * @param type
	 *            - DCR type
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	@Override
	public String getPathToPT(String ptName, String category, String type) {
		String path = getPTDirPath(category, type);
		if (path == null)
			return null;

		CSAreaRelativePath ptPath = new CSAreaRelativePath(path);
		ptPath = ptPath.concat(ptName);

		return ptPath.toString();
	}

	/**
	 * @see TSTPathUtils#getTemplatingRootDir
	 */
	@Override
	public String getTemplatingRootDir() {
		// Slashes are trimmed so the root can be used as an area-relative prefix; for example
		// "/templatedata/" becomes "templatedata". Only one slash is removed at each end.
		if (templateRoot == null) {
			templateRoot = IWConfig.getConfig().getString("teamsite_templating",
					"data_root", "templatedata");

			// Remove leading and trailing '/'
			if (templateRoot.startsWith("/"))
				templateRoot = templateRoot.substring(1);

			if (templateRoot.endsWith("/"))
				templateRoot = templateRoot.substring(0, templateRoot.length() - 1);
		}

		return templateRoot;
	}

	/**
	 * @see TSTPathUtils#getPathToTemplatingCfg
	 */
	@Override
	public String getPathToTemplatingCfg() {
		// On lookup failure the field stays null, so null is returned and the lookup is retried on
		// the next call.
		if (tmplCfgLocation == null)
		{
			try
			{
				String iwconfigs = InstalledLocations.getInstance().getIwconfigs();
				tmplCfgLocation = new File(iwconfigs,"templating.cfg").toString();
			}
			catch (UtildClientException hopiE)
			{
				LOGGER.error("Couldn't locate templating.cfg", hopiE);
			}

		}

		return tmplCfgLocation;
	}

	/**
	 * Returns the path to the directory of DCRs describing the parameter category.
	 */
	@Override
	public String getCategoryDirPath(String category) {
		if (category == null)
			return null;

		// The category is appended directly under the templating root, for example
		// "templatedata/internet".
		CSAreaRelativePath categoryDirPath = new CSAreaRelativePath(getTemplatingRootDir());
		categoryDirPath = categoryDirPath.concat(category);
		return categoryDirPath.toString();
	}

	/**
	 * Returns the path to the directory for all DCRs matching the
	 * specified category and type.  Returns null if the category or
	 * type are null.
	 */
	@Override
	public String getTypeDirPath(String category, String type) {
		if ((category != null) && (type != null)) {

			String catDirPath = getCategoryDirPath(category);
			CSAreaRelativePath typeDirPath = new CSAreaRelativePath(catDirPath);
			typeDirPath = typeDirPath.concat(type);

			return typeDirPath.toString();

		}
		else {
			return null;
		}
	}

	/**
	 * Returns the path to the PT directory for the given category and type.
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	@Override
	public String getPTDirPath(String category, String type) {
		if ((category != null) && (type != null)) {

			String typeDirPath = getTypeDirPath(category, type);
			CSAreaRelativePath ptDirPath = new CSAreaRelativePath(typeDirPath);
			ptDirPath = ptDirPath.concat("presentation");

			return ptDirPath.toString();
		}
		else {
			return null;
		}
	}

	/**
	 * Parses the DCR category and type substrings from the path.
	 * Attempts to match the given path to the root templating dir
	 * as defined in the IWConfig file.
	 * If NULL or a path not under the templating dir is passed, returns NULL.
	 */
	@Override
	public TemplatingDataType getTDTFromPath(String path) {
		// Check arg
		if (path == null) {
			LOGGER.error("getTDTFromPath: path argument is NULL");
			return null;
		}

		// Convert path to CSAreaRelativePath
		CSVPath vpath = new CSVPath(path);
		CSAreaRelativePath relVPath = vpath.getAreaRelativePath();
		if (relVPath == null) {
			LOGGER.error("getTDTFromPath: CSAreaRelativePath is NULL, "
					+ "derived from path: " + path);
			return null;
		}

		// Get the string version
		String relPath = relVPath.toString();

		// Check that it starts with the template root path
		String templatedata = getTemplatingRootDir();
		// This is a plain string prefix test, so "templatedata2/..." also passes for a root of
		// "templatedata"; the leading '/' left after stripping is absorbed by the tokenizer.
		if (!relPath.startsWith(templatedata)) {
			LOGGER.error("getTDTFromPath: relative path [" + relPath
					+ "] does not match templating root " + templatedata);
			return null;
		}

		// strip the template root from the path
		relPath = relPath.substring(templatedata.length());

		// Parse the next two tokens
		StringTokenizer tokenizer = new StringTokenizer(relPath, "/");
		// At least two segments must follow the root; a path ending at the category directory
		// yields null. Extra segments, such as "data/x.xml", are ignored.
		if (tokenizer.countTokens() > 1) {

			// the first two tokens are the category and the type
			String category = tokenizer.nextToken();
			String type = tokenizer.nextToken();

			return new TemplatingDataType(category, type);

		}
		else {
			LOGGER.error("getTDTFromPath: failed parsing path [" + path
					+ "] to get DCR category and type");

			return null;
		}
	}

	/**
	 * Tests if a given path is valid for the given category and type
	 * in the sense that a DCR of the given category and type can be created there.
	 * The path must be in the data directory hierarchy.
	 * @param category - DCR category
	 * @param type - DCR type
	 * @param dcrVPath - The path to test
	 * @return true if the path is in the dir hierarchy for the given DCR category and type.
	 */
	@Override
	public boolean isPathValidForCatType(String category, String type, CSVPath dcrVPath)
	{
		if(category == null || type == null)
			return false;
		
		// gets the path to data directory for given category and type of the template
		TSTPathUtils tstPathUtils = TemplateManagerFactory.tstPathUtils();
		// The data directory is resolved in the same area as the tested path, so a path in another
		// area or branch is outside it. A null dcrVPath throws NullPointerException.
		CSAreaRelativePath dataDirPath = new CSAreaRelativePath(tstPathUtils.getPathToDataDir(category,type));
		CSVPath dataDirVPath = dcrVPath.getArea();
		dataDirVPath = dataDirVPath.concat(dataDirPath.toString());

		// Containment is checked against the data directory of that category and type, so a path
		// anywhere beneath it counts as valid.
		return dataDirVPath.contains(dcrVPath);
	}

}

// end of class
