// Stand-in for the platform type com.melvaza.modeler.util.CSUtil: reads workflow model files from the content store.
package com.melvaza.modeler.util;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.modeler.common.exceptions.ModelerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class CSUtil {

    private CSUtil() {
    }

    /** The content of the model file, a path relative to the workarea. */
    public static InputStream getModelConfigStr(CSClient client, String modelFileName, String workareaVpath)
            throws ModelerException {
        CSVPath modelVPath = new CSVPath(workareaVpath).concat(modelFileName);
        try {
            CSFile file = client.getFile(modelVPath);
            if (!(file instanceof CSSimpleFile)) {
                throw new ModelerException("Workflow model not found: " + modelVPath);
            }
            return ((CSSimpleFile) file).getInputStream(true);
        } catch (CSException e) {
            throw new ModelerException("Failed to read workflow model " + modelVPath, e);
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String getStringFromStream(InputStream in) throws ModelerException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ModelerException("Failed to read workflow model", e);
        }
    }
}
