package com.hp.wcm.wcmservice.service.logging;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Interface representing LoggerService that implements 
 * getting and setting the logging levels on selected or all Loggers  
 */
public interface LoggerService
{
    /**
     * Gets all current loggers, sorted by name
     * 
     * @return lists of loggers with their log level 
     *  
     */
    public List<Logger> getLoggers();

    /**
     * Gets the logger for the specified logger name
     * 
     * @param logger
     *            The name of the logger that needs to retrieved
     * @return a specified logger with log level
     *  
     */
    public Logger getLogger(String logger);

    /**
     * Sets logLevel for the specified logger name
     * 
     * @param logger
     *            The name of the logger that needs to change level
     * @param logLevel
     *            The level level of the logger
     *            
     * @return a specified logger 
     *  
     */
    public Logger setLogger(String logger, Level logLevel);
    
    /**
     * Sets logLevel for the specified logger 
     * 
     * @param loggers
     *            The logger that needs to change level
     * @param logLevel
     *            The level level of the logger
     *            
     * @return a specified logger 
     *  
     */
    public Logger setLogger(Logger loggers, Level logLevel); 

    /**
     * Sets logLevel for all the given loggers
     * 
     * @param loggers
     *            The loggers that need to change level
     * @param logLevel
     *            The new level for the loggers
     *            
     * @return the given loggers 
     *     
     */
    public List<Logger> setLoggers(List<Logger> loggers, Level logLevel);
}
