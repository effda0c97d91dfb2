package com.hp.wcm.wcmservice.utils;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.jaxen.JaxenException;
import org.xml.sax.SAXException;

/**
 * Lazily loaded, process-wide lookup tables built from asset-types.xml on the classpath.
 */
public final class EntityTypeUtil {
	
	private EntityTypeUtil() {
		
	}
	private static final Log LOGGER = LogFactory.getLog(EntityTypeUtil.class);
	/* Entity Type constants*/
	public static final String APK = "apk";
	public static final String IPA = "ipa";
	public static final String COMPONENT = "component";
	public static final String SITE = "site";
	/* Type and category obtained from asset-types.xml */
	
	/**
	 * The key is the category id defined in asset-types.xml The value is a
	 * sorted (by type) list of Asset Types (by name)
	 */
	private static final Map<String, List<AssetType>> CATEGORY_ASSET_TYPES = new HashMap<String, List<AssetType>>();

	/**
	 * The key is the category id defined in asset-types.xml The value is a
	 * sorted (by type names) list of Asset type names
	 */
	private static final Map<String, List<String>> CATEGORY_TYPES = new HashMap<String, List<String>>();

	/**
	 * The key is the type id defined in asset-types.xml The value is the
	 * category id corresponding to the type
	 */
	private static final Map<String, String> TYPE_CATEGORY = new HashMap<String, String>();

	/**
	 * Sorted list of all the extensions defined in asset-types.xml
	 */
	private static final List<String> ALL_EXTENSIONS = new ArrayList<String>();

	/**
	 * The key is the category id defined in asset-types.xml The value is the
	 * List of extensions for the category
	 */
	private static final Map<String, List<String>> CATEGORY_EXTENSIONS = new HashMap<String, List<String>>();

	/**
	 * The key is the type id defined in asset-types.xml The value is the List
	 * of extensions for the type
	 */
	private static final Map<String, List<String>> TYPE_EXTENSIONS = new HashMap<String, List<String>>();

	/** Sorted list of all the previewable extensions defined in asset-types.xml */
	private static final List<String> PREVIEWABLE_EXTENSIONS = new ArrayList<String>();

	/* XML File related constants */
	public static final String ASSET_TYPES_FILE_NAME = "asset-types.xml"; // Non-NLS
	public static final String XML_ROOT_TAG = "asset-types";
	public static final String XML_CATEGORY_TAG = "category";
	public static final String XML_TYPE_TAG = "type";
	public static final String XML_ID_TAG = "id";

	public static final String CAN_PREVIEW_ATTRIBUTE = "can-preview"; // Non-NLS
	/**
	 * The key is an extension defined in asset-types.xml The value is the
	 * type id for the extension
	 */
	private static final Map<String, String> EXTENSION_TYPE = new HashMap<String, String>();

	// filled from EXTENSION_TYPE and by addTypes()
	private static final Map<String, String> EXTENSIONS = new HashMap<>();

	// -----------------------------------------------------------------------------

	private static boolean assetTypesPopulated = false;

	/**
	 * Populate the asset types from the XML file with the name
	 * ASSET_TYPES_FILE_NAME
	 * <p>
	 * Synchronized so only one thread will populate the asset types
	 */

