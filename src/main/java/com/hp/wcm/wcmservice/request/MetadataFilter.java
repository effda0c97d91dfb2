package com.hp.wcm.wcmservice.request;

/**
 * A filter on one metadata (extended attribute) of the queried files.<br/>
 * name is the attribute name, value the value compared with, and operator the
 * comparison: "EQ" or any other value for not equal in content store queries;
 * "contains", "=", "!=", "&gt;", "&gt;=", "&lt;", "&lt;=" in search queries.
 */
public class MetadataFilter {

    private String name;

    /**
     * Not checked here; its accepted values depend on whether a content store query or a search
     * query uses the filter.
     */
    private String operator;

    private String value;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public MetadataFilter() {
    }

    public MetadataFilter(String name, String operator, String value) {
        this.name = name;
        this.operator = operator;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // E.g. name "title", operator "EQ", value "news" gives "title EQ news"; a null field
        // prints as "null".
        return name + " " + operator + " " + value;
    }
}
