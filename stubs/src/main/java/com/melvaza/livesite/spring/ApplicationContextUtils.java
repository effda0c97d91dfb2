// Stand-in for the platform type com.melvaza.livesite.spring.ApplicationContextUtils: looks beans up by name in the web app's Spring context
package com.melvaza.livesite.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationContextUtils implements ApplicationContextAware {

    private static volatile ApplicationContext context;

    /** Called by Spring when the bean is made; the context is then kept for the static lookups. */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static Object getBean(String name) {
        if (context == null) {
            throw new IllegalStateException("no application context: ApplicationContextUtils is not declared as a bean");
        }
        return context.getBean(name);
    }
}
