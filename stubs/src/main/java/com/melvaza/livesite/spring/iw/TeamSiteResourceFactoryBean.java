// Stand-in for the platform type com.melvaza.livesite.spring.iw.TeamSiteResourceFactoryBean: where the platform's install folder and its files are on disk; installs a stand-in page renderer there
package com.melvaza.livesite.spring.iw;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TeamSiteResourceFactoryBean {

    /** The install's page renderer (which makes the page thumbnails): ApplicationLibraries beside the home. */
    static final String RENDERER = "ApplicationLibraries/phantomjs/phantomjs";

    /** Puts the stand-in renderer (which renders nothing) where the install keeps its renderer, if none is there. */
    public TeamSiteResourceFactoryBean() {
        File renderer = new File(new File(getIWHome()).getAbsoluteFile().getParentFile(), RENDERER);
        if (!renderer.isFile() && (renderer.getParentFile().isDirectory() || renderer.getParentFile().mkdirs())) {
            try (InputStream in = TeamSiteResourceFactoryBean.class.getResourceAsStream("/standin-install/renderer.sh")) {
                File copy = File.createTempFile("renderer", ".sh", renderer.getParentFile());
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                copy.setExecutable(true, false);
                Files.move(copy.toPath(), renderer.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new IllegalStateException("cannot install the renderer at " + renderer, e);
            }
        }
    }

    /** The platform's install folder: the system property wcm.iw.home, else "wcm-home" in the temp folder. */
    public String getIWHome() {
        return System.getProperty("wcm.iw.home", new File(System.getProperty("java.io.tmpdir"), "wcm-home").getPath());
    }

    /** The absolute path of a path relative to the install folder; its parent folder is made if missing. */
    public String getRealPath(String relativePath) {
        File file = new File(getIWHome(), relativePath).getAbsoluteFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        return file.getPath();
    }
}
