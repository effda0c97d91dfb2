// Stand-in for the platform type com.melvaza.cssdk.filesys.CSSimpleFile: a file with content and extended attributes.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameSizePair;
import com.melvaza.cssdk.common.CSRemoteException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

public abstract class CSSimpleFile extends CSFile {

    /** Content kind of a data content record (a file with a DCR type). */
    static final int CONTENT_KIND_DCR = 21;

    protected CSSimpleFile(CSClient client, CSVPath vpath, long version) {
        super(client, vpath, version);
    }

    @Override
    public int getKind() {
        return KIND_SIMPLE_FILE;
    }

    File content() throws CSException {
        return version == 0 ? file() : new File(historyDir(), String.valueOf(version));
    }

    static void writeAll(File f, byte[] data) throws CSException {
        try {
            CSRoot.mkdirs(f.getParentFile());
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            throw new CSRemoteException(1, "cannot write " + f + ": " + e.getMessage());
        }
    }

    /** Records a change of content by the current user. */
    void touched() throws CSException {
        synchronized (CSRoot.LOCK) {
            CSRoot.writeMeta(file(), stamp(meta(), userName()));
        }
    }

    public long getSize() throws CSException {
        return content().length();
    }

    /** {@link #CONTENT_KIND_DCR} for a file with a DCR type, else 0. */
    public int getContentKind() throws CSException {
        return meta().getProperty(EA + "TeamSite/Templating/DCR/Type") != null ? CONTENT_KIND_DCR : 0;
    }

    public InputStream getInputStream(boolean unused) throws CSException {
        try {
            return Files.newInputStream(content().toPath());
        } catch (IOException e) {
            throw new CSRemoteException(1, "cannot read " + vpath + ": " + e.getMessage());
        }
    }

    public BufferedInputStream getBufferedInputStream(boolean unused) throws CSException {
        return new BufferedInputStream(getInputStream(unused));
    }

    /** Writes the content anew: the content is replaced, and the change recorded, when the stream is closed. */
    public OutputStream getOutputStream(boolean unused) throws CSException {
        checkWritable();
        return new FilterOutputStream(new ByteArrayOutputStream()) {
            private boolean closed;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                if (!closed) {
                    closed = true;
                    try {
                        // A file deleted while the stream was open stays deleted.
                        if (file().isFile()) {
                            writeAll(file(), ((ByteArrayOutputStream) out).toByteArray());
                            touched();
                        }
                    } catch (CSException e) {
                        throw new IOException(e);
                    }
                }
            }
        };
    }

    /** Up to length bytes from the offset (a negative length reads to the end). */
    public byte[] read(long offset, int length) throws CSException {
        try (RandomAccessFile f = new RandomAccessFile(content(), "r")) {
            long available = Math.max(0, f.length() - offset);
            int n = (int) (length < 0 ? available : Math.min(length, available));
            byte[] data = new byte[n];
            f.seek(offset);
            f.readFully(data);
            return data;
        } catch (IOException e) {
            throw new CSRemoteException(1, "cannot read " + vpath + ": " + e.getMessage());
        }
    }

    /** Writes length bytes of data at the offset of the file; truncate cuts the file after them. */
    public int write(byte[] data, long offset, int length, boolean truncate) throws CSException {
        checkWritable();
        try {
            CSRoot.mkdirs(file().getParentFile());
            try (RandomAccessFile f = new RandomAccessFile(file(), "rw")) {
                f.seek(offset);
                f.write(data, 0, length);
                if (truncate) {
                    f.setLength(offset + length);
                }
            }
        } catch (IOException e) {
            throw new CSRemoteException(1, "cannot write " + vpath + ": " + e.getMessage());
        }
        touched();
        return length;
    }

    // ---- extended attributes

    public CSExtendedAttribute getExtendedAttribute(String name) throws CSException {
        // A missing attribute comes back with a null value, as the callers read it.
        return new CSExtendedAttribute(name, meta().getProperty(EA + name));
    }

    /** The named attributes that the file has (all of them for null or no names). */
    public CSExtendedAttribute[] getExtendedAttributes(String[] names) throws CSException {
        Properties m = meta();
        List<CSExtendedAttribute> list = new ArrayList<CSExtendedAttribute>();
        if (names == null || names.length == 0) {
            for (String key : new java.util.TreeSet<String>(m.stringPropertyNames())) {
                if (key.startsWith(EA)) {
                    list.add(new CSExtendedAttribute(key.substring(EA.length()), m.getProperty(key)));
                }
            }
        } else {
            for (String name : names) {
                String value = m.getProperty(EA + name);
                if (value != null) {
                    list.add(new CSExtendedAttribute(name, value));
                }
            }
        }
        return list.toArray(new CSExtendedAttribute[0]);
    }

    /** The names matching the regex, with the size of their values. */
    public CSNameSizePair[] getExtendedAttributeNames(String regex) throws CSException {
        Pattern pattern = Pattern.compile(regex == null ? ".*" : regex);
        List<CSNameSizePair> list = new ArrayList<CSNameSizePair>();
        for (CSExtendedAttribute ea : getExtendedAttributes(null)) {
            if (pattern.matcher(ea.getName()).matches()) {
                list.add(new CSNameSizePair(ea.getName(), ea.getValue().getBytes(StandardCharsets.UTF_8).length));
            }
        }
        return list.toArray(new CSNameSizePair[0]);
    }

    /** Sets the attributes (one with a null value is removed). */
    public void setExtendedAttributes(CSExtendedAttribute[] attributes) throws CSException {
        checkWritable();
        synchronized (CSRoot.LOCK) {
            Properties m = meta();
            for (CSExtendedAttribute ea : attributes) {
                if (ea.getValue() == null) {
                    m.remove(EA + ea.getName());
                } else {
                    m.setProperty(EA + ea.getName(), ea.getValue());
                }
            }
            attributesChanged(m);
        }
    }

    public void deleteExtendedAttributes(String[] names) throws CSException {
        checkWritable();
        synchronized (CSRoot.LOCK) {
            Properties m = meta();
            for (String name : names) {
                m.remove(EA + name);
            }
            attributesChanged(m);
        }
    }

    private void attributesChanged(Properties m) throws CSException {
        if (m.getProperty(OWNER) == null) {
            stamp(m, userName());
        }
        m.setProperty(ATTR_MODIFIED, String.valueOf(System.currentTimeMillis()));
        m.setProperty(CHANGED, "t");
        CSRoot.writeMeta(file(), m);
    }

    // ---- locks

    /** Locks the file for the current user in this workarea (nothing to do when it holds the lock already). */
    public void lock(String comment) throws CSException {
        checkWritable();
        int status = lockHere(comment);
        if (status == CSPathStatus.LOCKED && !(vpath.getArea().equals(getLockAreaVPath())
            && getLockOwner().getName().equals(userName()))) {
            throw new CSFileAlreadyLockedException(7, vpath + " is locked by " + getLockOwner().getName() + " in "
                + getLockAreaVPath());
        }
        if (status == CSPathStatus.NOT_FOUND) {
            throw new CSInvalidVPathException(2, "no file " + vpath);
        }
    }

    /** Drops this workarea's lock on the file. */
    public void unlock() throws CSException {
        checkWritable();
        releaseLock(vpath);
    }

    /** The submitted revision of the given revision string, or null. */
    public CSFile getFileRevision(String revision) throws CSException {
        return revision(number(revision));
    }
}
