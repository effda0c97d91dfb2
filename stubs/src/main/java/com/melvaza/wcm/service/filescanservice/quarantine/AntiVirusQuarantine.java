// Stand-in for the platform type com.melvaza.wcm.service.filescanservice.quarantine.AntiVirusQuarantine: holds uploads in a folder on disk, scans them and answers clean.
package com.melvaza.wcm.service.filescanservice.quarantine;

import com.melvaza.cssdk.filesys.CSVPath;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Uploads are gathered, chunk by chunk, in java.io.tmpdir/wcm-quarantine, one file per target
 * vpath. The call that completes the file hands back the whole file, once scanned; the calls
 * before it hand back null. The stand-in has no virus signatures, so every scan answers clean. A
 * copy is removed by cleanFile.
 */
public class AntiVirusQuarantine {

    private final File folder = new File(System.getProperty("java.io.tmpdir"), "wcm-quarantine");

    AntiVirusQuarantine() {
    }

    public InputStream importFiletoQuarantine(CSVPath vpath, String fileName, InputStream in, int chunkSize,
            long offset, long fileSize) throws IOException {
        File copy = copyOf(vpath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Unable to create the quarantine folder " + folder);
        }
        synchronized (this) {
            if (offset == 0) {
                Files.deleteIfExists(copy.toPath());
            }
            try (RandomAccessFile out = new RandomAccessFile(copy, "rw")) {
                out.seek(offset);
                byte[] buffer = new byte[8192];
                long remaining = chunkSize > 0 ? chunkSize : Long.MAX_VALUE;
                int read;
                while (remaining > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                    out.write(buffer, 0, read);
                    remaining -= read;
                }
            }
            if (copy.length() < fileSize) {
                return null;
            }
            byte[] content = Files.readAllBytes(copy.toPath());
            scan(fileName, content);
            return new ByteArrayInputStream(content);
        }
    }

    public void cleanFile(CSVPath vpath) throws IOException {
        File copy = copyOf(vpath);
        synchronized (this) {
            Files.deleteIfExists(copy.toPath());
        }
    }

    /**
     * Reads the whole content; no signature is known to the stand-in, so nothing is ever found.
     */
    private void scan(String fileName, byte[] content) {
        if (content == null) {
            throw new IllegalArgumentException("Nothing to scan for " + fileName);
        }
    }

    private File copyOf(CSVPath vpath) {
        return new File(folder, DigestUtils.sha256Hex(vpath.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
