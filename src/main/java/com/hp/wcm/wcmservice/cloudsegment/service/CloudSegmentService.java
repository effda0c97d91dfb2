package com.hp.wcm.wcmservice.cloudsegment.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.cloudsegment.service.CloudSegmentResponse.Portfolio;
import com.hp.wcm.wcmservice.cloudsegment.service.CloudSegmentResponse.Segment;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.service.cssdk.CommonFunctionsService;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryConstants;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Segments (audiences) of one cloud source that the projects use for targeting.
 * <p>
 * A project holds a cloud segment as a segment file in its targeting segments folder
 * (iwov-resources/segments/&lt;name&gt;.segment) whose extended attributes name the source
 * (TeamSite/Metadata/CloudSegment, e.g. "Optimost"), the id of the segment in the source, its
 * audit id and its portfolio. The targeting views list these files as cloud segments. Saving a
 * segment creates or updates its file, deleting it removes the file.
 * <p>
 * Whether the source is enabled and the portfolios of its account come from the settings the
 * factory reads (cloudsegment.properties).
 */
public class CloudSegmentService extends StoreService {

    private static final Log LOGGER = LogFactory.getLog(CloudSegmentService.class);

    public static final String SEGMENT_EXTENSION = ".segment";

    public static final String EA_CLOUDSEGMENT_PORTFOLIOID = "TeamSite/Metadata/CloudSegmentPortfolioId";

    /**
     * Request parameter that may hold the JSON input of save and delete; without it the request
     * body is read.
     */
    public static final String JSON_PARAM = "json";

    public static final String ERROR = "Service.CloudSegment.Error";
    public static final String ERROR_DISABLED = "Service.CloudSegment.Disabled";
    public static final String ERROR_INVALID_INPUT = "Service.CloudSegment.InvalidInput";
    public static final String ERROR_NOT_FOUND = "Service.CloudSegment.NotFound";
    public static final String ERROR_NAME_EXISTS = "Service.CloudSegment.NameExists";
    public static final String ERROR_UNKNOWN_PORTFOLIO = "Service.CloudSegment.UnknownPortfolio";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String cloudSource;

    /**
     * Value of the CloudSegment attribute of this source's segment files.
     */
    private final String label;

    private final boolean enabled;

    private final List<Portfolio> portfolios;

    public CloudSegmentService(String cloudSource, String label, boolean enabled, List<Portfolio> portfolios) {
        this.cloudSource = cloudSource;
        this.label = label;
        this.enabled = enabled;
        // Copied, so later changes to the caller's list do not reach the service. The wrapper lets
        // getPortofolios hand the entries out without the set changing. A null list throws here.
        this.portfolios = Collections.unmodifiableList(new ArrayList<Portfolio>(portfolios));
    }

    /**
     * The cloud segments of the project, in file name order.
     */
    public CloudSegmentResponse getSegments(CSClient csClient, String projectId) {
        // Listing does not check enabled. A disabled source still reports its files, with enabled
        // false in the response.
        CloudSegmentResponse response = newResponse();
        try {
            // A project without a segments folder gives an empty list, not an error.
            for (CSSimpleFile file : getSegmentFiles(csClient, projectId)) {
                response.getSegments().add(toSegment(file));
            }
        } catch (CSException e) {
            LOGGER.error("Failed to list the " + cloudSource + " segments of project " + projectId, e);
            throw new TeamsiteServiceException(ERROR, e);
        }
        return response;
    }

    /**
     * The cloud segment of the project with the given id in the cloud source; the response fails
     * with ERROR_NOT_FOUND when the project has none.
     */
    public CloudSegmentResponse getSegment(CSClient csClient, String projectId, String segmentId) {
        CloudSegmentResponse response = newResponse();
        try {
            // If several files carry the same id, the first in file name order is the one
            // returned.
            CSSimpleFile file = findSegmentFile(getSegmentFiles(csClient, projectId), segmentId);
            if (file == null) {
                response.fail(ERROR_NOT_FOUND);
            } else {
                response.getSegments().add(toSegment(file));
            }
        } catch (CSException e) {
            LOGGER.error("Failed to read " + cloudSource + " segment " + segmentId + " of project " + projectId, e);
            throw new TeamsiteServiceException(ERROR, e);
        }
        return response;
    }

