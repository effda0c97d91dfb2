// Stand-in for the platform type com.melvaza.livesite.util.NodeHelper: reads, writes, copies and creates content store files and folders
package com.melvaza.livesite.util;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NodeHelper {

    private NodeHelper() {
    }

    /** The file's content as UTF-8 text. */
    public static String readFileData(CSSimpleFile file) throws CSException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    /** Replaces the file's content with the text, as UTF-8. */
    public static void writeFileData(CSSimpleFile file, String data) throws CSException {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        file.write(bytes, 0, bytes.length, true);
    }

    public static String getStringEA(CSSimpleFile file, String name) throws CSException {
        CSExtendedAttribute ea = file.getExtendedAttribute(name);
        return ea == null ? null : ea.getValue();
    }

    public static void setStringEA(CSSimpleFile file, String name, String value) throws CSException {
        file.setExtendedAttributes(new CSExtendedAttribute[] { new CSExtendedAttribute(name, value) });
    }

    /** The simple file with the name in the folder, made when missing. */
    public static CSSimpleFile createFile(CSDir dir, String name) throws CSException {
        CSNode existing = child(dir, name);
        return existing instanceof CSSimpleFile ? (CSSimpleFile) existing : dir.createChildSimpleFile(name);
    }

    /** Gives the target the source's content. */
    public static void copy(CSSimpleFile source, CSSimpleFile target) throws CSException {
        byte[] bytes = readBytes(source);
        target.write(bytes, 0, bytes.length, true);
    }

    /** Copies the folder's files and folders into the target folder, at any depth, replacing files there. */
    public static void xcopy(CSDir source, CSDir target) throws CSException {
        CSNode[] children = source.getChildren();
        if (children == null) {
            return;
        }
        for (CSNode child : children) {
            if (child instanceof CSDir) {
                xcopy((CSDir) child, createDir(target, child.getName()));
            } else if (child instanceof CSSimpleFile) {
                copy((CSSimpleFile) child, createFile(target, child.getName()));
            }
        }
    }

    /** The folder at the vpath, made with any missing parents. */
    public static CSDir createDir(CSClient client, CSVPath vpath) throws CSException {
        CSFile existing = client.getFile(vpath);
        if (existing instanceof CSDir) {
            return (CSDir) existing;
        }
        CSVPath parent = vpath.getParentPath();
        if (parent == null || parent.isEmpty()) {
            throw new CSException(new IllegalArgumentException("no folder can be made at " + vpath));
        }
        return createDir(createDir(client, parent), vpath.getName());
    }

    /** The folder at the relative path under the folder, made with any missing folders between. */
    public static CSDir createDir(CSDir dir, String relativePath) throws CSException {
        CSDir current = dir;
        for (String name : relativePath.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            CSNode existing = child(current, name);
            current = existing instanceof CSDir ? (CSDir) existing : current.createChildDirectory(name);
        }
        return current;
    }

    /** The folder at the area-relative path in the workarea, made with any missing parents. */
    public static CSDir createDir(CSWorkarea workarea, CSAreaRelativePath path) throws CSException {
        return createDir(workarea.getRootDir(), path == null ? "" : path.toString());
    }

    private static CSNode child(CSDir dir, String name) throws CSException {
        CSNode[] children = dir.getChildren();
        if (children != null) {
            for (CSNode c : children) {
                if (name.equals(c.getName())) {
                    return c;
                }
            }
        }
        return null;
    }

    private static byte[] readBytes(CSSimpleFile file) throws CSException {
        InputStream in = file.getInputStream(true);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new CSException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // the content is read already
            }
        }
    }
}
