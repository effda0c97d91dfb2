package com.hp.wcm.wcmservice.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma separated values (RFC 4180) one record at a time.
 * <ul>
 * <li>Fields are separated by commas and records by CRLF, LF or CR.</li>
 * <li>A field enclosed in double quotes may hold commas, line breaks and doubled quotes ("" for
 * one "), e.g. <code>"Smith, ""Jr""",x</code> gives <code>Smith, "Jr"</code> and <code>x</code>.</li>
 * <li>Text after the closing quote of a quoted field is kept as part of the field; a quote inside
 * an unquoted field is kept as it is.</li>
 * <li>Empty lines are skipped, and a byte order mark at the start of the input is dropped.</li>
 * </ul>
 */
public class CSVReader implements Closeable {

    public static final char DEFAULT_SEPARATOR = ',';

    public static final char DEFAULT_QUOTE = '"';

    private final Reader reader;

    private final char separator;

    private final char quote;

    /**
     * One character read ahead, used to join CR LF into one line break; -2 when none is pending.
     */
    private int pending = -2;

    /**
     * The byte order mark is checked only on the very first character of the input.
     */
    private boolean firstChar = true;

    private boolean eof;

    public CSVReader(Reader reader) {
        // Characters are read one at a time, so the input is buffered unless it already is.
        this.reader = (reader instanceof BufferedReader) ? reader : new BufferedReader(reader);
        this.separator = DEFAULT_SEPARATOR;
        this.quote = DEFAULT_QUOTE;
    }

    /**
     * Reads the next record.
     * 
     * @return the fields of the record, or null at the end of the input
     * @throws IOException if reading fails, or the input ends inside a quoted field
     */
    public String[] readNext() throws IOException {
        // readRecord returns null for an empty line as well as at the end. So loop until a record
        // comes back or end of input is reached.
        while (!eof) {
            String[] record = readRecord();
            if (record != null) {
                return record;
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    /**
     * Returns null for an empty line or when the input is exhausted.
     */
    private String[] readRecord() throws IOException {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean wasQuoted = false;
        // This tells input that ends right after a line break, which gives no record, from a last
        // line that has no line break.
        boolean anyChar = false;

        while (true) {
            int c = read();
            if (c == -1) {
                eof = true;
                if (inQuotes) {
                    throw new IOException("Unterminated quoted field");
                }
                if (!anyChar) {
                    return null;
                }
                fields.add(field.toString());
                return fields.toArray(new String[fields.size()]);
            }
            anyChar = true;
            char ch = (char) c;
            if (inQuotes) {
                if (ch == quote) {
                    // A quote followed by anything but a quote closes the field. That character,
                    // even end of input, is pushed back and handled as separator, line break or
                    // text, so "ab"c reads as abc.
                    int next = read();
                    if (next == quote) {
                        field.append(quote);
                    } else {
                        inQuotes = false;
                        unread(next);
                    }
                } else {
                    // A line break inside quotes is part of the field; CR LF is kept as read.
                    if (ch == '\r') {
                        int next = read();
                        if (next == '\n') {
                            field.append('\r');
                            ch = '\n';
                        } else {
                            unread(next);
                        }
                    }
                    field.append(ch);
                }
            } else if (ch == separator) {
                fields.add(field.toString());
                field.setLength(0);
                wasQuoted = false;
            } else if (ch == '\r' || ch == '\n') {
                if (ch == '\r') {
                    int next = read();
                    if (next != '\n') {
                        unread(next);
                    }
                }
                // A line holding only "" is not empty: it gives one empty field.
                if (fields.isEmpty() && field.length() == 0 && !wasQuoted) {
                    // an empty line
                    return null;
                }
                fields.add(field.toString());
                return fields.toArray(new String[fields.size()]);
            } else if (ch == quote && field.length() == 0 && !wasQuoted) {
                inQuotes = true;
                wasQuoted = true;
            } else {
                field.append(ch);
            }
        }
    }

    private int read() throws IOException {
        int c;
        // -2 marks "nothing pending" because -1, end of input, must itself be pushed back after a
        // trailing CR or closing quote.
        if (pending != -2) {
            c = pending;
            pending = -2;
        } else {
            c = reader.read();
        }
        if (firstChar) {
            firstChar = false;
            if (c == '\uFEFF') {
                c = reader.read();
            }
        }
        return c;
    }

    private void unread(int c) {
        pending = c;
    }
}
