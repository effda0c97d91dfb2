// Stand-in for the platform type com.melvaza.sharedutils100.io.FileUtils: writes text files.
package com.melvaza.sharedutils100.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtils {

    private FileUtils() {
    }

    /** Writes the text to the file in the given encoding, creating missing parent folders. */
    public static void writeStringToFile(File file, String data, String encoding) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        Files.write(file.toPath(), (data == null ? "" : data).getBytes(encoding));
    }
}
