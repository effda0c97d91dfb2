package com.hp.wcm.wcmservice.service.runtimeaccesscontrol;

/**
 * This assembly class is used to get an implementation of the RuntimeAccessControlService interface
 * from a single point.  Some functionality is also provided to allow overriding the default
 * implementation if it is required for those implementations to be placed in an alternate 
 * java package that is intended to be considered as an override.
 */
public final class RuntimeAccessControlServiceFactory
{
	/** The implementation class used if no override has been defined */
	private static final Class DEFAULT_IMPL_CLASS = RuntimeAccessControlServiceImpl.class;
	
	/** A single instance of the service interface */
	private static RuntimeAccessControlService instance;
	
	/** An alternate implementation to use if it has been defined via an override */
	private static Class implClass;
	
	
	/** A private constructor to prevent instances of this factory class */
	private RuntimeAccessControlServiceFactory()
    {
    } // constructor
	
    
    /**
     * Returns the default or overridden implementation of the RuntimeAccessControlService      
     * interface implemented in this factory.
     * 
     * The implementation that is returned is a singleton.  This decision has 
     * been made because it is suspected that under all current implementations 
     * the service will be configured at application setup and will not change
     * except in the circumstances of an override.  If it is decided later that
     * the implementations will need to be configurable at runtime the 
     * 
     * would need to be changed to a fully instantiated instance.  The 
     * return types of the interface would also need to change.
     * 
     * @return  The default or overridden implementation of the 
     *          RuntimeAccessControlService interface.
     *          
     * @throws  InstantiationException  If the service class could not be instantiated.
     * 
     * @throws  IllegalAccessException  If this Class represents an abstract class,
     *                                  an interface, an array class, a primitive
     *                                  type, or void; or if the class has no nullary  
     *                                  constructor; or if the instantiation fails  
     *                                  for some other reason.
     */
    public static RuntimeAccessControlService getInstance()
    	throws InstantiationException, IllegalAccessException
    {
        // The null check and the assignment are not synchronized. Two threads calling at the same
        // time can each create an instance, and the last one assigned wins.
        if (instance == null)
        {
        	// This is only reached while no instance is cached. A setImplClass call made after the
        	// first getInstance has no effect until instance is cleared.
        	instance = (RuntimeAccessControlService) getImplClass().newInstance();
        } // if-then
        
        return instance;
    } // getInstance


    /**
     * Returns the default implementation class to use if no implementation has been
     * defined via an override.
     * 
     * @return  The default/overridden implementation class used.
     */
    public static Class getImplClass()
    {
		// A null override falls back to the default, so setImplClass(null) switches back to
		// RuntimeAccessControlServiceImpl.
		return (implClass == null) ? DEFAULT_IMPL_CLASS : implClass;
	} // getImplClass

    
	/**
     * A setter for the implementation class for use by an implementation override.  Typically 
     * overrides should be implemented as components in a dedicated java package and the 
     * component should be set in a "bootup routine".  It is not expected, but it is possible 
     * that an override could be turned on at runtime.  Such flexibility is not 
     * supported because this class is meant to support flipping back and forth between 
     * the default implementation and an override, not switching between different 
     * overrides.
     * 
     * @param   aClass  The implementation class to develop instances from.  Note that
     *                  if the class is accessible it still may not be instantiable if
     *                  it is an interface or abstract class or it does not have a 
     *                  no-args constructor.  These considerations are handled 
     *                  when calling newInstance on the class object retrieved 
     *                  from this class using getImplClass.
     */
	public static void setImplClass(Class aClass)
    {
    	// The class is not checked here. A class that does not implement
    	// RuntimeAccessControlService only fails at the cast in getInstance.
    	implClass = aClass;
    } // setImplClass
	
    
} // RuntimeAccessControlServiceFactory
