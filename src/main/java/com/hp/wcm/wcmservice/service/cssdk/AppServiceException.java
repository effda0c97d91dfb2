/*
 * Carries a code and an optional cause through TeamsiteServiceException, plus a mutable project
 * vpath. Only the package-private constructor sets the vpath when the exception is created; with
 * the other constructors it stays null until setProjectVpath is called.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.melvaza.cssdk.filesys.CSVPath;

public class AppServiceException extends TeamsiteServiceException {

    private CSVPath projectVpath;

    public AppServiceException(String code, Exception e) {
        super(code, e);
	}

    public AppServiceException(Exception e) {
        super(e);
    }

    public AppServiceException(String code) {
        super(code);
    }

    AppServiceException(String code, CSVPath vpath){
           super(code);
        setProjectVpath(vpath);
    }

    public CSVPath getProjectVpath() {
        return projectVpath;
    }

    public void setProjectVpath(CSVPath projectVpath) {
        this.projectVpath = projectVpath;
    }
}
