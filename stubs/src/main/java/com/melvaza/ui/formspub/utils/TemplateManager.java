// Stand-in for the platform type com.melvaza.ui.formspub.utils.TemplateManager: the project's own TemplateManager, plus the presentation templates of a data type.
package com.melvaza.ui.formspub.utils;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSVPath;

public interface TemplateManager extends com.hp.wcm.wcmservice.utils.formspub.TemplateManager {

    String[] getPTs(String category, String type, CSVPath path) throws CSException;

    boolean isPTValid(String category, String type, String ptName);
}
