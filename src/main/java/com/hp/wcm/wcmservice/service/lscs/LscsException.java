/*
 * Wraps an underlying exception under an error identifier, passing both unchanged to the
 * TeamsiteServiceException base.
 */
package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

public class LscsException extends TeamsiteServiceException
{
    private static final long serialVersionUID = 1L;
    
    public LscsException(final String errorId, final Exception cause)
    {
        super(errorId, cause);
    }
    
}
