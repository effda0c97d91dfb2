// Stand-in for the platform type com.melvaza.livesite.business.BusinessSiteMap: keeps a site's map (its segments, and the pages of its nodes) in the site map XML file.
package com.melvaza.livesite.business;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.rule.Segment;
import com.melvaza.livesite.model.rule.SiteSegment;
import com.melvaza.livesite.util.VPathHelper;

/**
 * The file: {@code <SiteMap><Segments><Segment Rule= Name= Enabled= Priority=/>...</Segments>
 * <Nodes><Node Id= Page=/>...</Nodes></SiteMap>}, Page being the page's area-relative path.
 */
public class BusinessSiteMap extends BaseBusiness {

    public BusinessSiteMap(LiveSiteContext context) {
        super(context);
    }

    public boolean siteMapExists(String siteMapVPath) {
        return isSimpleFile(client(), siteMapVPath);
    }

    /** The site's segments by rule name. */
    public Map<String, SiteSegment> getSiteSegments(String siteMapVPath) throws BusinessException {
        Map<String, SiteSegment> segments = new LinkedHashMap<String, SiteSegment>();
        Element root = read(siteMapVPath).getRootElement();
        Site site = readSite(client(), siteMapVPath);
        for (Element e : section(root, "Segments").elements("Segment")) {
            segments.put(e.attributeValue("Rule"), toSiteSegment(site, e));
        }
        return segments;
    }

    /** The segment with the rule name, or null when the site has none. */
    public SiteSegment getSiteSegmentByRuleName(String siteMapVPath, String ruleName) throws BusinessException {
        return getSiteSegments(siteMapVPath).get(ruleName);
    }

    /** Turns the segment on or off for the site, adding it (last in priority) when new. */
    public void enableSingleSegment(String siteMapVPath, String ruleName, Boolean enabled) throws BusinessException {
        Document doc = read(siteMapVPath);
        Element segments = section(doc.getRootElement(), "Segments");
        Element found = null;
        for (Element e : segments.elements("Segment")) {
            if (ruleName.equals(e.attributeValue("Rule"))) {
                found = e;
            }
        }
        if (found == null) {
            found = segments.addElement("Segment").addAttribute("Rule", ruleName).addAttribute("Name", ruleName)
                    .addAttribute("Priority", String.valueOf(segments.elements("Segment").size()));
        }
        found.addAttribute("Enabled", String.valueOf(Boolean.TRUE.equals(enabled)));
        write(siteMapVPath, doc);
    }

    /** Attaches the page to the node of its site's map. */
    public void applyPage(String pageVPath, String nodeId) throws BusinessException {
        Site site = readSite(client(), pageVPath);
        if (site == null) {
            throw new BusinessException(-1, "page is in no site: " + pageVPath);
        }
        String siteMapVPath = VPathHelper.getInstance().getSiteMapVPath(site.getVPath());
        Document doc = read(siteMapVPath);
        Element nodes = section(doc.getRootElement(), "Nodes");
        String page = new CSVPath(pageVPath).getAreaRelativePath().toString();
        for (Element e : new ArrayList<Element>(nodes.elements("Node"))) {
            if (nodeId.equals(e.attributeValue("Id"))) {
                nodes.remove(e);
            }
        }
        nodes.addElement("Node").addAttribute("Id", nodeId).addAttribute("Page", page);
        write(siteMapVPath, doc);
    }

    private static SiteSegment toSiteSegment(Site site, Element e) {
        Segment segment = new Segment();
        segment.setId(e.attributeValue("Rule"));
        segment.setName(e.attributeValue("Name", e.attributeValue("Rule")));
        int priority = Integer.parseInt(e.attributeValue("Priority", "0"));
        SiteSegment siteSegment = new SiteSegment(site, segment, Boolean.parseBoolean(e.attributeValue("Enabled")), priority);
        segment.getSiteSegments().add(siteSegment);
        return siteSegment;
    }

    private static Element section(Element root, String name) {
        Element section = root.element(name);
        return section != null ? section : root.addElement(name);
    }

    private Document read(String siteMapVPath) {
        try {
            String xml = CsFileDal.readText(client(), new CSVPath(siteMapVPath));
            return xml == null || xml.trim().isEmpty() ? DocumentHelper.createDocument(DocumentHelper.createElement("SiteMap"))
                    : DocumentHelper.parseText(xml);
        } catch (CSException | DocumentException e) {
            throw new BusinessException(-1, "cannot read site map " + siteMapVPath, e);
        }
    }

    private void write(String siteMapVPath, Document doc) {
        try {
            CsFileDal.writeText(client(), new CSVPath(siteMapVPath), doc.asXML());
        } catch (CSException e) {
            throw new BusinessException(-1, "cannot write site map " + siteMapVPath, e);
        }
    }
}
