package com.hp.wcm.mediabin.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for a MediaBin pager call. toString gives the XML form the server takes; values are
 * written as given, so a caller must escape XML special characters in its values.
 */
public class MBParameterDictionary extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<Parameters>");
        // LinkedHashMap keeps insertion order, so the parameters appear in the XML in the order
        // they were put.
        for (Map.Entry<String, Object> entry : entrySet()) {
            xml.append("<Parameter name=\"").append(entry.getKey()).append("\">")
                    .append(entry.getValue() == null ? "" : entry.getValue().toString())
                    .append("</Parameter>");
        }
        return xml.append("</Parameters>").toString();
    }
}
