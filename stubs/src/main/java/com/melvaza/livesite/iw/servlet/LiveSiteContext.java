// Stand-in for the platform type com.melvaza.livesite.iw.servlet.LiveSiteContext: a request's view of the site runtime: its store client, user session and business objects
package com.melvaza.livesite.iw.servlet;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.livesite.business.BusinessComponent;
import com.melvaza.livesite.business.BusinessComponentProperties;
import com.melvaza.livesite.business.BusinessComponentUpdater;
import com.melvaza.livesite.business.BusinessDependencyService;
import com.melvaza.livesite.business.BusinessGridLayout;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.business.BusinessPreferences;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.business.BusinessSiteMap;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class LiveSiteContext {

    /** Request attribute the context of a request is kept under. */
    static final String REQUEST_ATTRIBUTE = "iw.livesite.context";

    private static volatile String configDir;
    private static final Map<String, LiveSiteSession> SESSIONS = new ConcurrentHashMap<String, LiveSiteSession>();

    private final CSClient client;
    private final HttpServletRequest request;

    private LiveSiteContext(CSClient client, HttpServletRequest request) {
        this.client = client;
        this.request = request;
    }

    /** Starts the site runtime with its config folder taken from the system property livesite.config.dir. */
    public static void init() {
        init(null, false);
    }

    /** Starts the site runtime with the given config folder (kept when already started, unless forced). */
    public static synchronized void init(String dir, boolean force) {
        if (dir != null && (configDir == null || force)) {
            configDir = dir;
        }
    }

    /**
     * The folder of the site runtime's config files (rendering.xml): the one given to init, else the
     * system property livesite.config.dir, else "livesite-config" beside the content store folder.
     */
    public static String getConfigDir() {
        if (configDir != null) {
            return configDir;
        }
        String dir = System.getProperty("livesite.config.dir");
        if (dir != null) {
            return dir;
        }
        return new File(CSRoot.storeDir().getAbsoluteFile().getParentFile(), "livesite-config").getPath();
    }

    public static LiveSiteContext getInstance(CSClient client) {
        return new LiveSiteContext(client, null);
    }

    /** The request's context, made on the first call for the request. */
    public static LiveSiteContext getInstance(CSClient client, HttpServletRequest request) {
        if (request == null) {
            return getInstance(client);
        }
        Object kept = request.getAttribute(REQUEST_ATTRIBUTE);
        if (kept instanceof LiveSiteContext && ((LiveSiteContext) kept).client == client) {
            return (LiveSiteContext) kept;
        }
        LiveSiteContext context = new LiveSiteContext(client, request);
        request.setAttribute(REQUEST_ATTRIBUTE, context);
        return context;
    }

    public CSClient getCSClient() {
        return client;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    /** The session of the client's user; one per user, kept for the life of the runtime. */
    public LiveSiteSession getSession() {
        String user = userName();
        LiveSiteSession session = SESSIONS.get(user);
        if (session == null) {
            SESSIONS.putIfAbsent(user, new LiveSiteSession());
            session = SESSIONS.get(user);
        }
        return session;
    }

    private String userName() {
        try {
            if (client != null && client.getCurrentUser() != null) {
                return client.getCurrentUser().getName();
            }
        } catch (Exception e) {
            // fall back to the configured user
        }
        return System.getProperty("wcm.user", "admin");
    }

    /** Names the edit in progress (for example "iw.livesite.edit.page"); the stand-in has nothing that reads it. */
    public void setCompositeOperation(String compositeOperation) {
    }

    public void clearCompositeOperation() {
    }

    public BusinessPage getBusinessPage() {
        return new BusinessPage(this);
    }

    public BusinessSite getBusinessSite() {
        return new BusinessSite(this);
    }

    public BusinessSiteMap getBusinessSiteMap() {
        return new BusinessSiteMap(this);
    }

    public BusinessComponent getBusinessComponent() {
        return new BusinessComponent(this);
    }

    public BusinessComponentProperties getBusinessComponentProperties() {
        return new BusinessComponentProperties(this);
    }

    public BusinessComponentUpdater getBusinessComponentUpdater() {
        return new BusinessComponentUpdater(this);
    }

    public BusinessDependencyService getBusinessDependencyService() {
        return new BusinessDependencyService(this);
    }

    public BusinessGridLayout getBusinessGridLayout() {
        return new BusinessGridLayout(this);
    }

    public BusinessPreferences getBusinessPreferences() {
        return new BusinessPreferences(this);
    }
}
