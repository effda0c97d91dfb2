/*
 * Exception type for thumbnail processing failures; its three constructors pass a message
 * indicator, a cause, or both straight to TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Holds any possible exception occurred during thumbnail service processing
 */
public class ThumbnailServiceException extends TeamsiteServiceException {

  public ThumbnailServiceException(String messgaeIndicator, Exception exception) {
    super(messgaeIndicator, exception);
  }

  public ThumbnailServiceException(Exception exception) {
    super(exception);
  }

  public ThumbnailServiceException(String messgaeIndicator) {
    super(messgaeIndicator);
  }

}
