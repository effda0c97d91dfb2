/*
 * Finds the files in a project's workarea that carry an ID extended attribute and turns each into
 * an AssetStatus. The public getMBAssets resolves the workarea directory through the inherited
 * getWorkAreaDir and calls the private overload with recursion on. That overload builds a CSQuery
 * whose selector fetches the vpath, several extended attributes and the modified date, constrained
 * to files whose ID attribute is not the string "null". It then runs the query against the
 * directory. Every exception on the way is rethrown as TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.mediabin.model.AssetStatus;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.request.MediaBinAssetRequest;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The service class to get the latest Media Bin assets
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class GetLatestMBAssetServiceImpl extends StoreService implements GetLatestMBAssetService {

    private static final Log LOGGER = LogFactory.getLog(GetLatestMBAssetServiceImpl.class);

    @Override
    public List<AssetStatus> getMBAssets(MediaBinAssetRequest requestParams, HttpServletRequest httpRequest) throws TeamsiteServiceException {

        List<AssetStatus> mbAssets = null;

        try {
            // Both the client and the project id come from the request; the HTTP request is only
            // passed through for the publish status lookup.
            CSDir csDir = this.getWorkAreaDir(requestParams.getCsClient(), requestParams.getProjectId());
            LOGGER.debug("CSDIR: " + csDir.getVPath().toString());
            mbAssets = this.getMBAssets(requestParams.getCsClient(), csDir, true, httpRequest);
            return mbAssets;
        }
        catch (Exception e) {
            // Any failure, including the casts and number parsing in the private overload,
            // surfaces as a single TeamsiteServiceException wrapping the cause.
            throw new TeamsiteServiceException(e);
        }
    }

    /**
     * Only directories and workareas are searched. Any other node kind skips the query and returns
     * an empty list.
     */
    private List<AssetStatus> getMBAssets(CSClient csClient, CSNode currentNode, boolean recurse, HttpServletRequest request) throws Exception {

        List<AssetStatus> assets = new ArrayList<AssetStatus>();

        // node kind 2 is a directory, 10 a workarea
        if (currentNode.getKind() == 2 | currentNode.getKind() == 10) {

            CSDir dir = null;
            CSSelectorAttribute attr1 = new CSSelectorAttribute("vpath", null, null, -1);
            CSSelectorAttribute attr2 = new CSSelectorAttribute("MediaBin/ID", CSInfoType.EXTENDED, null, -1);
            CSSelectorAttribute attr3 = new CSSelectorAttribute("MediaBin/ModifiedDate", CSInfoType.EXTENDED, null, -1);
            CSSelectorAttribute attr4 = new CSSelectorAttribute("MediaBin/Version", CSInfoType.EXTENDED, null, -1);
            CSSelectorAttribute attr5 = new CSSelectorAttribute("MediaBin/Tag", CSInfoType.EXTENDED, null, -1);
            CSSelectorAttribute attr6 = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", CSInfoType.EXTENDED, null, -1);
            CSSelectorAttribute attrModified = new CSSelectorAttribute("modified", CSInfoType.STANDARD, null, -1); // last modified date.

            // The selector lists the attributes fetched with each matching file, so they need no
            // separate lookup per file.
            CSSelectorAttribute[] attrs = { attr1, attr2, attr3, attr4, attr5, attr6, attrModified };
            CSSelector selector = new CSSelector(attrs);

            // The comparison value is the literal string "null", not a Java null. Files whose ID
            // attribute holds exactly that text are excluded.
            CSComparisonConstraint constraint =
                new CSComparisonConstraint("MediaBin/ID", CSInfoType.EXTENDED, null, null, null, CSOperator.NOT_EQUALS, "null");

            CSQuery q = new CSQuery(selector, constraint, null);
            String queryStr = q.toString();

            // A workarea is replaced by its root directory, so the query always runs on a CSDir.
            if (currentNode.getKind() == 2)
                dir = (CSDir) currentNode;
            else {
                CSWorkarea wa = (CSWorkarea) currentNode;
                dir = wa.getRootDir();
            }

            if (LOGGER.isDebugEnabled()) LOGGER.debug("Execute query : " + queryStr);
            // Results come from this directory and, when recurse is true, from its subdirectories;
            // the public entry point always passes true.
            CSIterator iter = dir.getFiles(queryStr, 0, -1, recurse);
            while (iter.hasNext()) {
                Object retNode = iter.next();
                // Each result is cast to a simple file, so any other node kind throws
                // ClassCastException, which the public method wraps.
                CSSimpleFile retFile = (CSSimpleFile) retNode;
                String mediaBinID = retFile.getExtendedAttribute("MediaBin/ID").value;
                String mbTagInTS = retFile.getExtendedAttribute("MediaBin/Tag").value;
                AssetStatus assetStatus = new AssetStatus();
                assetStatus.setId(mediaBinID);
                assetStatus.setMbTag(mbTagInTS);
                assetStatus.setName(retFile.getName());
                String relPath = retFile.getParent().getVPath().getAreaRelativePath().toString();
                if (relPath == "") relPath = "/";
                // The asset's vpath is the file's full vpath, not an area-relative path.
                assetStatus.setVpath(retFile.getVPath().toString());

                // The publish status comes from the inherited getPublishStatus and is stored as
                // its string form.
                assetStatus.setPublishStatus(getPublishStatus(csClient, retFile).toString());

                CSExtendedAttribute pubDateAtt = retFile.getExtendedAttribute("TeamSite/LiveSite/PublishDate");
                String pubDateStr = pubDateAtt == null ? null : pubDateAtt.getValue();
                // The publish date attribute is parsed as a long. Without the attribute the date
                // stays unset, and non-numeric text throws NumberFormatException.
                if (pubDateStr != null) assetStatus.setPublishDate(Long.parseLong(pubDateStr));
                assets.add(assetStatus);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("mediabinId: " + mediaBinID);
                    LOGGER.debug("mbTagInTS: " + mbTagInTS);
                    LOGGER.debug("file name: " + assetStatus.getName());
                    LOGGER.debug("vpath: " + assetStatus.getVpath());
                    LOGGER.debug("publish status: " + assetStatus.getPublishStatus());
                    LOGGER.debug("publish date: " + assetStatus.getPublishDate());
                }
            }
            if (LOGGER.isDebugEnabled()) LOGGER.debug("Got " + assets.size() + " MB Assets.");
        }

        // Assets are returned in the order the query iterator yields them.
        return assets;
    }

}
