package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.SegmentSiteBean;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.CSFileTreeService;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.json.JsonUtils;
import com.melvaza.livesite.model.tree.CSFileTreeBuilder;
import com.melvaza.livesite.model.tree.CSFileTreeNode;
import com.melvaza.livesite.web.tree.form.CSFileTreeForm;
import com.melvaza.permission.model.PermissionsOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Controller to get the list of different items in the WCM
 */
@Controller
@RequestMapping(value = "/projects/{projectId}/csFileTree")
public class CSFileTreeController extends AbstractWCMController {
    private Log mLogger = LogFactory.getLog(CSFileTreeController.class);

    private static final String PROJECT_ID = "projectID";
    private static final String SITE_ID = "siteID";
    /**
     * This is a character class, not a literal: it matches one character outside the set
     * s,e,g,m,n,t, then everything up to the last "/segments/". The replacement leaves the path
     * below that folder, which is compared to segment names.
     */
    private static final String SEGMENT_REGEX = "[^segments].*/segments/";

    @Autowired
    private CSFileTreeService csFileTreeService;

    protected static final String MESSAGE_RESOURCE_ERROR_CHILDREN = "Global.Tree.Error.Children";

    /**
     * Every handler here is mapped to ALWAYS_ALLOWED, so tree loading is not checked against
     * project permissions.
     */
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();

    static {
        methodToOperationMap.put("segments", PermissionsOperation.ALWAYS_ALLOWED);
        methodToOperationMap.put("conditions", PermissionsOperation.ALWAYS_ALLOWED);
        methodToOperationMap.put("actions", PermissionsOperation.ALWAYS_ALLOWED);
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return methodToOperationMap;
    }

