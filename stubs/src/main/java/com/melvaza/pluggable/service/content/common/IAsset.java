// Stand-in for the platform type com.melvaza.pluggable.service.content.common.IAsset: an asset of a provider.
package com.melvaza.pluggable.service.content.common;

public interface IAsset {

    String getId();

    String getName();

    String getVersion();

    String getLastModifiedDate();
}
