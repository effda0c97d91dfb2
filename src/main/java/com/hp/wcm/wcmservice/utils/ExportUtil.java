package com.hp.wcm.wcmservice.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.exception.ExportServiceException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.SearchResult;
import com.hp.wcm.wcmservice.model.SitePublisherTemplate;
import com.hp.wcm.wcmservice.model.SitePublisherTemplateSearchResult;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.TemplateSearchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

public final class ExportUtil {
    private static final Log LOGGER = LogFactory.getLog(ExportUtil.class);

    protected static final String FILE_DELIMITER = ",";

    protected static final String NEW_LINE_SEPARATOR = "\n";

    private static Map<Class<?>, Class<?>> resultsTypeMap = new HashMap<Class<?>, Class<?>>();

    private static final Class<SearchResult> SEARCHRESULT = SearchResult.class;

    private static final String EXPORTFILENAME = "Search Results";

    static {
        // Maps each resource type to the SearchResult subtype used to read it and to pick its
        // extra export columns.
        resultsTypeMap.put(Template.class, TemplateSearchResult.class);
        resultsTypeMap.put(SitePublisherTemplate.class, SitePublisherTemplateSearchResult.class);
    }

    private ExportUtil() {
    }

    /**
     * 
     * Exports the search/browse results in for the file format:
     *      EXCEL/CSV
     * 
     * @param format It denotes the file format (excel/csv) for the export.
     * @param resultsList List of search/browse results for export.
     * @param fields List of fields for export with reflection.
     * 
     * @return byte[] The bytes of exported results.
     * 
     * @throws IllegalArgumentException
     */
    public static <T> byte[] export(ExportFormat format, List<T> resultsList, List<Field> fields)
            throws IllegalArgumentException {
        byte[] byteArray = new byte[0];

        // Both a null format and a format that getFormat does not resolve by name are rejected
        // before any result is touched.
        if (format == null || ExportFormat.getFormat(format.name()) == null) {
            throw new IllegalArgumentException("The file format " + format + " for export is not supported");
        }

        try {
            // An empty list is rejected rather than producing a header-only file; a null list
            // fails here with a NullPointerException.
            if (resultsList.size() > 0) {

                // To export, list of results are mapped to SearchResult entity.
                List<SearchResult> searchResults = new ArrayList<SearchResult>();

                // This Object mapper is used to map search results to SearchResult Entity.
                ObjectMapper mapper = new ObjectMapper();

                // Map the search results to SearchResult entity.
                for (T result : resultsList) {
                    // Fetch the type of objects in the list of search objects.
                    Class<?> type = result.getClass();
                    // Map the results to a JSON string.
                    String mappedResult = mapper.writeValueAsString(result);

                    // Each element is serialized to JSON and read back as a SearchResult subtype,
                    // so only properties whose names match that subtype survive; the rest are
                    // dropped because unknown properties are ignored.
                    SearchResult searchresult = deserializeSearchResults(mappedResult, type);

                    /*
                     * If the list contains objects for resource types then there exists a mapping search result type for this resource. So all the relevant fields from this search
                     * result type needs to fetched for export.
                     */
                    if (resultsTypeMap.containsKey(type)) {
                        // The fields list is reassigned and grows across iterations; each mapped
                        // type's declared fields are appended once, so a mixed list yields columns
                        // for every type seen, in first-seen order.
                        fields = getFields(fields, resultsTypeMap.get(type));
                    }

                    // Collect the mapped SearchResult entity.
                    searchResults.add(searchresult);
                }

                // Any other format that passed the check above falls through and returns the empty
                // array set at the start.
                switch (format) {
                case XLS:
                    byteArray = exportToExcel(searchResults, fields);
                    break;
                case CSV:
                    byteArray = exportToCSV(searchResults, fields);
                    break;
                default:
                    break;
                }
            } else {
                throw new IllegalArgumentException("There are no search/browse results to export.");
            }
        } catch (JsonProcessingException e) {
            // JSON serialization failures are rethrown unchecked, so callers only see
            // IllegalArgumentException declared.
            throw new TeamsiteServiceException(e);
        }
        return byteArray;
    }

    /**
     * 
     * Exports the search/browse results in for the file format:
     *      EXCEL/CSV
     * 
     * @param format It denotes the file format (excel/csv) for the export.
     * @param resultsList List of search/browse results for export.
     * 
     * @throws IllegalArgumentException
     * 
     * @return byte[] The bytes of exported results.
     */
    public static <T> byte[] export(ExportFormat format, List<T> resultsList) throws IllegalArgumentException {
        // List of fields for export with reflection.
        List<Field> fields = new ArrayList<Field>();

        // Fetch the fields of search result Entity.
        fields = getFields(fields, SEARCHRESULT);

        // Starts from the SearchResult declared fields, so base columns come first and subtype
        // columns follow.
        return export(format, resultsList, fields);
    }

