// Stand-in for the platform's connector registry service (/iw-registry/restservice/execute/ on this machine): answers
// getConnectorDetails with a connector's settings, read from the system properties wcm.connector.<connector id>.<key>.
package com.melvaza.standin;

import com.melvaza.sharedutils100.http.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The request is a requestXml element holding the client context (deflated and Base64-coded when isCompressed is
 * true); the answer is a responseXml element holding the settings as a JSON object, coded the same way, or an
 * XMLFault with status 500 when the method is unknown or the connector has no settings.
 */
public final class ConnectorRegistry {

    /** The path of the registry's REST service. */
    public static final String PATH = "/iw-registry/restservice/execute";

    private static final String PREFIX = "wcm.connector.";

    private ConnectorRegistry() {
    }

    public static HttpUtil.Response execute(String requestXml) {
        try {
            Element request = parse(requestXml);
            boolean compressed = Boolean.parseBoolean(text(request, "isCompressed"));
            Element clientContext = compressed ? parse(inflate(text(request, "request")))
                : (Element) request.getElementsByTagName("clientContext").item(0);
            if (!"getConnectorDetails".equals(text(clientContext, "methodName"))) {
                return fault("No method " + text(clientContext, "methodName"));
            }
            String connectorId = null;
            NodeList params = clientContext.getElementsByTagName("param");
            for (int i = 0; i < params.getLength(); i++) {
                if ("connectorId".equals(text((Element) params.item(i), "name"))) {
                    connectorId = text((Element) params.item(i), "value");
                }
            }
            Map<String, String> settings = settings(connectorId);
            if (settings.isEmpty()) {
                return fault("The connector " + connectorId + " is not configured");
            }
            String json = new JSONObject(settings).toString();
            String body = "<responseXml><isCompressed>" + compressed + "</isCompressed><response>"
                + (compressed ? deflate(json) : json.replace("&", "&amp;").replace("<", "&lt;")) + "</response></responseXml>";
            return new HttpUtil.Response(200, "OK", null, null, body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return fault("Invalid request: " + e.getMessage());
        }
    }

    /** The settings of the connector: each system property wcm.connector.&lt;id&gt;.&lt;key&gt; gives key. */
    public static Map<String, String> settings(String connectorId) {
        Map<String, String> settings = new TreeMap<String, String>();
        String prefix = PREFIX + connectorId + ".";
        for (String name : System.getProperties().stringPropertyNames()) {
            if (connectorId != null && name.startsWith(prefix)) {
                settings.put(name.substring(prefix.length()), System.getProperty(name));
            }
        }
        return settings;
    }

    private static HttpUtil.Response fault(String message) {
        String body = "<ns:XMLFault xmlns:ns=\"http://cxf.apache.org/bindings/xformat\"><faultstring>registry: "
            + message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></ns:XMLFault>";
        return new HttpUtil.Response(500, "Server Error", null, null, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return doc.getDocumentElement();
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    private static String inflate(String base64) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.getMimeDecoder().decode(base64));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buf);
            if (count == 0 && inflater.needsInput()) {
                throw new DataFormatException("Truncated request");
            }
            out.write(buf, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String deflate(String text) {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
