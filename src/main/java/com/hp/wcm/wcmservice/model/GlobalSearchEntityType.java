package com.hp.wcm.wcmservice.model;

/**
 * Kinds of store entities the global search returns and can be filtered by.
 */
public enum GlobalSearchEntityType {
    SITE, SITEMAP, APP, PAGE, TEMPLATE, MEDIA, RESOURCES, CONTENTITEM, TARGETING, RULE, SEGMENT, CONDITIONS,
    ACTIONS, CONFIG, UNKNOWN;

    /**
     * Looks a type up by name, ignoring case.
     * 
     * @param text the type name, for example "page"
     * @return the type, or null for a null or unknown name
     */
    public static GlobalSearchEntityType fromString(String text) {
        if (text == null) {
            return null;
        }
        for (GlobalSearchEntityType type : values()) {
            // Trims the text first, so " page " finds PAGE; UNKNOWN comes back only for the text
            // "unknown", never as a fallback.
            if (type.name().equalsIgnoreCase(text.trim())) {
                return type;
            }
        }
        return null;
    }
}
