/*
 * Holds fixed strings for the API documentation: a version label and a title, plus short status
 * messages for the HTTP codes 200, 401, 404 and 500.
 */
package com.hp.wcm.wcmservice.swagger;

public interface InlineDocs {
	//swagger Related
    static final String SWAGGER_VERSION = "V1";
    static final String SWAGGER_TITLE = "WCM SERVICE API";
    
    // swagger error codes
    static final String CODE_200_ERROR_MESSAGE = "OK";
    static final String CODE_401_ERROR_MESSAGE = "UNAUTHORIZED";
    static final String CODE_404_ERROR_MESSAGE = "NOT FOUND ";
    static final String CODE_500_ERROR_MESSAGE = "INTERNAL SERVER ERROR";

}
