// Stand-in for the platform type com.melvaza.livesite.dependency.impl.BaseDependencyService: holds the dependency processors; by default one that follows the paths a text file names or has registered.
package com.melvaza.livesite.dependency.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.dependency.DependencyProcessor;

public class BaseDependencyService {

    /** The attribute in which a file's registered dependencies are listed, one per line. */
    static final String DEPENDENCIES_EA = "TeamSite/LiveSite/Dependencies";

    /** Follows the file paths that a page, template, component or other text file names, when they exist in its area. */
    public static class ReferenceProcessor implements DependencyProcessor {

        private static final Set<String> TEXT = new LinkedHashSet<String>(java.util.Arrays.asList("page", "template",
                "component", "xml", "html", "htm", "css", "js", "json", "jsp", "site", "sitemap", "xsl", "txt"));
        private static final Pattern PATH = Pattern.compile("[\\w\\-./$%]+\\.[A-Za-z0-9]{2,9}");

        @Override
        public boolean canProcess(CSFile file, CSClient client) {
            if (!(file instanceof CSSimpleFile)) {
                return false;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            return dot >= 0 && TEXT.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }

        @Override
        public Set<CSFile> process(CSFile file, CSClient client) throws CSException {
            Set<CSFile> found = new LinkedHashSet<CSFile>();
            String text = read((CSSimpleFile) file);
            CSExtendedAttribute recorded = ((CSSimpleFile) file).getExtendedAttribute(DEPENDENCIES_EA);
            if (recorded != null && recorded.getValue() != null) {
                text = text + "\n" + recorded.getValue();
            }
            CSVPath self = file.getVPath();
            String area = self.getArea().toString();
            String dir = self.getParentPath().toString();
            Set<String> seen = new LinkedHashSet<String>();
            Matcher m = PATH.matcher(text);
            while (m.find()) {
                String ref = m.group();
                if (ref.contains("://") || ref.startsWith("..")) {
                    continue;
                }
                String[] candidates = ref.startsWith("//") || ref.startsWith("/default/") ? new String[] { ref }
                        : ref.startsWith("/") ? new String[] { area + ref }
                        : new String[] { dir + "/" + ref, area + "/" + ref };
                for (String candidate : candidates) {
                    if (!seen.add(candidate) || candidate.equals(self.toString())) {
                        continue;
                    }
                    CSFile target = find(client, candidate);
                    if (target instanceof CSSimpleFile) {
                        found.add(target);
                        break;
                    }
                }
            }
            return found;
        }

        private static CSFile find(CSClient client, String vpath) {
            try {
                return client.getFile(new CSVPath(vpath));
            } catch (Exception e) {
                return null;
            }
        }

        private static String read(CSSimpleFile file) throws CSException {
            try (InputStream in = file.getInputStream(true)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            }
        }
    }

    private final Set<DependencyProcessor> dependencyProcessors = new LinkedHashSet<DependencyProcessor>();

    public BaseDependencyService() {
        dependencyProcessors.add(new ReferenceProcessor());
    }

    public Set<DependencyProcessor> getDependencyProcessors() {
        return dependencyProcessors;
    }
}
