package com.hp.wcm.wcmservice.contentexport.exception;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exception used around the Export code. main point is to log at the point of
 * creation and classify the errors.
 * 
 */
public class ExportException extends RuntimeException {

  /** Serial version UID. */
  private static final long serialVersionUID = 1L;

  /** Error level. */
  private int                 mErrorCode     = 0;

  /**
   * Every constructor logs as soon as the exception is created, so throwing it and then logging it
   * again gives the same message twice.
   */
  private static final Log    LOGGER         = LogFactory
                                                 .getLog(ExportException.class);

  /**
   * constructs an ExportException.
   * <p>
   * 
   * @param aErrorCode
   *          Error level of the this exception
   * @param aMessage
   *          error message.
   */
  public ExportException(int aErrorCode, String aMessage) {
    super(aMessage);

    mErrorCode = aErrorCode;
    // A positive code is logged as a warning with the stack trace only at debug level; zero or
    // negative is logged as an error with the trace.
    if (mErrorCode > 0) {
      LOGGER.warn("ExportException [" + aErrorCode + "]\n" + aMessage);
      LOGGER.debug("", this);
    } else {
      LOGGER.error("level [" + mErrorCode + "]\n" + aMessage, this);
    }
  }

  /**
   * constructs an ExportException.
   * <p>
   * 
   * @param aMessage
   *          error message.
   */
  public ExportException(String aMessage) {
    super(aMessage);

    // This constructor always sets -1, so it is always logged at error level.
    mErrorCode = -1;
    LOGGER.error("level [" + mErrorCode + "]\n" + aMessage, this);
  }

  /**
   * constructs an ExportException with chained exception.
   * <p>
   * 
   * @param aErrorCode
   *          Error level of the this exception
   * @param aMessage
   *          detailed information of the thrown exception
   * @param aCause
   *          chained exception
   */
  public ExportException(int aErrorCode, String aMessage, Throwable aCause) {
    super(aMessage, aCause);

    mErrorCode = aErrorCode;
    if (mErrorCode > 0) {
      LOGGER.warn("level [" + mErrorCode + "]\n" + aMessage);
      // The cause must not be null here, or getClass throws NullPointerException from inside the
      // constructor.
      LOGGER.warn("Exception [" + aCause.getClass().getName() + "]\n"
          + aCause.getMessage());
      LOGGER.debug("", aCause);
    } else {
      LOGGER.error("level [" + mErrorCode + "]\n" + aMessage, aCause);
    }
  }

  /**
   * gets error level.
   * 
   * @return error level.
   */
  public int getErrorCode() {
    return mErrorCode;
  }

}
