// Stand-in for the platform type com.melvaza.livesite.json.JsonUtils: writes beans as JSON and reads JSON into maps
package com.melvaza.livesite.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot write JSON", e);
        }
    }

    /** JSON of the value holding only the properties the config allows. */
    public static String toJson(Object value, JsonConfig config) {
        JsonNode tree = MAPPER.valueToTree(value);
        if (config != null && config.isRestricted()) {
            filter(tree, "", config);
        }
        return tree.toString();
    }

    private static void filter(JsonNode node, String path, JsonConfig config) {
        if (node instanceof ArrayNode) {
            for (JsonNode element : node) {
                filter(element, path, config);
            }
        } else if (node instanceof ObjectNode) {
            List<String> remove = new ArrayList<String>();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                String fieldPath = path.isEmpty() ? field.getKey() : path + "." + field.getKey();
                if (config.allowsAll(fieldPath)) {
                    continue;
                }
                if (config.allowsPart(fieldPath)) {
                    filter(field.getValue(), fieldPath, config);
                } else {
                    remove.add(field.getKey());
                }
            }
            ((ObjectNode) node).remove(remove);
        }
    }

    /** The JSON text indented. */
    public static String prettyPrint(String json) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(MAPPER.readTree(json));
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON", e);
        }
    }

    /** Puts the members of a JSON object into the given map. */
    @SuppressWarnings("unchecked")
    public static void fromJson(String json, Map target) {
        try {
            target.putAll(MAPPER.readValue(json, Map.class));
        } catch (IOException e) {
            throw new IllegalArgumentException("not a JSON object", e);
        }
    }
}
