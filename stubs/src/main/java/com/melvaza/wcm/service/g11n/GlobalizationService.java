// Stand-in for the platform type com.melvaza.wcm.service.g11n.GlobalizationService: tells localized renditions from master files by their localisation attributes.
package com.melvaza.wcm.service.g11n;

import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.ui.teamsite.g11n.G11NUtilities;
import com.melvaza.ui.teamsite.g11n.GlobalizationException;

public class GlobalizationService {

    GlobalizationService() {
    }

    /**
     * A rendition carries a locale and is not itself localizable (see the locale service, which
     * makes renditions that way).
     */
    public boolean isRenditionFile(CSSimpleFile file) throws GlobalizationException {
        if (file == null) {
            return false;
        }
        try {
            CSExtendedAttribute locale = file.getExtendedAttribute(G11NUtilities.EA_LOCALE);
            return locale != null && locale.getValue() != null && !locale.getValue().isEmpty()
                    && !G11NUtilities.isFileLocalizable(file);
        } catch (Exception e) {
            throw new GlobalizationException("Cannot read the localisation attributes of " + file.getVPath(), e);
        }
    }
}
