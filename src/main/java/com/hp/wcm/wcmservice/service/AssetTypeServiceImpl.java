/*
 * Answers asset-type lookups by passing each query to static methods of EntityTypeUtil, adding
 * only a few rules of its own. A full category lookup throws a TeamsiteServiceException when
 * nothing is configured, while extension lookups fall back to the OTHER asset type, so any
 * non-null extension resolves to some type and category. No state is kept between calls.
 */
package com.hp.wcm.wcmservice.service;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetType;
import com.hp.wcm.wcmservice.request.AssetTypeEnum;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.hp.wcm.wcmservice.utils.EntityTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * Uses methods provided by EntityTypeUtilin to provide asset extensions by
 * category or assets, and asset categories by asset types or extensions.
 * 
 */
@Service
public class AssetTypeServiceImpl extends StoreService implements AssetTypeService {

	private static final Log LOGGER = LogFactory.getLog(AssetTypeServiceImpl.class);

	@Override
	public List<AssetType> getAssetTypesByCategory(String category) {
		List<AssetType> assetTypes = EntityTypeUtil.getAssetTypeNamesByCategory(category);
		// A null result and an empty list are treated alike: both mean the category is not
		// configured.
		if (assetTypes != null && assetTypes.size() > 0) {
			return assetTypes;
		}
		String errorString = "Requested asset category [" + category + "] is not configured in "
				+ "asset-types.xml";
		LOGGER.error(errorString);
		throw new TeamsiteServiceException("Service.AssetTypes.Error");
	}

	@Override
	public List<String> getAssetTypeNamesByCategory(String category) {
		return EntityTypeUtil.getTypeNamesByCategory(category);
	}

	@Override
	public List<String> getExtensionsByCategory(String category) {
		return EntityTypeUtil.getExtensionsByCategory(category);
	}

	@Override
	public List<String> getExtensionsByType(String type) {
		return EntityTypeUtil.getExtensionsByType(type);
	}

	@Override
	public String getCategoryByType(String type) {
		return EntityTypeUtil.getCategoryByType(type);
	}

	@Override
	public String getCategoryByExtension(String extension) {
		if (extension == null) {
			return null;
		} else {
			// An extension EntityTypeUtil does not know is mapped to the OTHER type before the
			// category lookup, so it lands in the category configured for OTHER instead of getting
			// no category.
			String type = EntityTypeUtil.isAssetExtensionPresent(extension) ? getTypeByExtension(extension) : AssetTypeEnum.OTHER
					.getAssetType(); // if unknown extension add it to 'Other' category
			return EntityTypeUtil.getCategoryByType(type);
		}
	}

	@Override
	public String getTypeByExtension(String extension) {
		if (extension == null) {
			return null;
		} else {
			// When EntityTypeUtil has no type for the extension, the OTHER asset type name is
			// returned instead of null.
			return EntityTypeUtil.getTypeByExtension(extension) != null ? EntityTypeUtil.getTypeByExtension(extension)
					: AssetTypeEnum.OTHER.getAssetType();
		}
	}

	@Override
	public List<String> getAllExtensions() {
		return EntityTypeUtil.getAllExtensions();
	}

	@Override
	public List<String> getAllExtensionsNotInCategory(String category) {
		List<String> extensions = null;
		List<String> extensionsFromCategories = EntityTypeUtil.getExtensionsByCategory(category);
		// Returns null, not an empty list, when the category is unknown or has no extensions;
		// otherwise it returns a new list of all extensions minus the category's, e.g. all [a, b,
		// c] with category [b] gives [a, c].
		if (extensionsFromCategories != null && extensionsFromCategories.size() > 0) {
			extensions = new ArrayList<String>(EntityTypeUtil.getAllExtensions());
			extensions.removeAll(EntityTypeUtil.getExtensionsByCategory(category));
		}
		return extensions;
	}

	@Override
	public boolean canBePreviewed(String extension) {
		return EntityTypeUtil.canBePreviewed(extension);
	}

}
