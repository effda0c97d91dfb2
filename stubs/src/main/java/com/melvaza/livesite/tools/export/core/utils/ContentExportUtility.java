// Stand-in for the platform type com.melvaza.livesite.tools.export.core.utils.ContentExportUtility: reads exported store files and removes an export's temporary folder.
package com.melvaza.livesite.tools.export.core.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

public final class ContentExportUtility {

    private ContentExportUtility() {
    }

    /** The temporary folder of one export run. */
    public static File getTempExportDir(String exportName) {
        return new File(new File(System.getProperty("java.io.tmpdir"), "content-export"), exportName);
    }

    /** True for a content store vpath, false for a local file. */
    public static boolean isStoreFile(String path) {
        return path.startsWith("//") || path.startsWith("/default/");
    }

    public static InputStream getInputStream(CSClient client, String vpath) throws IOException {
        try {
            CSFile file = client.getFile(new CSVPath(vpath));
            if (!(file instanceof CSSimpleFile)) {
                throw new IOException("no such file: " + vpath);
            }
            byte[] data = ((CSSimpleFile) file).read(0, -1);
            return new ByteArrayInputStream(data == null ? new byte[0] : data);
        } catch (CSException e) {
            throw new IOException(e);
        }
    }

    public static void deleteTempExportDir(String exportName) {
        FileUtils.deleteQuietly(getTempExportDir(exportName));
    }
}
