package com.hp.wcm.wcmservice.service.contentsources;

import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.ContentSourceModel;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.filesys.CSSimpleFile;

import java.util.List;

/**
 * Interface that specifies the methods for classes implementing content services.
 */
public interface IContentService {

    /**
     * The details of this content source are added to the given selector.
     * Allows the content service to add custom behaviour to the search
     * queries
     * @param selector
     */
    public abstract void addEAs(CSSelector selector);

    /**
     * Adds the edit details of the given file to the given asset.
     * @param simpleFile
     * @param asset
     * @param contentSourceId
     */
    public abstract void addEditDetails(CSSimpleFile simpleFile, AssetBase asset, String contentSourceId, List<ContentSourceModel> contentSourceModels, AssetRequest request);

    /**
     * Lets an implementation append its own query constraints, based on the asset request, to the
     * shared list before the search runs.
     */
    public abstract void addConstraints(List<CSConstraint> constraints, AssetRequest request);

}
