// Stand-in for the platform type com.melvaza.modeler.transformer.SystemVariableTransformer: the system variables a workflow model is expanded with.
package com.melvaza.modeler.transformer;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSVPath;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class SystemVariableTransformer {

    private SystemVariableTransformer() {
    }

    /** The current user, workarea, branch, model, date and locale of an instantiation. */
    @SuppressWarnings("rawtypes")
    public static Map getSystemVariables(CSClient client, String workareaVpath, String modelFileName) {
        Map<String, String> variables = new HashMap<String, String>();
        String user = "";
        try {
            user = client.getCurrentUser().getName();
        } catch (Exception e) {
            // an unknown user leaves the variable empty
        }
        variables.put("$IW_USER", user);
        variables.put("$IW_WORKAREA", workareaVpath);
        variables.put("$IW_BRANCH", new CSVPath(workareaVpath).getBranch().toString());
        variables.put("$IW_MODEL", modelFileName);
        variables.put("$IW_DATE", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
        variables.put("$IW_LOCALE", String.valueOf(client.getContext().getLocale()));
        return variables;
    }
}
