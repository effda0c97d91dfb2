package com.hp.wcm.wcmservice.model;

/**
 * File formats the search and browse results can be exported to.
 */
public enum ExportFormat {
    XLS, CSV;

    /**
     * Looks a format up by name, ignoring case, so "csv" and "CSV" both give CSV.
     * 
     * @param format the format name
     * @return the format, or null for a null or unsupported name
     */
    public static ExportFormat getFormat(String format) {
        if (format == null) {
            return null;
        }
        for (ExportFormat exportFormat : values()) {
            // Trims before comparing, so " csv " also matches; callers must handle the null
            // returned for an unknown name.
            if (exportFormat.name().equalsIgnoreCase(format.trim())) {
                return exportFormat;
            }
        }
        return null;
    }
}
