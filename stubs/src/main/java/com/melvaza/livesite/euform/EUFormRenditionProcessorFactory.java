// Stand-in for the platform type com.melvaza.livesite.euform.EUFormRenditionProcessorFactory: gives the rendition processor, which copies a message file once per locale.
package com.melvaza.livesite.euform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

public final class EUFormRenditionProcessorFactory {

    private EUFormRenditionProcessorFactory() {
    }

    public static EUFormRenditionProcessor getInstance(CSClient client) {
        return new Renditions(client);
    }

    /** Writes "name_locale.ext" beside "name.ext", tagged with its locale. */
    private static final class Renditions implements EUFormRenditionProcessor {

        private final CSClient client;

        Renditions(CSClient client) {
            this.client = client;
        }

        @Override
        public void createLocalizedMessageFiles(CSSimpleFile messageFile, Collection<Locale> locales,
                List<CSVPath> renditions, Map<Locale, List<CSVPath>> failures) {
            String name = messageFile.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (Locale locale : locales) {
                try {
                    CSVPath target = messageFile.getVPath().getParentPath().concat(base + "_" + locale + ext);
                    messageFile.copy(target, true);
                    CSFile copy = client.getFile(target);
                    if (copy instanceof CSSimpleFile) {
                        ((CSSimpleFile) copy).setExtendedAttributes(
                                new CSExtendedAttribute[] { new CSExtendedAttribute("G11N/Locale", locale.toString()) });
                    }
                    renditions.add(target);
                } catch (Exception e) {
                    List<CSVPath> failed = failures.get(locale);
                    if (failed == null) {
                        failed = new ArrayList<CSVPath>();
                        failures.put(locale, failed);
                    }
                    failed.add(messageFile.getVPath());
                }
            }
        }
    }
}
