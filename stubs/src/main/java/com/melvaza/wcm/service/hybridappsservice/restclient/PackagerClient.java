// Stand-in for the platform type com.melvaza.wcm.service.hybridappsservice.restclient.PackagerClient: the app packager's REST client; keeps custom apps, variants and build jobs in memory and its files in a folder on this machine, with no network.
package com.melvaza.wcm.service.hybridappsservice.restclient;

import com.melvaza.wcm.service.hybridappsservice.model.packager.AppVariant;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BaseClient;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BaseClientId;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJob;
import com.melvaza.wcm.service.hybridappsservice.model.packager.CustomApp;
import com.melvaza.wcm.service.hybridappsservice.model.packager.Platform;
import com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerApiException;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

/**
 * The packager's folder is the packager address when that is a file: URL, else
 * java.io.tmpdir/wcm-packager. Its base clients are the folders
 * baseclients/&lt;android|ios&gt;/&lt;name&gt;/&lt;version&gt;; build output goes to
 * builds/&lt;job number&gt;/, and is offered at "/builds/&lt;job number&gt;/&lt;file&gt;" relative to
 * the packager address. Job numbers go on from the highest one in builds/.
 */
public class PackagerClient {

    private static final Map<String, CustomApp> CUSTOM_APPS = new ConcurrentHashMap<String, CustomApp>();
    private static final Map<String, AppVariant> VARIANTS = new ConcurrentHashMap<String, AppVariant>();
    private static final Map<String, BuildJob> JOBS = new ConcurrentHashMap<String, BuildJob>();
    private static final AtomicLong LAST_JOB = new AtomicLong(-1);

    private final String username;
    private final File folder;

    public PackagerClient(String username, String password, String url) {
        this.username = username;
        File dir = null;
        try {
            if (url != null && url.startsWith("file:")) {
                dir = new File(new URI(url));
            }
        } catch (Exception e) {
            dir = null;
        }
        this.folder = dir != null ? dir : new File(System.getProperty("java.io.tmpdir"), "wcm-packager");
    }

    public List<BaseClient> getCompletedBaseClients() {
        checkAccount();
        List<BaseClient> clients = new ArrayList<BaseClient>();
        for (Platform platform : Platform.values()) {
            File[] names = new File(new File(folder, "baseclients"), platform.name().toLowerCase(Locale.ROOT)).listFiles(File::isDirectory);
            for (File name : names == null ? new File[0] : names) {
                File[] versions = name.listFiles(File::isDirectory);
                for (File version : versions == null ? new File[0] : versions) {
                    clients.add(new BaseClient(new BaseClientId(name.getName(), platform, version.getName())));
                }
            }
        }
        return clients;
    }

    public CustomApp createCustomApp(CustomApp customApp) {
        checkAccount();
        if (customApp == null || StringUtils.isBlank(customApp.getName())) {
            throw new HybridAppsPackagerApiException("hybridapps.packager.customApp.invalid", "A custom app needs a name");
        }
        customApp.setUuid(UUID.randomUUID().toString());
        CUSTOM_APPS.put(customApp.getUuid(), customApp);
        return customApp;
    }

    public AppVariant createAppVariant(String customAppUuid, AppVariant appVariant) {
        checkAccount();
        if (customAppUuid == null || !CUSTOM_APPS.containsKey(customAppUuid)) {
            throw new HybridAppsPackagerApiException("hybridapps.packager.customApp.notFound", "No custom app " + customAppUuid);
        }
        if (appVariant == null || appVariant.getBaseClient() == null
                || !getCompletedBaseClients().stream().anyMatch(c -> c.getId().equals(appVariant.getBaseClient().getId()))) {
            throw new HybridAppsPackagerApiException("hybridapps.packager.baseClient.notFound", "No such base client");
        }
        appVariant.setCustomApp(CUSTOM_APPS.get(customAppUuid));
        appVariant.setUuid(UUID.randomUUID().toString());
        VARIANTS.put(appVariant.getUuid(), appVariant);
        return appVariant;
    }

    public BuildJob createBuildJob(String appVariantUuid, BuildJob buildJob) {
        checkAccount();
        if (appVariantUuid == null || !VARIANTS.containsKey(appVariantUuid) || buildJob == null) {
            throw new HybridAppsPackagerApiException("hybridapps.packager.appVariant.notFound", "No app variant " + appVariantUuid);
        }
        buildJob.setAppVariant(VARIANTS.get(appVariantUuid));
        buildJob.setJobNumber(String.valueOf(nextJobNumber()));
        JOBS.put(buildJob.getJobNumber(), buildJob);
        return buildJob;
    }

    /**
     * The build job with that number; the packager refuses an unknown number.
     */
    public BuildJob getBuildJob(String jobNumber) {
        checkAccount();
        BuildJob job = jobNumber == null ? null : JOBS.get(jobNumber);
        if (job == null) {
            throw new HybridAppsPackagerApiException("hybridapps.packager.buildJob.notFound", "No build job " + jobNumber);
        }
        return job;
    }

    /**
     * Where the packager keeps its files.
     */
    public File getFolder() {
        return folder;
    }

    private void checkAccount() {
        if (StringUtils.isBlank(username)) {
            throw new HybridAppsPackagerApiException("hybridapps.packager.unauthorized", "No packager account given");
        }
    }

    private long nextJobNumber() {
        synchronized (LAST_JOB) {
            if (LAST_JOB.get() < 0) {
                long highest = 0;
                String[] builds = new File(folder, "builds").list();
                for (String build : builds == null ? new String[0] : builds) {
                    if (build.matches("\\d{1,18}")) {
                        highest = Math.max(highest, Long.parseLong(build));
                    }
                }
                LAST_JOB.set(highest);
            }
            return LAST_JOB.incrementAndGet();
        }
    }
}
