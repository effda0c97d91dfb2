/*
 * Lists component files from the repository one page at a time and turns each into a Component
 * record. getComponents finds the component staging area through the inherited
 * getComponentStagingVPath and opens either the requested subfolder or the staging root directory.
 * It then runs a query that CSQueryBuilder builds from the request and the fixed list of basic
 * component names. Each simple file in the page yields a Component with its name from
 * getComponentName, dates, last modifier, preview image URL, description attribute and ACL data.
 * Repository and query failures are logged and rethrown as TeamsiteServiceException carrying a
 * message key.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Component;
import com.hp.wcm.wcmservice.request.ComponentRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.util.AclUtil;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

/**
 * retrieves components from the repository
 * 
 * 
 */
@Service
public class ComponentServiceImpl extends StoreService implements ComponentService {

    private static final Log LOGGER = LogFactory.getLog(ComponentServiceImpl.class);

    /**
     * The pattern must match the whole file name, so Hero.component gives Hero, while
     * Hero.component.bak or a name containing a slash gives no match.
     */
    protected Pattern sComponentPattern = Pattern.compile("([^/]*)\\.component");

    /**
     * Display names passed to CSQueryBuilder.buildComponentsQuery; how they shape the query is
     * decided there.
     */
    private static final String[] BASIC_COMPONENTS = { "Basic Image", "Basic Content",
            "FormsPublisher Content", "Image with cropping", "Header Menu", "Footer Menu", "Slideshow",
            "Hero Banner", "Map" };

    /**
     * get a collection of components
     * 
     * 
     * @param componentRequest
     * 
     * @return a collection of components
     * @throws TeamsiteServiceException
     */
    @Override
    public PaginationResponse<Component> getComponents(ComponentRequest componentRequest)
            throws TeamsiteServiceException {
        try {
            // Get components' staging vpath on Repository
            CSVPath componentStagngVpath = getComponentStagingVPath();
            LOGGER.debug("componentStagngVpath=" + componentStagngVpath);

            CSQueryBuilder queryBuilder = new CSQueryBuilder();

            CSQuery query = queryBuilder.buildComponentsQuery(componentRequest, BASIC_COMPONENTS);

            PaginationResponse<Component> response = new PaginationResponse<Component>();
            response.setRequest(componentRequest);
            List<Component> components = new ArrayList<Component>();

            CSNode componentsNode = null;
            // Look up the components folder in the Repository
            if (StringUtils.isNotBlank(componentRequest.getFolder())) {
                // With a folder set, the folder is appended to the staging vpath and looked up
                // directly; a null result is handled by the empty-page check below.
                componentsNode = componentRequest.getCsClient().getRoot()
                        .lookupByVPath(componentStagngVpath.concat(componentRequest.getFolder()));
            } else {
                // Without a folder, the staging vpath must resolve to a staging area whose root
                // directory is the search base; a null or non-staging result throws here and is
                // reported as Service.Components.Error.
                CSStaging componentsStagingDir = (CSStaging) componentRequest.getCsClient().getRoot()
                        .lookupByVPath(componentStagngVpath);
                componentsNode = componentsStagingDir.getRootDir();
            }
            // A missing folder yields an empty page with zero counts instead of an error.
            if (componentsNode == null) {
                LOGGER.debug("There is no components found.");
                response.setTotalCount(0L);
                response.setCurrentCount(0);
                response.setItems(components);
                return response;
            }

            // The cast assumes a directory; any other node type ends in the generic components
            // error.
            CSDir componentsDir = (CSDir) componentsNode;
            // Offset and limit go to the repository, so only one page is fetched while
            // getTotalSize counts all matches, e.g. offset 20 and limit 10 over 45 matches gives a
            // total of 45 and at most 10 items.
            CSIterator iter = componentsDir.getFiles(query.toString(), componentRequest.getOffset(),
                    componentRequest.getLimit(), true);

            if (iter != null) {
                response.setTotalCount(iter.getTotalSize());
            }

            while (iter != null && iter.hasNext()) {
                Object next = iter.next();
                // Entries that are not simple files are skipped, so currentCount can be lower than
                // the page's size.
                if (next instanceof CSSimpleFile) {
                    CSSimpleFile file = (CSSimpleFile) next;
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("getComponents: processing node list with file= " + file
                                + " file.getKind()=" + file.getKind());
                    }
                    /*
                     * update the the component properties using the CSSimpleFile object
                     */
                    Component component = new Component();
                    component.setName(getComponentName(file.getName()));
                    // The id is the encoded area-relative path, while the vpath field keeps the
                    // full path.
                    component.setId(VPathEncodeUtil.encode(file.getVPath().getAreaRelativePath().toString()));
                    component.setCreateDate(file.getCreationDate());
                    component.setModDate(file.getContentModificationDate());
                    component.setVPath(file.getVPath().toString());

                    CSUser lastModified = file.getLastModifier();
                    if (lastModified != null) {
                        component.setModUser(lastModified.getName());
                    }

                    // Preview URL is the URL prefix, the parent path without server, a slash and
                    // the file name with .component replaced by .png, e.g. Hero.component in /a/b
                    // gives prefix/a/b/Hero.png.
                    StringBuffer buf = new StringBuffer();
                    // the preview image is the .png next to the .component file
                    buf.append(getUrlPrefixPath());
                    buf.append(file.getVPath().getParentPath().getPathNoServer().toString());
                    buf.append("/");
                    buf.append(file.getName().replace(".component", ".png"));
                    component.setPreviewPath(buf.toString());

                    CSExtendedAttribute descEA = file
                            .getExtendedAttribute("TeamSite/LiveSite/Description");
                    // The description stays unset when the file has no such extended attribute.
                    if (descEA != null) {
                        component.setDescription(descEA.getValue());
                    }

                    AclUtil.updateAclInfo(file.getVPath(), component);

                    components.add(component);
                }
            }
            response.setCurrentCount(components.size());
            response.setItems(components);
            return response;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get components.", e);
            throw new TeamsiteServiceException("Service.Components.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to get components.", e);
            throw new TeamsiteServiceException("Service.Components.Error");
        }
    }

    /**
     * Returns the base name of a .component file, or null for a null name or any name that is not
     * exactly the form name.component.
     */
    public String getComponentName(String componentFileName) {
        if (componentFileName == null) {
            return null;
        }
        Matcher m = sComponentPattern.matcher(componentFileName);
        if (m.matches()) {
            return m.group(1);
        }
        return null;
    }

}
