// Stand-in for the platform type com.melvaza.wcm.service.g11n.locales.LocaleService: a project's locales (kept as its branch's globalization settings) and localized copies of its assets in the store.
package com.melvaza.wcm.service.g11n.locales;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.g11n.G11NUtilities;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A localized copy of an asset sits beside it, named &lt;name&gt;_&lt;locale&gt;.&lt;extension&gt;,
 * with the master's attributes and the locale attributes of a new rendition. Asset ids are
 * workarea-relative paths of the project, URL-safe Base64 encoded.
 */
public class LocaleService {

    private static final String ERROR_FAILED = "locale.service.error.failed";
    private static final String ERROR_INVALID_ASSET = "locale.service.error.invalid_asset";
    private static final String LOCALIZE_ERROR = "locale.service.localize.error";
    private static final String LOCALIZE_EXISTS = "locale.service.localize.exists";
    private static final String LOCALIZE_NOT_ALLOWED = "locale.service.localize.locale_not_allowed";
    private static final String LOCALIZE_NOT_LOCALIZABLE = "locale.service.localize.not_localizable";

    LocaleService() {
    }

    public List<LocalePart> getCountries(Locale displayLocale) throws LocaleServiceException {
        List<LocalePart> countries = new ArrayList<LocalePart>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new LocalePart(code, new Locale("", code).getDisplayCountry(display(displayLocale))));
        }
        return countries;
    }

    public List<LocalePart> getLanguages(Locale displayLocale) throws LocaleServiceException {
        List<LocalePart> languages = new ArrayList<LocalePart>();
        for (String code : Locale.getISOLanguages()) {
            languages.add(new LocalePart(code, new Locale(code).getDisplayLanguage(display(displayLocale))));
        }
        return languages;
    }

    /**
     * Sets the project's master locale and child locales. The master cannot change once set.
     */
    public void saveLocales(String projectId, String masterLocaleId, String[] localeIds, CSClient client)
            throws LocaleServiceException {
        CSBranch branch = getProjectBranch(projectId, client);
        Locale master = G11NUtilities.getLocaleFromString(masterLocaleId);
        if (master == null) {
            throw new LocaleServiceException("locale.service.error.save_locales");
        }
        List<Locale> locales = new ArrayList<Locale>();
        for (String localeId : localeIds == null ? new String[0] : localeIds) {
            Locale locale = G11NUtilities.getLocaleFromString(localeId);
            if (locale != null) {
                locales.add(locale);
            }
        }
        BranchConfigProviderFactory.Provider provider = (BranchConfigProviderFactory.Provider) BranchConfigProviderFactory
                .getProvider();
        try {
            Locale current = provider.getMasterLocale(client, branch);
            if (current != null && !current.equals(master)) {
                throw new LocaleServiceException("locale.service.error.master_locale_cannot_change");
            }
            provider.setLocales(branch, master, locales);
        } catch (LocaleServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new LocaleServiceException("locale.service.error.save_locales", e);
        }
    }

    public List<LocaleData> getAllChildLocales(String projectId, Locale displayLocale, CSClient client)
            throws LocaleServiceException {
        CSBranch branch = getConfiguredBranch(projectId, client);
        List<LocaleData> result = new ArrayList<LocaleData>();
        for (Locale locale : getAllowedLocales(client, branch)) {
            result.add(new LocaleData(locale, displayLocale));
        }
        return result;
    }

    public LocaleData getMasterLocale(String projectId, Locale displayLocale, CSClient client)
            throws LocaleServiceException {
        return new LocaleData(masterLocale(client, getConfiguredBranch(projectId, client)), displayLocale);
    }

    public List<LocaleData> getAllLocales(String projectId, Locale displayLocale, CSClient client)
            throws LocaleServiceException {
        List<LocaleData> result = new ArrayList<LocaleData>();
        result.add(getMasterLocale(projectId, displayLocale, client));
        result.addAll(getAllChildLocales(projectId, displayLocale, client));
        return result;
    }

    /**
     * The project's locales that the file at vpath (a vpath, or a path in the project workarea)
     * can be converted to: all of them but the file's own locale.
     */
    public List<LocaleData> getConvertProjectLocales(String projectId, String vpath, Locale displayLocale,
            CSClient client) throws LocaleServiceException {
        List<LocaleData> all = getAllLocales(projectId, displayLocale, client);
        String fileLocale = null;
        try {
            CSVPath path = vpath.contains("/default/") ? new CSVPath(vpath)
                    : getWorkareaVPath(projectId, client).concat(StringUtils.removeStart(vpath, "/"));
            CSFile file = client.getFile(path);
            if (file instanceof CSSimpleFile) {
                CSExtendedAttribute ea = ((CSSimpleFile) file).getExtendedAttribute(G11NUtilities.EA_LOCALE);
                fileLocale = ea == null ? null : ea.getValue();
            }
        } catch (LocaleServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new LocaleServiceException("locale.service.error.get_all_locales", e);
        }
        Locale own = G11NUtilities.getLocaleFromString(fileLocale);
        List<LocaleData> result = new ArrayList<LocaleData>();
        for (LocaleData locale : all) {
            if (own == null || !own.toString().equals(locale.getLocaleId())) {
                result.add(locale);
            }
        }
        return result;
    }

    public List<G11nLocale> getLocalizableLocales(String projectId, String assetId, Locale displayLocale,
            CSClient client) throws LocaleServiceException {
        return getLocalizableLocales(projectId, new String[] { assetId }, displayLocale, client);
    }

    /**
     * The child locales that at least one of the assets has no localized copy in yet.
     */
    public List<G11nLocale> getLocalizableLocales(String projectId, String[] assetIds, Locale displayLocale,
            CSClient client) throws LocaleServiceException {
        CSBranch branch = getConfiguredBranch(projectId, client);
        Set<Locale> allowed = getAllowedLocales(client, branch);
        CSVPath workarea = getWorkareaVPath(projectId, client);
        Set<Locale> localizable = new LinkedHashSet<Locale>();
        for (String assetId : assetIds == null ? new String[0] : assetIds) {
            CSSimpleFile file;
            try {
                CSFile found = client.getFile(workarea.concat(decode(assetId)));
                if (!(found instanceof CSSimpleFile)) {
                    throw new LocaleServiceException(ERROR_INVALID_ASSET);
                }
                file = (CSSimpleFile) found;
                if (!G11NUtilities.isFileLocalizable(file)) {
                    continue;
                }
                for (Locale locale : allowed) {
                    if (client.getFile(localizedVPath(file.getVPath(), locale)) == null) {
                        localizable.add(locale);
                    }
                }
            } catch (LocaleServiceException e) {
                throw e;
            } catch (Exception e) {
                throw new LocaleServiceException(ERROR_INVALID_ASSET, e);
            }
        }
        List<G11nLocale> result = new ArrayList<G11nLocale>();
        for (Locale locale : allowed) {
            if (localizable.contains(locale)) {
                result.add(new G11nLocale(locale, displayLocale));
            }
        }
        return result;
    }

    /**
     * Makes a localized copy of each file in each locale; a file or locale that cannot be done is
     * reported as a failure and the others go on.
     */
    public LocalizeResults localizeAssets(String projectId, List<CSSimpleFile> files, String[] localeIds,
            Locale displayLocale, CSClient client) throws LocaleServiceException {
        CSBranch branch = getConfiguredBranch(projectId, client);
        Set<Locale> allowed = getAllowedLocales(client, branch);
        LocalizeResults results = new LocalizeResults();
        for (String localeId : localeIds == null ? new String[0] : localeIds) {
            Locale locale = G11NUtilities.getLocaleFromString(localeId);
            LocaleData localeData = locale == null ? null : new LocaleData(locale, displayLocale);
            for (CSSimpleFile file : files) {
                if (locale == null || !allowed.contains(locale)) {
                    results.addFailure(getAssetResultByStatus(file.getVPath(), false, localeData, client,
                            LOCALIZE_NOT_ALLOWED));
                    continue;
                }
                try {
                    if (!G11NUtilities.isFileLocalizable(file)) {
                        results.addFailure(getAssetResultByStatus(file.getVPath(), false, localeData, client,
                                LOCALIZE_NOT_LOCALIZABLE));
                        continue;
                    }
                    CSVPath target = localizedVPath(file.getVPath(), locale);
                    if (client.getFile(target) != null) {
                        results.addFailure(getAssetResultByStatus(target, false, localeData, client, LOCALIZE_EXISTS));
                        continue;
                    }
                    results.addSuccess(getAssetResultByStatus(copy(client, file, target, locale).getVPath(), true,
                            localeData, client, ""));
                } catch (Exception e) {
                    results.addFailure(getAssetResultByStatus(file.getVPath(), false, localeData, client, LOCALIZE_ERROR));
                }
            }
        }
        return results;
    }

    public Set<Locale> getAllowedLocales(CSClient client, CSBranch branch) throws LocaleServiceException {
        try {
            return BranchConfigProviderFactory.getProvider().getAllowedLocales(client, branch);
        } catch (Exception e) {
            throw new LocaleServiceException(ERROR_FAILED, e);
        }
    }

    public LocalizeAssetResult getAssetResultByStatus(CSVPath vpath, boolean success, LocaleData localeData,
            CSClient client, String message) {
        String relativePath = StringUtils.removeStart(vpath.getAreaRelativePath().toString(), "/");
        String assetId = new String(Base64.encodeBase64URLSafe(relativePath.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        return new LocalizeAssetResult(assetId, vpath.toString(), localeData, success, message);
    }

    private CSSimpleFile copy(CSClient client, CSSimpleFile master, CSVPath target, Locale locale) throws Exception {
        byte[] content;
        try (InputStream in = master.getInputStream(false)) {
            content = IOUtils.toByteArray(in);
        }
        CSWorkarea workarea = client.getWorkarea(target.getArea(), true);
        CSSimpleFile copy = workarea.createSimpleFile(target.getAreaRelativePath());
        copy.write(content, 0, content.length, true);
        List<String> dropped = new ArrayList<String>(Arrays.asList(G11NUtilities.getEAsToRemoveFromNewlyRenditionedFiles()));
        List<CSExtendedAttribute> eas = new ArrayList<CSExtendedAttribute>();
        CSExtendedAttribute[] renditionEAs = G11NUtilities.getEAsForNewlyRenditionedFiles(locale);
        for (CSExtendedAttribute ea : renditionEAs) {
            dropped.add(ea.getName());
        }
        CSExtendedAttribute[] masterEAs = master.getExtendedAttributes(null);
        for (CSExtendedAttribute ea : masterEAs == null ? new CSExtendedAttribute[0] : masterEAs) {
            if (!dropped.contains(ea.getName())) {
                eas.add(ea);
            }
        }
        Collections.addAll(eas, renditionEAs);
        copy.setExtendedAttributes(eas.toArray(new CSExtendedAttribute[eas.size()]));
        return copy;
    }

    /**
     * "a/b/page.html" in fr_FR is "a/b/page_fr_FR.html".
     */
    private static CSVPath localizedVPath(CSVPath master, Locale locale) {
        String name = master.getName();
        int dot = name.lastIndexOf('.');
        String localized = dot > 0 ? name.substring(0, dot) + "_" + locale + name.substring(dot)
                : name + "_" + locale;
        return master.getParentPath().concat(localized);
    }

    private CSBranch getProjectBranch(String projectId, CSClient client) throws LocaleServiceException {
        CSVPath branchVPath = ProjectBranchConfigProviderFactory.getProvider().getProjectVPath(projectId);
        if (branchVPath == null) {
            throw new InvalidProjectException();
        }
        try {
            CSBranch branch = client.getBranch(branchVPath, false);
            if (branch == null) {
                throw new InvalidProjectException();
            }
            return branch;
        } catch (LocaleServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new LocaleServiceException(ERROR_FAILED, e);
        }
    }

    private CSBranch getConfiguredBranch(String projectId, CSClient client) throws LocaleServiceException {
        CSBranch branch = getProjectBranch(projectId, client);
        masterLocale(client, branch);
        return branch;
    }

    private Locale masterLocale(CSClient client, CSBranch branch) throws LocaleServiceException {
        Locale master;
        try {
            master = BranchConfigProviderFactory.getProvider().getMasterLocale(client, branch);
        } catch (Exception e) {
            throw new LocaleServiceException(ERROR_FAILED, e);
        }
        if (master == null) {
            throw new G11nNotConfiguredException();
        }
        return master;
    }

    private CSVPath getWorkareaVPath(String projectId, CSClient client) throws LocaleServiceException {
        try {
            CSVPath workarea = ProjectBranchConfigProviderFactory.getProvider().getProjectWorkAreaVPath(client, projectId);
            if (workarea == null) {
                throw new InvalidProjectException();
            }
            return workarea;
        } catch (LocaleServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new LocaleServiceException(ERROR_FAILED, e);
        }
    }

    private static String decode(String assetId) {
        return StringUtils.removeStart(
                new String(Base64.decodeBase64(assetId.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), "/");
    }

    private static Locale display(Locale displayLocale) {
        return displayLocale == null ? Locale.getDefault() : displayLocale;
    }
}
