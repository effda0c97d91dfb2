// Stand-in for the platform type com.melvaza.modeler.common.exceptions.ModelerException: a workflow model that cannot be read, expanded or saved.
package com.melvaza.modeler.common.exceptions;

public class ModelerException extends Exception {

    public ModelerException(String message) {
        super(message);
    }

    public ModelerException(String message, Throwable cause) {
        super(message, cause);
    }
}