    /**
     * Ajax method to load the file tree for different segments
     * 
     * @param csFileTreeForm
     *            File tree form object for a particular file tree
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @return null, the nodes are written to the response
     * @throws IOException
     * @throws ServletException
     */
    @RequestMapping(value = "/segments")
    public String segments(@ModelAttribute("csFileTreeForm") CSFileTreeForm csFileTreeForm, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            CSFileTreeBuilder builder = this.csFileTreeService.segments(csFileTreeForm);

            return jsonTreeNodes(request, response, builder, csFileTreeForm);
        }
        catch (Exception e) {
            return jsonErrorNode(request, response, e);
        }
    }

    /**
     * Ajax method to load the file tree for different conditions
     * 
     * @param csFileTreeForm
     *            File tree form object for a particular file tree
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @return null, the nodes are written to the response
     * @throws IOException
     * @throws ServletException
     */
    @RequestMapping(value = "/conditions")
    public String conditions(@ModelAttribute("csFileTreeForm") CSFileTreeForm csFileTreeForm, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            CSFileTreeBuilder builder = this.csFileTreeService.conditions(csFileTreeForm);

            return jsonTreeNodes(request, response, builder, csFileTreeForm);
        }
        catch (Exception exeption) {
            return jsonErrorNode(request, response, exeption);
        }
    }

    /**
     * Ajax method to load the file tree for different actions
     * 
     * @param csFileTreeForm
     *            File tree form object for a particular file tree
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @return null, the nodes are written to the response
     * @throws IOException
     * @throws ServletException
     */
    @RequestMapping(value = "/actions")
    public String actions(@ModelAttribute("csFileTreeForm") CSFileTreeForm csFileTreeForm, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            CSFileTreeBuilder builder = this.csFileTreeService.actions(csFileTreeForm);

            return jsonTreeNodes(request, response, builder, csFileTreeForm);
        }
        catch (Exception e) {
            return jsonErrorNode(request, response, e);
        }
    }

    /**
     * Method writes all file tree children nodes as JSON to the response.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param builder
     *            builder providing the children of a directory
     * @param treeForm
     *            File tree form object for a particular file tree
     * @return null
     * @throws Exception
     */
    protected String jsonTreeNodes(HttpServletRequest request, HttpServletResponse response, CSFileTreeBuilder builder, CSFileTreeForm treeForm) throws Exception {
        String vpath = treeForm.getVpath();
        // Stays empty when the vpath does not resolve, so an empty JSON array is written.
        List<CSFileTreeNode> treeNodes = Collections.emptyList();
        LiveSiteContext liveSiteContext = this.getLiveSiteContext(getCSClient(), request);

        CSFile file = this.getCSClient().getFile(new CSVPath(vpath));
        if (file != null) {
            // A file vpath lists the children of its parent directory, so the tree opens at the
            // folder that holds it.
            CSDir Cdir = file instanceof CSDir ? (CSDir) file : (CSDir) file.getParent();
            treeNodes = builder.getChildren(Cdir);
        }

        // Segment filtering only happens when both projectID and siteID are request parameters;
        // otherwise every child node is returned.
        if(request.getParameter(PROJECT_ID) != null && request.getParameter(SITE_ID) != null) {

            SiteServiceImpl siteService = (SiteServiceImpl) getService(RequestType.SITES);
            List<SegmentSiteBean> enabledSegments = siteService.getEnabledSegments(liveSiteContext, request.getParameter(PROJECT_ID), request.getParameter(SITE_ID));

            // Filtering works on a copy so the builder's list is never changed in place and can
            // also be immutable.
            List<CSFileTreeNode> replica = new ArrayList<CSFileTreeNode>(treeNodes);

            int length = replica.size();
            for (int i = 0; i < length; i++) {
                filterTreeNodes(replica.get(i), replica, enabledSegments);
                // filterTreeNodes may remove the current node from replica; the index then steps
                // back so the next node, shifted into this slot, is not skipped.
                if(length != replica.size()){
                    length = replica.size();
                    i--;
                }
            }
            treeNodes = replica;
        }
        String json = JsonUtils.toJson(treeNodes, CSFileTreeNode.getBaseJsonConfig());
        // The body is JSON but labelled text/html, the type the tree client reads; changing it may
        // alter how the client parses it.
        response.setContentType("text/html; charset=UTF-8");
        response.getWriter().print(json);

        // Returning null tells Spring the response is already written, so no view is rendered.
        return null;
    }

    /**
     * Removes file nodes that match no enabled segment from their parent list and
     * sets the segment id on the matching ones; directories are walked recursively.
     */
    public void filterTreeNodes(CSFileTreeNode node, List<CSFileTreeNode>parentNodes, List<SegmentSiteBean> enabledSegments) throws Exception
    {
        // Each node is looked up again in the content store to decide between directory and file,
        // one lookup per node.
        CSNode currentNode = this.getCSClient().getFile(new CSVPath(node.getVpath()));
        if(currentNode instanceof CSDir)
        {
            int length = node.getChildNodes().size();
            List<CSFileTreeNode> currentNodeSet = node.getChildNodes();
            for (int i = 0; i < length; i++) {
                filterTreeNodes((CSFileTreeNode) node.getChildNodes().get(i), currentNodeSet, enabledSegments);
                // Same index step-back as in jsonTreeNodes: a removed child shifts the rest left.
                // A directory that ends up with no children is kept.
                if(length != currentNodeSet.size()){
                    length = currentNodeSet.size();
                    i--;
                }
            }
        }
        else {
            // With no "/segments/" in the path the whole vpath is kept and compared to segment
            // names as is.
            String nodeRelativePath = node.getVpath().replaceAll(SEGMENT_REGEX,"");
            boolean found = false;
            String segmentID = "";
            for (SegmentSiteBean siteSegment : enabledSegments) {
                // If several segments share a name, the last match's id wins.
                if(siteSegment.getName().equals(nodeRelativePath)) {
                    found = true;
                    segmentID = siteSegment.getId();
                }
            }
            if(!found) {
                parentNodes.remove(node);
            } else if(segmentID.length() > 0){
                node.setId(segmentID);
            }
        }
    }

    /**
     * Method writes an error node to the response.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @param e
     *            exception object
     * @return null
     * @throws IOException
     */
    protected String jsonErrorNode(HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
        // The error text comes from a message key; it is placed in quotes unescaped, so a quote in
        // the message breaks the JSON-like output.
        String error = this.getMessage(MESSAGE_RESOURCE_ERROR_CHILDREN, "", new Object[] { "" });
        // A single leaf node with id -1 lets the tree show the error in place of children; the
        // response still reports success.
        response.getWriter().print("[{text:'" + error + "',id:'-1',leaf:true,expandable:false,attributes:{vpath:''}}]");
        mLogger.error("Failed to get children", e);
        return null;
    }

}
