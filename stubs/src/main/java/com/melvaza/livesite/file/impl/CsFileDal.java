// Stand-in for the platform type com.melvaza.livesite.file.impl.CsFileDal: reads and writes the text files of a workarea through the content store client.
package com.melvaza.livesite.file.impl;

import java.nio.charset.StandardCharsets;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

public class CsFileDal {

    private final String workareaVPath;
    private final CSClient client;

    public CsFileDal(String workareaVPath, CSClient client) {
        this.workareaVPath = workareaVPath;
        this.client = client;
    }

    public String getWorkareaVPath() {
        return workareaVPath;
    }

    public CSClient getClient() {
        return client;
    }

    /** The file's text, or null when there is no such file. */
    public static String readText(CSClient client, CSVPath vpath) throws CSException {
        CSFile file = client.getFile(vpath);
        if (!(file instanceof CSSimpleFile)) {
            return null;
        }
        byte[] data = ((CSSimpleFile) file).read(0, -1);
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** Writes the text to the file, making the file and its folders when they are missing. */
    public static CSSimpleFile writeText(CSClient client, CSVPath vpath, String text) throws CSException {
        CSFile file = client.getFile(vpath);
        if (!(file instanceof CSSimpleFile)) {
            CSWorkarea workarea = client.getWorkarea(vpath.getArea(), true);
            makeDirs(client, workarea, vpath.getParentPath());
            file = workarea.createSimpleFile(vpath.getAreaRelativePath());
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ((CSSimpleFile) file).write(data, 0, data.length, true);
        return (CSSimpleFile) file;
    }

    /** Makes the folders of a workarea path that do not exist yet. */
    public static void makeDirs(CSClient client, CSWorkarea workarea, CSVPath dir) throws CSException {
        String relative = dir.getAreaRelativePath() == null ? "" : dir.getAreaRelativePath().toString();
        StringBuilder prefix = new StringBuilder();
        for (String part : relative.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (prefix.length() > 0) {
                prefix.append('/');
            }
            prefix.append(part);
            if (!(client.getFile(dir.getArea().concat(prefix.toString())) instanceof CSDir)) {
                workarea.createDirectory(new CSAreaRelativePath(prefix.toString()));
            }
        }
    }
}
