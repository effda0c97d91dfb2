// Stand-in for the platform type com.melvaza.wcm.service.asyncjob.AsyncJobFactory: builds job instances bound to the web app's Spring context.
package com.melvaza.wcm.service.asyncjob;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.support.RequestContextUtils;

public class AsyncJobFactory {

    private final ApplicationContext applicationContext;

    private AsyncJobFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * A factory for the Spring context that serves the request (the dispatcher's, else the root).
     */
    public static AsyncJobFactory getInstance(HttpServletRequest request) {
        ApplicationContext context = RequestContextUtils.findWebApplicationContext(request);
        if (context == null) {
            throw new IllegalStateException("No Spring web application context for this request");
        }
        return new AsyncJobFactory(context);
    }

    /**
     * Creates the job through its (ApplicationContext, AsyncJobContext) constructor, which may be
     * protected.
     */
    public <T extends AbstractAsyncJob> T createJobInstance(Class<T> jobClass, AsyncJobContext jobContext) {
        try {
            Constructor<T> constructor = jobClass.getDeclaredConstructor(ApplicationContext.class,
                    AsyncJobContext.class);
            constructor.setAccessible(true);
            return constructor.newInstance(applicationContext, jobContext);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Job class " + jobClass.getName()
                    + " has no (ApplicationContext, AsyncJobContext) constructor", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Job class " + jobClass.getName() + " failed to initialise",
                    e.getCause());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create job " + jobClass.getName(), e);
        }
    }
}
