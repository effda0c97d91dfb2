package com.hp.wcm.wcmservice.utils.formspub;

import com.melvaza.cssdk.filesys.CSVPath;

/**
 * This interface offers formspub users a way to retrieve the paths to
 * various files and directories within an area with respect to the current DCR category and type.
 *
 * pathTo* methods return <fs_path> style path strings (relative to the area).
 */

public interface TSTPathUtils {

	/**
	 * Return the path to the DCT for the given category and type.
	 * @return the path as a String, or null if one of the args is null
	 */
	String getPathToDCT(String category, String type);

	/**
	 * Return the path to the DCR data dir for the given category and type.
	 * @return the path as a String, or null if one of the args is null
	 */
	String getPathToDataDir(String category, String type);

	/**
	 * Return the path to the DCR within the DCR data dir for the given category and type.
	 * @param dataRelativeDCR - path to the DCR, relative to the data directory
	 * @param category - DCR category
	 * @param type - DCR type
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	String getPathToDCR(String dataRelativeDCR, String category, String type);

	/**
	 * Return the path to the PT file for the given category and type.
	 * @param category - DCR category
	 * @param type - DCR type
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	String getPathToPT(String ptName, String category, String type);

	/**
	 * Return the path to templating.cfg
	 */
	String getPathToTemplatingCfg();

	/**
	 * Return the path to templating root dir
	 */
	String getTemplatingRootDir();

	/**
	 * Returns the path to the directory of DCRs describing the parameter category.
	 */
	String getCategoryDirPath(String category);

	/**
	 * Returns the path to the directory for all DCRs matching the
	 * specified category and type.  Returns null if the category or
	 * type are null.
	 */
	String getTypeDirPath(String category, String type);

	/**
	 * Returns the path to the PT directory for the given category and type.
	 *
	 * @return the path as a String, or null if one of the args is null
	 */
	String getPTDirPath(String category, String type);
	
	/**
	 * Parses the DCR category and type substrings from the path.
	 * Attempts to match the given path to the root templating dir
	 * as defined in the IWConfig file.
	 * If NULL or a path not under the templating dir is passed, returns NULL.
	 */
	TemplatingDataType getTDTFromPath(String path);

	/**
	 * Tests if a given path is valid for the given category and type
	 * in the sense that a DCR of the given category and type can be created there.
	 * The path must be in the data directory hierarchy.
	 * @param category - DCR category
	 * @param type - DCR type
	 * @param path - The path to test
	 *
	 * @return true if the path is in the dir hierarchy for the given DCR category and type.
	 */
	boolean isPathValidForCatType(String category, String type, CSVPath path);
}