	public static synchronized void populateAssetTypes() {
		// The flag is set only after a full successful load, so a failed load is retried on the
		// next call, and the tables may then already hold partial entries that show up as
		// duplicates.
		if (!assetTypesPopulated) {
			// Get file from resources folder
			ClassLoader classLoader = EntityTypeUtil.class.getClassLoader();
			InputStream assetTypesFileInputStream = classLoader.getResourceAsStream(ASSET_TYPES_FILE_NAME);
			if (assetTypesFileInputStream == null) {
				// A missing resource is a hard error, thrown before the try block, so there is no
				// stream to close.
				throw new TeamsiteServiceException("Failed opening asset-types.xml"); 
			}

			try {
				String category = null;
				String type = null;
				String extension = null;
				List<Element> typeElements = null;
				List<String> thisTypeExtensions = null;
				List<String> thisCategoryExtensions = null;
				List<String> thisCategoryTypes = null;
				Element element = null;
				List<AssetType> sortedAssetTypes = null;
				Iterator<Element> iterator = null;
				// create a DOM object based on the file's content
				final List<Element> categoryElements = XMLUtil.findElementsByPath(assetTypesFileInputStream,
						XML_ROOT_TAG + "/" + XML_CATEGORY_TAG);

				// process the category elements, each of these map to an
				// object type
				for (final Element categoryElement : categoryElements) {
					category = XMLUtil.findAttributeValue(categoryElement, XML_ID_TAG);
					typeElements = categoryElement.elements(XML_TYPE_TAG);
					thisCategoryTypes = new ArrayList<String>();
					thisCategoryExtensions = new ArrayList<String>();
					// process each <type> elements if present
					for (final Element typeElement : typeElements) {
						type = XMLUtil.findAttributeValue(typeElement, XML_ID_TAG);
						if (type != null) {
							// A type repeated across categories is logged and keeps its first
							// category, but is still listed under each category that repeats it.
							if (TYPE_CATEGORY.containsKey(type)) {
								LOGGER.error("Duplicate Asset Type: " + type + " in category " + category
										+ "; configuration is corrupted");
							} else {
								TYPE_CATEGORY.put(type, category);
							}

							thisCategoryTypes.add(type);
							thisTypeExtensions = new ArrayList<String>();
							iterator = typeElement.elementIterator();
							// process each element in the <type>

							while (iterator.hasNext()) {
								element = iterator.next();
								extension = element.getText();
								// Every child element of a type is read as an extension,
								// lower-cased so lookups are case-insensitive.
								if (extension != null) {
									extension = extension.toLowerCase();
									// An extension may belong to only one type; a repeat is logged
									// and dropped, so the first type keeps it.
									if (ALL_EXTENSIONS.contains(extension)) {
										LOGGER.error("Duplicate Asset file extension [" + element.getText()
												+ "] in type " + type + "; configuration is corrupted");
									} else {
										thisTypeExtensions.add(extension);
										thisCategoryExtensions.add(extension);
										// keep track of extension mapping to
										// type. The extension occurs
										// only once
										EXTENSION_TYPE.put(extension, type);
										ALL_EXTENSIONS.add(extension);

										// keep track of special attribute. At
										// this time only canBePreviewed is
										// treated as special attribute.
										// If other attributes are added the
										// following has to be changed
										if ("true".equalsIgnoreCase(XMLUtil.findAttributeValue(element, CAN_PREVIEW_ATTRIBUTE))) {
											PREVIEWABLE_EXTENSIONS.add(extension);
										}
									}
								}
							}
							Collections.sort(thisTypeExtensions);
							TYPE_EXTENSIONS.put(type, thisTypeExtensions);
						}
					}

					// A duplicate category is only logged; its lists replace those loaded earlier
					// for it.
					if (CATEGORY_TYPES.containsKey(category)) {
						LOGGER.error("Duplicate Asset Category: " + category + "; configuration is corrupted");
					}

					Collections.sort(thisCategoryTypes);
					CATEGORY_TYPES.put(category, thisCategoryTypes);
					sortedAssetTypes = new ArrayList<AssetType>();
					for (final String typeName : thisCategoryTypes) {
						sortedAssetTypes.add(new AssetType(typeName));
					}
					CATEGORY_ASSET_TYPES.put(category, sortedAssetTypes);

					Collections.sort(thisCategoryExtensions);
					CATEGORY_EXTENSIONS.put(category, thisCategoryExtensions);
				}
				// Sorting ALL_EXTENSIONS is done once at the end, after all entries are in.
				Collections.sort(ALL_EXTENSIONS);

				// Copied from EXTENSION_TYPE once loading is complete, so the map is keyed by
				// extension.
				EXTENSIONS.putAll(EXTENSION_TYPE);

				assetTypesPopulated = true;

			} catch (final UnsupportedEncodingException e) {
				LOGGER.error("UnsupportedEncodingException when deploying AssetTypeServiceImpl:" + e);
				throw new TeamsiteServiceException("Asset.Type.Unsupported.Encoding.Error"); 
			} catch (final DocumentException e) {
				LOGGER.error("DocumentException when deploying AssetTypeServiceImpl:" + e);
				throw new TeamsiteServiceException("Asset.Type.Document.Error"); 
			} catch (final SAXException e) {
				LOGGER.error("SAXException when deploying AssetTypeServiceImpl:" + e);
				throw new TeamsiteServiceException("Asset.Type.Sax.Error"); 
			} catch (final JaxenException e) {
				LOGGER.error("JaxenException when deploying AssetTypeServiceImpl:" + e);
				throw new TeamsiteServiceException("Asset.Type.Jaxen.Error"); 
			}  finally {
				try {
					if (assetTypesFileInputStream != null) {
						assetTypesFileInputStream.close();
					}
				} catch (final IOException ioe) {
					LOGGER.error("Exception closing asset-type.xml when deploying AssetTypeServiceImpl:" + ioe);
				}
			}

		}
	}

