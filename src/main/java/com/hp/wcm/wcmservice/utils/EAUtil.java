package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for manipulating extended attributes
 * 
 */
public final class EAUtil {

	/**
	 * Static helpers only; not instantiable.
	 */
	private EAUtil() {
		
	}
	private static final String TEAMSITE_METADATA_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String TEAMSITE_METADATA_AUTHOR = "TeamSite/Metadata/Author/";

	/**
	 * This is an utility method used to get the Metadata extended attributes
	 * without the Author tags
	 * 
	 * @param path
	 *            virtual path
	 * 
	 * @param client
	 *            a client on the session
	 * 
	 */

	public static Map<String, String> getTeamsiteMetadataWithoutAuthors(CSVPath path, CSClient client)
			throws CSException, ParseException {
		// extracting the metadata value from file
		CSSimpleFile csSimpleFile = (CSSimpleFile) client.getFile(path);
		// Passing null asks for all extended attributes of the file.
		CSExtendedAttribute[] eas = csSimpleFile.getExtendedAttributes(null);
		Map<String, String> listOfTags = new HashMap<>();
		// Keys keep only the text after "TeamSite/Metadata/", so "TeamSite/Metadata/Title" becomes
		// "Title".
		final int prefixLength = "TeamSite/Metadata/".length();

		for (final CSExtendedAttribute ea : eas) {
			// verifying if it is a metadata tags and is not an author metadata
			// tag
			if (ea.getName().startsWith("TeamSite/Metadata/")
					&& !ea.getName().startsWith(TEAMSITE_METADATA_AUTHOR)) {
				// A later attribute with the same stripped name replaces an earlier one.
				listOfTags.put(ea.getName().substring(prefixLength), ea.getValue());
			}
		}
		return listOfTags;
	}

	public static Date getDateEA(final CSExtendedAttribute ea) throws ParseException {
		Date date;
		// A new formatter per call because SimpleDateFormat is not thread-safe; a value not in
		// "yyyy-MM-dd HH:mm:ss" form throws ParseException.
		SimpleDateFormat formatter = new SimpleDateFormat(TEAMSITE_METADATA_DATE_FORMAT);
		date = formatter.parse(ea.getValue());
		return date;
	}

	/**
	 * This is an utility method used to get the Metadata Author extended
	 * attributes
	 * 
	 * @param vpath
	 *            virtual path
	 * 
	 * @param client
	 *            a client on the session
	 * 
	 */

	public static List<Map<String,String>> getAuthorsMetadata(final CSVPath vpath, final CSClient client) throws CSException {
		// extracting the metadata value from file
		final CSSimpleFile csSimpleFile = (CSSimpleFile) client.getFile(vpath);
		final CSExtendedAttribute[] eas = csSimpleFile.getExtendedAttributes(null);
		final Set<Character> authorIds = new HashSet<>();
		Character id;
		List<Map<String,String>> listOfAuthors = new ArrayList<>();
		for (final CSExtendedAttribute ea : eas) {
			// verifying if it is an author tag
			if (ea.getName().startsWith(TEAMSITE_METADATA_AUTHOR)) {
				// The author id is the single character after the prefix, so ids beyond one
				// character collide, e.g. "12" and "1" both map to '1'.
				id = ea.getName().charAt(TEAMSITE_METADATA_AUTHOR.length());
				if (!authorIds.contains(id)) {
					authorIds.add(id);
				}
			}
		}
		String tagAuthors;
		// Skips the prefix, the one-character id and the slash: ".../Author/3/Name" yields "Name".
		final int xmlConstructLenght = TEAMSITE_METADATA_AUTHOR.length() + 2; //+1 to skip the author id and + another 1 to skip "/"
		// Authors come out in HashSet order, not by id, and one map is added per distinct id.
		for (final Character i : authorIds) {
			tagAuthors = new StringBuilder().append(TEAMSITE_METADATA_AUTHOR).append(i).append("/").toString();
			Map<String,String> authorInfo = new HashMap<>();
			for (final CSExtendedAttribute ea : eas) {
				if (ea.getName().startsWith(tagAuthors)) {
					authorInfo.put(ea.getName().substring(xmlConstructLenght), ea.getValue());
				}
			}
			listOfAuthors.add(authorInfo);
		}
		return listOfAuthors;
	}

	public static void createHtml2TemplateEA(final CSSimpleFile file, final String draft) throws CSException {
		CSExtendedAttribute isHtml2Template = new CSExtendedAttribute("TeamSite/LiveSite/Html2Template", draft);
		// Only this attribute is set; other attributes of the file are left as they are.
		file.setExtendedAttributes(new CSExtendedAttribute[] { isHtml2Template });
	}

	public static CSExtendedAttribute getHtml2TemplateExtendedAttribute(final CSSimpleFile file) throws CSException {
		return getExtendedAttribute(file, "TeamSite/LiveSite/Html2Template");
	}

	public static boolean isHtml2Template(final CSSimpleFile file) throws CSException {
		CSExtendedAttribute ea = getHtml2TemplateExtendedAttribute(file);
		// A present but empty value counts as not a template.
		return (ea != null) && StringUtils.isNotEmpty(ea.getValue());
	}

	public static void removeHtml2TemplateEA(CSSimpleFile file) throws CSException {
		removeExtendedAttribute(file, "TeamSite/LiveSite/Html2Template");
	}

	private static CSExtendedAttribute getExtendedAttribute(final CSSimpleFile file, final String eaName) throws CSException {
		return file.getExtendedAttribute(eaName);
	}

	public static void removeExtendedAttribute(final CSSimpleFile file, final String eaName) throws CSException {
		file.deleteExtendedAttributes(new String[] { eaName });
	}

	public static boolean isPNEnabled(CSSimpleFile file) throws CSException {
		CSExtendedAttribute ea = getExtendedAttribute(file, "TeamSite/LiveSite/IsPNEnabled");
		if ((ea != null) && StringUtils.isNotEmpty(ea.getValue())) {
			// Only the value "true", ignoring case and surrounding spaces, enables it; absent or
			// empty means false.
			return ea.getValue().trim().toUpperCase().equals("TRUE");
		}
		return false;
	}
	
	public static void addEaToFile(final CSSimpleFile file, final String name, final String value) throws CSException {
		addEaToFile(file, new CSExtendedAttribute(name, value));
	}

	public static void addEaToFile(final CSSimpleFile file, final CSExtendedAttribute ea) throws CSException {
		file.setExtendedAttributes(new CSExtendedAttribute[] { ea });
	}

	public static String getEaValue(final CSSimpleFile file, final String eaName) throws CSException {
		// A null file or an empty name returns null without touching the repository.
		if (null == file || StringUtils.isEmpty(eaName)) {
			return null;
		}
		
		final CSExtendedAttribute ea = file.getExtendedAttribute(eaName);
		
		return null == ea ? null : ea.getValue();
	}

	public static boolean isEstudio(CSSimpleFile file) throws CSException {
		CSExtendedAttribute eaEstudio = null;
		eaEstudio = file.getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
		// Returns true only when the attribute exists and its value is "true"
		// in any case.
		if ((eaEstudio != null) && ("true".equalsIgnoreCase(eaEstudio.getValue())))
			return true;
		else
			return false;
	}
}
