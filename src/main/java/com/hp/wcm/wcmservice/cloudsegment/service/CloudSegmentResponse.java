package com.hp.wcm.wcmservice.cloudsegment.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the cloud segment service: the cloud source asked, whether it is
 * enabled, whether the call succeeded (with a message key when it did not),
 * and the segments or portfolios the call returns.
 */
public class CloudSegmentResponse {

    private String cloudSource;

    private boolean enabled;

    /**
     * Starts true, so a new response counts as succeeded until fail or setSuccess(false) is
     * called.
     */
    private boolean success = true;

    /**
     * Message key, null when the call succeeded.
     */
    private String message;

    /**
     * Both lists start empty rather than null, so the service can add to them directly. The
     * setters can still replace them with null.
     */
    private List<Segment> segments = new ArrayList<Segment>();

    private List<Portfolio> portfolios = new ArrayList<Portfolio>();

    public CloudSegmentResponse() {
    }

    public CloudSegmentResponse(String cloudSource, boolean enabled) {
        this.cloudSource = cloudSource;
        this.enabled = enabled;
    }

    public String getCloudSource() {
        return cloudSource;
    }

    public void setCloudSource(String cloudSource) {
        this.cloudSource = cloudSource;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Marks the call failed with the message key.
     */
    public void fail(String messageKey) {
        // A second call overwrites the key, so only the last failure's key is kept. Nothing here
        // sets success back to true.
        this.success = false;
        this.message = messageKey;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public List<Portfolio> getPortfolios() {
        return portfolios;
    }

    public void setPortfolios(List<Portfolio> portfolios) {
        this.portfolios = portfolios;
    }

    /**
     * A segment (audience) of the cloud source that a project uses for targeting.
     */
    public static class Segment {

        /**
         * Id of the segment in the cloud source.
         */
        private String id;

        private String name;

        /**
         * Null when the segment file has no audit id attribute.
         */
        private String auditId;

        /**
         * Null when the segment file has no portfolio attribute. Otherwise, on save, it matches
         * the id of one of the source's portfolios.
         */
        private String portfolioId;

        /**
         * Vpath-encoded area relative path of the project's segment file, the targeting item id.
         */
        private String fileId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuditId() {
            return auditId;
        }

        public void setAuditId(String auditId) {
            this.auditId = auditId;
        }

        public String getPortfolioId() {
            return portfolioId;
        }

        public void setPortfolioId(String portfolioId) {
            this.portfolioId = portfolioId;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
    }

    /**
     * A portfolio of the cloud source account, which groups its segments.
     */
    public static class Portfolio {

        private String id;

        private String name;

        public Portfolio() {
        }

        public Portfolio(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
