/*
 * Localizes a set of a project's workarea files into the requested locales. Asset IDs are decoded
 * into workarea-relative paths, and the files are split by name. Files ending in ".form" get
 * localized copies of their ".messages" file from the EU form rendition processor, and all other
 * files go to the platform LocaleService. Both branches add to one LocalizeResults. Each
 * successful entry is then resolved back to a workarea file and handed to the experience center
 * service to process its localized dependencies. Content-store and branch-config errors are logged
 * rather than thrown, so callers can receive a partial result or null.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.livesite.euform.EUFormRenditionProcessor;
import com.melvaza.livesite.euform.EUFormRenditionProcessorFactory;
import com.melvaza.livesite.experiencecenter.impl.ECServiceImpl;
import com.melvaza.livesite.experiencecenter.service.ECService;
import com.melvaza.support.service.util.VPathEncodeUtil;
import com.melvaza.ui.teamsite.g11n.G11NUtilities;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProvider;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;
import com.melvaza.wcm.service.g11n.GlobalizationServiceFactory;
import com.melvaza.wcm.service.g11n.locales.G11nNotConfiguredException;
import com.melvaza.wcm.service.g11n.locales.InvalidProjectException;
import com.melvaza.wcm.service.g11n.locales.LocaleData;
import com.melvaza.wcm.service.g11n.locales.LocaleService;
import com.melvaza.wcm.service.g11n.locales.LocaleServiceException;
import com.melvaza.wcm.service.g11n.locales.LocaleServiceFactory;
import com.melvaza.wcm.service.g11n.locales.LocalizeAssetResult;
import com.melvaza.wcm.service.g11n.locales.LocalizeResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetLocaleServiceImpl implements AssetLocaleService {
    private static final Log LOGGER = LogFactory.getLog(AssetLocaleServiceImpl.class);
    /**
     * Class-wide provider that maps a project ID to its workarea vpath; every path built in this
     * class starts from that workarea.
     */
    private static final ProjectBranchConfigProvider ESTUDIO_BLC = ProjectBranchConfigProviderFactory.getProvider();


    @Override
    public LocalizeResults localizeAssets(
        String projectId,
        String[] assetIds,
        String[] localeIds,
        Locale displayLocale,
        final CSClient csClient
    ) throws LocaleServiceException, G11nNotConfiguredException, InvalidProjectException {
        // Stays null when there are no ordinary assets and no form files, or when a content-store
        // error occurs before any localization, so callers must handle a null return.
        LocalizeResults result = null;
        try {
        	// Created before any lookup so that one experience center instance serves the
        	// dependency pass for every successful result below.
        	ECServiceImpl impl = new ECServiceImpl(csClient);
            // getFilesMap always fills both the "assetFiles" and the "formFiles" key, and either
            // list may be empty.
            final Map<String, List<CSSimpleFile>> filesMap = getFilesMap(csClient, projectId, assetIds);
            final LocaleService localeService = LocaleServiceFactory.getInstance();
            // The LocaleService is called only when at least one non-form file was found;
            // otherwise result is left for the form step to create.
            if (filesMap.get("assetFiles") != null && !filesMap.get("assetFiles").isEmpty()) {
                result = localeService.
                    localizeAssets(projectId, filesMap.get("assetFiles"), localeIds, displayLocale, csClient);
            }
            
           
            // Localize the form message files based on the localeIds
            if (filesMap.get("formFiles") != null && !filesMap.get("formFiles").isEmpty()) {
                // Form-only requests reach here with a null result, so an empty one is made to
                // receive the form success and failure entries.
                if (result == null) {
                    result = new LocalizeResults();
                }
                // Any exception from the form step, including the declared locale exceptions, is
                // logged and swallowed, so results already gathered for ordinary assets are still
                // returned and still get their dependencies processed.
                try {
                    localizeFormFiles(projectId, filesMap.get("formFiles"), localeIds, displayLocale, csClient, result);
                } catch(Exception e) {
                    LOGGER.error("failed to localize the euform message files due to error " + e.getMessage(), e);
                }
            }
            if (result != null) {
                for (LocalizeAssetResult assetResult: result.getResults()){                
                    if(assetResult.isSuccess()){                	
                    	// The result's asset ID is decoded and appended to the workarea vpath, the
                    	// same resolution getVPath performs, to load the file that entry names.
                    	CSVPath workareaVPath = ESTUDIO_BLC.getProjectWorkAreaVPath(csClient, projectId);
                        final String relativePath = VPathEncodeUtil.decode(assetResult.getAssetId());
                        CSVPath vPath = workareaVPath.concat(relativePath);      
                        CSSimpleFile file = (CSSimpleFile)csClient.getFile(vPath);
                        // The result's locale ID string is turned back into a java.util.Locale for
                        // the experience center call.
                        Locale locale = G11NUtilities.getLocaleFromString(assetResult.getLocale().getLocaleId());
                        ((ECService) impl).processLocalizedDependencies(file, locale);
                    }
                }
            }
        } catch (CSException | BranchConfigException e) {
            // Catches content-store and branch-config failures from any step above and returns
            // whatever result held at that point.
            LOGGER.error("Failed to create tracker json", e);
        }
        return result;
    }

    /**
     * Builds the messages-file path for each form, creates one localized rendition per requested
     * locale that the branch allows, and records successes and failures into the given result,
     * which is also returned. result must not be null whenever a rendition or failure gets
     * recorded, because entries are added to it directly.
     */
    @Override
    public LocalizeResults localizeFormFiles(String projectId, List<CSSimpleFile> files,
                                             String[] localeIds, Locale displayLocale,CSClient csClient,
                                             LocalizeResults result)
            throws LocaleServiceException, G11nNotConfiguredException, InvalidProjectException {

        try {
            GlobalizationServiceFactory.getInstance(csClient);
            LocaleService localeService = LocaleServiceFactory.getInstance();
            final EUFormRenditionProcessor euFormRenditionHelper = EUFormRenditionProcessorFactory
                .getInstance(csClient);

            // Requested locale IDs are parsed once, in request order, and this list drives both
            // the per-form intersection and the reporting loop.
            List<Locale> localesList = new ArrayList<>();
            Locale localeObj = null;
           
            Set<Locale> allowedLocales = null;
            // Each messages file maps to its own copy of the requested locales, which is then
            // narrowed by the allowed locales of its branch.
            Map<CSSimpleFile, Set<Locale>> masterFileLocalesMap = new HashMap<>();
            // Holds rendition vpaths per locale across all forms, while the processor fills
            // failedMasterVPathLocaleMap with per-locale failures in the same pass.
            Map<Locale, List<CSVPath>> renditionVpathLocaleMap = new HashMap<>();
            Map<Locale, List<CSVPath>> failedMasterVPathLocaleMap = new HashMap<>();

            for (String localeId : localeIds) {
                localeObj = G11NUtilities.getLocaleFromString(localeId);                
                localesList.add(localeObj);
            }

            for (CSSimpleFile file : files) {
                CSExtendedAttribute euformToMesagesFileEA = 
                		file.getExtendedAttribute("FormRootPath");
                // The FormRootPath extended attribute holds the workarea-relative folder of the
                // form's messages file; forms whose value is empty are skipped and produce no
                // result entry.
                String msgFileRelpath = euformToMesagesFileEA.getValue();
                
                if (StringUtils.isNotEmpty(msgFileRelpath)) {
                    // For example, form "contact.form" with FormRootPath "templatedata/forms"
                    // resolves to the workarea file "templatedata/forms/contact.messages".
                    String formName = file.getName().replace(".form", "");
                    CSAreaRelativePath msgFileRelativePath = new CSAreaRelativePath(msgFileRelpath)
                                                                 .concat(formName.concat(".messages"));
                    CSVPath path = getWAVPath(csClient, projectId).concat(msgFileRelativePath.toString());
                    CSSimpleFile msgFile = (CSSimpleFile)csClient.getFile(path);
                    masterFileLocalesMap.put(msgFile, new HashSet<>(localesList));                    
                    CSBranch branch = msgFile.getArea().getBranch();                                      
                    // Allowed locales come from the branch of the messages file's own area, and
                    // only requested locales that are also allowed get a rendition; the others
                    // produce neither a success nor a failure.
                    allowedLocales = localeService.getAllowedLocales(csClient, branch);
                    Collection<Locale> avlLocalesList = CollectionUtils.intersection(masterFileLocalesMap.get(msgFile), allowedLocales);                   
                    for (Locale avlLocale : avlLocalesList) {
                        // The processor gets one locale at a time, so the paths it appends to this
                        // fresh list can be attributed to exactly that locale.
                        List<CSVPath> localeRenditionVpathList = new ArrayList<>();
                        euFormRenditionHelper
                            .createLocalizedMessageFiles(msgFile, Collections.singletonList(avlLocale),
                                                         localeRenditionVpathList, failedMasterVPathLocaleMap);
                        // Appending keeps renditions that earlier forms created for the same
                        // locale.
                        renditionVpathLocaleMap.computeIfAbsent(avlLocale, key -> new ArrayList<>())
                            .addAll(localeRenditionVpathList);
                    }
                }             

            }

            LocaleData localeData = null;
            // Each rendition path is recorded as a success only for the locale it was created
            // for, with that locale's data.
            for (Locale locale : localesList) {
                localeData = new LocaleData(locale, displayLocale);
                // Failed master files for a locale are reloaded and reported with the
                // "locale.service.localize.error" key, and created renditions are reported as
                // successes with an empty message.
                if (failedMasterVPathLocaleMap.containsKey(locale) &&
                    failedMasterVPathLocaleMap.get(locale) != null) {
                    for (CSVPath vPath : failedMasterVPathLocaleMap.get(locale)) {
                        CSSimpleFile file = (CSSimpleFile)csClient.getFile(vPath);
                        result.addFailure(localeService.
                            getAssetResultByStatus(file.getVPath(), false, localeData, csClient,
                                                   "locale.service.localize.error"));
                    }
                }
                for (CSVPath vPath : renditionVpathLocaleMap.getOrDefault(locale, Collections.emptyList())) {
                    CSSimpleFile localizedFile = (CSSimpleFile) csClient.getFile(vPath);
                    result.addSuccess(localeService.
                            getAssetResultByStatus(localizedFile.getVPath(),true, localeData, csClient, ""));
                }
            }

        } catch (CSException | BranchConfigException e) {
            // On content-store or branch-config errors, the partly filled result is returned as it
            // stands.
            LOGGER.error("Localization incomplete.", e);
        }
        return result;
    }

    /**
     * Resolves each asset ID under the project workarea and sorts it into "formFiles" when its
     * name ends in ".form", otherwise into "assetFiles", keeping request order. IDs that resolve
     * to nothing or to a non-simple file are logged and dropped. Errors from the workarea lookup
     * propagate to the caller.
     */
    private Map<String, List<CSSimpleFile>> getFilesMap(CSClient client, String projectId, String[] assetIds) throws
                                                                                                           CSException,
                                                                                                            BranchConfigException {
        Map<String, List<CSSimpleFile>> filesMap = new HashMap<>();
        filesMap.put("assetFiles", new ArrayList<>());
        filesMap.put("formFiles", new ArrayList<>());
        for (String assetId : assetIds) {
            CSVPath vPath = getVPath(client, projectId, assetId);
            CSFile file = client.getFile(vPath);
            if (file != null && file instanceof CSSimpleFile) {
                if (file.getName().endsWith(".form")) {
                    filesMap.get("formFiles").add((CSSimpleFile)file);
                } else {
                    filesMap.get("assetFiles").add((CSSimpleFile)file);
                }
            } else {
                LOGGER.warn("Invalid file: " + vPath);
            }
        }
        return filesMap;
    }
    /**
     * Decodes the encoded asset ID into a workarea-relative path and appends it to the project's
     * workarea vpath.
     */
    private CSVPath getVPath(final CSClient client, final String projectId, final String assetId) throws
                                                                                                      CSException,
                                                                                                       BranchConfigException {
        CSVPath workareaVPath = ESTUDIO_BLC.getProjectWorkAreaVPath(client, projectId);
        final String relativePath = VPathEncodeUtil.decode(assetId);
        return workareaVPath.concat(relativePath);
    }
    /**
     * Returns only the project's workarea vpath, which localizeFormFiles extends with each
     * messages-file path.
     */
    private CSVPath getWAVPath(final CSClient client, final String projectId) throws
                                                                                                      CSException,
                                                                                                       BranchConfigException {
        return ESTUDIO_BLC.getProjectWorkAreaVPath(client, projectId);
    }
}
