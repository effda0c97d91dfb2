package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.LoggerData;
import com.hp.wcm.wcmservice.service.logging.LoggerService;
import com.hp.wcm.wcmservice.service.logging.LoggerServiceImpl;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This class will handle rest end points for Logging.
 *
 */
@Controller
public class LoggerController extends AbstractWCMController
{
    /** Private logger. */
    private static final Log LOGGER = LogFactory.getLog( LoggerController.class );
    /** Permissions for the controller methods. */
    private static Map<String, PermissionsOperation> operationsMap = new HashMap<String, PermissionsOperation>();
    /** Service for this controller. */
    private LoggerService service = new LoggerServiceImpl();

    static
    {
        operationsMap.put("getLoggers", PermissionsOperation.ALWAYS_ALLOWED);
        operationsMap.put("getLogger", PermissionsOperation.ALWAYS_ALLOWED);
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return operationsMap;
    }

    /** Sets the service used by this controller. */
    public void setService( LoggerService service)
    {
        // Replaces the LoggerServiceImpl created with the controller; every later request uses the
        // new service.
        this.service = service;
    }
    
    /**
     * Get All Loggers (org.apache.log4j.Logger) defined in the system.
     * @return List<LoggerData> with all properties of the <code>Logger</code>s.
     */
    @RequestMapping(value={"/loggers"}, 
            method=RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public List<LoggerData> getLoggers() 
    {
        // The guard avoids building the debug string when debug logging is off.
        if ( LOGGER.isDebugEnabled() )
            LOGGER.debug( "getLoggers: " );
        List<LoggerData> results = new ArrayList<LoggerData>();
        for ( Logger logger : service.getLoggers() )
        {
            // Each log4j Logger is wrapped in LoggerData so the response carries plain data: one
            // entry per logger, in the order the service returns them.
            results.add(new LoggerData(logger));
        }
        return results;
    }
    
    /**
     * Get one named logger.
     * @param loggerName <code>Logger</code> name to return.
     * @return <code>LoggerData</code>, the data related to the named logger.
     */
    @RequestMapping(value={"/loggers/{loggerName}/"}, 
            method=RequestMethod.GET, 
            produces = "application/json")
    @ResponseBody
    public LoggerData getLogger( @PathVariable String loggerName ) 
    {
        if ( LOGGER.isDebugEnabled() )
            LOGGER.debug( "getLogger:  loggerName=" + loggerName );
        return new LoggerData ( service.getLogger( loggerName ) );
    } 
    
    /**
     * Set new level for specified logger.
     * @param loggerName <code>Logger</code> to update.
     * @param logLevel <code>String</code> of Log Level to set.
     * @return <code>LoggerData</code> updated data in response to logger update.
     */
    @RequestMapping(value={"/loggers/{loggerName}/{logLevel}"}, 
            method=RequestMethod.GET, 
            produces = "application/json")
    @ResponseBody
    public LoggerData setLogger( @PathVariable String loggerName, @PathVariable String logLevel ) 
    {
        if ( LOGGER.isDebugEnabled() )
            LOGGER.debug( "setLogger:  loggerName=" + loggerName + " logLevel=" + logLevel);
        // LoggerData.getLogLevel turns the level text into a log4j level before the service
        // applies it. The response shows the logger after the change.
        Logger logger = service.setLogger( loggerName, LoggerData.getLogLevel( logLevel ) );    
        return new LoggerData ( logger );
    } 
}
