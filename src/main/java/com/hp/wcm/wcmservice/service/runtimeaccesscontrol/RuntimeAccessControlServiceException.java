package com.hp.wcm.wcmservice.service.runtimeaccesscontrol;

/**
 * The exception that is thrown by a RuntimeAccessControlService when it encounters a problem.  
 */
public class RuntimeAccessControlServiceException
    extends Exception
{
    /**
     * The constructor without a message leaves getErrorIndicator returning null, so a caller
     * looking up a localized message gets no key.
     */
    public RuntimeAccessControlServiceException()
    {
        super();
    } // constructor

    public RuntimeAccessControlServiceException(String message)
    {
        super(message);
    } // constructor

    public RuntimeAccessControlServiceException(Throwable cause)
    {
        super(cause);
    } // constructor

    /**
     * Pass one of the RuntimeAccessControlService indicator constants as the message so that
     * getErrorIndicator yields a usable look-up key.
     */
    public RuntimeAccessControlServiceException(String message, 
                                     Throwable cause)
    {
        super(message, cause);
    } // constructor

    /**
     * Returns a non-localized string indicating what happened during 
     * execution in the service.  This string is used to look-up a 
     * localized error message.  For most exceptions this is the 
     * regular message, but in cases where the message may have to 
     * have configuration info appended it provides a way to 
     * get a string that can be used as a properties file look-up key
     * for a localized message.
     *  
     * @return  The non-localized error indicator string.
     */
    public String getErrorIndicator()
    {
    	// The indicator is simply the message, so any text appended to the message also changes
    	// the look-up key.
    	return getMessage();
    } // getErrorIndicator
    
} // RuntimeAccessControlServiceException
