// Stand-in for the platform type com.melvaza.pluggable.service.content.common.IAssetEditProperties: whether and where an imported asset can be edited at its source.
package com.melvaza.pluggable.service.content.common;

public interface IAssetEditProperties {

    boolean isEditable();

    String getWebViewLink();
}
