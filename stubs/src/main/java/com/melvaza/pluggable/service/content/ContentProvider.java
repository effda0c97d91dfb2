// Stand-in for the platform type com.melvaza.pluggable.service.content.ContentProvider: a provider of content from an outside repository, browsed as folders and items.
package com.melvaza.pluggable.service.content;

import com.melvaza.pluggable.service.Provider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** T is the type of the provider's options. */
public interface ContentProvider<T extends ContentProvider.Options> extends Provider, Content {

    /** The values a call passes to the provider, and the request it was made in. */
    class Options {

        private final Map<String, Object> values = new HashMap<String, Object>();
        private HttpServletRequest request;

        public Object get(String key) {
            return values.get(key);
        }

        public void put(String key, Object value) {
            values.put(key, value);
        }

        public HttpServletRequest getRequest() {
            return request;
        }

        public void setRequest(HttpServletRequest request) {
            this.request = request;
        }
    }

    /** An item of the repository, holding its bean (an AssetBean). */
    interface Item {
        Object getBean();
    }

    /** An item that holds other items: a folder. */
    interface Node extends Item {

        boolean isNode();

        Content.Results<Node> getSubNodes(Options options) throws Exception;

        Content.Results<Item> getItems(Options options) throws Exception;
    }

    Content.Results<Node> getRootNodes(Options options) throws Exception;

    Item getItem(ItemId id, Options options) throws Exception;

    Content.Results<Node> searchAssets(Options options) throws Exception;

    /** The async job class that imports this provider's assets. */
    Class getImportJobClassName();

    /** A new, empty set of this provider's options. */
    T getOptions();
}