    /**
     * Only reports the source and its enabled flag. Success is always true.
     */
    public CloudSegmentResponse isEnabled() {
        return newResponse();
    }

    /**
     * The portfolios of the cloud source account.
     */
    public CloudSegmentResponse getPortofolios() {
        CloudSegmentResponse response = newResponse();
        // The response gets the same Portfolio objects, not copies.
        response.getPortfolios().addAll(portfolios);
        return response;
    }

    /**
     * Saves the posted segments into the project: a JSON array of segments, or an object whose
     * "segments" member is that array, in the "json" parameter or the request body. A segment is
     * {"id", "name", "auditId", "portfolioId"}; id (or "audienceId") is required, name defaults to
     * the id. A segment the project already has (same id) is updated, others get a new segment
     * file named after them. The response lists the saved segments; it fails when the source is
     * disabled, the input is invalid, a portfolio is unknown or a new segment's file name is
     * taken, and then nothing is saved.
     */
    public CloudSegmentResponse saveSegments(CSClient csClient, String projectId, HttpServletRequest request,
            HttpServletResponse response) {
        CloudSegmentResponse result = newResponse();
        if (!enabled) {
            return reject(result, response, HttpServletResponse.SC_FORBIDDEN, ERROR_DISABLED);
        }
        // When the body cannot be read, readInput gives null and parseSegments gives null, so the
        // failure is reported as invalid input.
        List<Segment> segments = parseSegments(readInput(request));
        if (segments == null) {
            return reject(result, response, HttpServletResponse.SC_BAD_REQUEST, ERROR_INVALID_INPUT);
        }
        // Every portfolio is checked before anything is written, so one unknown portfolio rejects
        // the whole batch. A segment without a portfolio passes.
        for (Segment segment : segments) {
            if (segment.getPortfolioId() != null && findPortfolio(segment.getPortfolioId()) == null) {
                return reject(result, response, HttpServletResponse.SC_BAD_REQUEST, ERROR_UNKNOWN_PORTFOLIO);
            }
        }
        try {
            CSVPath segmentsDirVPath = getSegmentsDirVPath(csClient, projectId);
            // Modifiable on purpose. Files created below are added to it, so a later segment with
            // the same id in the same batch updates that file instead of creating a second one.
            List<CSSimpleFile> existing = getSegmentFiles(csClient, projectId);

            // Checks every new segment's file name before anything is written.
            List<String> newNames = new ArrayList<String>();
            for (Segment segment : segments) {
                // Only segments new to the project need a free name. An updated segment keeps its
                // file and file name even when the posted name differs.
                if (findSegmentFile(existing, segment.getId()) == null) {
                    String fileName = toFileName(segment.getName());
                    CSFile file = csClient.getFile(segmentsDirVPath.concat(fileName));
                    // newNames catches two new segments in one batch whose names map to the same
                    // file, for example "a/b" and "a:b" both give "a_b.segment". A CSHole at the
                    // path does not count as taken.
                    if (newNames.contains(fileName) || (file != null && !(file instanceof CSHole))) {
                        return reject(result, response, HttpServletResponse.SC_CONFLICT, ERROR_NAME_EXISTS);
                    }
                    newNames.add(fileName);
                }
            }

            for (Segment segment : segments) {
                CSSimpleFile file = findSegmentFile(existing, segment.getId());
                if (file == null) {
                    file = createSegmentFile(csClient, segmentsDirVPath, toFileName(segment.getName()));
                    existing.add(file);
                }
                writeSegment(file, segment);
                // Reports what is stored. The name comes from the file name, which for an updated
                // segment is still its original one.
                result.getSegments().add(toSegment(file));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Saved " + cloudSource + " segment " + segment.getId() + " as " + file.getVPath());
                }
            }
        } catch (CSException e) {
            LOGGER.error("Failed to save the " + cloudSource + " segments of project " + projectId, e);
            throw new TeamsiteServiceException(ERROR, e);
        }
        return result;
    }

    /**
     * Deletes the posted segments from the project: a JSON array of segment ids, or an object
     * whose "segmentIds" member is that array, in the "json" parameter or the request body. The
     * response lists the deleted segments; it fails with ERROR_NOT_FOUND when some id names no
     * segment of the project (the others are deleted).
     */
    public CloudSegmentResponse deleteSegments(CSClient csClient, String projectId, HttpServletRequest request,
            HttpServletResponse response) {
        CloudSegmentResponse result = newResponse();
        if (!enabled) {
            return reject(result, response, HttpServletResponse.SC_FORBIDDEN, ERROR_DISABLED);
        }
        List<String> segmentIds = parseSegmentIds(readInput(request));
        if (segmentIds == null) {
            return reject(result, response, HttpServletResponse.SC_BAD_REQUEST, ERROR_INVALID_INPUT);
        }
        try {
            List<CSSimpleFile> existing = getSegmentFiles(csClient, projectId);
            for (String segmentId : segmentIds) {
                CSSimpleFile file = findSegmentFile(existing, segmentId);
                if (file == null) {
                    // The loop goes on, so the ids that are found are still deleted and listed,
                    // even though the response reports failure.
                    result.fail(ERROR_NOT_FOUND);
                    continue;
                }
                // Read before the delete so the response can report the segment's attributes.
                Segment segment = toSegment(file);
                file.delete();
                // Removed so that an id repeated in the same request fails as not found instead of
                // being deleted twice.
                existing.remove(file);
                result.getSegments().add(segment);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Deleted " + cloudSource + " segment " + segmentId + " of project " + projectId);
                }
            }
        } catch (CSException e) {
            LOGGER.error("Failed to delete the " + cloudSource + " segments of project " + projectId, e);
            throw new TeamsiteServiceException(ERROR, e);
        }
        return result;
    }

    private CloudSegmentResponse newResponse() {
        return new CloudSegmentResponse(cloudSource, enabled);
    }

    private CloudSegmentResponse reject(CloudSegmentResponse result, HttpServletResponse response, int status,
            String messageKey) {
        LOGGER.error("Cloud segment request for " + cloudSource + " rejected: " + messageKey);
        // The response may be null. Then only the returned result shows the failure.
        if (response != null) {
            response.setStatus(status);
        }
        result.fail(messageKey);
        return result;
    }

    private CSVPath getSegmentsDirVPath(CSClient csClient, String projectId) {
        return getWorkArea(csClient, projectId).getVPath().concat(TARGETING_FOLDER)
                .concat(CommonFunctionsService.SEGMENTS_FOLDER);
    }

    /**
     * The project's segment files of this source, in file name order; a modifiable list.
     */
    private List<CSSimpleFile> getSegmentFiles(CSClient csClient, String projectId) throws CSException {
        List<CSSimpleFile> files = new ArrayList<CSSimpleFile>();
        CSFile dir = csClient.getFile(getSegmentsDirVPath(csClient, projectId));
        // A missing segments folder, or a path that is not a folder, means no segments.
        if (!(dir instanceof CSDir)) {
            return files;
        }
        CSNode[] children = ((CSDir) dir).getChildren();
        if (children == null) {
            return files;
        }
        for (CSNode child : children) {
            if (child instanceof CSSimpleFile) {
                CSSimpleFile file = (CSSimpleFile) child;
                // The extension test is case-sensitive, but the label test is not. A file without
                // the CloudSegment attribute, or one from another source in the same folder, is
                // skipped.
                if (file.getName().endsWith(SEGMENT_EXTENSION)
                        && label.equalsIgnoreCase(getEa(file, CSQueryConstants.EA_CLOUDSEGMENT))) {
                    files.add(file);
                }
            }
        }
        // Case-insensitive order, so "beta" sorts before "Gamma".
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return files;
    }

    private CSSimpleFile findSegmentFile(List<CSSimpleFile> files, String segmentId) throws CSException {
        // A null id matches nothing, not even a file that lacks the id attribute.
        if (segmentId == null) {
            return null;
        }
        for (CSSimpleFile file : files) {
            if (segmentId.equals(getEa(file, CSQueryConstants.EA_CLOUDSEGMENT_ID))) {
                return file;
            }
        }
        return null;
    }

    private CSSimpleFile createSegmentFile(CSClient csClient, CSVPath dirVPath, String fileName) throws CSException {
        CSFile dir = csClient.getFile(dirVPath);
        // The folder chain is created on the first save into a project that has none.
        if (!(dir instanceof CSDir)) {
            dir = createDirRecursive(csClient, dirVPath);
        }
        return (CSSimpleFile) ((CSDir) dir).createChildSimpleFile(fileName);
    }

    /**
     * Writes the segment file's content and attributes; an audit id or portfolio left out keeps
     * the stored one.
     */
    private void writeSegment(CSSimpleFile file, Segment segment) throws CSException {
        // A new file has no attributes yet, so an omitted value stays null and is left out of both
        // the content and the attributes.
        String auditId = segment.getAuditId() != null ? segment.getAuditId()
                : getEa(file, CSQueryConstants.EA_CLOUDSEGMENT_AUDITID);
        String portfolioId = segment.getPortfolioId() != null ? segment.getPortfolioId()
                : getEa(file, EA_CLOUDSEGMENT_PORTFOLIOID);

        // The content mirrors the attributes, with every value XML-escaped. The name element holds
        // the posted name, which can differ from the file name.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<cloudSegment source=\"").append(escape(label)).append("\" id=\"").append(escape(segment.getId()))
                .append('"');
        if (auditId != null) {
            xml.append(" auditId=\"").append(escape(auditId)).append('"');
        }
        if (portfolioId != null) {
            xml.append(" portfolioId=\"").append(escape(portfolioId)).append('"');
        }
        xml.append(">\n  <name>").append(escape(segment.getName())).append("</name>\n</cloudSegment>\n");
        byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
        file.write(bytes, 0, bytes.length, true);

        List<CSExtendedAttribute> eas = new ArrayList<CSExtendedAttribute>();
        eas.add(new CSExtendedAttribute(CSQueryConstants.EA_CLOUDSEGMENT, label));
        eas.add(new CSExtendedAttribute(CSQueryConstants.EA_CLOUDSEGMENT_ID, segment.getId()));
        if (auditId != null) {
            eas.add(new CSExtendedAttribute(CSQueryConstants.EA_CLOUDSEGMENT_AUDITID, auditId));
        }
        if (portfolioId != null) {
            eas.add(new CSExtendedAttribute(EA_CLOUDSEGMENT_PORTFOLIOID, portfolioId));
        }
        file.setExtendedAttributes(eas.toArray(new CSExtendedAttribute[eas.size()]));
    }

    private Segment toSegment(CSSimpleFile file) throws CSException {
        Segment segment = new Segment();
        segment.setId(getEa(file, CSQueryConstants.EA_CLOUDSEGMENT_ID));
        // The name is taken from the file name: "Spring Sale.segment" gives "Spring Sale".
        // Characters replaced when saving stay replaced, so a segment posted as "a/b" reads back
        // as "a_b".
        segment.setName(StringUtils.removeEnd(file.getName(), SEGMENT_EXTENSION));
        segment.setAuditId(getEa(file, CSQueryConstants.EA_CLOUDSEGMENT_AUDITID));
        segment.setPortfolioId(getEa(file, EA_CLOUDSEGMENT_PORTFOLIOID));
        segment.setFileId(VPathEncodeUtil.encode(file.getVPath().getAreaRelativePath().toString()));
        return segment;
    }

    private static String getEa(CSSimpleFile file, String name) throws CSException {
        CSExtendedAttribute ea = file.getExtendedAttribute(name);
        return ea == null ? null : ea.getValue();
    }

    private Portfolio findPortfolio(String portfolioId) {
        for (Portfolio portfolio : portfolios) {
            // An exact, case-sensitive match on the id.
            if (portfolio.getId().equals(portfolioId)) {
                return portfolio;
            }
        }
        return null;
    }

    /**
     * The segment name with the characters a file name cannot hold replaced by "_", plus the
     * segment extension.
     */
    private static String toFileName(String segmentName) {
        // The name is trimmed first, then characters are replaced: " Q3: Gold/Silver " gives "Q3_
        // Gold_Silver.segment". Names from parseSegments are never blank, because a missing name
        // falls back to the id.
        return segmentName.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_") + SEGMENT_EXTENSION;
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeXml10(text);
    }

    private String readInput(HttpServletRequest request) {
        // The json parameter wins over the body. An empty parameter is returned as is, so the body
        // is not read and the input counts as invalid.
        String json = request.getParameter(JSON_PARAM);
        if (json != null) {
            return json;
        }
        try {
            return IOUtils.toString(request.getReader());
        } catch (IOException | IllegalStateException e) {
            LOGGER.error("Failed to read the cloud segment request body", e);
            return null;
        }
    }

    private static JsonNode parse(String json, String arrayMember) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JsonNode node = MAPPER.readTree(json);
            // An object is replaced by the named member. Both [...] and {"segments":[...]} are
            // accepted, but {"segments":{}} or a bare value gives null.
            if (node != null && node.isObject()) {
                node = node.get(arrayMember);
            }
            return (node != null && node.isArray()) ? node : null;
        } catch (IOException e) {
            LOGGER.error("Invalid cloud segment JSON: " + json, e);
            return null;
        }
    }

    /**
     * Null when the input is not a list of segments, or a segment has no id.
     */
    private static List<Segment> parseSegments(String json) {
        JsonNode array = parse(json, "segments");
        if (array == null) {
            return null;
        }
        List<Segment> segments = new ArrayList<Segment>();
        // An empty array is valid, so saving [] succeeds and writes nothing.
        for (JsonNode node : array) {
            String id = text(node, "id");
            // "id" wins over "audienceId" when both are given.
            if (id == null) {
                id = text(node, "audienceId");
            }
            if (id == null) {
                // One segment without an id rejects the whole input.
                return null;
            }
            Segment segment = new Segment();
            segment.setId(id);
            String name = text(node, "name");
            // When no name is given, the file name is built from the id.
            segment.setName(name != null ? name : id);
            segment.setAuditId(text(node, "auditId"));
            segment.setPortfolioId(text(node, "portfolioId"));
            segments.add(segment);
        }
        return segments;
    }

    /**
     * Null when the input is not a list of ids.
     */
    private static List<String> parseSegmentIds(String json) {
        JsonNode array = parse(json, "segmentIds");
        if (array == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        for (JsonNode node : array) {
            // An id can be a bare value or an object with an id member. [42, {"id":"7"}] gives
            // ["42", "7"].
            String id = node.isValueNode() ? StringUtils.trimToNull(node.asText()) : text(node, "id");
            if (id == null) {
                return null;
            }
            ids.add(id);
        }
        return ids;
    }

    /**
     * The trimmed text of the member, null when it is missing, null or blank.
     */
    private static String text(JsonNode node, String member) {
        JsonNode value = node.get(member);
        // A nested object or array counts as missing. Numbers and booleans become their text, so
        // 12 gives "12".
        return (value == null || value.isNull() || !value.isValueNode()) ? null : StringUtils.trimToNull(value.asText());
    }
}
