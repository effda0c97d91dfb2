package com.hp.wcm.wcmservice.model;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Properties of a log4j logger, copied at construction: its name, its level (through the log4j 2
 * bridge, the level in effect), the level in effect, its parent's name and its additivity.
 */
public class LoggerData
{
    private String  name;
    private String  level;
    private String  effectiveLevel;
    private String  parent;
    private boolean additivity;

    public LoggerData(Logger logger)
    {
        this.name = logger.getName();
        // getLevel is null for a logger with no level of its own, so the null is kept.
        this.level = logger.getLevel() == null ? null : logger.getLevel().toString();
        // The effective level comes from the nearest ancestor that has one, so it is read
        // directly.
        this.effectiveLevel = logger.getEffectiveLevel().toString();
        Category parentLogger = logger.getParent();
        // Only the root logger has no parent, which gives a null parent name.
        this.parent = parentLogger == null ? null : parentLogger.getName();
        this.additivity = logger.getAdditivity();
    }

    /**
     * Maps a level name, in any case, to its log4j level.
     * 
     * @param logLevel level name such as "debug"
     * @return the level, or null for a null or unknown name, which makes the logger inherit its
     *         parent's level
     */
    public static Level getLogLevel(String logLevel)
    {
        if (logLevel == null)
        {
            return null;
        }
        // The null default makes an unknown name give null instead of DEBUG.
        return Level.toLevel(logLevel.trim().toUpperCase(), null);
    }

    public String getName()
    {
        return name;
    }

    public String getLevel()
    {
        return level;
    }

    public String getEffectiveLevel()
    {
        return effectiveLevel;
    }

    public String getParent()
    {
        return parent;
    }

    public boolean isAdditivity()
    {
        return additivity;
    }
}
