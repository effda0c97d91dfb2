/*
 * Builds, without running them, the tree builders that list content-rule files for segments,
 * conditions and actions. Each method makes a default CSFileQuery that keeps only names ending in
 * the matching RulesFileType suffix. It then hands that query to a CSFileTreeBuilder along with a
 * node builder that shapes the tree nodes. Segments also filter by the form's segment type and
 * mark leaves with a rule icon. Conditions and actions instead label nodes relative to a folder
 * under the form's area resource path. The caller runs the returned builder, and no state is kept
 * between calls.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.livesite.model.tree.CSFileTreeBuilder;
import com.melvaza.livesite.model.tree.ContentRulesNodeBuilder;
import com.melvaza.livesite.model.tree.RelativeVpathTreeNodeBuilder;
import com.melvaza.livesite.system.RulesFileType;
import com.melvaza.livesite.util.CSFileQuery;
import com.melvaza.livesite.util.NodeFilter;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.livesite.web.LivesiteController;
import com.melvaza.livesite.web.tree.form.CSFileTreeForm;

import java.io.IOException;

import javax.servlet.ServletException;

import org.springframework.stereotype.Service;

/**
 * @{@link CSFileTreeServiceImpl} offers service methods to retrieve different hierarchy related information
 *        from CS repository
 * 
 * 
 */
@Service
public class CSFileTreeServiceImpl extends LivesiteController implements CSFileTreeService {

    /* (non-Javadoc)
     * @see com.hp.wcm.wcmservice.service.cssdk.CSFileTreeService#segments(com.melvaza.livesite.web.tree.form.CSFileTreeForm)
     */
    @Override
    public CSFileTreeBuilder segments(CSFileTreeForm csFileTreeForm) throws IOException, ServletException {

        CSFileQuery segmentsQuery = new CSFileQuery(CSFileQuery.DEFAULT);
        segmentsQuery.setFileTypesForNameRegex(4);
        // The pattern anchors the suffix at the end of the name; the backslash escapes the
        // suffix's first character, so a leading dot matches only a literal dot and not any
        // character.
        segmentsQuery.setNameRegex(".*\\" + RulesFileType.SEGMENT.FILE_SUFFIX + "$");
        // Only segments narrow the query by the form's segment type; the conditions and actions
        // queries do not.
        segmentsQuery.setSegmentType(csFileTreeForm.getSegmentType());

        ContentRulesNodeBuilder nodeBuilder = new ContentRulesNodeBuilder();
        // Only leaf nodes get this icon class; folder nodes keep whatever the node builder uses by
        // default.
        nodeBuilder.setLeafNodeIconCls("iw-livesite-rule");

        CSFileTreeBuilder builder = new CSFileTreeBuilder();
        builder.setFileQuery(segmentsQuery);
        builder.setNodeBuilder(nodeBuilder);
        builder.setMaxDepth(-1);

        return builder;
    }// end segments()

    /* (non-Javadoc)
     * @see com.hp.wcm.wcmservice.service.cssdk.CSFileTreeService#conditions(com.melvaza.livesite.web.tree.form.CSFileTreeForm)
     */
    @Override
    public CSFileTreeBuilder conditions(CSFileTreeForm csFileTreeForm) throws IOException, ServletException {

        CSFileQuery contentRulesQuery = new CSFileQuery(CSFileQuery.DEFAULT);
        contentRulesQuery.setFileTypesForNameRegex(4);
        contentRulesQuery.setNameRegex(".*\\" + RulesFileType.CONDITION.FILE_SUFFIX + "$");

        // Prefix that node paths are shown relative to: an area resource path R gives
        // R/conditions/.
        String relativeVPathPrefix = VPathHelper.getInstance().getAreaResourceVPath(csFileTreeForm.getVpath())
                + "/" + "conditions/";

        // The no-op filter passes every file the name query matches straight to the node builder.
        CSFileTreeBuilder builder = new CSFileTreeBuilder(contentRulesQuery, NodeFilter.NOOP_FILTER,
                new RelativeVpathTreeNodeBuilder(relativeVPathPrefix));
        builder.setMaxDepth(-1);
        return builder;
    }

    /* (non-Javadoc)
     * @see com.hp.wcm.wcmservice.service.cssdk.CSFileTreeService#actions(com.melvaza.livesite.web.tree.form.CSFileTreeForm)
     */
    @Override
    public CSFileTreeBuilder actions(CSFileTreeForm csFileTreeForm) throws IOException, ServletException {

        CSFileQuery contentRulesQuery = new CSFileQuery(CSFileQuery.DEFAULT);
        contentRulesQuery.setFileTypesForNameRegex(4);
        contentRulesQuery.setNameRegex(".*\\" + RulesFileType.ACTION.FILE_SUFFIX + "$");

        // Same shape as for conditions, but under actions/, so R gives R/actions/.
        String relativeVPathPrefix = VPathHelper.getInstance().getAreaResourceVPath(csFileTreeForm.getVpath())
                + "/" + "actions/";

        CSFileTreeBuilder builder = new CSFileTreeBuilder(contentRulesQuery, NodeFilter.NOOP_FILTER,
                new RelativeVpathTreeNodeBuilder(relativeVPathPrefix));
        builder.setMaxDepth(-1);
        return builder;
    }

}// end CSFileTreeServiceImpl
