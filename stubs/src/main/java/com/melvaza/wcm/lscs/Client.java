// Stand-in for the platform type com.melvaza.wcm.lscs.Client: the content search client; it answers queries by walking the searched area of the content store.
package com.melvaza.wcm.lscs;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.wcm.lscs.query.AndConstraint;
import com.melvaza.wcm.lscs.query.Constraint;
import com.melvaza.wcm.lscs.query.ContentConstraint;
import com.melvaza.wcm.lscs.query.FieldConstraint;
import com.melvaza.wcm.lscs.query.NotConstraint;
import com.melvaza.wcm.lscs.query.OrConstraint;
import com.melvaza.wcm.lscs.query.Query;
import com.melvaza.wcm.lscs.query.SortField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries are the string forms of {@link Query} and {@link Constraint}. The files searched are the
 * simple files and deleted files (holes) under the context vpath, read as the user of the session.
 * Fields: Name, AreaRelativePath, ParentDir ("/dir/" of the file), FileExtension, FilePrivateId,
 * IsDeleted, Version, Modified, locked, lockOwner, LastModifier, LastModifiedDate; any other field
 * is the extended attribute of that name.
 */
public class Client {

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int MAX_CONTENT_BYTES = 4 * 1024 * 1024;

    private final Properties properties;
    private String sessionString;
    private String contextString;

    Client(Properties properties) {
        this.properties = properties != null ? properties : new Properties();
    }

    public void setSessionString(String sessionString) {
        this.sessionString = sessionString;
    }

    public void setContextString(String contextString) {
        this.contextString = contextString;
    }

    /**
     * Substring search is on when the system property wcm.lscs.substringSearch is "true".
     */
    public Configuration getConfiguration() throws LSCSException {
        Map<Configuration.Name, Object> values = new HashMap<Configuration.Name, Object>();
        values.put(Configuration.Name.SUBSTRING_SEARCH,
                Boolean.valueOf(System.getProperty("wcm.lscs.substringSearch", "false")));
        return new Configuration(values);
    }

    /**
     * The format of date values of metadata fields: system property wcm.lscs.dateFormat.
     */
    public String getAttributeDateFormat() {
        return System.getProperty("wcm.lscs.dateFormat", DEFAULT_DATE_FORMAT);
    }

