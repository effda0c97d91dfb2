// Stand-in for the platform type com.melvaza.livesite.experiencecenter.impl.ECServiceImpl: keeps tracking records in memory, keyed by project, path and locale, and marks the tracked file (extended attributes isTracked, attributes).
package com.melvaza.livesite.experiencecenter.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.experiencecenter.exception.ECException;
import com.melvaza.livesite.experiencecenter.model.ECRequest;
import com.melvaza.livesite.experiencecenter.service.ECService;

public class ECServiceImpl implements ECService {

    /** Tracking records: "project|pathId|locale" to the request that set them. */
    private static final Map<String, ECRequest> RECORDS = new LinkedHashMap<String, ECRequest>();

    private final CSClient client;

    /** The records are the server's, whoever the client is. */
    public ECServiceImpl(CSClient client) {
        this.client = client;
    }

    @Override
    public void persistTrackingInfo(ECRequest request) throws ECException {
        if (request == null || request.getPathId() == null || request.getProjectId() == null) {
            throw new ECException("tracking data needs a project and a path");
        }
        synchronized (RECORDS) {
            RECORDS.put(key(request.getProjectId(), request.getPathId(), request.getLocaleName()), copy(request));
        }
        markFile(request);
    }

    /** The tracked file carries its tracking state as the extended attributes isTracked and attributes. */
    private void markFile(ECRequest request) throws ECException {
        try {
            CSFile file = client == null || request.getCurrentVPath() == null ? null
                    : client.getFile(new CSVPath(request.getCurrentVPath()));
            if (file instanceof CSSimpleFile) {
                ((CSSimpleFile) file).setExtendedAttributes(new CSExtendedAttribute[] {
                    new CSExtendedAttribute("isTracked", String.valueOf(Boolean.TRUE.equals(request.getEnabled()))),
                    new CSExtendedAttribute("attributes", request.getAttributes() == null ? "" : request.getAttributes()) });
            }
        } catch (CSException e) {
            throw new ECException("cannot mark " + request.getCurrentVPath() + ": " + e.getMessage());
        }
    }

    @Override
    public void renameECTrackingInfo(CSVPath oldVPath, CSVPath newVPath, String projectId) {
        String oldPath = oldVPath.getAreaRelativePath().toString();
        String newPath = newVPath.getAreaRelativePath().toString();
        synchronized (RECORDS) {
            List<ECRequest> moved = new ArrayList<ECRequest>();
            for (Iterator<ECRequest> it = RECORDS.values().iterator(); it.hasNext();) {
                ECRequest record = it.next();
                if (projectId.equals(record.getProjectId()) && under(record.getPathId(), oldPath)) {
                    it.remove();
                    record.setPathId(newPath + record.getPathId().substring(oldPath.length()));
                    if (record.getCurrentVPath() != null) {
                        record.setCurrentVPath(record.getCurrentVPath().replace(oldVPath.toString(), newVPath.toString()));
                    }
                    moved.add(record);
                }
            }
            for (ECRequest record : moved) {
                RECORDS.put(key(record.getProjectId(), record.getPathId(), record.getLocaleName()), record);
            }
        }
    }

    @Override
    public void deleteECTrackingInfo(String vpath, String projectId, String localeName) {
        String path = new CSVPath(vpath).getAreaRelativePath().toString();
        synchronized (RECORDS) {
            for (Iterator<ECRequest> it = RECORDS.values().iterator(); it.hasNext();) {
                ECRequest record = it.next();
                if (projectId.equals(record.getProjectId()) && under(record.getPathId(), path)
                        && (localeName == null || localeName.isEmpty() || localeName.equals(record.getLocaleName()))) {
                    it.remove();
                }
            }
        }
    }

    /** Gives a localized file the tracking data of the file it was made from, under its own path and locale. */
    @Override
    public void processLocalizedDependencies(CSSimpleFile file, Locale locale) throws CSException {
        if (file == null) {
            return;
        }
        CSVPath vpath = file.getVPath();
        String path = vpath.getAreaRelativePath().toString();
        synchronized (RECORDS) {
            ECRequest source = null;
            for (ECRequest record : RECORDS.values()) {
                if (sameAsset(record.getPathId(), path)) {
                    source = record;
                    break;
                }
            }
            if (source == null) {
                return;
            }
            ECRequest localized = copy(source);
            localized.setPathId(path);
            localized.setCurrentVPath(vpath.toString());
            localized.setFileName(file.getName());
            localized.setLocaleName(locale == null ? "" : locale.toString());
            RECORDS.put(key(localized.getProjectId(), path, localized.getLocaleName()), localized);
        }
    }

    private static boolean under(String path, String root) {
        return path != null && (path.equals(root) || path.startsWith(root + "/"));
    }

    /** Paths of the same asset in another locale differ only in the locale folder or suffix. */
    private static boolean sameAsset(String recorded, String path) {
        if (recorded == null || recorded.equals(path)) {
            return false;
        }
        String a = recorded.substring(recorded.lastIndexOf('/') + 1);
        String b = path.substring(path.lastIndexOf('/') + 1);
        return a.equals(b) || b.startsWith(a.replaceFirst("\\.[^.]*$", "") + "_");
    }

    private static String key(String projectId, String pathId, String localeName) {
        return projectId + "|" + pathId + "|" + (localeName == null ? "" : localeName);
    }

    private static ECRequest copy(ECRequest r) {
        ECRequest c = new ECRequest();
        c.setEnabled(r.getEnabled());
        c.setAttributes(r.getAttributes());
        c.setCurrentVPath(r.getCurrentVPath());
        c.setFileName(r.getFileName());
        c.setPathId(r.getPathId());
        c.setProjectId(r.getProjectId());
        c.setSourceType(r.getSourceType());
        c.setSourceName(r.getSourceName());
        c.setLocaleName(r.getLocaleName());
        return c;
    }
}
