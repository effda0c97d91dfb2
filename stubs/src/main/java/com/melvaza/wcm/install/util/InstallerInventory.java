// Stand-in for the platform type com.melvaza.wcm.install.util.InstallerInventory: the products installed on this machine, read from the inventory file in the install folder.
package com.melvaza.wcm.install.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The inventory is the properties file {@code installed-components.properties} in the folder named
 * by the system property {@code wcm.install.dir}. Each product has the keys
 * {@code <name>.version}, {@code <name>.installDate}, {@code <name>.updateDate} (yyyy-MM-dd) and
 * {@code <name>.location}.
 */
public class InstallerInventory {

    static final String FILE_NAME = "installed-components.properties";

    private final Set<InstalledComponent> components = new LinkedHashSet<InstalledComponent>();

    public InstallerInventory() throws InstallException {
        File file = new File(installDir(), FILE_NAME);
        if (!file.isFile()) {
            throw new InstallerInventoryNotFoundException("No installer inventory at " + file);
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            props.load(in);
        } catch (IOException e) {
            throw new InstallException("Cannot read installer inventory " + file, e);
        }
        Set<String> names = new TreeSet<String>();
        for (String key : props.stringPropertyNames()) {
            int dot = key.lastIndexOf('.');
            if (dot > 0) {
                names.add(key.substring(0, dot));
            }
        }
        for (String name : names) {
            components.add(new InstalledComponent(name, props.getProperty(name + ".version"),
                    date(props, name + ".installDate"), date(props, name + ".updateDate"),
                    props.getProperty(name + ".location")));
        }
    }

    public Set<InstalledComponent> getInstalledComponents() {
        return components;
    }

    /**
     * The install folder of this machine: system property wcm.install.dir.
     */
    static File installDir() {
        return new File(System.getProperty("wcm.install.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "wcm-install"));
    }

    private static Date date(Properties props, String key) throws InstallException {
        String value = props.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
        } catch (ParseException e) {
            throw new InstallException("Bad date for " + key + ": " + value, e);
        }
    }
}
