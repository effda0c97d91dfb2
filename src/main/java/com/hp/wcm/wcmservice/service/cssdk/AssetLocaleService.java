package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.wcm.service.g11n.locales.G11nNotConfiguredException;
import com.melvaza.wcm.service.g11n.locales.InvalidProjectException;
import com.melvaza.wcm.service.g11n.locales.LocaleServiceException;
import com.melvaza.wcm.service.g11n.locales.LocalizeResults;

import java.util.List;
import java.util.Locale;

/**
 * Copies assets or form files into other locales of a workarea and reports a status for each.
 */
public interface AssetLocaleService {

    /**
     * Add an asset to a locale
     * 
     * @param workarea
     * @param assetPaths
     * @param locales
     * @param pageMode
     * @param client
     * @return Return a LocalizeResults object which has for each asset, the new locale and the status
     */
    public LocalizeResults localizeAssets(String workarea, String[] assetPaths, String[] locales, Locale pageMode, CSClient client)
            throws LocaleServiceException, G11nNotConfiguredException, InvalidProjectException;

    /**
     * Adds its results to the given LocalizeResults and returns it, so one result can collect
     * several calls.
     */
    public LocalizeResults localizeFormFiles(String workarea, List<CSSimpleFile> files, String[] locales, Locale pageMode, CSClient client,
            LocalizeResults localizeResults) throws LocaleServiceException, G11nNotConfiguredException, InvalidProjectException;
}
