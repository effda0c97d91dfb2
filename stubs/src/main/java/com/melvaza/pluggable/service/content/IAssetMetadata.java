// Stand-in for the platform type com.melvaza.pluggable.service.content.IAssetMetadata: a provider that adds its metadata to store queries and asset details.
package com.melvaza.pluggable.service.content;

import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.pluggable.service.authentication.IOauthProvider;
import com.melvaza.pluggable.service.content.common.IAssetEditProperties;

import java.util.List;

public interface IAssetMetadata {

    void addEAs(CSSelector selector);

    IAssetEditProperties getEditProperties(CSSimpleFile file, String fileType, IOauthProvider.IUser user) throws Exception;

    List<CSConstraint> getConstraints(String contentSource);
}
