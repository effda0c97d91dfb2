// Stand-in for the platform type com.melvaza.permission.PermissionResolverFactory: hands out the resolver, which
// finds checker beans in the web app's Spring context (declared in standin-beans.xml).
package com.melvaza.permission;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public final class PermissionResolverFactory implements ApplicationContextAware {

    private static final PermissionResolverFactory INSTANCE = new PermissionResolverFactory();

    private final PermissionResolver resolver = new PermissionResolver();

    private PermissionResolverFactory() {
    }

    public static PermissionResolverFactory getInstance() {
        return INSTANCE;
    }

    public PermissionResolver getResolver() {
        return resolver;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) {
        resolver.setApplicationContext(context);
    }
}
