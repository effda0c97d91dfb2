// Stand-in for the platform type com.melvaza.livesite.euform.EUFormRenditionProcessor: makes the localized copies of a form's message file.
package com.melvaza.livesite.euform;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

public interface EUFormRenditionProcessor {

    void createLocalizedMessageFiles(CSSimpleFile messageFile, Collection<Locale> locales, List<CSVPath> renditions,
            Map<Locale, List<CSVPath>> failures) throws CSException;
}
