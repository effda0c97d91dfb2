package com.hp.wcm.wcmservice.service.cssdk;

/**
 * Service exception if project already exists.
 * 
 */
public class ProjectExistsException extends ProjectServiceException {
  /**
   * Instantiates a new project error.
   * 
   * @param errorId
   *          the error id
   * @param cause
   *          the cause
   */
  public ProjectExistsException(String errorId,
                                Exception cause)
  {
    // Passes the error id and cause straight to ProjectServiceException without adding anything.
    super(errorId, cause);
  }
  /**
   * Instantiates a new project error.
   * 
   * @param cause
   *          the cause
   */
  public ProjectExistsException(Exception cause)
  {
    super(cause);
  }
  /**
   * Instantiates a new project error.
   * 
   * @param errorIndicator
   *          the error indicator
   */
  public ProjectExistsException(String errorIndicator)
  {
    super(errorIndicator);
  }
}