    /**
     * 
     * Exports the search/browse results in a excel file with 'xls' extension <br>
     * 
     * 
     * @param searchResults List of search/browse results for export.
     * @param fields List of fields for export with reflection.
     * 
     * @return byte[] The bytes of exported results.
     */
    public static byte[] exportToExcel(List<SearchResult> searchResults, List<Field> fields) {
        try {
            // Declare a workbook
            HSSFWorkbook workbook = new HSSFWorkbook();
            // Create a Sheet
            HSSFSheet sheet = workbook.createSheet(EXPORTFILENAME);
            // Cell style for a cell
            HSSFCellStyle stylecell = workbook.createCellStyle();
            stylecell.setVerticalAlignment(VerticalAlignment.CENTER);
            stylecell.setAlignment(HorizontalAlignment.CENTER);

            // Row index in current sheet
            int rowNum = 0;
            // Column index in current row
            int colNum = 0;

            // Row 0 holds the field names; data rows start at 1 because rowNum was
            // post-incremented.
            HSSFRow row = sheet.createRow(rowNum++);

            // Write header column
            for (Field field : fields) {
                // Column width is in 1/256ths of a character, so 7000 is about 27 characters wide.
                sheet.setColumnWidth(colNum, 7000);
                HSSFCell cell = row.createCell(colNum++);
                cell.setCellValue(field.getName());
                cell.setCellStyle(stylecell);
            }

            // Write the data of each record
            for (SearchResult result : searchResults) {
                row = sheet.createRow(rowNum++);
                // Column index restarts for every record so each value lines up under its header.
                colNum = 0;
                for (Field field : fields) {
                    HSSFCell cell = row.createCell(colNum++);
                    if (!field.getDeclaringClass().isInstance(result)) {
                        continue;
                    }
                    // Only String, Integer, Boolean and Date fields are written; a field of any
                    // other type leaves an empty cell but still takes a column, keeping cells
                    // aligned with the header.
                    if (field.getType().equals(String.class)) {
                        field.setAccessible(true);
                        String value = (String) field.get(result);
                        cell.setCellValue(value);
                        cell.setCellStyle(stylecell);
                    } else if (field.getType().equals(Integer.class)) {
                        field.setAccessible(true);
                        // A null Integer leaves the cell blank; the same holds for Boolean below.
                        Integer value = (Integer) field.get(result);
                        if (value != null) {
                            cell.setCellValue(value.intValue());
                        }
                        cell.setCellStyle(stylecell);
                    } else if (field.getType().equals(Boolean.class)) {
                        field.setAccessible(true);
                        Boolean value = (Boolean) field.get(result);
                        if (value != null) {
                            cell.setCellValue(value.booleanValue());
                        }
                        cell.setCellStyle(stylecell);
                    } else if (field.getType().equals(Date.class)) {
                        field.setAccessible(true);
                        Date value = (Date) field.get(result);
                        if (value != null) {
                            // A null Date leaves the cell blank; a present date is written as its
                            // toString text, not as a spreadsheet date.
                            cell.setCellValue(value.toString());
                        }
                        cell.setCellStyle(stylecell);
                    }
                }
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            workbook.write(baos);
            return baos.toByteArray();
        } catch (IOException e) {
            LOGGER.error("exportToExcel: Failed to map the search/browse results to SearchResult type.");
            throw new ExportServiceException(e);
        } catch (IllegalAccessException e) {
            LOGGER.error("exportToExcel: Failed to access the search/browse results items.");
            throw new ExportServiceException(e);
        }
    }

    /**
     * 
     * Exports the search/browse results in a file with 'CSV' extension <br>
     * 
     * 
     * @param searchResults List of search/browse results for export.
     * @param fields List of fields for export with reflection.
     * 
     * @return byte[] The bytes of exported results.
     */
    public static byte[] exportToCSV(List<SearchResult> searchResults, List<Field> fields) {
        StringBuilder fileHeader = new StringBuilder();
        // count tracks the 1-based position of the field being written; a delimiter is appended
        // after every field except the last, so three fields give "a,b,c".
        int count = 1;
        int length = fields.size();
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {

            for (Field field : fields) {
                if (count == length) {
                    fileHeader.append(field.getName());
                } else {
                    fileHeader.append(field.getName()).append(FILE_DELIMITER);
                    count++;
                }
            }

            fileHeader.append(NEW_LINE_SEPARATOR);
            // getBytes uses the platform default charset, so non-ASCII text depends on the JVM
            // setting.
            os.write(fileHeader.toString().getBytes());

            for (SearchResult result : searchResults) {
                count = 1;
                StringBuilder fileContent = new StringBuilder();
                for (Field field : fields) {
                    if (!field.getDeclaringClass().isInstance(result)) {
                        if (count < length) {
                            fileContent.append(FILE_DELIMITER);
                            count++;
                        }
                        continue;
                    }
                    // Fields of other types write neither a value nor a delimiter, so such a row
                    // has fewer columns than the header.
                    if (field.getType().equals(String.class)) {

                        field.setAccessible(true);
                        String value = (String) field.get(result);
                        // Values holding a delimiter, quote or line break are quoted; a null
                        // String is written as an empty value.
                        if (value == null) {
                            value = "";
                        } else if (value.contains(FILE_DELIMITER) || value.contains("\"")
                                || value.contains("\n") || value.contains("\r")) {
                            value = "\"" + value.replace("\"", "\"\"") + "\"";
                        }
                        fileContent.append(value);

                        if (count < length) {
                            fileContent.append(FILE_DELIMITER);
                            count++;
                        }
                    } else if (field.getType().equals(Integer.class)) {
                        field.setAccessible(true);
                        Integer value = (Integer) field.get(result);
                        if (value != null) {
                            fileContent.append(value);
                        }
                        if (count < length) {
                            fileContent.append(FILE_DELIMITER);
                            count++;
                        }
                    } else if (field.getType().equals(Boolean.class)) {
                        field.setAccessible(true);
                        Boolean value = (Boolean) field.get(result);
                        if (value != null) {
                            fileContent.append(value);
                        }
                        if (count < length) {
                            fileContent.append(FILE_DELIMITER);
                            count++;
                        }
                    } else if (field.getType().equals(Date.class)) {
                        field.setAccessible(true);
                        Date value = (Date) field.get(result);
                        if (value != null) {
                            fileContent.append(value.toString());
                        }
                        if (count < length) {
                            fileContent.append(FILE_DELIMITER);
                            count++;
                        }
                    }
                }
                fileContent.append(NEW_LINE_SEPARATOR);
                os.write(fileContent.toString().getBytes());
            }
            return os.toByteArray();
        } catch (IllegalAccessException e) {
            LOGGER.error("exportToCSV: Failed to access the search/browse results items.");
            throw new ExportServiceException(e);
        } catch (IOException e) {
            LOGGER.error("exportToCSV: Failed to map the search/browse results to SearchResult type.");
            throw new ExportServiceException(e);
        }
    }

    /**
     * 
     * Maps the JSON string of a result to its search result entity.
     * 
     * @param result The JSON string of search result.
     * @param type The type of an object in the overall object list.
     * 
     * @throws ExportServiceException 
     * 
     * @return {@link SearchResult}
     */
    public static SearchResult deserializeSearchResults(String result, Class<?> type) {
        ObjectMapper mapper = new ObjectMapper();
        // Subtype JSON carries properties that the target entity may lack; without this setting
        // such extras would throw instead of being skipped.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SearchResult searchResult = null;

        try {
            // Verify if a search result entity is defined for the resource type.
            if (resultsTypeMap.containsKey(type)) {
                // Types registered in resultsTypeMap read into their specific subtype; all others
                // fall back to the base SearchResult.
                searchResult = (SearchResult) mapper.readValue(result, resultsTypeMap.get(type));
            } else {
                searchResult = (SearchResult) mapper.readValue(result, SearchResult.class);
            }
        } catch (IOException e) {
            LOGGER.error("deserializeSearchResults: Failed to map the results to a specific export type.", e);
            throw new ExportServiceException(e);
        }
        return searchResult;
    }

    /**
     * 
     * Fetches the fields of a class with reflection.
     * 
     * @param fields List of fields for export with reflection.
     * @param type Class of the object.
     * 
     * @return {@link List<Field>}
     */
    public static List<Field> getFields(List<Field> fields, Class<?> type) {
        // Only fields declared directly on this class are returned, not inherited ones; contains()
        // keeps a field from being listed twice when the same type is added again.
        Field[] classfields = type.getDeclaredFields();

        for (Field field : classfields) {
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
