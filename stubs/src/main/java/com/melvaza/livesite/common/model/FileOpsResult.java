// Stand-in for the platform type com.melvaza.livesite.common.model.FileOpsResult: the files a bulk file operation handled, failed on or warned about.
package com.melvaza.livesite.common.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileOpsResult {

    private final List<String> success = new ArrayList<String>();
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private final Map<String, String> warnings = new LinkedHashMap<String, String>();

    public void addSuccess(String vpath) {
        success.add(vpath);
    }

    public void addError(String vpath, String message) {
        errors.put(vpath, message);
    }

    public void addWarning(String vpath, String message) {
        warnings.put(vpath, message);
    }

    public List<String> getSuccess() {
        return success;
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    public Map<String, String> getWarnings() {
        return warnings;
    }
}
