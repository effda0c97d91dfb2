// Stand-in for the platform type com.melvaza.ui.teamsite.workflow.job.SetJobAttributesCommand: shifts job times from the server's time zone to the user's.
package com.melvaza.ui.teamsite.workflow.job;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SetJobAttributesCommand {

    /**
     * The server time as the same wall-clock time in the user's zone, named by the system
     * property wcm.client.timezone (the server's own zone when it is not set).
     */
    public Date getThisTimeInLocalZone(long serverTime, Locale locale) {
        TimeZone serverZone = TimeZone.getDefault();
        TimeZone clientZone = TimeZone.getTimeZone(System.getProperty("wcm.client.timezone", serverZone.getID()));
        long shift = clientZone.getOffset(serverTime) - serverZone.getOffset(serverTime);
        return new Date(serverTime + shift);
    }
}