    /**
     * The extended attributes found on the files of the context, each typed by its values (all
     * whole numbers: INTEGER; all dates in the attribute date format: DATE; else STRING).
     */
    public Map<String, AttributeInfo> getAttributeInfoMap() throws LSCSException {
        Map<String, List<String>> values = new TreeMap<String, List<String>>();
        try {
            for (CSFile file : files()) {
                if (!(file instanceof CSSimpleFile)) {
                    continue;
                }
                for (CSExtendedAttribute ea : ((CSSimpleFile) file).getExtendedAttributes(null)) {
                    values.computeIfAbsent(ea.getName(), k -> new ArrayList<String>()).add(ea.getValue());
                }
            }
        } catch (CSException e) {
            throw new LSCSException("Cannot read the metadata of " + contextString, e);
        }
        Map<String, AttributeInfo> result = new TreeMap<String, AttributeInfo>();
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            result.put(entry.getKey(), new AttributeInfo(entry.getKey(), typeOf(entry.getValue())));
        }
        return result;
    }

    /**
     * The files that meet the query, in its order, from offset (at most limit of them; all for a
     * limit below 1).
     */
    public LSCSIterator<Document> getDocuments(String query, int offset, int limit) throws LSCSException {
        Query parsed = parseQuery(query);
        return search(and(parsed.getTextConstraint(), parsed.getFieldConstraint()), parsed.getSortFields(),
                offset, limit);
    }

    /**
     * Like getDocuments, with the text and field constraints given in the request JSON ("lscsText"
     * and "lscsField") and the sort order in the query.
     */
    public LSCSIterator<Document> suggestDocuments(String query, String request, int offset, int limit)
            throws LSCSException {
        Query parsed = parseQuery(query);
        Constraint text;
        Constraint field;
        try {
            JSONObject json = new JSONObject(request);
            text = Constraint.parse(json.optString("lscsText", null));
            field = Constraint.parse(json.optString("lscsField", null));
        } catch (JSONException | IllegalArgumentException e) {
            throw new LSCSException("Invalid suggest request: " + request, e);
        }
        return search(and(and(text, field), parsed.getFieldConstraint()), parsed.getSortFields(), offset, limit);
    }

    // ---- search

    private static Query parseQuery(String query) throws LSCSException {
        try {
            return Query.parse(query);
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            throw new LSCSException("Invalid query: " + query, e);
        }
    }

    private static Constraint and(Constraint a, Constraint b) {
        if (a == null) {
            return b;
        }
        return b == null ? a : new AndConstraint(new Constraint[] { a, b });
    }

    private LSCSIterator<Document> search(Constraint constraint, SortField[] sortFields, int offset, int limit)
            throws LSCSException {
        List<Hit> hits = new ArrayList<Hit>();
        try {
            for (CSFile file : files()) {
                Hit hit = new Hit(file);
                if (matches(constraint, hit)) {
                    hits.add(hit);
                }
            }
            if (sortFields != null && sortFields.length > 0) {
                for (Hit hit : hits) {
                    hit.sortKeys = new Object[sortFields.length];
                    for (int i = 0; i < sortFields.length; i++) {
                        hit.sortKeys[i] = sortKey(hit, sortFields[i].getField());
                    }
                }
                hits.sort((a, b) -> {
                    for (int i = 0; i < sortFields.length; i++) {
                        int c = compareKeys(a.sortKeys[i], b.sortKeys[i]);
                        if (c != 0) {
                            return sortFields[i].isAscending() ? c : -c;
                        }
                    }
                    return 0;
                });
            }
        } catch (CSException e) {
            throw new LSCSException("Search failed in " + contextString, e);
        }
        int from = Math.max(0, offset);
        int to = limit > 0 ? Math.min(hits.size(), from + limit) : hits.size();
        List<Document> page = new ArrayList<Document>();
        for (int i = from; i < to; i++) {
            page.add(hits.get(i).document());
        }
        return new LSCSIterator<Document>(page, hits.size());
    }

    /** The simple files and holes under the context, depth first. */
    private List<CSFile> files() throws CSException, LSCSException {
        if (contextString == null) {
            throw new LSCSException("No search context set");
        }
        CSFile start = storeClient().getFile(new CSVPath(contextString));
        List<CSFile> result = new ArrayList<CSFile>();
        if (start instanceof CSDir) {
            collect((CSDir) start, result);
        }
        return result;
    }

    private void collect(CSDir dir, List<CSFile> result) throws CSException {
        for (CSNode child : dir.getChildren()) {
            if (child instanceof CSDir) {
                collect((CSDir) child, result);
            } else if (child instanceof CSSimpleFile || child instanceof CSHole) {
                result.add((CSFile) child);
            }
        }
    }

    /** A store client for the user of the session (the stand-in's session strings name their user). */
    private CSClient storeClient() {
        String user = System.getProperty("wcm.user", "admin");
        if (sessionString != null && sessionString.startsWith("standin-")) {
            try {
                user = URLDecoder.decode(sessionString.substring("standin-".length()), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // keep the current user
            }
        }
        return new CSClient(user, Locale.getDefault());
    }

    private boolean matches(Constraint constraint, Hit hit) throws CSException {
        if (constraint == null) {
            return true;
        }
        if (constraint instanceof AndConstraint) {
            for (Constraint c : ((AndConstraint) constraint).getConstraints()) {
                if (c != null && !matches(c, hit)) {
                    return false;
                }
            }
            return true;
        }
        if (constraint instanceof OrConstraint) {
            boolean any = false;
            for (Constraint c : ((OrConstraint) constraint).getConstraints()) {
                if (c == null) {
                    continue;
                }
                if (matches(c, hit)) {
                    return true;
                }
                any = true;
            }
            return !any;
        }
        if (constraint instanceof NotConstraint) {
            Constraint inner = ((NotConstraint) constraint).getConstraint();
            return inner == null || !matches(inner, hit);
        }
        if (constraint instanceof ContentConstraint) {
            return contentMatches(((ContentConstraint) constraint).getContent(), hit);
        }
        FieldConstraint field = (FieldConstraint) constraint;
        return fieldMatches(field, hit.field(field.getField()));
    }

    private boolean fieldMatches(FieldConstraint constraint, String actual) {
        String value = constraint.getValue() == null ? "" : constraint.getValue();
        switch (constraint.getOperator()) {
            case NOT_EXIST:
                return actual == null || actual.isEmpty();
            case NOT_EQUALS:
                return !equalsAny(constraint.getField(), value, actual, false);
            case EQUALS:
                return equalsAny(constraint.getField(), value, actual, false);
            case GREATER_THAN:
                return actual != null && compareValues(actual, unescape(value)) > 0;
            case GREATER_THAN_OR_EQUAL:
                return actual != null && compareValues(actual, unescape(value)) >= 0;
            case LESS_THAN:
                return actual != null && compareValues(actual, unescape(value)) < 0;
            case LESS_THAN_OR_EQUAL:
                return actual != null && compareValues(actual, unescape(value)) <= 0;
            default:
                return equalsAny(constraint.getField(), value, actual, true);
        }
    }

    /**
     * Case-insensitive match against any alternative of the value: "(a OR b)" lists alternatives
     * (a comma-separated list for FilePrivateId); "*" and "?" are wildcards unless escaped with "\".
     * With contains set, a value without wildcards need only occur in the field.
     */
    private boolean equalsAny(String field, String value, String actual, boolean contains) {
        if (actual == null) {
            return false;
        }
        if ("AreaRelativePath".equals(field)) {
            actual = stripSlash(actual);
        }
        for (String alternative : alternatives(field, value)) {
            if ("AreaRelativePath".equals(field)) {
                alternative = stripSlash(alternative);
            }
            boolean wildcard = hasWildcard(alternative);
            Pattern pattern = Pattern.compile(toRegex(alternative), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(actual);
            if (contains && !wildcard ? matcher.find() : matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    private static List<String> alternatives(String field, String value) {
        List<String> result = new ArrayList<String>();
        if ("FilePrivateId".equals(field)) {
            Collections.addAll(result, value.split(","));
            return result;
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("(") && trimmed.endsWith(")") && !trimmed.endsWith("\\)")) {
            for (String part : trimmed.substring(1, trimmed.length() - 1).split(" OR ")) {
                result.add(part.trim());
            }
            return result;
        }
        result.add(value);
        return result;
    }

    private static String stripSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static boolean hasWildcard(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '*' || c == '?') {
                return true;
            }
        }
        return false;
    }

    private static String toRegex(String value) {
        return toRegex(value, ".*", ".");
    }

    private static String toRegex(String value, String anyChars, String oneChar) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                regex.append(Pattern.quote(String.valueOf(value.charAt(++i))));
            } else if (c == '*') {
                regex.append(anyChars);
            } else if (c == '?') {
                regex.append(oneChar);
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    /**
     * Every word and "quoted phrase" must occur (case-insensitive) in the file's name, text or
     * metadata; "*" and "?" are wildcards.
     */
    private boolean contentMatches(String content, Hit hit) throws CSException {
        if (content == null || content.trim().isEmpty()) {
            return true;
        }
        List<String> terms = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(content);
        while (m.find()) {
            String term = m.group(1) != null ? m.group(1) : m.group(2);
            if (!term.trim().isEmpty() && !"OR".equals(term) && !"AND".equals(term)) {
                terms.add(term.trim());
            }
        }
        if (terms.isEmpty()) {
            return true;
        }
        String text = hit.text();
        for (String term : terms) {
            if (term.replace("*", "").replace("?", "").isEmpty()) {
                continue;
            }
            Pattern pattern = Pattern.compile(toRegex(term, "\\S*", "\\S"), Pattern.CASE_INSENSITIVE);
            if (!pattern.matcher(text).find()) {
                return false;
            }
        }
        return true;
    }

    private Object sortKey(Hit hit, String field) throws CSException {
        if ("LastModifiedDate".equals(field)) {
            return hit.file.getContentModificationDate();
        }
        String value = hit.field(field);
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return value.toLowerCase(Locale.ROOT);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareKeys(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a.getClass() != b.getClass()) {
            return a.toString().compareTo(b.toString());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** Numbers compare as numbers, dates in the attribute date format as dates, else as text. */
    private int compareValues(String actual, String value) {
        try {
            return Double.compare(Double.parseDouble(actual.trim()), Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            // not numbers
        }
        Date a = parseDate(actual);
        Date b = parseDate(value);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        return actual.compareToIgnoreCase(value);
    }

    private Date parseDate(String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(getAttributeDateFormat());
            format.setLenient(false);
            return format.parse(value.trim());
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    private AttributeInfo.Type typeOf(List<String> values) {
        boolean numbers = true;
        boolean dates = true;
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                continue;
            }
            if (numbers && !value.trim().matches("-?\\d+")) {
                numbers = false;
            }
            if (dates && parseDate(value) == null) {
                dates = false;
            }
        }
        return numbers ? AttributeInfo.Type.INTEGER : dates ? AttributeInfo.Type.DATE : AttributeInfo.Type.STRING;
    }

    /** A file under search, with its fields read when a constraint asks for them. */
    private final class Hit {
        private final CSFile file;
        private final String path;
        private final String areaRelativePath;
        private final Map<String, String> fields = new HashMap<String, String>();
        private String text;
        private Object[] sortKeys;

        Hit(CSFile file) {
            this.file = file;
            String vpath = file.getVPath().getPathNoServer().toString();
            String context = new CSVPath(contextString).getPathNoServer().toString();
            this.path = vpath.startsWith(context + "/") ? vpath.substring(context.length() + 1) : file.getName();
            this.areaRelativePath = file.getVPath().getAreaRelativePath() != null
                    ? file.getVPath().getAreaRelativePath().toString() : path;
        }

        Document document() {
            try {
                return new Document(URLEncoder.encode(areaRelativePath, "UTF-8"), path);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        String field(String name) throws CSException {
            if (name == null) {
                return null;
            }
            if (!fields.containsKey(name)) {
                fields.put(name, read(name));
            }
            return fields.get(name);
        }

        private String read(String name) throws CSException {
            switch (name) {
                case "Name":
                    return file.getName();
                case "AreaRelativePath":
                    return areaRelativePath;
                case "ParentDir":
                    int slash = areaRelativePath.lastIndexOf('/');
                    return slash < 0 ? "/" : "/" + areaRelativePath.substring(0, slash) + "/";
                case "FileExtension":
                    String fileName = file.getName();
                    int dot = fileName.lastIndexOf('.');
                    return dot < 0 ? null : fileName.substring(dot + 1);
                case "FilePrivateId":
                    return document().getId();
                case "IsDeleted":
                    return file instanceof CSHole ? "true" : null;
                case "Version":
                    return String.valueOf(file.getRevisionNumber());
                case "Modified":
                    return file.isModified() ? "1" : "0";
                case "locked":
                    return file.isLocked() ? "1" : "0";
                case "lockOwner":
                    return file.isLocked() && file.getLockOwner() != null ? file.getLockOwner().getName() : null;
                case "LastModifier":
                    return file.getLastModifier() != null ? file.getLastModifier().getName() : null;
                case "LastModifiedDate":
                    Date date = file.getContentModificationDate();
                    return date == null ? null : new SimpleDateFormat(getAttributeDateFormat()).format(date);
                default:
                    if (!(file instanceof CSSimpleFile)) {
                        return null;
                    }
                    CSExtendedAttribute ea = ((CSSimpleFile) file).getExtendedAttribute(name);
                    return ea == null || ea.getValue() == null || ea.getValue().isEmpty() ? null : ea.getValue();
            }
        }

        /** Name, metadata values and (for text up to 4 MB) content. */
        String text() throws CSException {
            if (text != null) {
                return text;
            }
            StringBuilder builder = new StringBuilder(file.getName());
            if (file instanceof CSSimpleFile) {
                CSSimpleFile simple = (CSSimpleFile) file;
                for (CSExtendedAttribute ea : simple.getExtendedAttributes(null)) {
                    builder.append('\n').append(ea.getValue());
                }
                if (simple.getSize() <= MAX_CONTENT_BYTES) {
                    try (InputStream in = simple.getInputStream(true)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        builder.append('\n').append(new String(out.toByteArray(), StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        throw new CSException(0, "Cannot read " + file.getVPath(), e);
                    }
                }
            }
            text = builder.toString();
            return text;
        }
    }
}
