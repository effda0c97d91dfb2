// Stand-in for the platform's sign-in filter: puts a content store client for the current user (the setting wcm.user,
// default admin) on each request as the attribute iw.csclient; no one is asked to sign in.
package com.melvaza.standin;

import com.melvaza.cssdk.factory.CSFactory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SignInFilter implements Filter {

    /** The request attribute that the platform's services read the client from. */
    public static final String CLIENT_ATTRIBUTE = "iw.csclient";

    private final CSFactory factory = new CSFactory();

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        if (request.getAttribute(CLIENT_ATTRIBUTE) == null) {
            request.setAttribute(CLIENT_ATTRIBUTE, factory.getClientForCurrentUser(request.getLocale()));
        }
        chain.doFilter(request, response);
    }
}
