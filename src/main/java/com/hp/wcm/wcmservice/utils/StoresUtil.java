package com.hp.wcm.wcmservice.utils;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Helpers for handling sources that live in different stores.
 */
public final class StoresUtil {

    private StoresUtil() {
    }

    /**
     * Compares source and target to determine if they belong to different stores
     * @param source source vpath of move/copy request
     * @param target target vpath of move/copy request
     * @return true if source and target are across stores
     */
    public static boolean isAcrossStores(CSVPath source, CSVPath target) {
        // The store name compares as case-sensitive text, and a null store name on the source
        // throws a NullPointerException.
        if (source.getStoreName().equals(target.getStoreName()))
            return false;
        return true;
    }

    /**
     * Copies a single file from one store to another by streaming its content into a newly created file.
     * @param client TeamSite connection
     * @param source source vpath of move/copy request
     * @param target target vpath of move/copy request
     * @throws CSException
     * @throws IOException
     */
    public static void copyAcrossStores(CSClient client, CSVPath source, CSVPath target) throws CSException, IOException {

        // Get source as a CSSimpleFile and create input stream
        CSSimpleFile sourceFile = (CSSimpleFile) client.getFile(source);
        // If the source is not a simple file, the cast throws ClassCastException.
        InputStream in = sourceFile.getInputStream(false);

        // Get target parent directory as a CSDir to create the file in
        CSDir localDir = (CSDir) client.getFile(target.getParentPath());
        // If a file with the target name already exists, it is not checked for here.
        CSSimpleFile targetFile = localDir.createChildSimpleFile(target.getName());
        OutputStream out = targetFile.getOutputStream(false);

        // Copy source input stream into target output stream
        IOUtils.copy(in, out);
        in.close();
        out.close();
    }
}
