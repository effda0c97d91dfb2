// Stand-in for the platform type com.melvaza.livesite.experiencecenter.utils.ECUtil: reads the locale of store files for tracking.
package com.melvaza.livesite.experiencecenter.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

public final class ECUtil {

    private static final String LOCALE_EA = "G11N/Locale";

    private ECUtil() {
    }

    /** The file's locale attribute, or "" when it has none. */
    public static String getLocaleNameFromEA(CSClient client, CSVPath vpath) throws CSException {
        CSFile file = client.getFile(vpath);
        return file instanceof CSSimpleFile ? locale((CSSimpleFile) file) : "";
    }

    /** The locales of the message files that belong to a form. */
    public static Set<String> getEUFormLocales(CSClient client, String formVPath) throws CSException {
        Set<String> locales = new LinkedHashSet<String>();
        CSFile form = client.getFile(new CSVPath(formVPath));
        if (form == null) {
            return locales;
        }
        CSAssociation[] associations = form.getChildAssociations("euform-msgfile", false, false);
        if (associations == null) {
            return locales;
        }
        for (CSAssociation association : associations) {
            CSAssociatable child = association.getChild();
            if (child instanceof CSSimpleFile) {
                String locale = locale((CSSimpleFile) child);
                if (!locale.isEmpty()) {
                    locales.add(locale);
                }
            }
        }
        return locales;
    }

    private static String locale(CSSimpleFile file) throws CSException {
        CSExtendedAttribute ea = file.getExtendedAttribute(LOCALE_EA);
        return ea == null || ea.getValue() == null ? "" : ea.getValue();
    }
}
