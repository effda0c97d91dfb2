package com.hp.wcm.wcmservice.model;

/**
 * Form fields whose value must be unique, each with the field name the validating service
 * expects.
 */
public enum FieldType {
    /**
     * The constant names differ in case from the field names sent; send getType().
     */
    APPNAME("appname"), SITENAME("sitename");

    private final String type;

    private FieldType(String type) {
        this.type = type;
    }

    /**
     * @return the field name, for example "sitename".
     */
    public String getType() {
        return type;
    }
}
