// Stand-in for the platform type com.melvaza.livesite.common.util.EventTimer: logs how long the steps of a named task take.
package com.melvaza.livesite.common.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventTimer {

    private static final Log LOG = LogFactory.getLog(EventTimer.class);

    private final String name;
    private long start;

    public EventTimer(String name) {
        this.name = name;
        this.start = System.currentTimeMillis();
    }

    /** Logs the time since the last mark under the given step name, and marks now. */
    public void set(String step) {
        long now = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug(name + ": " + step + " took " + (now - start) + " ms");
        }
        start = now;
    }

    public void reset() {
        start = System.currentTimeMillis();
    }
}
