/*
 * Mutable bean for one MediaBin item, with plain accessors and a toString that prints every field;
 * no field is checked or derived.
 */
package com.hp.wcm.mediabin.model;

/**
 * An asset, collection or saved search of the MediaBin server, as shown to the client.
 */
public class MediaBinAsset {

    private String id;
    private String text;
    private String name;
    private String previewURL;
    /**
     * Kept by reference and null until set.
     */
    private MBPropertyDictionary properties;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public MBPropertyDictionary getProperties() {
        return properties;
    }

    public void setProperties(MBPropertyDictionary properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; properties print through LinkedHashMap's toString, so
        // entries appear in insertion order as {name=value, ...}.
        return "MediaBinAsset [id=" + id + ", text=" + text + ", name=" + name + ", previewURL=" + previewURL
                + ", properties=" + properties + "]";
    }
}
