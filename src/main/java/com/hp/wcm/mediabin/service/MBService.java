package com.hp.wcm.mediabin.service;

import com.hp.wcm.mediabin.config.MediaBinConfig;
import com.viragemediabin.www.VirageMediaBinServerStub;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the MediaBin services: keeps one MediaBin connection per HTTP session.
 */
public abstract class MBService {

    private static final Log LOGGER = LogFactory.getLog(MBService.class);

    private final AuthenticationService authenticationService = new AuthenticationService();

    protected AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    /**
     * Signs the session in to MediaBin unless it already is. The SOAP client and the session
     * cookie it got are kept in the HTTP session.
     */
    protected void connect(HttpServletRequest request) throws RemoteException {
        HttpSession session = request.getSession();
        // Locking on the session stops two concurrent requests of one session from both signing in
        // and overwriting each other's client and cookie.
        synchronized (session) {
            // Both the client and the cookie must be present. A session holding only one of them
            // signs in again.
            if (authenticationService.getVMBSoapClient(request) != null
                    && authenticationService.getVMBAuthSessionAttribute(session) != null) {
                return;
            }
            MediaBinConfig config = MediaBinConfig.getInstance();
            String url = config.getMbwsUrl();
            // Checked before a stub is built, so a missing URL fails fast with a RemoteException.
            if (StringUtils.isBlank(url)) {
                throw new RemoteException("MediaBin web service URL is not configured");
            }
            String user = config.getUsername();
            // The fallback order is the request's remote user, then the wcm.user system property,
            // then "admin". The configured password is used whichever name is chosen.
            if (StringUtils.isBlank(user)) {
                user = request.getRemoteUser() != null ? request.getRemoteUser()
                        : System.getProperty("wcm.user", "admin");
            }
            VirageMediaBinServerStub client = new VirageMediaBinServerStub(url);
            String cookie = client.mBSession_Login(user, config.getPassword());
            LOGGER.debug("Connected to MediaBin at " + url + " as " + user);
            // Stored only after the login returns. A failed login leaves the session unconnected,
            // so the next call tries again.
            session.setAttribute(AuthenticationService.SOAP_CLIENT_ATTRIBUTE, client);
            session.setAttribute(AuthenticationService.AUTH_COOKIE_ATTRIBUTE, cookie);
        }
    }

    /**
     * Gives the MediaBin connection of an HTTP session.
     */
    public static class AuthenticationService {

        static final String SOAP_CLIENT_ATTRIBUTE = "com.hp.wcm.mediabin.soapClient";
        static final String AUTH_COOKIE_ATTRIBUTE = "com.hp.wcm.mediabin.authCookie";

        /**
         * The session's SOAP client, or null before connect.
         */
        public VirageMediaBinServerStub getVMBSoapClient(HttpServletRequest request) {
            // getSession(false) means that reading never creates a session. Without one, the
            // result is null.
            HttpSession session = request.getSession(false);
            return session == null ? null : (VirageMediaBinServerStub) session.getAttribute(SOAP_CLIENT_ATTRIBUTE);
        }

        /**
         * The MediaBin session cookie ("name=value") of the session, or null before connect.
         */
        public String getVMBAuthSessionAttribute(HttpSession session) {
            return session == null ? null : (String) session.getAttribute(AUTH_COOKIE_ATTRIBUTE);
        }
    }
}
