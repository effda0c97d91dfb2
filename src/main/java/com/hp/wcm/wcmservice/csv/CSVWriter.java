package com.hp.wcm.wcmservice.csv;

import java.util.List;

/**
 * Writes comma separated values (RFC 4180) into a StringBuilder.
 * <ul>
 * <li>Fields are separated by commas and each record ends with CRLF.</li>
 * <li>A field holding a comma, a double quote, a line break, or leading or trailing spaces is
 * enclosed in double quotes, with each quote doubled: <code>Smith, "Jr"</code> is written
 * <code>"Smith, ""Jr"""</code>.</li>
 * <li>A null field is written as an empty field.</li>
 * </ul>
 */
public class CSVWriter {

    public static final char DEFAULT_SEPARATOR = ',';

    public static final char DEFAULT_QUOTE = '"';

    public static final String DEFAULT_LINE_END = "\r\n";

    private final char separator;

    private final char quote;

    private final String lineEnd;

    public CSVWriter() {
        this.separator = DEFAULT_SEPARATOR;
        this.quote = DEFAULT_QUOTE;
        this.lineEnd = DEFAULT_LINE_END;
    }

    /**
     * Appends the header record.
     */
    public void writeHeader(String[] header, StringBuilder out) {
        // The header is written like any other record; nothing marks it.
        writeNext(header, out);
    }

    /**
     * Appends every record of the list in order.
     */
    public void writeAll(List<String[]> records, StringBuilder out) {
        if (records == null) {
            return;
        }
        for (String[] record : records) {
            writeNext(record, out);
        }
    }

    /**
     * Appends one record; a null record is written as an empty line.
     */
    public void writeNext(String[] record, StringBuilder out) {
        if (record != null) {
            for (int i = 0; i < record.length; i++) {
                if (i > 0) {
                    out.append(separator);
                }
                appendField(record[i], out);
            }
        }
        // The line end is written even for a null or empty record. That gives a bare line, which
        // CSVReader skips.
        out.append(lineEnd);
    }

    private void appendField(String value, StringBuilder out) {
        // Null and empty both write nothing, so the two read back the same.
        if (value == null || value.isEmpty()) {
            return;
        }
        if (!needsQuotes(value)) {
            out.append(value);
            return;
        }
        out.append(quote);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Each quote is doubled: a"b becomes "a""b".
            if (ch == quote) {
                out.append(quote);
            }
            out.append(ch);
        }
        out.append(quote);
    }

    private boolean needsQuotes(String value) {
        // charAt(0) cannot fail because empty values return above. Whitespace at either edge, tabs
        // included, is quoted so it survives readers that trim.
        if (Character.isWhitespace(value.charAt(0)) || Character.isWhitespace(value.charAt(value.length() - 1))) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == separator || ch == quote || ch == '\r' || ch == '\n') {
                return true;
            }
        }
        return false;
    }
}
