// Stand-in for the platform type com.melvaza.modeler.common.exceptions.ModelerScriptException: script tags of a model that could not be run, by script id.
package com.melvaza.modeler.common.exceptions;

import java.util.HashMap;
import java.util.Map;

public class ModelerScriptException extends Exception {

    private final Map<String, String> errorMessages;

    public ModelerScriptException(Map<String, String> errorMessages) {
        super("Model scripts failed: " + errorMessages.keySet());
        this.errorMessages = new HashMap<String, String>(errorMessages);
    }

    public Map<String, String> getErrorMessages() {
        return errorMessages;
    }
}
