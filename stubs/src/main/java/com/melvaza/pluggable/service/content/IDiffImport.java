// Stand-in for the platform type com.melvaza.pluggable.service.content.IDiffImport: a provider that can tell which imported assets changed at the source.
package com.melvaza.pluggable.service.content;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.pluggable.service.content.common.IAsset;

import java.util.List;
import java.util.Map;

public interface IDiffImport {

    /** The assets imported from this provider that lie in the given store folder. */
    List<IAsset> getTeamSiteAssets(CSClient client, CSNode folder, boolean recursive, String code) throws CSException;

    /** The source's newer version of the asset, or null when it has not changed. */
    IAsset getModifiedItem(ContentProvider.Options options, ItemId itemId, Map<String, Object> storedAsset) throws Exception;
}
