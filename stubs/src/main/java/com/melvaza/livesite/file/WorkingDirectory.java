// Stand-in for the platform type com.melvaza.livesite.file.WorkingDirectory: a session's scratch folder on disk, for pages being edited and migration reports.
package com.melvaza.livesite.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.common.security.Checksum;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.model.page.PageConverter;
import com.melvaza.livesite.model.util.TempPage;

public final class WorkingDirectory {

    private static final WorkingDirectory INSTANCE = new WorkingDirectory();

    private final File root = new File(System.getProperty("wcm.work.dir",
            System.getProperty("java.io.tmpdir") + File.separator + "wcm-work"));

    private WorkingDirectory() {
    }

    public static WorkingDirectory getInstance() {
        return INSTANCE;
    }

    // ---- pages being edited

    public void writeTempPage(String sessionId, Page page, String siteVPath) {
        File file = tempPageFile(sessionId, new CSVPath(page.getVPath()));
        String xml = DocumentHelper.createDocument(new TempPage(page, siteVPath).toElement()).asXML();
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    /** The session's edited copy of the page, or, when there is none, the stored page. */
    public TempPage readTempPage(CSClient client, CSVPath vpath, String pageVPath) throws CSException {
        File file = tempPageFile(client.getContext().getSessionString(), vpath);
        if (file.isFile()) {
            try {
                String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                return TempPage.fromElement(DocumentHelper.parseText(xml).getRootElement());
            } catch (IOException | DocumentException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        String xml = CsFileDal.readText(client, vpath);
        if (xml == null) {
            return null;
        }
        Page page = PageConverter.convertXMLToPage(xml);
        page.setVPath(pageVPath);
        return new TempPage(page, page.getSiteVPath());
    }

    public void deleteTempPage(String sessionId, CSVPath vpath) {
        File file = tempPageFile(sessionId, vpath);
        if (file.isFile() && !file.delete()) {
            throw new IllegalStateException("cannot delete " + file);
        }
    }

    private File tempPageFile(String sessionId, CSVPath vpath) {
        return new File(new File(sessionDir(sessionId), "pages"),
                Checksum.getChecksum(vpath.getPathNoServer().toString()) + ".xml");
    }

    // ---- site migration reports

    public void writeSitePubMigrationReport(String sessionId, String reportId, Object report) throws IOException {
        File file = reportFile(sessionId, reportId);
        Files.createDirectories(file.getParentFile().toPath());
        try (OutputStream out = Files.newOutputStream(file.toPath());
                ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject((Serializable) report);
        }
    }

    /** The report written under this id in the session, or null. */
    public Object readSitePubMigrationReport(String sessionId, String reportId) throws IOException {
        File file = reportFile(sessionId, reportId);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file.toPath()); ObjectInputStream objects = new ObjectInputStream(in)) {
            return objects.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("unreadable report " + file, e);
        }
    }

    private File reportFile(String sessionId, String reportId) {
        return new File(new File(sessionDir(sessionId), "migration"), reportId.replaceAll("[^\\w.-]", "_") + ".ser");
    }

    private File sessionDir(String sessionId) {
        return new File(root, (sessionId == null ? "none" : sessionId).replaceAll("[^\\w.-]", "_"));
    }
}
