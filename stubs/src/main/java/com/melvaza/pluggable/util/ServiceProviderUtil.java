// Stand-in for the platform type com.melvaza.pluggable.util.ServiceProviderUtil: the registry of pluggable providers, found on the class path.
package com.melvaza.pluggable.util;

import com.melvaza.pluggable.PluggableRuntimeException;
import com.melvaza.pluggable.service.Code;
import com.melvaza.pluggable.service.Provider;
import com.melvaza.pluggable.service.content.ContentProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.servlet.http.HttpServletRequest;

/**
 * Providers are the implementations of Provider that the class path registers with
 * java.util.ServiceLoader (META-INF/services/com.melvaza.pluggable.service.Provider); each is
 * keyed by the code in its properties. The registry is read once and kept until flushCache.
 */
public final class ServiceProviderUtil {

    private static Map<Code, Provider> providers;

    private ServiceProviderUtil() {
    }

    public static synchronized void flushCache() {
        providers = null;
    }

    public static synchronized Map<Code, Provider> getAllProviders() {
        if (providers == null) {
            Map<Code, Provider> found = new LinkedHashMap<Code, Provider>();
            for (Provider provider : ServiceLoader.load(Provider.class)) {
                Provider.Properties properties = provider.getProperties();
                String code = properties == null ? null : properties.getProperty(Provider.Properties.CODE);
                if (code != null && !code.trim().isEmpty()) {
                    found.put(Code.fromString(code), provider);
                }
            }
            providers = found;
        }
        return new LinkedHashMap<Code, Provider>(providers);
    }

    /** The registered content provider with this code (when given) and class name (when given). */
    public static ContentProvider<?> getContentProvider(String code, String className) {
        boolean anyCode = code == null || code.trim().isEmpty();
        boolean anyClass = className == null || className.trim().isEmpty();
        for (Map.Entry<Code, Provider> entry : getAllProviders().entrySet()) {
            Provider provider = entry.getValue();
            if (!(provider instanceof ContentProvider)) {
                continue;
            }
            boolean codeMatches = anyCode || entry.getKey().toString().equals(code.trim());
            boolean classMatches = anyClass || className.equals(provider.getClass().getName())
                    || className.equals(provider.getProperties().getClassName());
            if (codeMatches && classMatches) {
                return (ContentProvider<?>) provider;
            }
        }
        throw new PluggableRuntimeException("No content provider is registered with code " + code + " and class " + className);
    }

    /** The provider's options filled with the call's values and request. */
    public static ContentProvider.Options getOptions(ContentProvider<?> provider, Map<String, Object> values,
            HttpServletRequest request) {
        ContentProvider.Options options = provider.getOptions();
        if (options == null) {
            options = new ContentProvider.Options();
        }
        if (values != null) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                options.put(value.getKey(), value.getValue());
            }
        }
        options.setRequest(request);
        return options;
    }
}
