package com.hp.wcm.wcmservice.utils.formspub;

/**
 * Factory for the formspub templating utilities.
 */
public final class TemplateManagerFactory {
	
	/**
	 * Only static factory methods exist, so instantiation is blocked.
	 */
	private TemplateManagerFactory() {
	}
	
	public static TSTPathUtils tstPathUtils() 
	{
		return TSTPathUtilsImpl.getInstance();
	}
	
}
//end of class
