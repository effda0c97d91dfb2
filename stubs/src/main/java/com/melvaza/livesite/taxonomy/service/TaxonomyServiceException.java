// Stand-in for the platform type com.melvaza.livesite.taxonomy.service.TaxonomyServiceException: a taxonomy failure named by an error code.
package com.melvaza.livesite.taxonomy.service;

public class TaxonomyServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    public TaxonomyServiceException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public TaxonomyServiceException(String errorCode, Throwable cause) {
        super(errorCode, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
