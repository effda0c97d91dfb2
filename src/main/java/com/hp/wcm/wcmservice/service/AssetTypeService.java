package com.hp.wcm.wcmservice.service;

import com.hp.wcm.wcmservice.model.AssetType;

import java.util.List;

/**
 * AssetTypeService provides methods for querying {@link EntityTypeUtil} to get
 * asset extensions by type and/or category.
 * 
 */
public interface AssetTypeService {

	/**
	 * Error codes
	 */
	String ASSET_TYPE_UNSUPPORTED_ENCODING_EXCEPTION = "Asset.Type.Unsupported.Encoding.Error";
	/**
	 * Interface fields are implicitly public static final, so every implementor and caller shares
	 * these exact strings. They are error codes, not messages, so changing a value changes the
	 * code that anything matching on it will see.
	 */
	String ASSET_TYPE_DOCUMENT_EXCEPTION = "Asset.Type.Document.Error";
	String ASSET_TYPE_SAXEXCEPTION = "Asset.Type.Sax.Error";
	/**
	 * Each exception kind has its own code, so the kinds can be told apart once only the code is
	 * left.
	 */
	String ASSET_TYPE_JAXENEXCEPTION = "Asset.Type.Jaxen.Error";

	/**
	 * Retrieves a list of asset types for the specified category.
	 * 
	 * @param category the category
	 * @return {@link List} of asset types
	 */
	List<AssetType> getAssetTypesByCategory(String category);

	/**
	 * Retrieves a list of asset type names for the specified category.
	 * 
	 * @param category the category
	 * @return {@link List} of asset type names
	 */
	List<String> getAssetTypeNamesByCategory(String category);

	/**
	 * Retrieves a list of asset extensions for the specified category.
	 * 
	 * @param category the category
	 * @return {@link List} of extensions
	 */
	List<String> getExtensionsByCategory(String category);

	/**
	 * Retrieves a list of asset extensions for the specified asset type.
	 * 
	 * @param type the asset type
	 * @return {@link List} of extensions
	 */
	List<String> getExtensionsByType(String type);

	/**
	 * Get the asset category name for the specified asset type.
	 * 
	 * @param type the asset type
	 * @return the category name
	 */
	String getCategoryByType(String type);

	/**
	 * Get the asset category name for the extension.
	 * 
	 * @param extension the extension
	 * @return the category name
	 */
	String getCategoryByExtension(String extension);

	/**
	 * Get the asset type name for the extension
	 * 
	 * @param extension the extension
	 * @return the asset type
	 */
	String getTypeByExtension(String extension);

	/**
	 * Get list of all asset extenstions
	 * 
	 * @return List<String> all supported extensions
	 */
	List<String> getAllExtensions();

	/**
	 * Get list of all unsupported extenstions
	 * 
	 * @return List<String> all unsupported extensions
	 */
	List<String> getAllExtensionsNotInCategory(String category);

	/**
	 * Verifies if an extension can be previewed
	 * 
	 * @param extension
	 * @return
	 */
	boolean canBePreviewed(String extension);
}
