package com.hp.wcm.wcmservice.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts objects to JSON text and JSON objects back to maps.
 */
public final class JsonUtil {

    /**
     * Thread-safe once configured, so one mapper serves every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * LinkedHashMap as the target type keeps the keys in the order of the parsed text.
     */
    private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE =
            new TypeReference<LinkedHashMap<String, Object>>() {
            };

    private JsonUtil() {
    }

    /**
     * Serializes the object, e.g. a map of lists gives {"key":["a","b"]}; null gives "null".
     * 
     * @throws IllegalArgumentException if the object cannot be serialized
     */
    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // object is not null here, since null serializes to "null" and never reaches this
            // branch.
            throw new IllegalArgumentException("Cannot convert " + object.getClass().getName() + " to JSON", e);
        }
    }

    /**
     * Parses a JSON object into a modifiable map that keeps the order of the keys. Nested objects
     * become maps, arrays lists. Null or blank text gives an empty map.
     * 
     * @throws IllegalArgumentException if the text is not a JSON object
     */
    public static Map<String, Object> jsonToMap(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        try {
            Map<String, Object> map = MAPPER.readValue(json, MAP_TYPE);
            // readValue gives null for the JSON literal null, so that text also yields an empty
            // map instead of null.
            return (map == null) ? new LinkedHashMap<String, Object>() : map;
        } catch (IOException e) {
            // The message carries the whole input text.
            throw new IllegalArgumentException("Not a JSON object: " + json, e);
        }
    }
}
