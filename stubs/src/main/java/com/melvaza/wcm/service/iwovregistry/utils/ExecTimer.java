// Stand-in for the platform type com.melvaza.wcm.service.iwovregistry.utils.ExecTimer: logs how long a piece of work took.
package com.melvaza.wcm.service.iwovregistry.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecTimer {

    private static final Log LOGGER = LogFactory.getLog(ExecTimer.class);

    private final String message;
    private long startNanos;

    public ExecTimer(String message) {
        this.message = message;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void end() {
        long millis = (System.nanoTime() - startNanos) / 1000000L;
        LOGGER.info(message + ": " + millis + " ms");
    }
}
