/*
 * Reads and changes the levels of log4j loggers held in LogManager's shared repository. getLoggers
 * copies the current loggers into a new list sorted by name with the nested comparator. Name-based
 * calls resolve the logger through LogManager.getLogger, and Logger-based calls change the level
 * in place, so every change affects the whole running process.
 */
package com.hp.wcm.wcmservice.service.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class implementing LoggerService. Here we will use Log4J to register and
 * alter loggers
 */
public class LoggerServiceImpl implements LoggerService
{
    /** The Class logger **/
    private final static Log LOGGER = LogFactory.getLog(LoggerServiceImpl.class);

    private final static LoggerComparator LOGGER_COMPARATOR = new LoggerComparator();

    /*
     * 
     * @see
     * com.hp.wcm.wcmservice.service.logging.LoggerService#getLoggers()
     */
    public List<Logger> getLoggers()
    {
        List<Logger> loggers = new ArrayList<Logger>();
        // The enumeration covers the loggers registered in the repository but not the root logger,
        // so the root's level never appears in the result.
        Enumeration enumLoggers = LogManager.getCurrentLoggers();
        while (enumLoggers.hasMoreElements())
        {
            Logger logger = (Logger) enumLoggers.nextElement();
            loggers.add(logger);
        }
        // Sorting is by name, so for example com.hp comes before com.hp.wcm, which comes before
        // org.apache.
        Collections.sort(loggers, LOGGER_COMPARATOR);
        return loggers;
    }

    public Logger setLogger(String loggerName, Level logLevel)
    {
        Logger logger = LogManager.getLogger(loggerName);
        if (logger != null)
        {
            setLogger(logger, logLevel);
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("LOGGER " + logger.getName() + " set to " + logger.getLevel());
        }
        return logger;
    }

    public Logger setLogger(Logger logger, Level logLevel)
    {
        // A null level makes the logger inherit its effective level from its nearest ancestor, and
        // the debug line then prints null.
        logger.setLevel(logLevel);
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("LOGGER " + logger.getName() + " set to " + logger.getLevel());
        return logger;
    }
    
    public Logger getLogger(String loggerName)
    {
        return LogManager.getLogger(loggerName);
    }

    public List<Logger> setLoggers(List<Logger> loggers, Level logLevel)
    {
        // Each logger is changed in list order without debug output, and the same list object is
        // returned.
        for (Logger logger : loggers)
        {
            logger.setLevel(logLevel);
        }
        return loggers;
    }

    static class LoggerComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // A null argument sorts before any logger.
            if (o1 == null)
                return -1;
            if (o2 == null)
                return 1;
            if (o1 instanceof Logger && o2 instanceof Logger)
            {
                return ((Logger) o1).getName().compareTo(((Logger) o2).getName());
            }
            else
            {
                throw new IllegalArgumentException(
                        "comparator expects both objects to be org.apache.log4j.Logger");
            }
        }
    }
}