	// -----------------------------------------------------------------------------

	public static List<String> getTypeNamesByCategory(final String category) {
		populateAssetTypes();

		// Returns null for an unknown category. The returned list is the shared internal one, so
		// changing it changes the cache.
		return CATEGORY_TYPES.get(category);
	}

	public static List<AssetType> getAssetTypeNamesByCategory(final String category) {
		populateAssetTypes();

		return CATEGORY_ASSET_TYPES.get(category);
	}

	// -----------------------------------------------------------------------------

	public static List<String> getExtensionsByCategory(final String category) {
		populateAssetTypes();

		return CATEGORY_EXTENSIONS.get(category);
	}

	// -----------------------------------------------------------------------------

	public static List<String> getExtensionsByType(final String type) {
		populateAssetTypes();

		return TYPE_EXTENSIONS.get(type);
	}

	// -----------------------------------------------------------------------------

	public static String getCategoryByType(final String type) {
		populateAssetTypes();

		return TYPE_CATEGORY.get(type);
	}

	// -----------------------------------------------------------------------------

	public static List<String> getAllExtensions() {
		populateAssetTypes();

		// Returns the shared sorted list; changing it alters every later lookup.
		return ALL_EXTENSIONS;
	}

	// -----------------------------------------------------------------------------

	public static boolean canBePreviewed(final String extension) {
		populateAssetTypes();

		// The check ignores case because stored extensions are lower-cased; null returns false.
		return extension != null && PREVIEWABLE_EXTENSIONS.contains(extension.toLowerCase());
	}

	// -----------------------------------------------------------------------------

	public static String getTypeByExtension(final String extension) {
		populateAssetTypes();

		return extension == null ? null : EXTENSION_TYPE.get(extension.toLowerCase());
	}

	public static String getExtension(final String type) {
		populateAssetTypes();
		// Looked up exactly as given, without lower-casing, unlike getTypeByExtension.
		return EXTENSIONS.get(type);

	}
	/**
	 * Checks whether an extension is in one of the configured types.
	 * 
	 * @param extension
	 *            the extension
	 * @return true if an extension is in one of the types configured internally
	 */

	public static boolean isAssetExtensionPresent(final String extension) {
		populateAssetTypes();
		return extension != null && ALL_EXTENSIONS.contains(extension.toLowerCase());
	}

	/**
	 * @return true if the asset types are populated
	 */
	public static boolean isAssetTypesPopulated() {
		// Only reports the flag; it does not trigger loading.
		return assetTypesPopulated;
	}

	/**
	 * Does not load the XML first; if loading happens later, its putAll replaces any of these keys
	 * it also defines.
	 */
	public static void addTypes() {
		EXTENSIONS.put("template", "template"); // Non-NLS
		EXTENSIONS.put("page", "page"); // Non-NLS
		EXTENSIONS.put("legacy_page", "legacy_page"); // Non-NLS
		EXTENSIONS.put(SITE, SITE);
		EXTENSIONS.put(COMPONENT, COMPONENT);
		EXTENSIONS.put("app", "app");
		EXTENSIONS.put(APK, APK);
		EXTENSIONS.put(IPA, IPA);
		EXTENSIONS.put("actions", "actions"); // Non-NLS
		EXTENSIONS.put("rule", "rule"); // Non-NLS
		EXTENSIONS.put("conditions", "conditions"); // Non-NLS
		EXTENSIONS.put("segment", "segment"); // Non-NLS
	}
}
