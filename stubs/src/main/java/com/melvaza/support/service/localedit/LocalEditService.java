// Stand-in for the platform type com.melvaza.support.service.localedit.LocalEditService: locks, reads and writes store files for editing on the desktop.
package com.melvaza.support.service.localedit;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.support.service.localedit.exception.LocalEditFileNotFoundException;
import com.melvaza.support.service.localedit.exception.LocalEditInvalidFileStateException;
import com.melvaza.support.service.localedit.exception.LocalEditOutOfDateException;
import com.melvaza.support.service.localedit.exception.LocalEditServiceException;
import com.melvaza.support.service.localedit.model.FileInfo;
import com.melvaza.support.service.localedit.model.PrepareEditOpenResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.springframework.web.multipart.MultipartFile;

/**
 * Works on the files of the content store through the client it is given. Only files in a
 * workarea can be locked or written, and not while another user holds their lock. The file
 * extensions open to local edit may be limited by the system property wcm.localedit.extensions
 * (a comma separated list); without it every file type is open.
 */
public class LocalEditService {

    private static final int KIND_HOLE = 3;
    private static final int AREA_WORKAREA = 0;
    private static final String LOCK_COMMENT = "Locked for local edit";

    public void lockFile(CSClient client, CSVPath vpath)
            throws LocalEditServiceException, LocalEditInvalidFileStateException, LocalEditFileNotFoundException {
        CSSimpleFile file = getSimpleFile(client, vpath);
        try {
            checkEditable(client, vpath, file);
            if (!file.isLocked()) {
                file.lock(LOCK_COMMENT);
            }
        } catch (CSException e) {
            throw new LocalEditServiceException(vpath, e);
        }
    }

    public FileInfo getFileInfo(CSClient client, CSVPath vpath) throws LocalEditServiceException, LocalEditFileNotFoundException {
        return toFileInfo(vpath, getSimpleFile(client, vpath));
    }

    /** Answers with a status instead of throwing: success, reserved_fail, document_not_found or other. */
    public PrepareEditOpenResponse prepareEditOpen(CSClient client, CSVPath vpath, boolean reserve) {
        try {
            CSSimpleFile file = getSimpleFile(client, vpath);
            if (reserve) {
                try {
                    lockFile(client, vpath);
                } catch (LocalEditInvalidFileStateException e) {
                    return new PrepareEditOpenResponse(PrepareEditOpenResponse.RESERVED_FAIL, toFileInfo(vpath, file));
                }
            }
            return new PrepareEditOpenResponse(PrepareEditOpenResponse.SUCCESS, toFileInfo(vpath, file));
        } catch (LocalEditFileNotFoundException e) {
            return new PrepareEditOpenResponse(PrepareEditOpenResponse.DOCUMENT_NOT_FOUND, null);
        } catch (LocalEditServiceException e) {
            return new PrepareEditOpenResponse(PrepareEditOpenResponse.OTHER, null);
        }
    }

    /** Returns the file's content; with reserve the file is locked for the current user first. */
    public byte[] read(CSClient client, CSVPath vpath, boolean reserve)
            throws LocalEditServiceException, LocalEditInvalidFileStateException, LocalEditFileNotFoundException {
        if (reserve) {
            lockFile(client, vpath);
        }
        CSSimpleFile file = getSimpleFile(client, vpath);
        try (InputStream in = file.getInputStream(true)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (CSException | IOException e) {
            throw new LocalEditServiceException(vpath, e);
        }
    }

    /**
     * Replaces the file's content with the upload. Unless overwrite is set, the version the upload
     * was based on (versionId or versionEtag, when given) must still be the file's current one.
     */
    public void writeToFile(CSClient client, CSVPath vpath, String versionEtag, String versionId, boolean overwrite,
            MultipartFile upload) throws LocalEditServiceException, LocalEditInvalidFileStateException,
            LocalEditFileNotFoundException, LocalEditOutOfDateException {
        CSSimpleFile file = getSimpleFile(client, vpath);
        try {
            checkEditable(client, vpath, file);
            if (!overwrite) {
                FileInfo current = toFileInfo(vpath, file);
                boolean idChanged = versionId != null && !versionId.isEmpty() && !versionId.equals(current.getVersionId());
                boolean etagChanged = versionEtag != null && !versionEtag.isEmpty()
                        && !versionEtag.equals(current.getVersionEtag());
                if (idChanged || etagChanged) {
                    throw new LocalEditOutOfDateException(vpath);
                }
            }
            try (InputStream in = upload.getInputStream(); OutputStream out = file.getOutputStream(false)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (CSException | IOException e) {
            throw new LocalEditServiceException(vpath, e);
        }
    }

    private CSSimpleFile getSimpleFile(CSClient client, CSVPath vpath) throws LocalEditServiceException, LocalEditFileNotFoundException {
        CSFile file;
        try {
            file = client.getFile(vpath);
            if (file == null) {
                throw new LocalEditFileNotFoundException(vpath, "fileDoesNotExist");
            }
            if (file.getKind() == KIND_HOLE) {
                throw new LocalEditFileNotFoundException(vpath, "fileIsHole");
            }
        } catch (CSException e) {
            throw new LocalEditServiceException(vpath, e);
        }
        if (!(file instanceof CSSimpleFile)) {
            throw new LocalEditFileNotFoundException(vpath, "invalidFileType");
        }
        return (CSSimpleFile) file;
    }

    private void checkEditable(CSClient client, CSVPath vpath, CSSimpleFile file) throws CSException, LocalEditInvalidFileStateException {
        if (vpath.getAreaType() != AREA_WORKAREA) {
            throw new LocalEditInvalidFileStateException(vpath, "notInWorkarea");
        }
        String allowed = System.getProperty("wcm.localedit.extensions");
        if (allowed != null && !allowed.trim().isEmpty()) {
            String name = file.getName().toLowerCase();
            boolean supported = false;
            for (String ext : allowed.split(",")) {
                String e = ext.trim().toLowerCase();
                if (!e.isEmpty() && name.endsWith(e.startsWith(".") ? e : "." + e)) {
                    supported = true;
                }
            }
            if (!supported) {
                throw new LocalEditInvalidFileStateException(vpath, "fileTypeNotSupported");
            }
        }
        if (file.isLocked()) {
            CSUser owner = file.getLockOwner();
            if (owner != null && !owner.getName().equals(client.getCurrentUser().getName())) {
                throw new LocalEditInvalidFileStateException(vpath, "lockedByOthers");
            }
        }
    }

    private FileInfo toFileInfo(CSVPath vpath, CSSimpleFile file) throws LocalEditServiceException {
        try {
            Date modified = file.getContentModificationDate();
            long modifiedTime = modified == null ? 0L : modified.getTime();
            String versionId = String.valueOf(file.getRevisionNumber());
            CSUser owner = file.isLocked() ? file.getLockOwner() : null;
            return new FileInfo(file.getName(), vpath.toString(), file.getSize(), versionId,
                    versionId + "-" + modifiedTime, modifiedTime, owner == null ? null : owner.getName());
        } catch (CSException e) {
            throw new LocalEditServiceException(vpath, e);
        }
    }
}
