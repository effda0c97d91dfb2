// Stand-in for the platform type com.melvaza.ui.teamsite.g11n.G11NUtilities: reads and sets the localisation attributes of files.
package com.melvaza.ui.teamsite.g11n;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.ui.teamsite.g11n.ea.Localizable;

import java.util.Locale;

public final class G11NUtilities {

    public static final String EA_LOCALE = "G11N/Locale";
    public static final String EA_TRANSLATION_STATUS = "G11N/TranslationStatus";

    private G11NUtilities() {
    }

    /** A file is localizable unless its G11N/Localizable attribute says "false". */
    public static boolean isFileLocalizable(CSSimpleFile file) throws CSException {
        CSExtendedAttribute ea = file.getExtendedAttribute(Localizable.EA_NAME);
        return ea == null || ea.value == null || !"false".equalsIgnoreCase(ea.value.trim());
    }

    /** "fr_CA", "fr-CA" and "fr" forms; null or empty gives null. */
    public static Locale getLocaleFromString(String localeId) {
        if (localeId == null || localeId.trim().isEmpty()) {
            return null;
        }
        String[] parts = localeId.trim().replace('-', '_').split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /** A new rendition is in its own locale and is not itself a source for translation. */
    public static CSExtendedAttribute[] getEAsForNewlyRenditionedFiles(Locale locale) {
        return new CSExtendedAttribute[] { new CSExtendedAttribute(EA_LOCALE, locale.toString()), Localizable.FALSE.toEA() };
    }

    /** The master's translation state is not carried over to a new rendition. */
    public static String[] getEAsToRemoveFromNewlyRenditionedFiles() {
        return new String[] { EA_TRANSLATION_STATUS };
    }
}
