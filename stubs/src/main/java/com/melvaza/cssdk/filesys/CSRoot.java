// Stand-in for the platform type com.melvaza.cssdk.filesys.CSRoot: the top of the content store, which the stand-in
// keeps in the folder named by the setting wcm.store.dir: <store>/<branch>/.../{WORKAREA/<name>,STAGING,EDITION/<name>}.
// Beside each file or folder a hidden ".csmeta~<name>.properties" keeps its owner, dates, revision, flags, extended
// attributes and associations; each branch keeps the submitted revisions under ".cshistory" and its locks in
// ".cslocks.properties".
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.filesys.impl.CSSimpleFileImpl;
import com.melvaza.cssdk.filesys.impl.CSStagingImpl;
import com.melvaza.cssdk.filesys.impl.CSWorkareaImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class CSRoot {

    static final String META_PREFIX = ".csmeta~";
    static final String HISTORY = ".cshistory";
    static final String LOCKS = ".cslocks.properties";
    static final Object LOCK = new Object();
    private static final String WORKFLOW_MODELS = "iwadmin/main/workflowModels";
    private static final String COMPONENTS = "iwadmin/main/livesite/component";
    private static final String LEGACY_TEMPLATES = "iwadmin/main/livesite/template";

    private final CSClient client;
    private final File base;

    public CSRoot(CSClient client) throws CSException {
        this.client = client;
        this.base = storeDir();
        File main = new File(base, "default/main");
        synchronized (LOCK) {
            if (!main.isDirectory()) {
                for (String branch : new String[] { "default/main", "iwadmin/main", WORKFLOW_MODELS, COMPONENTS,
                    LEGACY_TEMPLATES }) {
                    mkdirs(new File(base, branch + "/" + CSVPath.STAGING));
                    mkdirs(new File(base, branch + "/" + CSVPath.EDITION + "/" + CSBranch.FIRST_EDITION));
                }
                installJobTemplates();
                installComponents();
                // The site runtime's install also has the branch of its legacy (Site Publisher) templates.
                mkdirs(new File(base, LEGACY_TEMPLATES + "/" + CSVPath.WORKAREA + "/shared"));
            }
        }
    }

    /** The platform's install puts its submit job templates in the workflow models' workarea. */
    private void installJobTemplates() throws CSException {
        File dir = new File(base, WORKFLOW_MODELS + "/" + CSVPath.WORKAREA + "/iw-wa/Config/EStudio Submit_config");
        mkdirs(dir);
        for (String name : new String[] { "job-template-default-submit.xml",
            "job-template-default-nodependencies-submit.xml", "job-template-author-submit-with-email.xml" }) {
            try (InputStream in = CSRoot.class.getResourceAsStream("/standin-install/" + name)) {
                Files.copy(in, new File(dir, name).toPath());
            } catch (IOException e) {
                throw new CSException(0, "cannot install " + name + ": " + e.getMessage());
            }
        }
    }

    /**
     * The platform's install puts its basic components in the component branch's staging, each with its description
     * as an attribute, and a shared workarea.
     */
    private void installComponents() throws CSException {
        File dir = new File(base, COMPONENTS + "/" + CSVPath.STAGING + "/Basic");
        mkdirs(dir);
        mkdirs(new File(base, COMPONENTS + "/" + CSVPath.WORKAREA + "/shared"));
        for (String name : new String[] { "Basic Content.component", "Basic Image.component" }) {
            File file = new File(dir, name);
            try (InputStream in = CSRoot.class.getResourceAsStream("/standin-install/components/" + name)) {
                Files.copy(in, file.toPath());
                Properties meta = new Properties();
                meta.setProperty(CSFile.EA + "TeamSite/LiveSite/Description",
                        new SAXReader().read(file).getRootElement().elementText("Description"));
                writeMeta(file, meta);
            } catch (IOException | DocumentException e) {
                throw new CSException(0, "cannot install " + name + ": " + e.getMessage());
            }
        }
    }

    /** The folder that holds the store: the setting wcm.store.dir, else wcm-store under java.io.tmpdir. */
    public static File storeDir() {
        return new File(System.getProperty("wcm.store.dir", System.getProperty("java.io.tmpdir") + "/wcm-store"));
    }

    CSClient client() {
        return client;
    }

    public CSStore[] getStores() throws CSException {
        List<CSStore> stores = new ArrayList<CSStore>();
        for (String name : list(base)) {
            if (new File(base, name).isDirectory()) {
                stores.add(new CSStore(client, vpath("/" + name)));
            }
        }
        return stores.toArray(new CSStore[0]);
    }

    /** The store, branch, area, directory, file or hole at the vpath, or null when there is none. */
    public CSNode lookupByVPath(CSVPath vpath) throws CSException {
        if (vpath == null || vpath.isEmpty()) {
            return null;
        }
        String text = vpath.toString();
        int mark = text.lastIndexOf(CSFile.REVISION_MARK);
        if (mark > 0 && text.substring(mark + CSFile.REVISION_MARK.length()).matches("[0-9]{1,18}")) {
            CSNode current = lookupByVPath(new CSVPath(text.substring(0, mark)));
            return current instanceof CSFile
                ? ((CSFile) current).revision(Long.parseLong(text.substring(mark + CSFile.REVISION_MARK.length()))) : null;
        }
        CSVPath path = vpath(vpath.getPathNoServer().toString());
        File file = toFile(path);
        if (path.segments().size() == 1) {
            return file.isDirectory() ? new CSStore(client, path) : null;
        }
        CSVPath area = path.getArea();
        if (area == null) {
            return isBranch(path) ? new CSBranch(client, path) : null;
        }
        if (!isBranch(path.getBranch()) || !toFile(area).isDirectory()) {
            return null;
        }
        if (area.equals(path)) {
            return area(client, path);
        }
        Properties meta = readMeta(file);
        boolean deleted = "t".equals(meta.getProperty(CSFile.DELETED));
        if (file.isDirectory()) {
            return deleted ? new CSHole(client, path, 0) : new CSDir(client, path, 0);
        }
        if (file.isFile()) {
            return new CSSimpleFileImpl(client, path, 0);
        }
        return deleted ? new CSHole(client, path, 0) : null;
    }

    static CSArea area(CSClient client, CSVPath area) {
        switch (area.getAreaType()) {
            case 0:
                return new CSWorkareaImpl(client, area);
            case 2:
                return new CSStagingImpl(client, area);
            default:
                return new CSEdition(client, area);
        }
    }

    private boolean isBranch(CSVPath path) {
        List<String> s = path.segments();
        if (s.size() < 2 || !toFile(path).isDirectory()) {
            return false;
        }
        for (String name : s.subList(1, s.size())) {
            if (isReserved(name)) {
                return false;
            }
        }
        return true;
    }

    static boolean isReserved(String name) {
        return name.equals(CSVPath.WORKAREA) || name.equals(CSVPath.STAGING) || name.equals(CSVPath.EDITION)
            || isInternal(name);
    }

    /** The path with this store's server name. */
    CSVPath vpath(String pathNoServer) {
        return new CSVPath("//" + client.getContext().getServerName() + pathNoServer);
    }

    File toFile(CSVPath vpath) {
        File f = base;
        for (String s : vpath.segments()) {
            f = new File(f, s);
        }
        return f;
    }

    static boolean isInternal(String name) {
        return name.startsWith(".cs");
    }

    /** The names in a folder that the store shows: no internal files; sorted. */
    static List<String> list(File dir) {
        String[] names = dir.list();
        if (names == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<String>();
        for (String n : names) {
            if (!isInternal(n)) {
                list.add(n);
            }
        }
        for (String n : names) {
            if (n.startsWith(META_PREFIX) && n.endsWith(".properties")) {
                String node = n.substring(META_PREFIX.length(), n.length() - ".properties".length());
                if (!list.contains(node) && "t".equals(readProperties(new File(dir, n)).getProperty(CSFile.DELETED))) {
                    list.add(node);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    static File metaFile(File node) {
        return new File(node.getParentFile(), META_PREFIX + node.getName() + ".properties");
    }

    static Properties readMeta(File node) {
        return readProperties(metaFile(node));
    }

    static void writeMeta(File node, Properties meta) throws CSException {
        writeProperties(metaFile(node), meta);
    }

    static Properties readProperties(File file) {
        Properties p = new Properties();
        if (file.isFile()) {
            synchronized (LOCK) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    p.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
        }
        return p;
    }

    static void writeProperties(File file, Properties p) throws CSException {
        synchronized (LOCK) {
            try {
                mkdirs(file.getParentFile());
                File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
                try (OutputStream out = Files.newOutputStream(tmp.toPath())) {
                    p.store(out, null);
                }
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new CSRemoteException(1, "cannot write " + file + ": " + e.getMessage());
            }
        }
    }

    static void mkdirs(File dir) throws CSException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new CSRemoteException(1, "cannot create folder " + dir);
        }
    }

    /** Removes a file or folder with everything in it, and its metadata. */
    static void remove(File f) throws CSException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                remove(c);
            }
        }
        File meta = metaFile(f);
        if ((f.exists() && !f.delete()) || (meta.exists() && !meta.delete())) {
            throw new CSRemoteException(1, "cannot delete " + f);
        }
    }

    /** Copies a file or folder with everything in it and the metadata beside it. */
    static void copyTree(File from, File to) throws CSException {
        try {
            if (from.isDirectory()) {
                mkdirs(to);
                String[] names = from.list();
                for (String n : names == null ? new String[0] : names) {
                    if (!n.startsWith(META_PREFIX)) {
                        copyTree(new File(from, n), new File(to, n));
                    }
                }
            } else if (from.isFile()) {
                mkdirs(to.getParentFile());
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (metaFile(from).isFile()) {
                Files.copy(metaFile(from).toPath(), metaFile(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new CSRemoteException(1, "cannot copy " + from + " to " + to + ": " + e.getMessage());
        }
    }

    static List<String> split(String list) {
        return list == null || list.isEmpty() ? new ArrayList<String>()
            : new ArrayList<String>(Arrays.asList(list.split("\n")));
    }
}
